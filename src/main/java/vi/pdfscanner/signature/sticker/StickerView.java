/*
 * Draws stickers over the layout's children and turns touches into edits of the current sticker's
 * matrix. A down event picks an icon of the current sticker first, else the topmost sticker under
 * the finger; the touch then runs in DRAG, ZOOM or ICON mode until the lift resets it to NONE.
 * Each gesture copies the matrix at its start into downMatrix and rebuilds the live matrix from it
 * on every move, so errors do not build up. Icon events call back in through removeCurrentSticker,
 * zoomAndRotateCurrentSticker and zoomFinished.
 */
package vi.pdfscanner.signature.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over its children: drag to move, two fingers or the zoom icon to scale and
 * rotate, the delete icon to remove. A locked view draws no frame or icons.
 */
public class StickerView extends FrameLayout {
    /**
     * Touch modes; ICON hands the moves and the lift to the touched icon's event.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private int mode = NONE;
    private float downX, downY, oldDistance, oldRotation;
    /**
     * Pivot for scale and rotation: the sticker centre for icon drags, the fingers' midpoint for
     * pinches.
     */
    private float[] mid = new float[2];
    /**
     * Set once the finger strays more than 8 pixels on either axis; at the lift it tells a drag
     * from a click.
     */
    private boolean moved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /**
     * Position flags: 1 centre, 2 top, 4 bottom, 8 left, 16 right. The sticker is scaled to half
     * the view.
     */
    public void addSticker(Sticker sticker, int position) {
        // Before layout the size is zero and the scale would be infinite, so the call is retried
        // later from the message queue.
        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> addSticker(sticker, position));
            return;
        }
        // Fits the sticker to half the view: a 400x200 sticker in a 1000x1000 view gets min(2.5,
        // 5)/2 = 1.25 and is drawn at 500x250.
        float scale = Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()) / 2;
        float w = sticker.getWidth() * scale, h = sticker.getHeight() * scale;
        // Centred by default; each set flag then overrides one axis, and if both opposite flags
        // are set, the later test (bottom, right) wins.
        float x = (getWidth() - w) / 2, y = (getHeight() - h) / 2;
        // Edge placements leave a margin of a quarter of the scaled size: with h = 250 the top
        // sits at 62.5.
        if ((position & 2) != 0) y = h / 4;
        if ((position & 4) != 0) y = getHeight() - h - h / 4;
        if ((position & 8) != 0) x = w / 4;
        if ((position & 16) != 0) x = getWidth() - w - w / 4;
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate(x, y);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    void removeCurrentSticker() {
        if (handlingSticker == null) return;
        Sticker removed = handlingSticker;
        // The listener gets the removed sticker only after it has left the list and is no longer
        // current.
        stickers.remove(removed);
        handlingSticker = null;
        if (listener != null) listener.onStickerDeleted(removed);
        invalidate();
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) return;
        // Uses the pivot and start values from startTransform: a pointer 200 px from the centre
        // after starting at 100 px doubles the size.
        float distance = distance(mid[0], mid[1], event.getX(), event.getY());
        float rotation = rotation(mid[0], mid[1], event.getX(), event.getY());
        transform(distance / oldDistance, rotation - oldRotation);
    }

    void zoomFinished() {
        if (handlingSticker != null && listener != null) listener.onStickerZoomFinished(handlingSticker);
    }

    /**
     * The stickers alone (no children, frame or icons) on a transparent bitmap of the view's size.
     */
    public Bitmap createBitmap() {
        // Bitmap.createBitmap throws when the view has not been laid out and its size is zero.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (locked || handlingSticker == null) return;
        // Corners come as left-top, right-top, left-bottom and right-bottom pairs, so the four
        // lines are the top, left, right and bottom edges.
        float[] c = handlingSticker.getCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            // Gravity picks the corner pair: gravity 3 reads c[6] and c[7], the right-bottom
            // corner.
            icon.draw(canvas, c[icon.gravity * 2], c[icon.gravity * 2 + 1]);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the children only when it starts on an icon or a sticker; other
        // touches still reach the children.
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // Icons are tested before stickers, so a touch on an icon that overlaps a sticker
                // goes to the icon.
                currentIcon = findIcon(downX, downY);
                if (currentIcon != null) {
                    mode = ICON;
                    startTransform(downX, downY);
                    if (currentIcon.iconEvent != null) currentIcon.iconEvent.onActionDown(this, event);
                } else {
                    Sticker touched = findSticker(downX, downY);
                    // Returning false on empty space declines the gesture, so no further events of
                    // it arrive here.
                    if (touched == null) return false;
                    handlingSticker = touched;
                    // Moving the sticker to the end of the list draws it on top and makes
                    // findSticker, which scans from the end, hit it first.
                    stickers.remove(touched);
                    stickers.add(touched);
                    mode = DRAG;
                    downMatrix.set(touched.getMatrix());
                    if (listener != null) listener.onStickerTouchedDown(touched);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts a pinch; a third finger leaves the current mode as
                // it is.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    mid = new float[]{(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2};
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(handlingSticker.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > 8 || Math.abs(event.getY() - downY) > 8) moved = true;
                if (mode == DRAG && handlingSticker != null) {
                    moveMatrix.set(downMatrix);
                    // Translates from the start matrix by the total offset, not by the step since
                    // the last move.
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    handlingSticker.getMatrix().set(moveMatrix);
                } else if (mode == ZOOM && handlingSticker != null && event.getPointerCount() >= 2) {
                    // Scale is finger spread over the starting spread, and rotation is the change
                    // in angle: a spread of 150 to 300 and an angle of 10 to 40 give scale 2,
                    // turned 30 degrees.
                    transform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance,
                            rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation);
                } else if (mode == ICON && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (mode == DRAG && handlingSticker != null && listener != null) {
                    // A drag that stays within 8 pixels on both axes counts as a click.
                    if (moved) listener.onStickerDragFinished(handlingSticker);
                    else listener.onStickerClicked(handlingSticker);
                } else if (mode == ZOOM && handlingSticker != null && listener != null) {
                    listener.onStickerZoomFinished(handlingSticker);
                }
                mode = NONE;
                currentIcon = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void startTransform(float x, float y) {
        // The pivot is the sticker's centre in view coordinates; distance and angle are measured
        // from it to the touch on the icon.
        mid = handlingSticker.getCenter();
        oldDistance = distance(mid[0], mid[1], x, y);
        oldRotation = rotation(mid[0], mid[1], x, y);
        downMatrix.set(handlingSticker.getMatrix());
    }

    private void transform(float scale, float degrees) {
        moveMatrix.set(downMatrix);
        // Scale, then rotate, both about the same pivot, applied on top of the start matrix.
        moveMatrix.postScale(scale, scale, mid[0], mid[1]);
        moveMatrix.postRotate(degrees, mid[0], mid[1]);
        handlingSticker.getMatrix().set(moveMatrix);
        invalidate();
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null) return null;
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y)) return icon;
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        // The result is at least 1, so dividing by a starting distance never divides by zero.
        return (float) Math.max(1, Math.hypot(x2 - x1, y2 - y1));
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // atan2 gives the line's angle, converted to degrees in the range -180 to 180, with y
        // pointing down as in view coordinates.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
