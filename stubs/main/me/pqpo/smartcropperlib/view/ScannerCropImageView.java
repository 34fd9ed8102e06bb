package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Arrays;

import me.pqpo.smartcropperlib.SmartCropper;

// Stand-in for the SmartCropper fork's crop view (me.pqpo.smartcropperlib, not served): shows the
// bitmap with the crop quad (corners in bitmap pixels) and lets the user drag its four corners.
public class ScannerCropImageView extends ImageView {
    public Point[] mCropPoints;
    private Point[] oldPoints;
    private Bitmap bitmap;
    private int dragged = -1;
    private OnTouchInterface onTouchInterface;
    private OnTouchDownInterface onTouchDownInterface;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public ScannerCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        radius = 12 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.CYAN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(radius / 4);
        cornerPaint.setColor(Color.WHITE);
    }

    public interface OnTouchInterface {
        void onTouch();
    }

    public interface OnTouchDownInterface {
        void onTouchDown();

        void onTouchUp(Point[] points);
    }

    public void setOnTouchInterface(OnTouchInterface onTouchInterface) {
        this.onTouchInterface = onTouchInterface;
    }

    public void setOnTouchDownInterface(OnTouchDownInterface onTouchDownInterface) {
        this.onTouchDownInterface = onTouchDownInterface;
    }

    // A null bitmap clears the view.
    public void setCropCustom(Bitmap bitmap, Point[] points) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        mCropPoints = points;
        invalidate();
    }

    // asOldPoint also makes these corners the ones a drag is measured against.
    public void setImageToCrop(Bitmap bitmap, Point[] points, boolean asOldPoint) {
        if (asOldPoint) {
            setOldPoint(points);
        }
        setCropCustom(bitmap, points);
    }

    // A drag that ends on these corners again is not reported as a change.
    public void setOldPoint(Point[] points) {
        oldPoints = points;
    }

    public Point[] getCropPoints() {
        return mCropPoints;
    }

    public boolean canRightCrop() {
        return SmartCropper.canRightCrop(mCropPoints);
    }

    public Bitmap crop() {
        return SmartCropper.crop(bitmap, mCropPoints);
    }

    // Bitmap pixels to view pixels.
    private Matrix toView() {
        Drawable drawable = getDrawable();
        if (bitmap == null || drawable == null) {
            return null;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(), (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = toView();
        if (matrix == null || mCropPoints == null) {
            return;
        }
        float[] p = new float[8];
        for (int i = 0; i < 4; i++) {
            p[2 * i] = mCropPoints[i].x;
            p[2 * i + 1] = mCropPoints[i].y;
        }
        matrix.mapPoints(p);
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(p[2 * i], p[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(p[2 * i], p[2 * i + 1], radius, cornerPaint);
            canvas.drawCircle(p[2 * i], p[2 * i + 1], radius, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix matrix = toView();
        if (matrix == null || mCropPoints == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = nearestCorner(matrix, event.getX(), event.getY());
                if (dragged < 0) {
                    return super.onTouchEvent(event);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onTouchDownInterface != null) {
                    onTouchDownInterface.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    float[] p = {event.getX(), event.getY()};
                    inverse.mapPoints(p);
                    mCropPoints = mCropPoints.clone();
                    mCropPoints[dragged] = new Point(Math.round(Math.max(0, Math.min(bitmap.getWidth(), p[0]))),
                            Math.round(Math.max(0, Math.min(bitmap.getHeight(), p[1]))));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged >= 0) {
                    dragged = -1;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (!Arrays.equals(mCropPoints, oldPoints)) {
                        oldPoints = mCropPoints;
                        if (onTouchDownInterface != null) {
                            onTouchDownInterface.onTouchUp(mCropPoints);
                        }
                        if (onTouchInterface != null) {
                            onTouchInterface.onTouch();
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    // The corner within twice the handle radius of the touch, nearest first; -1 when none.
    private int nearestCorner(Matrix matrix, float x, float y) {
        int nearest = -1;
        double best = 2 * radius;
        for (int i = 0; i < 4; i++) {
            float[] p = {mCropPoints[i].x, mCropPoints[i].y};
            matrix.mapPoints(p);
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }
}
