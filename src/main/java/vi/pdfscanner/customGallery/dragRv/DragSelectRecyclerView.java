/*
 * The fields track the drag. initial is the long-pressed item, last is the item most recently
 * handled, and min and max are the outermost positions reached. selectRange therefore gets the
 * whole span swept so far, not just the current range. Self-scrolling runs as a runnable that
 * re-posts itself every 25 ms while the velocity is non-zero, and it selects again under the
 * finger after each step. The drag ends on ACTION_UP or ACTION_CANCEL, which clears the flag and
 * stops the loop.
 */
package vi.pdfscanner.customGallery.dragRv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import vi.pdfscanner.customGallery.ImageRecyclerViewAdapter;
import vi.pdfscanner.customGallery.models.ImageListContent;

/**
 * A grid where, after setDragSelectActive(true, position) (a long press), dragging the finger
 * selects the range from that item to the one under the finger through
 * ImageRecyclerViewAdapter.selectRange; near the top or bottom edge the list scrolls by itself.
 */
public class DragSelectRecyclerView extends RecyclerView {
    /**
     * Milliseconds between two auto-scroll steps.
     */
    private static final int AUTO_SCROLL_DELAY = 25;

    /**
     * True while the list scrolls by itself during a drag.
     */
    public boolean isScrolling2;
    /**
     * The first item's state when the drag began: true means the drag deselects.
     */
    public boolean selected;

    private boolean swipable = true;
    private boolean dragSelectActive;
    /**
     * All four are adapter positions and are reset together when a drag starts.
     */
    private int initial, last, min, max;
    private float lastX, lastY;
    private int autoScrollVelocity;
    /**
     * Posted only when scrolling starts. It then re-posts itself and reads the current velocity
     * each time, so the loop stops once the velocity is 0.
     */
    private final Runnable autoScroller = new Runnable() {
        @Override
        public void run() {
            if (autoScrollVelocity == 0) return;
            scrollBy(0, autoScrollVelocity);
            // After scrolling, another item may lie under the still finger, so the selection is
            // checked again at the last touch point.
            selectUnder(lastX, lastY);
            postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public DragSelectRecyclerView(@NonNull Context context) {
        super(context);
    }

    public DragSelectRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false: the list neither scrolls nor drag-selects (its items still take taps).
     */
    public void setSwipable(boolean swipable) {
        this.swipable = swipable;
    }

    public void setDragSelectActive(boolean active, int initialSelection) {
        // A repeat call with the same state is ignored, so a second long press during a drag keeps
        // the original anchor.
        if (active == dragSelectActive) return;
        dragSelectActive = active;
        if (!active) return;
        ImageRecyclerViewAdapter adapter = (ImageRecyclerViewAdapter) getAdapter();
        // Every field starts at the pressed item, so the first range covers just that item.
        initial = last = min = max = initialSelection;
        selected = adapter.isSelected(initialSelection);
        // The pressed item is flipped to the opposite of its state, unless the adapter's limit is
        // on and already reached. For example, a limit of 9 with 9 selected leaves the item as it
        // is.
        if (!adapter.isSelectionLimit() || ImageListContent.SELECTED_IMAGES.size() < adapter.getSelectionLimit()) {
            adapter.notifySelectedPath(initialSelection, !selected);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While a drag is active, the grid takes every touch from its children, so the moves reach
        // onTouchEvent here.
        return swipable && (dragSelectActive || super.onInterceptTouchEvent(e));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the event unconsumed, so the list does not scroll.
        if (!swipable) return false;
        if (!dragSelectActive) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastX = e.getX();
                lastY = e.getY();
                selectUnder(lastX, lastY);
                updateAutoScroll(lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragSelectActive = false;
                // Zeroing the velocity and removing the callbacks stops the auto-scroll loop at
                // once.
                autoScrollVelocity = 0;
                isScrolling2 = false;
                removeCallbacks(autoScroller);
                break;
            default:
                break;
        }
        // Every event is consumed during a drag, DOWN included, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    private void selectUnder(float x, float y) {
        View child = findChildViewUnder(x, y);
        int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
        // A gap between cells gives NO_POSITION, and the item already handled is skipped. The
        // adapter is only called when the finger reaches a new item.
        if (position == NO_POSITION || position == last) return;
        last = position;
        min = Math.min(min, position);
        max = Math.max(max, position);
        ((ImageRecyclerViewAdapter) getAdapter()).selectRange(initial, position, min, max, !selected);
    }

    private void updateAutoScroll(float y) {
        // The hot band is 56 dp at the top and at the bottom. For example, at density 3 it is 168
        // px.
        float hotspot = 56 * getResources().getDisplayMetrics().density;
        int velocity = 0;
        // Speed grows by a quarter pixel per pixel of depth into the band, plus 1 so it is never
        // zero inside. With a 168 px band, y = 40 gives -(128 / 4) - 1 = -33 px per step, and y =
        // 167 gives -1.
        if (y < hotspot) velocity = -(int) ((hotspot - y) / 4) - 1;
        else if (y > getHeight() - hotspot) velocity = (int) ((y - getHeight() + hotspot) / 4) + 1;
        boolean wasScrolling = autoScrollVelocity != 0;
        autoScrollVelocity = velocity;
        isScrolling2 = velocity != 0;
        // The runnable is posted only when the list goes from still to scrolling. A change of
        // speed while it runs just updates the velocity it reads.
        if (isScrolling2 && !wasScrolling) post(autoScroller);
    }
}
