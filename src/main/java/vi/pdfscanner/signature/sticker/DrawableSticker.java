/*
 * A Sticker built from a drawable, adding nothing to the base class.
 */
package vi.pdfscanner.signature.sticker;

import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    public DrawableSticker(Drawable drawable) {
        super(drawable);
    }
}
