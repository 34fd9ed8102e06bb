package vi.pdfscanner.activity.scannerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose scrolling can be switched off, so dragging a crop handle does not
 * turn the page.
 */
public class CustomGridLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * While off, the RecyclerView ignores drags and flings in both directions, including
     * programmatic scrollBy.
     */
    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
