/*
 * Holds one drawable and the matrix that maps its intrinsic-size box into view coordinates; draw,
 * the corner and centre queries, and contains all go through that matrix. getMatrix returns the
 * field itself, so StickerView edits it in place to move, scale and rotate the sticker.
 */
package vi.pdfscanner.signature.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A drawable placed on a StickerView by a matrix, with its own colour and alpha.
 */
public class Sticker {
    private final Matrix matrix = new Matrix();
    private Drawable drawable;
    private int color;
    private int alpha = 255;

    Sticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * The stored alpha reaches the drawable only at the next draw.
     */
    public void setAlpha_(int alpha) {
        this.alpha = alpha;
    }

    Matrix getMatrix() {
        return matrix;
    }

    int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // The drawable is laid out at its intrinsic size in local space; the concatenated matrix
        // does the placing.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Corners in view coordinates: left-top, right-top, left-bottom, right-bottom as x,y pairs.
     */
    float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] getCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale cannot be inverted, and such a sticker then takes no touches.
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        // Mapping the touch back into local space makes the box test work for rotated stickers
        // too.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
