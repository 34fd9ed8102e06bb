/*
 * Frame layout that places one full-size child view above the camera preview and sends the drawing
 * and layout of registered overlay items through it. Items added with addItem are drawn in the
 * order they were added. Items flagged always-on-top also join the touch list at the front. After
 * the items are drawn, drawOverlayGuides adds a rule-of-thirds grid when settings turn it on, a
 * focus reticle rotated by orientation while focusVisible is set, and in capture mode dark bars
 * that match the activity's screen ratio. The frame's own dispatchTouchEvent never passes events
 * down to its children and hands them to the gesture handler instead. The context must be a
 * CameraActivity, and each item must also be an OverlayRenderer.
 */
package com.mivevo.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mivevo.camera.activity.CameraActivity;
import com.mivevo.document.scanner.R;

import util.DisplayUtil;

import camera.PreviewGestures;
import camera.OverlayRenderer;
import camera.CameraSettings;
import camera.CaptureModule;

import java.util.ArrayList;
import java.util.List;

/*
 * 预览上层的绘制层。各覆盖项（实现 RenderOverlay.OverlayItem 接口）添加到其中，
 * 由它分发绘制、布局和触摸事件，并绘制构图网格、对焦指示和遮罩。
 */
public class RenderOverlay extends FrameLayout {

    /**
     * While null, every touch is consumed and dropped.
     */
    public PreviewGestures gestures;
    /**
     * overlayItems is drawn in the order items were added; touchItems holds only the always-on-top
     * items, newest first.
     */
    public List<OverlayItem>
            overlayItems = new ArrayList<OverlayItem>(10),
            touchItems = new ArrayList<OverlayItem>(10);
    /**
     * The reticle is drawn only while this is true.
     */
    public boolean focusVisible;
    public final Paint gridPaint, shadePaint;
    public final Paint focusPaint;
    /**
     * Converted from dp once: the ring has a 40dp radius, the horizontal arms reach 100dp from the
     * centre and the vertical ticks reach 60dp.
     */
    public final int focusRadius, focusArm, focusTickLength;
    /**
     * An angle in degrees; the reticle is drawn with the canvas rotated by its negative.
     */
    public int orientation;
    public final int themeColor;

    // 可以添加到覆盖层中的项目实现此接口
    public static interface OverlayItem {

        // 处理触摸事件，返回是否已处理
        public boolean onTouchEvent(MotionEvent evt) ;

        // 在画布上绘制本项
        public void draw2(Canvas canvas);

        public void layout(int l, int t, int r, int b);

        // 通知本项已被添加到覆盖层
        public void attachTo(RenderOverlay parent);

        // 指示项目是否作为触摸目标优先接收事件
        public boolean isAlwaysOnTop();

    }

    /*
     * 承载覆盖项绘制与触摸分发的视图
     */
    public class OverlayView extends View {
        /**
         * When set, this item alone receives touches; otherwise every item in touchItems does.
         */
        public OverlayItem item;

