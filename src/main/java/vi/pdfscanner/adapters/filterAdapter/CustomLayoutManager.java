/*
 * A horizontal LinearLayoutManager whose smooth scrolls move at a fixed pace per inch of screen.
 * smoothScrollToPosition builds a LinearSmoothScroller that takes its direction from this manager
 * and its speed from MILLISECONDS_PER_INCH.
 */
package vi.pdfscanner.adapters.filterAdapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {

    private Context mContext;
    /**
     * Time in milliseconds to scroll one inch; larger values scroll more slowly.
     */
    private static final float MILLISECONDS_PER_INCH = 350f;

    public CustomLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setOrientation(int orientation) {
        // Both branches pass HORIZONTAL, so any requested orientation ends up horizontal.
        if (orientation == HORIZONTAL) {
            super.setOrientation(HORIZONTAL);
        } else {
            super.setOrientation(HORIZONTAL);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 420 dpi, 350 / 420 ≈ 0.83 ms per pixel.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
