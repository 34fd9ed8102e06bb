/*
 * Measures the frame as a plain FrameLayout first. In fit mode with a positive ratio it then
 * measures again at exact sizes, so that width divided by height equals the ratio while staying
 * inside the first measured box. The two setters request a new layout only when their value
 * actually changes, so repeated calls with the same value cost nothing.
 */
package vi.pdfscanner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps width / height at the given ratio. Resize mode 0 (fit) shrinks one
 * side inside the space it was given; other modes leave the size as measured.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The default ratio of 0 means no ratio has been set and skips the second pass. The
        // zero-side checks also keep the division below from using a zero height.
        if (aspectRatio <= 0 || resizeMode != RESIZE_MODE_FIT || width == 0 || height == 0) {
            return;
        }
        // For example, measured 1000 x 1000 with ratio 0.75: 0.75 is not above 1.0, so width
        // becomes round(1000 * 0.75) = 750 and height stays 1000.
        if (aspectRatio > (float) width / height) {
            height = Math.round(width / aspectRatio);
        } else {
            width = Math.round(height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
