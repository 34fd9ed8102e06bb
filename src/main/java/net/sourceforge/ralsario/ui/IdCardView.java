/*
 * Draws an ID-card guide frame centered in the view. onDraw builds a fixed-size rect around the
 * view's center, strokes it with a transparent paint, and fills L-shaped blue brackets at its
 * corners. drawCenterBorder switches to another width resource and adds a dashed horizontal line,
 * then invalidate forces a redraw.
 */
package net.sourceforge.ralsario.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import net.sourceforge.ralsario.Util.SizeUtils;

import net.sourceforge.ralsario.R;

public class IdCardView extends View {

    private Paint mPaint;
    private Paint paint;
    private Paint dottedPoint;
    /**
     * Stays false until drawCenterBorder(true), so only the plain frame is drawn.
     */
    private boolean centerBorder = false;

    public IdCardView(Context context) {
        super(context);
        init();
    }

    public IdCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Drawing depends on these paints, and every constructor creates them here.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint = new Paint();

        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(8.0f);
        paint.setStyle(Paint.Style.STROKE);

        dottedPoint = new Paint();
        dottedPoint.setColor(getContext().getResources().getColor(R.color.blue));
        dottedPoint.setStyle(Paint.Style.STROKE);
        dottedPoint.setStrokeWidth(7.0f);
        // Dashes of 15 px alternate with 15 px gaps, starting at phase 0.
        dottedPoint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));
    }

    public IdCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void drawCenterBorder(boolean centerBorder) {
        this.centerBorder = centerBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorders(canvas);
    }

    private void drawBorders(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        // Integer halving, so a width of 101 puts the center at x 50.
        Point mCenter = new Point(width / 2, height / 2);
        int idWidth = (int) getResources().getDimension(R.dimen._204sdp);
        int idHeight = (int) getResources().getDimension(R.dimen._324sdp);

        if (centerBorder) {
            idWidth = (int) getResources().getDimension(R.dimen._224sdp);
            idHeight = (int) getResources().getDimension(R.dimen._324sdp);
        }

        // idWidth / 2 truncates, so an odd width of 205 gives left cx - 102 and right cx + 102.
        // The rect is not clipped, so it can run past the edges of a smaller view.
        Rect r = new Rect(mCenter.x - idWidth / 2, mCenter.y - idHeight / 2,
                mCenter.x + idWidth / 2, mCenter.y + idHeight / 2);

        // ID Card
        canvas.drawRect(r, paint);
        // The brackets are drawn after the rect so they sit on top of it.
        drawAngle(canvas, r);
        if (centerBorder) {
            canvas.drawLine(r.left, mCenter.y, r.right, mCenter.y, dottedPoint);
        }
    }

    // Draws filled corner brackets at the four corners of the rect
    private void drawAngle(Canvas canvas, Rect r) {
        int strokeColor = getContext().getResources().getColor(R.color.blue);
        int margin = 8;
        int height = SizeUtils.dpToPx(25);


        mPaint.setColor(strokeColor);
        mPaint.setAlpha(255);
        // With FILL style the bracket thickness comes from margin, not from the stroke width.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(8);

        int left = r.left, top = r.top, right = r.right, bottom = r.bottom;
        // Each corner gets a horizontal arm height long and margin thick, plus a vertical arm
        // margin wide and height long. With left 100, top 50 and height 75, the two arms cover x
        // 100–175, y 50–58 and x 100–108, y 50–125.
        canvas.drawRect(left, top, left + height, top + margin, mPaint);
        canvas.drawRect(left, top, left + margin, top + height, mPaint);

        canvas.drawRect(right - height, top, right, top + margin, mPaint);
        canvas.drawRect(right - margin, top, right, top + height, mPaint);

        canvas.drawRect(left, bottom - height, left + margin, bottom, mPaint);
        canvas.drawRect(left, bottom - margin, left + height, bottom, mPaint);

        canvas.drawRect(right - height, bottom - margin, right, bottom, mPaint);
        canvas.drawRect(right - margin, bottom - height, right, bottom, mPaint);
    }
}
