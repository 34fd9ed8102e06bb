/*
 * Draws a horizontal slider whose value runs from -100 to 100 with zero at the centre, filling the
 * track from the middle toward the thumb on either side. onMeasure takes the width from the spec,
 * sets travelRange to the width minus one thumb width, and places the thumb from the stored
 * progress. onDraw then paints the track, the fill and the thumb from thumbX. A touch that starts
 * in the thumb band moves thumbX, turns it back into progress and reports it through
 * ProgressListener before redrawing. setProgress runs the same mapping the other way, and
 * travelRange stays 0 until the first measure.
 */
package vi.pdfscanner.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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

public class TwoWaysSeekBar extends View {
    private Drawable thumbDrawable;
    private Drawable trackDrawable;
    private Drawable progressDrawable;
    /**
     * thumbX is the thumb centre in view pixels; progress is the -100..100 value that onMeasure
     * turns back into thumbX.
     */
    private double thumbX = 0, progress = 0;
    /**
     * viewWidth starts at 300dp and trackY at 0 until onMeasure replaces them; touchInTrack is 1
     * only while the current gesture began inside the thumb band.
     */
    private int viewWidth, viewHeight, trackHeight, trackY = 0, thumbWidth, thumbHeight,
            travelRange = 0, touchInTrack = 0;
    private ProgressListener progressListener;
    private Context context;

