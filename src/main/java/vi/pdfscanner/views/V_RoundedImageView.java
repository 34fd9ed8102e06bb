/*
 * Clips this image view's drawing to a rounded rectangle the size of the view, so the image loses
 * its corners.
 */
package vi.pdfscanner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class V_RoundedImageView extends AppCompatImageView {

    public V_RoundedImageView(Context context) {
        super(context);
    }

    public V_RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V_RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // The corner radius is 10 pixels, not dp, so the rounding looks smaller on denser screens.
        clipPath.addRoundRect(rect, 10.0f, 10.0f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // The clip is set before the parent draws because it affects only later drawing on this
        // canvas.
        super.onDraw(canvas);
    }
}
