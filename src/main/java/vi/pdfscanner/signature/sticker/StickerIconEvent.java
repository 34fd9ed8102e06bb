package vi.pdfscanner.signature.sticker;

import android.view.MotionEvent;

/**
 * What a touch on a BitmapStickerIcon does to the current sticker.
 */
public interface StickerIconEvent {
    /**
     * Called from StickerView.onTouchEvent while the icon holds the gesture.
     */
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
