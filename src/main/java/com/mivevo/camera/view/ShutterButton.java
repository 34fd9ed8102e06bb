/*
 * Shutter button image view that draws an overlay for the current mode and supports a horizontal
 * slide gesture. A drag moves the view by up to maxOffset, handler message 2 reports the offset
 * every 40 ms, and on release an elastic animator springs it back and sets ready again.
 * VOICE_PHOTO draws seven bars whose heights swing with waveAngle from spinAnimator. SHORT_VIDEO
 * draws an arc from progressAnimator and passes elapsed time and completion to
 * ShortVideoUpdateListener, and TIME_LAPSE draws 72 ticks that handler message 1 flips one at a
 * time.
 */
package com.mivevo.camera.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivevo.document.scanner.R;

import display.DisplayUtils;
import util.AppSettings;
import util.MathUtils;
import util.SimpleAnimatorListener;

import java.util.Arrays;

public class ShutterButton extends AppCompatImageView {
    /**
     * Final, so it is assigned at the end of the constructor; a drag's translation is clamped to
     * plus or minus this.
     */
    public final int maxOffset; //最大偏移量, 取自尺寸资源
    public boolean ready;
    public float touchStartX;  // 按下时候的触点 X 坐标
    public float downX;
    public float downY;
    public boolean dragging = false;
    public ShutterListener listener;
    /**
     * Only set true once a slide starts with a listener present, and cleared on release.
     */
    public boolean draggable; //表示允许拖动
    public boolean touchEnabled = true; //表示允许接收触摸事件
    public float dragOffset;
    public ShortVideoUpdateListener shortVideoListener; //短视频进度的监听

    public int outerRadius; //外圈半径
    public int innerRadius; //刻度线长度
    public int strokeWidth; //线宽
    public int thinStroke;
    public int centerX; //中心点

    /**
     * One colour per tick; 72 slots means 5 degrees between ticks.
     */
    public int[] tickColors = new int[72];
    public int tickCount;
    public int tickIndex = 0;
    public int accentColor, dimColor; //前景色, 背景色
    public Paint paint;

    public Handler handler = new ShutterHandler();
    public ObjectAnimator releaseAnimator;

    public ShutterMode mode = ShutterMode.PHOTO;
    /**
     * Runs as a field initializer, before the constructor body, so it is already set when the
     * paint is configured.
     */
    public int themeColor = getResources().getColor(R.color.res_themecolor);

    public ValueAnimator spinAnimator;
    public float rotationAngle = 0;

    public float waveAngle;
    public int[] barHeights = new int[7];

    public ValueAnimator progressAnimator;
    public RectF arcBounds;
    public int progressAngle;

    public enum ShutterMode {
        PHOTO, TIME_LAPSE, VIDEO, SHORT_VIDEO, VOICE_PHOTO
    }

    public interface ShutterListener { //声明接口, 供外部实现, 用于回调
        void onSlideStart();

        void onSlide(float offsetCenterX);

        void onSlideEnd();
    }

    public interface ShortVideoUpdateListener {
        void onShortVideoProgress(long progress);

        void onShortVideoEnd();
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.themeColor);
        strokeWidth = DisplayUtils.dpToPx(context, 3.2f);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Despite the name, this sweeps 0 to 2π radians once a second, forever, and only feeds
        // waveAngle for the voice bars.
        spinAnimator = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.addUpdateListener(new WaveAngleListener());

        int defaultBarHeight = DisplayUtils.dpToPx(context, 12f);
        // The heights are symmetric around the middle bar (6, 12, 20, 12, 20, 12, 6 dp), so the
        // bar shape is mirrored.
        barHeights[0] = barHeights[6] = DisplayUtils.dpToPx(context, 6f);
        barHeights[5] = barHeights[3] = barHeights[1] = defaultBarHeight;
        barHeights[2] = barHeights[4] = DisplayUtils.dpToPx(context, 20f);
        thinStroke = DisplayUtils.dpToPx(context, 1.5f);
        // Sweeps the arc from 5 to 355 degrees; the 15000 ms default is replaced by the settings
        // value whenever SHORT_VIDEO mode is set.
        progressAnimator = ValueAnimator.ofInt(5, 355);
        progressAnimator.addUpdateListener(new ShortVideoProgressListener());
        progressAnimator.addListener(new ShortVideoEndListener());

        progressAnimator.setDuration(15000);