        public OverlayView(Context context) {
            super(context);
            // Clears the will-not-draw flag so this view's drawing pass is not skipped.
            setWillNotDraw(false);
        }
        // 重载方法进行点击属性的处理
        @Override
        public boolean dispatchTouchEvent(MotionEvent e) {
            if (item != null) {
                return item.onTouchEvent(e);
            } else if (touchItems != null) {
                boolean res = false;
                for (OverlayItem item : touchItems) {
                    // The |= lets every item see the event even after one has handled it; the
                    // result is true if any item did.
                    res |= item.onTouchEvent(e);
                }
                return res;
            }
            return false;
        }
        /*
         * 绘制所有覆盖项及辅助图形，有项目仍在动画时继续重绘
         * @param canvas  画布
         */
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (overlayItems != null) {
                boolean animated = false;
                for (OverlayItem item : overlayItems) {
                    item.draw2(canvas);
                    // Each item must be an OverlayRenderer. While any item is animating, the view
                    // asks to be redrawn after each frame.
                    animated = animated || ((OverlayRenderer) item).isAnimating();
                }
                // The guides are drawn after the items, so they appear on top of them.
                drawOverlayGuides(canvas);
                if (animated) {
                    invalidate();
                }
            }
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (overlayItems != null) {
                for (OverlayItem item : overlayItems) {
                    // Each item receives this view's own bounds within the frame.
                    item.layout(left, top, right, bottom);
                }
            }
        }

    }

    public OverlayView overlayView;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the frame at first; setRenderViewLayout can resize it later.
        overlayView = new OverlayView(context);
        addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        gridPaint = new Paint();
        gridPaint.setColor(0x88ffffff);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);//转角
        gridPaint.setStrokeWidth(DisplayUtil.dpToPx(context, 1f));
        shadePaint = new Paint();
        shadePaint.setColor(0x99000000);
        themeColor = getResources().getColor(R.color.res_themecolor);
        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStrokeWidth(3f);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusRadius = DisplayUtil.dpToPx(context, 40f);
        focusArm = DisplayUtil.dpToPx(context, 100f);
        focusTickLength = DisplayUtil.dpToPx(context, 60f);
    }

    public void addItem(OverlayItem item) {
        overlayItems.add(item);
        // attachTo runs before layout, and items are not checked for duplicates, so adding the
        // same item twice draws it twice.
        item.attachTo(this);
        if (item.isAlwaysOnTop()) {
            touchItems.add(0, item);
        }
        // Uses the frame's bounds in its parent, whereas OverlayView.onLayout passes the child's
        // bounds.
        item.layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void drawOverlayGuides(Canvas canvas) {
        int w = overlayView.getWidth();
        int h = overlayView.getHeight();
        if (CameraSettings.getInstance().isGridEnabled()) {
            // The lines sit at thirds of each side; for example, w = 1080 puts the vertical lines
            // at x = 360 and 720.
            canvas.drawLine(w / 3f, 0, w / 3f, h - 1, gridPaint);
            canvas.drawLine(w * 2f / 3f, 0, w * 2f / 3f, h - 1, gridPaint);
            canvas.drawLine(0, h / 3f, w - 1, h / 3f, gridPaint);
            canvas.drawLine(0, h * 2f / 3f, w - 1, h * 2f / 3f, gridPaint);
        }
        // 相机画面对焦的绘制UI图像
        if (focusVisible) {
            int transX = w / 2;
            int transY = h / 2;
            canvas.save();
            // 接近水平或竖直方向时使用主题色
            if ((orientation > 270 && orientation < 280)
                    || ((orientation < 5 || orientation > 355) || (orientation > 85 && orientation < 95))) {
                focusPaint.setColor(themeColor);
            } else {
                focusPaint.setColor(Color.WHITE);
            }
            // 对焦环图标
            canvas.rotate(-orientation, transX, transY);
            canvas.drawCircle(transX, transY, focusRadius, focusPaint);

            // The arms run from the ring outward, leaving the inside of the circle empty.
            canvas.drawLine(transX - focusArm, transY, transX - focusRadius, transY, focusPaint);
            canvas.drawLine(transX + focusRadius, transY, transX + focusArm, transY, focusPaint);

            canvas.drawLine(transX, transY - focusTickLength, transX, transY - focusRadius, focusPaint);
            canvas.drawLine(transX, transY + focusRadius, transX, transY + focusTickLength, focusPaint);
            canvas.restore();

        }
        // 按当前画面比例在预览上下或左右绘制遮罩
        CameraActivity cameraActivity = (CameraActivity) getContext();

        if(cameraActivity.currentModule instanceof CaptureModule) {
            int mScreenModeInd = cameraActivity.getScreenRatio();
            if (mScreenModeInd == CameraActivity.screenRatios[1]) {

                // This ratio fits a 1:2 frame. A taller view gets top and bottom bars of (h - 2w)
                // / 2: w 1080 and h 2400 give 120. A wider view gets side bars of (w - h/2) / 2: w
                // 1080 and h 2000 give 40. An exact 2 draws nothing.
                float scale = (float) h / w;
                int gap;
                if (scale > 2) {
                    gap = (h - 2 * w) / 2;
                    canvas.drawRect(0, 0, w, gap, shadePaint);
                    canvas.drawRect(0, h - gap, w, h, shadePaint);
                } else if (scale < 2) {
                    gap = (w - h / 2 ) / 2;
                    canvas.drawRect(0, 0, gap, h, shadePaint);
                    canvas.drawRect(w - gap, 0, w, h, shadePaint);
                }
            } else if (mScreenModeInd == CameraActivity.screenRatios[2]) {
                // Example: w 1080 and h 1920 give gap = (1920 - 540) / 2 = 690.
                int gap = (h - w / 2) / 2;
                canvas.drawRect(0, 0, h, gap, shadePaint);
                canvas.drawRect(0, h - gap, w, h, shadePaint);
            } else if (mScreenModeInd == CameraActivity.screenRatios[3]) {
                // A square frame: w 1080 and h 1920 give bars of 420 above and below.
                int gap = (h - w) / 2;
                canvas.drawRect(0, 0, w, gap, shadePaint);
                canvas.drawRect(0, h - gap, w, h, shadePaint);
            } else if (mScreenModeInd == CameraActivity.screenRatios[4]) {
                // 该比例不绘制遮罩
            }
        }
    }

    public void redraw() {
        // Redraws only the child view that paints the items and guides.
        overlayView.invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no handler the touch is consumed. A disabled handler returns false, so the event
        // goes to views behind. Otherwise the touch is forwarded and consumed.
        if (gestures == null) {
            return true;
        } else if (!gestures.isEnabled()) {
            return false;
        } else {
            gestures.dispatchTouch(ev);
            return true;
        }
    }

    public void setFocusEnabled(final boolean r) {
        // Does nothing until setGestures has supplied a handler.
        if (gestures != null)
            gestures.setFocusEnabled(r);
    }

    public void setGestures(PreviewGestures gestures) {
        this.gestures = gestures;
    }

    public void setRenderViewLayout(FrameLayout.LayoutParams params) {
        // Copies only the width, height and bottom margin and forces the view to the centre; the
        // other margins stay as they were.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
        p.width = params.width;
        p.height = params.height;
        p.bottomMargin = params.bottomMargin;
        p.gravity = Gravity.CENTER;
        overlayView.setLayoutParams(p);
    }

    public void setZoomEnabled(final boolean r) {
        // Does nothing until setGestures has supplied a handler.
        if (gestures != null) {
            gestures.setZoomEnabled(r);
        }
    }
}
