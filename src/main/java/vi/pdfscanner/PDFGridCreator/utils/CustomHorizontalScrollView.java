/*
 * Adds a switch for touch scrolling: while enableScrolling is false, both touch hooks return
 * false, so the view neither takes touches from its children nor consumes its own.
 */
package vi.pdfscanner.PDFGridCreator.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView whose touch scrolling can be switched off; scrollTo still works.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private boolean enableScrolling = true;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while scrolling is disabled the superclass never sees the
        // event.
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }
}