        reset();
        draggable = false;
        ready = true;
        maxOffset = context.getResources().getDimensionPixelSize(R.dimen.shutter_btn_offset);
    }

    public boolean isReady() {
        return ready;
    }

    public void reset() {
        this.accentColor = this.themeColor;
        this.dimColor = Color.LTGRAY;
        Arrays.fill(tickColors, dimColor);
        // Resets every tick to the dim colour and sets tickCount to the array length, which onDraw
        // divides by.
        this.tickCount = tickColors.length;
        tickIndex = 0;
    }

    public void animateBack(float startValue) {
        // Animates from the current offset back to 0; the end listener sets ready again, which the
        // slide start had cleared.
        releaseAnimator = ObjectAnimator.ofFloat(this, "translationX", startValue, 0);
        releaseAnimator.setDuration(800);
        releaseAnimator.setInterpolator(new ElasticInterpolator(0.2f));
        releaseAnimator.addListener(new EnableOnAnimationEndListener());
        releaseAnimator.start();
    }

    public void stopSpin() {
        spinAnimator.cancel();
    }

    public void updateProgressDuration() {
        // The setting is in seconds; for example, 10 becomes a 10000 ms sweep.
        progressAnimator.setDuration(AppSettings.getInstance().getShortVideoDuration() * 1000);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w, h;
        w = getWidth();
        h = getHeight();
        // The angle comes from the overridden setRotation, so the image and overlays turn about
        // the centre while the view's bounds and touch area stay unrotated.
        canvas.rotate(rotationAngle, w / 2, h / 2);

        super.onDraw(canvas);
        double a;
        if (this.mode == ShutterMode.VOICE_PHOTO) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(themeColor);

            int padding = DisplayUtils.dpToPx(getContext(), 6f);
            double sinValue;
            for (int i = 0; i < barHeights.length; i++) {
                sinValue = Math.sin(waveAngle + i * Math.PI / 4);
                // The integer division drops the remainder; for a 30 px bar the height swings
                // between 20 and 40 px.
                a = barHeights[i] + barHeights[i] / 3 * sinValue;
                // Bar 3 sits at centerX, and bars 0 and 6 sit 3 padding steps to the right and
                // left of it.
                float startX = centerX - padding * (i - barHeights.length / 2);
                canvas.drawLine(startX, (float) ((h - a) / 2), startX, (float) ((h + a) / 2), paint);
            }
        } else if (this.mode == ShutterMode.PHOTO || this.mode == ShutterMode.VIDEO) {
        } else if (this.mode == ShutterMode.SHORT_VIDEO) {
            // Nothing is drawn until the progress animator has produced a non-zero angle.
            if (progressAngle != 0) {
                paint.setStrokeWidth(thinStroke);
                paint.setColor(progressAngle == 0 ? Color.WHITE : Color.LTGRAY);
                // A full grey ring is drawn first, then the themed arc from the top (-90 degrees)
                // with twice the stroke on top of it.
                canvas.drawArc(arcBounds, 0, 360, false, paint);

                paint.setColor(themeColor);
                paint.setStrokeWidth(2 * thinStroke);
                canvas.drawArc(arcBounds, -90, progressAngle, false, paint);

            }
        } else if (this.mode == ShutterMode.TIME_LAPSE) {
            // The ticks stay hidden until handler message 1 has advanced tickIndex at least once.
            if (tickIndex != 0) {
                float preAngle;
                preAngle = (float) (2 * Math.PI / tickCount);
                float start = outerRadius - innerRadius;
                float stop = outerRadius;
                paint.setStrokeWidth(DisplayUtils.dpToPx(this.getContext(), 1));
                for (int i = 0; i < tickCount; i++) {
                    a = i * preAngle;
                    paint.setColor(tickColors[i]);
                    // Each tick runs radially from outerRadius - innerRadius to outerRadius,
                    // starting at 12 o'clock and going clockwise; centerX is used for both
                    // coordinates of the centre.
                    canvas.drawLine(centerX + (float) Math.sin(a) * start, centerX - (float) Math.cos(a) * start,
                            centerX + (float) Math.sin(a) * stop, centerX - (float) Math.cos(a) * stop, paint);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        centerX = w / 2;
        int offset = 3 * thinStroke;
        // The arc rectangle is inset by three thin strokes so the doubled progress stroke is not
        // clipped at the edges.
        arcBounds = new RectF(offset, offset, w - offset, h - offset);
        outerRadius = Math.min(w, h) / 2;
        // Leaves two thin strokes of margin inside half the shorter side; innerRadius is really
        // the tick length.
        outerRadius -= thinStroke * 2;
        innerRadius = DisplayUtils.dpToPx(this.getContext(), 4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: //如果结束动画未运行结束, 就停止它
                    if (releaseAnimator != null && releaseAnimator.isRunning()) {
                        releaseAnimator.cancel();
                    }
                    // touchStartX and downX hold the same value; one is used for the drag offset
                    // and the other for the 12 px threshold.
                    downX = touchStartX = event.getX();
                    downY = event.getY();
                    //当dragOffset等于这个值时, 本次触发的是点击
                    dragOffset = Integer.MAX_VALUE;
                    // Starts the 40 ms loop that reports the slide offset; ACTION_UP or any other
                    // non-move action removes it.
                    handler.sendEmptyMessageDelayed(2, 40); //持续触发
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (draggable) {
                        // getX() minus getLeft() is the current translation, so this adds the
                        // finger's travel from the down point; with maxOffset 100, translation 40
                        // and travel 80, 120 clamps to 100.
                        this.dragOffset = getX() + (event.getX() - touchStartX) - getLeft();
                        this.dragOffset = MathUtils.clamp(this.dragOffset, -1 * maxOffset, maxOffset);
                        setTranslationX(this.dragOffset);
                    }
                    // A slide starts after more than 12 px of horizontal travel, but translation
                    // and callbacks are enabled only if a listener is set.
                    if (!dragging && Math.abs(event.getX() - downX) > 12.0f) {
                        dragging = true;
                        if (listener != null) {
                            draggable = true;
                            ready = false;
                            listener.onSlideStart();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel and every other non-move action are handled as a release: reporting stops
                // and the button springs back.
                default:
                    handler.removeMessages(2);
                    draggable = false;
                    animateBack(getTranslationX()); //恢复在X轴上面的移动
                    if (listener != null && dragging) {
                        listener.onSlideEnd();
                    }
                    break;
            }
            // This is kept across move events and cleared on any other event.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                dragging = false;
            }
        }
        // The view's own click and press handling still runs, even when touchEnabled is false.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Lets the click through only while dragOffset still holds the sentinel set on down, which
        // a draggable move replaces.
        if (dragOffset == Integer.MAX_VALUE) {
            return super.performClick();
        }
        return false;
    }

    public void setListener(ShutterListener listener) {
        this.listener = listener;
    }

    public void setMode(ShutterMode mode) {
        this.mode = mode;
        invalidate();

        if(mode == ShutterMode.SHORT_VIDEO){
            // Re-reads the duration from settings each time this mode is chosen.
            this.updateProgressDuration();
        }
    }

    public void setShortVideoUpdateListener(ShortVideoUpdateListener listener) {
        shortVideoListener = listener;
    }

    @Override
    public void setRotation(float degree) {
        // Stores the angle for onDraw instead of rotating the view itself.
        this.rotationAngle = degree;
        invalidate();
    }

    public class ShutterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tickIndex++;
                    // tickIndex is incremented before use, so the first message flips slot 1 and
                    // slot 0 is flipped last in each lap; a second lap turns the ticks back to
                    // dim.
                    if (tickColors[tickIndex % tickCount] == dimColor) {
                        tickColors[tickIndex % tickCount] = accentColor;
                    } else {
                        tickColors[tickIndex % tickCount] = dimColor;
                    }

                    invalidate();
                    //keep on playing
                    handler.sendEmptyMessageDelayed(1, 3000 / tickCount);
                    break;
                case 2:
                    if (dragOffset != Integer.MAX_VALUE) {
                        if (listener != null && draggable) {
                            listener.onSlide(dragOffset);
                        }
                    }
                    // Reschedules itself unconditionally, so the loop runs until removeMessages(2)
                    // is called on release.
                    handler.sendEmptyMessageDelayed(2, 40);
                    break;
                default:
                    break;
            }
        }
    }

    public class EnableOnAnimationEndListener extends SimpleAnimatorListener {

        @Override
        public void onAnimationEnd(Animator animator) {
            ready = true;
        }
    }

    public class ElasticInterpolator implements Interpolator {
        public float period;

        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float input) {
            // With period 0.2, input 0 gives 1 + sin(-π/2) = 0 and input 1 gives about 1 - 1/1024,
            // overshooting and oscillating around 1 in between.
            return (float) (1 + Math.pow(2, -10 * input) * Math.sin(2 * Math.PI * (input - (period / 4)) / period));
        }
    }

    public class WaveAngleListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Setting the phase and invalidating on every frame moves the voice bars.
            waveAngle = (float) valueAnimator.getAnimatedValue();
            invalidate();
        }
    }

    public class ShortVideoProgressListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progressAngle = ((Integer) animation.getAnimatedValue()).intValue();
            invalidate();
            if (shortVideoListener != null) {
                // Reports elapsed play time in milliseconds, not the angle.
                shortVideoListener.onShortVideoProgress(animation.getCurrentPlayTime());
            }
        }
    }

    public class ShortVideoEndListener extends SimpleAnimatorListener {

        @Override
        public void onAnimationEnd(Animator animator) {
            // Android also calls onAnimationEnd after cancel, so the callback fires in that case
            // too unless progressAngle is 0.
            if (shortVideoListener != null && progressAngle != 0) {
                shortVideoListener.onShortVideoEnd();
            }
        }
    }
}