    private final static int EMPTY_STATE_SET[] = {};
    private final static int PRESSED_FOCUSED_STATE_SET[] = {
            android.R.attr.state_pressed,
            android.R.attr.state_window_focused
    };
    public TwoWaysSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TwoWaysSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initResources();
    }
    /**
     * new BigDecimal(double) keeps the exact binary value, so a number such as 1.005, stored just
     * below that, rounds to 1.0 rather than 1.01.
     */
    public static double roundToTwoDecimals (double number){
        BigDecimal bigDecimal = new BigDecimal(number);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }
    public void initResources() {
        Resources resources = getResources();
        trackDrawable = resources.getDrawable(R.drawable.seekbar_theme);
        progressDrawable = resources.getDrawable(R.drawable.seekbar_theme2);
        thumbDrawable = resources.getDrawable(R.drawable.seekbar_thumb);
        // Width used only until onMeasure sets the measured one.
        viewWidth = dpToPx(context, 300);
        trackHeight = dpToPx(context, 2);
        thumbWidth = thumbDrawable.getIntrinsicWidth();
        thumbHeight = thumbDrawable.getIntrinsicHeight();
    }
    public static int dpToPx(Context context, float dipValue)
    {
        Resources r = context.getResources();

        // Adding 0.5 before the int cast rounds to the nearest pixel: 300dp at density 2.0 gives
        // 600.5, cast to 600.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureSpec(widthMeasureSpec);
        int height = getMeasuredHeight();
        viewWidth = width;
        viewHeight = height;
        // The thumb centre stays half a thumb inside each edge, so its usable span is the width
        // minus one thumb width.
        travelRange = width - thumbWidth;
        // Places the thumb for the stored progress now that the travel range is known.
        thumbX = thumbWidth / 2.0f + roundToTwoDecimals(travelRange * ((progress + 100) / (double)((100 + 100))));
        // trackY is the thumb's top edge, chosen to centre the thumb vertically; isTouchInTrack
        // also tests against it.
        trackY = (int) (viewHeight / 2.0f - thumbHeight / 2.0f);
        setMeasuredDimension(width, height);
    }

    private int measureSpec(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Draws the track, the progress from the middle to the thumb, and the thumb.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(Color.parseColor("#4e8795"));
        p.setAntiAlias(true);
        p.setAlpha(0xFF);
        p.setTextSize(40);
        // main track
        int top = (int) (viewHeight / 2.0f - trackHeight / 2.0f);
        int bottom = top + trackHeight;
        trackDrawable.setBounds(thumbWidth / 2, top, viewWidth - thumbWidth / 2, bottom);
        trackDrawable.draw(canvas);

        // progress bar
        int middle = viewWidth / 2;
        if(thumbX > middle){
            progressDrawable.setBounds(middle, top, (int) thumbX, bottom);
        }else if(thumbX < middle){
            progressDrawable.setBounds((int) thumbX, top, middle, bottom);
        }else{
            progressDrawable.setBounds((int) thumbX, top, middle, bottom);
        }
        progressDrawable.draw(canvas);

        Log.i("TwoWaysSeek", "left:" + ((int) thumbX - thumbWidth / 2));
        // thumb
        thumbDrawable.setBounds((int) thumbX - thumbWidth / 2, trackY, (int) thumbX + thumbWidth / 2, trackY + thumbHeight);
        thumbDrawable.draw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true at the end keeps the view receiving the MOVE and UP events of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchInTrack = isTouchInTrack(event);
                if (touchInTrack == 1) {
                    thumbDrawable.setState(PRESSED_FOCUSED_STATE_SET);
                    if (null != progressListener) {
                        progressListener.onStartTrackingTouch();
                    }
                    // Clamps the thumb centre to the ends of its span: a touch at or left of half
                    // a thumb width maps to -100, and one at or right of the opposite margin maps
                    // to 100.
                    if (event.getX() < 0 || event.getX() <= thumbWidth / 2) {
                        thumbX = thumbWidth / 2;
                    } else if (event.getX() >= viewWidth - thumbWidth / 2) {
                        thumbX = travelRange + thumbWidth / 2;
                    } else {
                        thumbX = roundToTwoDecimals( event.getX());
                    }

                    // maps the thumb position to a progress between -100 and 100
                    double progress = (thumbX  - (thumbWidth / 2)) * (double)((100 + 100 )) /
                            (double)travelRange;
                    progress = roundToTwoDecimals(progress);
                    // Raw values from 100 up to just under 101 truncate to 100 and are reported as
                    // exactly 0; all other values are only shifted down by 100.
                    if(((int)progress) == 100){
                        progress = 0;
                    }else if(((int)progress) > 100){
                        progress = progress - 100;
                    }else if(((int)progress) < 100){
                        progress = progress - 100;
                    }
                    this.progress = progress;
                    if (null != progressListener) {
                        Log.d("SeekProgress", "progress:" + progress);
                        progressListener.onProgressChanged(this, progress);
                    }
                    refreshView();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless the gesture began in the thumb band; the mapping below
                // repeats the one in ACTION_DOWN.
                if (touchInTrack == 1) {
                    if (event.getX() < 0 || event.getX() <= thumbWidth / 2) {
                        thumbX = thumbWidth / 2;
                    } else if (event.getX() >= viewWidth - thumbWidth / 2) {
                        thumbX = travelRange + thumbWidth / 2;
                    } else {
                        thumbX = roundToTwoDecimals( event.getX());
                    }
                } else {
                    break;
                }
                double progress = (thumbX  - (thumbWidth / 2)) * (double)((100 + 100 )) /
                        (double)travelRange;
                progress = roundToTwoDecimals(progress);
                if(((int)progress) == 100){
                    progress = 0;
                }else if(((int)progress) > 100){
                    progress = progress - 100;
                }else if(((int)progress) < 100){
                    progress = progress - 100;
                }
                this.progress = progress;
                if (null != progressListener) {
                    Log.d("SeekProgress", "progress:" + progress);
                    progressListener.onProgressChanged(this, progress);
                }

                refreshView();
                break;

            case MotionEvent.ACTION_UP:
                // Runs for every UP, whether or not the gesture began in the band, so a listener
                // can get a stop without a matching start.
                thumbDrawable.setState(EMPTY_STATE_SET);
                if (null != progressListener) {
                    progressListener.onStopTrackingTouch();
                }
                break;
        }
        return true;
    }

    /**
     * Returns 1 when the touch y lies between the thumb's top and one full view height below it,
     * else 0; x is not tested.
     */
    public int isTouchInTrack(MotionEvent event) {
        if (event.getY() < trackY || event.getY() > trackY + viewHeight) {
            return 0;
        } else {
            return 1;
        }
    }

    private void refreshView() {
        invalidate();
    }

    /**
     * Inverse of the touch mapping: progress 50 gives 150 / 200 = 0.75, and with travelRange 600
     * and thumbWidth 40 the thumb centre is 20 + 450 = 470. travelRange is 0 before the first
     * measure, so onMeasure places the thumb again from the stored progress.
     */
    public void setProgress(double progress) {
        Log.i("TwoWaysSeek", "setProgress progress:" + progress);
        this.progress = progress;
        if(progress >= 0){
            progress+= 100;
            double percent = progress / (double)((100 + 100));
            thumbX = thumbWidth / 2.0f + roundToTwoDecimals(travelRange * percent);
        }else if(progress < 0){
            progress+= 100;
            double percent = progress / (double)((100 + 100));
            thumbX = thumbWidth / 2.0f + roundToTwoDecimals(travelRange * percent);
        }

        refreshView();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the callbacks because
     * every call site checks for it.
     */
    public void setOnSeekBarChangeListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Receives drag callbacks: start on a DOWN inside the thumb band, a change with the -100..100
     * value on each such DOWN and MOVE, and stop on every UP.
     */
    public interface ProgressListener {
        void onProgressChanged(TwoWaysSeekBar seekBar, double progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}
