/*
 * cropRect is kept in bitmap pixels. imageMatrix fits the bitmap into the view, is rebuilt on
 * every draw, and its inverse turns touches back into bitmap pixels. setImageBitmap must come
 * before setCropRect, rotateImage or a crop, because all of them read the bitmap. Rotation
 * replaces the bitmap and moves cropRect the same way. getCroppedImageAsync cuts the rect on a
 * pool thread and gives the result to the listener on the UI thread.
 */
package vi.pdfscanner.signature.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a crop rectangle (in bitmap pixels) whose edges, corners
 * and inside can be dragged; crops off the UI thread.
 */
public class CropImageView extends View {
    /**
     * The smallest crop width and height, in bitmap pixels, when an edge is dragged.
     */
    private static final float MIN_SIZE = 40;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix imageMatrix = new Matrix();
    private Bitmap bitmap;
    private final RectF cropRect = new RectF();
    private OnCropImageCompleteListener listener;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture. dragAll moves the whole rect.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragAll;
    /**
     * The previous touch point in bitmap pixels, used for move deltas.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap resets the crop to the whole image.
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public void setCropRect(Rect rect) {
        cropRect.set(rect);
        // Clips to the bitmap. For example, (-50, 10, 200, 300) on a 1000×800 bitmap becomes (0,
        // 10, 200, 300). A rect that misses the bitmap entirely falls back to the whole image.
        if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /**
     * The view always fits the whole image; it never zooms in on the crop window.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the image clockwise by the given degrees; the crop rectangle turns with it.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees);
        // The filter flag smooths the pixels. The returned bitmap's origin is the top-left of the
        // rotated bounds, so the crop rect gets the same shift.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rotation.mapRect(bounds);
        // Rotating about the origin moves the bounds off-screen. For example, 90° on a 400×300
        // image gives (-300, 0, 0, 400), and shifting by 300 puts them at (0, 0, 300, 400).
        rotation.postTranslate(-bounds.left, -bounds.top);
        // mapRect keeps the bounding box, so the crop stays exact for multiples of 90°.
        rotation.mapRect(cropRect);
        bitmap = rotated;
        invalidate();
    }

    public void getCroppedImageAsync() {
        // The crop reads the bitmap off the UI thread.
        new CropTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap crop() {
        Rect rect = new Rect();
        cropRect.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Rounded to whole pixels and clipped to the bitmap. Math.max keeps each side at least 1
        // px, because createBitmap rejects a zero size.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
    }

    private void updateImageMatrix() {
        // Uniform scale to fit, centred. For example, a 2000×1000 bitmap in a 1000×1000 view is
        // scaled by 0.5 and drawn from y 250 to 750.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // Rebuilt on every draw, so a new view size or a rotated bitmap is picked up.
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(cropRect);
        imageMatrix.mapRect(image);
        imageMatrix.mapRect(crop);
        // These four bands shade the part of the image outside the crop; the border is drawn last.
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toBitmap = new Matrix();
        // Uses the matrix from the last draw to turn touches into bitmap pixels.
        imageMatrix.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The 24 dp grab distance is converted into bitmap pixels, so it keeps its size on
                // screen. At density 2 and scale 0.5, 48 px on screen become 96 bitmap px.
                float slop = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
                dragLeft = Math.abs(p[0] - cropRect.left) < slop;
                // When both edges are within reach on a narrow crop, left wins, and top likewise
                // wins over bottom. Near a corner, one horizontal and one vertical edge move
                // together.
                dragRight = !dragLeft && Math.abs(p[0] - cropRect.right) < slop;
                dragTop = Math.abs(p[1] - cropRect.top) < slop;
                dragBottom = !dragTop && Math.abs(p[1] - cropRect.bottom) < slop;
                // A press inside the rect but away from its edges moves the whole rect; a press
                // outside it does nothing.
                dragAll = !(dragLeft || dragRight || dragTop || dragBottom) && cropRect.contains(p[0], p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX, dy = p[1] - lastY;
                if (dragAll) {
                    // The delta is clamped so the rect stays on the bitmap. For example, left 10
                    // with dx -30 moves by only -10.
                    dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
                    dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                }
                // Each edge follows the finger but stays inside the bitmap and at least MIN_SIZE
                // from the opposite edge. For example, with right at 300 and the finger at 280,
                // left stops at 260.
                if (dragLeft) cropRect.left = Math.max(0, Math.min(p[0], cropRect.right - MIN_SIZE));
                if (dragRight) cropRect.right = Math.min(bitmap.getWidth(), Math.max(p[0], cropRect.left + MIN_SIZE));
                if (dragTop) cropRect.top = Math.max(0, Math.min(p[1], cropRect.bottom - MIN_SIZE));
                if (dragBottom) cropRect.bottom = Math.min(bitmap.getHeight(), Math.max(p[1], cropRect.top + MIN_SIZE));
                invalidate();
                break;
            default:
                break;
        }
        // Stored on every event, DOWN included, so the next move's delta starts from here.
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static class CropTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Holds a strong reference to the view until the crop has finished.
         */
        @SuppressLint("StaticFieldLeak")
        private final CropImageView view;

        CropTask(CropImageView view) {
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return view.crop();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. The listener is read only now, so one set after starting
            // still gets the result, and with none set the crop is dropped.
            if (view.listener != null) view.listener.onCropImageComplete(view, new CropResult(result));
        }
    }
}
