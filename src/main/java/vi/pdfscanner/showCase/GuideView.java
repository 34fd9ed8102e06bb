/*
 * Builder gathers the options, and show() adds the overlay to the activity's decor view. onLayout
 * and onDraw both call findTarget, which turns the target's window position into this view's
 * coordinates. The bubble goes below a target in the upper half and above one in the lower half.
 * The dimming is drawn as four bands around the target plus a white frame. Each tap release is
 * checked against the DismissType. Every touch is consumed, so nothing under the overlay can be
 * used while it shows.
 */
package vi.pdfscanner.showCase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import vi.pdfscanner.showCase.config.DismissType;
import vi.pdfscanner.showCase.config.Gravity;
import vi.pdfscanner.utils.Preference;

/**
 * A coach mark: dims the screen except the target view and shows a message beside it. With
 * oneTime(key) it shows once per key, remembered in Preference.
 */
@SuppressLint("ViewConstructor")
public class GuideView extends FrameLayout {
    private final View target;
    private final DismissType dismissType;
    private final String oneTimeKey;
    private final TextView message;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The target's bounds in this view's coordinates. It is empty when there is no target or the
     * target is not shown.
     */
    private final Rect targetRect = new Rect();
    /**
     * A buffer reused for both getLocationInWindow calls.
     */
    private final int[] location = new int[2];

    private GuideView(Builder builder) {
        super(builder.context);
        target = builder.target;
        dismissType = builder.dismissType;
        oneTimeKey = builder.oneTimeKey;
        // FrameLayout skips onDraw by default, so without this the dimming would not appear.
        setWillNotDraw(false);
        // An ARGB value with alpha 0xB3, a translucent black.
        dimPaint.setColor(0xB3000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(dp(2));

        message = new TextView(builder.context);
        message.setText(builder.text);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize);
        message.setTextColor(Color.BLACK);
        message.setGravity(android.view.Gravity.CENTER);
        int pad = dp(12);
        message.setPadding(pad, pad, pad, pad);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.WHITE);
        bubble.setCornerRadius(dp(8));
        message.setBackground(bubble);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        // The overlay needs an Activity's window. A second show while already attached does
        // nothing.
        if (!(getContext() instanceof Activity) || isShowing()) {
            return;
        }
        if (oneTimeKey != null) {
            Preference preference = new Preference(getContext());
            if (preference.getBoolean(oneTimeKey, false)) {
                return;
            }
            // The key is stored before the view is attached, so the guide counts as seen even if
            // it is never dismissed.
            preference.setBoolean(oneTimeKey, true);
        }
        // Adding to the decor view covers the whole window, including the action bar.
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        // Being attached is what showing means; dismiss detaches.
        return getParent() != null;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void findTarget() {
        targetRect.setEmpty();
        if (target != null && target.isShown()) {
            target.getLocationInWindow(location);
            targetRect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            getLocationInWindow(location);
            // Subtracting this view's window position makes the rect local to it. For example, a
            // target at (40, 500) with this view at (0, 75) gives (40, 425).
            targetRect.offset(-location[0], -location[1]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findTarget();
        // These sizes come from the measure pass that FrameLayout ran before this layout.
        int w = message.getMeasuredWidth(), h = message.getMeasuredHeight();
        int width = right - left, height = bottom - top, gap = dp(12);
        int x, y;
        // With no visible target, the bubble is centred in the view.
        if (targetRect.isEmpty()) {
            x = (width - w) / 2;
            y = (height - h) / 2;
        } else {
            // The bubble is centred on the target but kept inside the width. With width 1080, w
            // 400 and a target centre x of 100, 100 - 200 = -100 becomes 0. A bubble wider than
            // the view starts at 0.
            x = Math.max(0, Math.min(width - w, targetRect.centerX() - w / 2));
            // Below the target with a 12 dp gap when the target's centre is in the upper half,
            // otherwise above it.
            y = targetRect.centerY() < height / 2 ? targetRect.bottom + gap : targetRect.top - gap - h;
        }
        // Replaces the position that super.onLayout gave the bubble.
        message.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed each frame, so the hole follows a target that has moved.
        findTarget();
        int w = getWidth(), h = getHeight();
        Rect t = targetRect;
        if (t.isEmpty()) {
            canvas.drawRect(0, 0, w, h, dimPaint);
            return;
        }
        // Above, below, left and right bands leave the target undimmed.
        canvas.drawRect(0, 0, w, t.top, dimPaint);
        canvas.drawRect(0, t.bottom, w, h, dimPaint);
        canvas.drawRect(0, t.top, t.left, t.bottom, dimPaint);
        canvas.drawRect(t.right, t.top, w, t.bottom, dimPaint);
        canvas.drawRect(t, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a tap decides about dismissal.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX(), y = (int) event.getY();
            boolean onTarget = targetRect.contains(x, y);
            boolean onMessage = x >= message.getLeft() && x < message.getRight()
                    && y >= message.getTop() && y < message.getBottom();
            // anywhere closes on any tap, targetView only on a tap inside the target, and outside
            // on any tap that misses the message bubble.
            if (dismissType == DismissType.anywhere
                    || (dismissType == DismissType.targetView && onTarget)
                    || (dismissType == DismissType.outside && !onMessage)) {
                dismiss();
            }
        }
        // Always consumed, so even a tap on the target does not reach the target view.
        return true;
    }

    private int dp(float value) {
        // Converts dp to pixels, for example 12 dp at density 2.75 gives 33 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private String text;
        /**
         * In sp, as applied by setTextSize.
         */
        private int textSize = 16;
        private View target;
        private DismissType dismissType = DismissType.anywhere;
        private String oneTimeKey;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentText(String text) {
            this.text = text;
            return this;
        }

        public Builder setContentTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTargetView(View target) {
            this.target = target;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        /** Shows the guide only the first time for this key. */
        public Builder oneTime(String key) {
            this.oneTimeKey = key;
            return this;
        }

        /** The message is always centred on the target. */
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
