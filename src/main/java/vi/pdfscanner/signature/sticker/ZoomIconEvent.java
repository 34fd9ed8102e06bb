package vi.pdfscanner.signature.sticker;

import android.view.MotionEvent;

/**
 * Dragging the icon scales and rotates the sticker about its centre.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    /**
     * Each move scales by the distance from the sticker's centre to the finger, divided by that
     * distance at the press.
     */
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    /**
     * Reports the end of the zoom to the listener.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
