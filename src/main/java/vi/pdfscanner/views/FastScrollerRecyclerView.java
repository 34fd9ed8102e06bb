package vi.pdfscanner.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The page pager of the preview screen.
 */
public class FastScrollerRecyclerView extends RecyclerView {

    /**
     * With only the XML constructor, this view can be inflated but not built from a Context alone.
     */
    public FastScrollerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
