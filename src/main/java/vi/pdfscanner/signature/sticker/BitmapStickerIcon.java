/*
 * Draws a corner icon centred on a point that StickerView passes in, remembers that point, and
 * hit-tests later touches against a circle around it, so contains only reflects the position from
 * the most recent draw call.
 */
package vi.pdfscanner.signature.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn at a corner of the current sticker. Gravity: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;
    private float x, y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /**
     * Half the larger intrinsic side: a 48x32 drawable gives 24.
     */
    private int radius() {
        return Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2;
    }

    void draw(Canvas canvas, float x, float y) {
        this.x = x;
        this.y = y;
        int r = radius();
        drawable.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        // The touch circle is at least 24 pixels in radius, so a small drawable is still easy to
        // hit.
        float r = Math.max(radius(), 24);
        return (px - x) * (px - x) + (py - y) * (py - y) <= r * r;
    }
}
