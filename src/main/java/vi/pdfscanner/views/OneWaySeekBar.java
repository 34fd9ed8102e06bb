/*
 * Draws a horizontal seek bar from track, progress and thumb drawables, and turns touches into a
 * progress value for one thumb. Position lives in two shared fields: thumbX, the thumb centre in
 * pixels, and progressPercent, 0 to 100 across trackRange. onMeasure derives trackRange and
 * thumbX, the touch handlers update both and call invalidate, and onDraw paints from them.
 * Listeners receive the percent scaled to max on press, move and release.
 */
package vi.pdfscanner.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

import vi.pdfscanner.R;

public class OneWaySeekBar extends View {

    private int width;
    private int height;

    private OnSeekBarChangeListener listener;
    private int thumbTop;

    /**
     * Thumb centre x in view pixels, rounded to two decimals.
     */
    private double thumbX;
    private Drawable trackDrawable;
    private Drawable progressDrawable;

    private int trackHeight;
    private Drawable thumbDrawable;
    private int trackRange;
    private int thumbHeight;
    private int thumbWidth;


    private final static int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused};
    private final static int[] EMPTY_STATE = new int[]{};
    private int touchInside;
    private double progressPercent;
    private double max;
    private Context context;

    public OneWaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneWaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbX = 0;
        progressPercent = 0;
        max = 100;
        thumbTop = 0;


        trackRange = 0;
        touchInside = 0;
        this.context = context;
        // The attribute indices follow this array's order: 1 is max (default 100) and 2 is the
        // initial percent (default 0). Index 0 is not read here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.margin_tb, R.attr.seekbar_max, R.attr.seekbar_progress});
        progressPercent = a.getInteger(2, 0);
        max = a.getInteger(1, 100);
        initDrawables();
    }

    /**
     * Rounds half-up to two places using the exact binary value of d, e.g. 0.125 becomes 0.13.
     */
    public static double roundTwoDecimals(double d) {
        BigDecimal bd;
        bd = new BigDecimal(d);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public void initDrawables() {
        Resources res = getResources();
        trackDrawable = res.getDrawable(R.drawable.seekbar_theme);
        progressDrawable = res.getDrawable(R.drawable.seekbar_theme2);
        thumbDrawable = res.getDrawable(R.drawable.seekbar_thumb);


        // This width is only a default until onMeasure replaces it with the spec width.
        width = TwoWaysSeekBar.dpToPx(context, 300f);
        trackHeight = TwoWaysSeekBar.dpToPx(context, 2f);

        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getSpecSize(widthMeasureSpec);
        height = getMeasuredHeight();

        // The thumb centre travels from thumbWidth/2 to width - thumbWidth/2, so trackRange is
        // that span. For example, width 600 and thumb 40 give 560, and 25 percent puts thumbX at
        // 140 + 20 = 160.
        trackRange = width - thumbWidth;
        thumbX = roundTwoDecimals((progressPercent / 100) * trackRange) + thumbWidth / 2f;
        // Centres the thumb vertically within the height that super measured.
        thumbTop = (int) (height / 2f - thumbHeight / 2f);
        setMeasuredDimension(width, height);

    }

    private int getSpecSize(int spec) {
        return MeasureSpec.getSize(spec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint centerTextPaint;
        centerTextPaint = new Paint();
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.parseColor("#4e8795"));
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setAlpha(255);
        centerTextPaint.setTextSize(40f);

        int trackY = (int) (height / 2f - trackHeight / 2f);
        int trackTop = trackY;
        int trackBottom = trackY + trackHeight;


        // The track is inset by half a thumb on each side so its ends meet the thumb centre at 0
        // and 100 percent.
        trackDrawable.setBounds((int) (thumbWidth / 2f), trackTop, (int) (width - thumbWidth / 2f), trackBottom);

        trackDrawable.draw(canvas);

        // The progress drawable fills from the track start to the thumb centre.
        progressDrawable.setBounds((int) (thumbWidth / 2f), trackTop, (int) thumbX, trackBottom);
        progressDrawable.draw(canvas);

        thumbDrawable.setBounds((int) (thumbX - thumbWidth / 2f), thumbTop, (int) (thumbX + thumbWidth / 2f), thumbTop + thumbHeight);

        thumbDrawable.draw(canvas);

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // Hit testing checks only y, so a press anywhere across the width jumps the thumb
                // there.
                touchInside = isTouchInside(event);
                if (touchInside == 1) {
                    thumbDrawable.setState(PRESSED_STATE);
                    if (listener != null) {
                        listener.onStartTracking();
                    }
                    // Clamps the thumb centre into [thumbWidth/2, trackRange + thumbWidth/2] so
                    // the thumb never leaves the view.
                    if (event.getX() < 0 || event.getX() <= thumbWidth / 2f) {
                        thumbX = thumbWidth / 2f;

                    } else if (event.getX() >= width - thumbWidth / 2f) {
                        thumbX = trackRange + thumbWidth / 2f;

                    } else {
                        thumbX = roundTwoDecimals(event.getX());
                    }
                    // Converts the centre back to a percent; e.g. thumbX 300, thumb 40 and range
                    // 560 give 280/560 = 50.0.
                    progressPercent = roundTwoDecimals(100 * (thumbX - thumbWidth / 2f) / trackRange);
                    redraw();
                    if (listener != null) {
                        // Adding 0.99 before truncating rounds up any fraction above 0.01. For
                        // example, 33.33 percent of max 100 reports 34, while 0 stays 0.
                        listener.onProgressChanged(this, (int) (0.99 + progressPercent * 0.01f * max));
                    }
                }

            }
            break;

            case MotionEvent.ACTION_UP: {

                // Release clears the pressed look and reports the final value even if the press
                // began outside the thumb band.
                thumbDrawable.setState(EMPTY_STATE);


                progressPercent = roundTwoDecimals(100 * (thumbX - thumbWidth / 2f) / trackRange);
                redraw();
                if (listener != null) {
                    listener.onStopTracking(this, (int) (0.99 + progressPercent * 0.01f * max));
                }

            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // A drag that began outside can still capture the thumb once it moves into the
                // band, and it stays captured until the next press.
                if (touchInside != 1) {
                    touchInside = isTouchInside(event);
                }
                if (touchInside == 1) {
                    if (event.getX() < 0 || event.getX() <= thumbWidth / 2f) {
                        thumbX = thumbWidth / 2f;

                    } else if (event.getX() >= width - thumbWidth / 2f) {
                        thumbX = trackRange + thumbWidth / 2f;

                    } else {
                        thumbX = roundTwoDecimals(event.getX());
                    }
                }
                // This runs even when the thumb is not captured, so listeners get the unchanged
                // value on each move.
                progressPercent = roundTwoDecimals(100 * (thumbX - thumbWidth / 2f) / trackRange);
                redraw();
                if (listener != null) {
                    listener.onProgressChanged(this, (int) (0.99 + progressPercent * 0.01f * max));
                }

            }
            break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public int isTouchInside(MotionEvent event) {
        if (event.getY() < thumbTop) {
            return 0;
        }
        // The lower bound adds the full view height to thumbTop, not the thumb height.
        if (event.getY() > thumbTop + height) {
            return 0;
        }

        return 1;

    }

    private void redraw() {
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    public int getProgress() {
        // Uses the same scaling and round-up as the listener callbacks.
        return (int) (0.99 + progressPercent * 0.01f * max);
    }

    public void setProgress(double value) {
        Log.i("demotwoseek", "setProgress progress:" + value);
        // The percent keeps only the integer part of value, while the thumb is placed at value/max
        // of the track.
        progressPercent = (int) value;
        thumbX = roundTwoDecimals((value / max) * trackRange) + thumbWidth / 2f;
        redraw();

    }


    public interface OnSeekBarChangeListener {
        void onProgressChanged(OneWaySeekBar seekBar, int progress);

        void onStartTracking();

        /**
         * onStartTracking comes only from a press inside the band; onStopTracking comes from every
         * release.
         */
        void onStopTracking(OneWaySeekBar seekBar, int progress);
    }

}
