package vi.pdfscanner.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The on/off switch of a settings row. The row takes the tap (the switch is disabled) and sets it;
 * isChecked() tells the new state at once.
 */
public class SwitchButton extends SwitchCompat {

    /**
     * With only the XML constructor, this view can be inflated but not built from a Context alone.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
