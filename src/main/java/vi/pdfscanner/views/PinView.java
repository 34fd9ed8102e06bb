package vi.pdfscanner.views;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * The PIN field of the app-lock screen: shows the typed digits as dots, centred.
 */
public class PinView extends EditText {

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the display is masked; getText() still returns the typed digits.
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setGravity(Gravity.CENTER);
        setCursorVisible(false);
    }
}
