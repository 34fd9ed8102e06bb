/*
 * Horizontal strip of text labels for choosing a mode: the chosen label is scrolled to the middle
 * of the screen and highlighted. Labels come from the layout's items attribute, or there is a
 * single Camera label when the launching intent's isRetake extra is true. Label clicks, and
 * horizontal flings caught in dispatchTouchEvent, lead to setItem. setItem drops requests that
 * come too quickly, waits with HighlightTask until the view has a width, and calls highlightItem
 * to restyle the labels and scroll to itemOffset. When onScrollChanged sees the scroll reach
 * itemOffset, it posts ScrollSettleTask, which reports selectedIndex to the listener. With sliding
 * turned off, setItem instead passes the requested index to onItemRequested.
 */
package com.mivevo.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevo.document.scanner.R;

/*
 * 模块选择器
 */
public class ModulePicker extends HorizontalScrollView implements View.OnClickListener {

    // 多个子条目
    public CharSequence[] items;

    // 选中项中心对应的滚动偏移量
    public int itemOffset;

    // 当前选中项的下标
    public int selectedIndex = 0;

    /**
     * A single-entry attribute list for obtainAttributes, so index 0 of the returned array is the
     * items attribute.
     */
    public static final int[] itemAttrs = new int[] {
            R.attr.items,
    };

    /**
     * May be null for settle notifications, but setItem with sliding turned off calls it without a
     * check, so it must be set before setCanSlide(false).
     */
    public ModuleSelectedListener listener;
    /**
     * Holds one TextView per label, in index order; highlightItem casts every child to TextView
     * and adds up their widths.
     */
    public final LinearLayout itemContainer;
    /**
     * Kept as one shared instance so onScrollChanged can cancel an already posted notification
     * before posting it again.
     */
    public Runnable scrollSettleRunnable = new ScrollSettleTask();

    // 当前模块项是否可以滑动
    public boolean canSlide = true;

    // 是否在选择项目
    public boolean selectionPending;

    // 上次选择时间
    public long lastSelectTime;

    // 手势检测对象
    public final GestureDetector gestureDetector;

    public ModulePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取当前窗口对象
        Activity activity = (Activity) context;
        // 设置当前滑动显示偏移量
        int padding = util.DisplayUtil.getScreenWidth(activity) / 2 - 1;
        // Padding of half the screen width on both sides lets even the first and last labels
        // scroll to the centre: at scrollX equal to itemOffset, the chosen label's centre sits at
        // the left padding edge, which is about mid-screen.
        setPadding(padding, 0, padding, 0);
        // 创建线性布局对象
        itemContainer = new LinearLayout(context);
        // 设置线性布局对内部控价的显示为水平方向
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // 将当前添加到HorizontalScrollView中
        addView(itemContainer, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // 横向快速滑动时切换到相邻模块
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(
                            MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // 竖直方向的滑动距离大于水平方向时不处理
                        float y = Math.abs(e2.getY() - e1.getY());
                        float x = Math.abs(e2.getX() - e1.getX());
                        // A mostly vertical swipe is ignored and not consumed.
                        if (y > x) {
                            return false;
                        }
                        float MIN_VELOCITY = 100f;
                        // A fling to the right (positive velocityX) moves to the previous label,
                        // and a fling to the left moves to the next one. At or below 100 px/s the
                        // step is 0, which asks for the current label again. Example:
                        // selectedIndex 1 with velocityX -800 gives to = 1, so setItem(2).
                        int to = Math.abs(velocityX) > MIN_VELOCITY
                                ? (velocityX > 0 ? -1 : 1)
                                : 0;
                 
                        moveSelection(to);
                        return true;
                    }
                });
        boolean isRetake = activity.getIntent().getBooleanExtra("isRetake",false);
        // In retake mode, items becomes the one Camera entry and the container is stretched to the
        // parent's width; the label itself is only created on a later post.
        if(isRetake){
            items = new CharSequence[1];
            items[0] = "Camera";
            itemContainer.removeAllViews();
            itemContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            itemContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            itemContainer.invalidate();
            itemContainer.post(() -> addCameraItem());
        } else {
            // 从布局属性中读取模块名称
            TypedArray array = getResources().obtainAttributes(attrs, itemAttrs);
            // getTextArray returns null when the attribute is missing, and in that case no labels
            // are added.
            items = array.getTextArray(0);
            array.recycle();
            // 为每个模块名称添加一个条目
            if (items != null) {
                int m = util.DisplayUtil.dpToPx(context, 16f);
                for (CharSequence s : items) {
                    TextView item = new TextView(context);
                    item.setTextSize(15);
                    item.setTextColor(Color.WHITE);
                    item.setText(s);
                    // The horizontal padding is 16dp converted to pixels, while the vertical 12 is
                    // in raw pixels.
                    item.setPadding(m, 12, m, 12);
                    item.setOnClickListener(this);
                    // The label's hashCode becomes the view id, and onClick maps that id back to
                    // an index.
                    item.setId(s.hashCode());
                    itemContainer.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
                }
            }
        }
        // Consuming every touch that reaches the picker itself turns off the scroll view's own
        // drag scrolling, so the position changes only through setItem.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        boolean isIdCardMode = activity.getIntent().getBooleanExtra("isIdCardMode", false);
        boolean isEditMode = activity.getIntent().getBooleanExtra("editMode", false);
        if(!isRetake){
            // Posted so the first selection runs after the constructor returns; setItem still
            // waits if the picker has no width yet.
            post(() -> selectInitialItem(isIdCardMode, isEditMode));
        }
    }
    // 选中 Camera 条目并显示
    private void revealCameraItem(TextView item) {

        // Index 0 is requested before the label is made visible, so the label stays hidden until
        // that request has been made.
        setItem(0);
        item.setVisibility(View.VISIBLE);
    }
    // 添加唯一的 Camera 条目
    private void addCameraItem() {
        int m = util.DisplayUtil.dpToPx(getContext(), 16f);
        TextView item = new TextView(getContext());
        item.setTextSize(15);
        item.setTextColor(Color.WHITE);
        item.setText("Camera");
        item.setGravity(Gravity.CENTER);
        item.setPadding(m, 12, m, 12);
        item.setOnClickListener(this);
        // The label starts invisible and is shown by revealCameraItem on the next post.
        item.setVisibility(View.INVISIBLE);
        item.setId("Camera".hashCode());
        itemContainer.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        post(() -> revealCameraItem(item));
    }
    /**
     * ID-card mode starts on index 1, edit mode goes through selectDefaultItem, and any other
     * launch selects index 0 directly; each path is subject to the same time limit on repeated
     * requests.
     */
    private void selectInitialItem(boolean isIdCardMode, boolean isEditMode) {
        if(isIdCardMode) {
            setItem(1);
        } else {
            if (isEditMode) {
                selectDefaultItem();
            } else {
                setItem(0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event, including ones that child labels will consume,
        // before normal dispatch.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first label whose hashCode matches wins, so duplicate labels map to the lowest
        // index; an id with no match is ignored.
        for (int i = 0; i < items.length; i++) {
            if(items[i].hashCode() == id) {
                setItem(i);
                return;
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // 滚动到选中项的位置时，通知监听器
        if (itemOffset == l) {
            // The scroll has reached the selected label's centre; removing the callback before
            // posting keeps at most one notification queued.
            removeCallbacks(scrollSettleRunnable);
            post(scrollSettleRunnable);
        }
    }

    // Set the selection to the item at index. The automatic scrolling is
    // animated and takes some time to finish.
    public void highlightItem(int index) {
        // itemOffset is the total width of the labels before index plus half the width of the
        // label at index. Example: widths 100, 120 and 90 with index 2 give 100 + 120 + 45 = 265.
        itemOffset = 0;

        // Find the offset of the selected item.
        // 找到所选项目的偏移
        for (int i = 0; i <= index; i++) {
            View v = itemContainer.getChildAt(i);
            itemOffset += (index == i) ? v.getWidth() / 2 : v.getWidth();
        }

        // Change the font of the item on index to highlight the selection.
        Typeface face = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Every label is first reset to normal weight, white and 0.9 alpha, so only the label at
        // index keeps the bold focus style.
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            TextView tv = (TextView) itemContainer.getChildAt(i);
            tv.setTypeface(face);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setAlpha(0.9F);
        }
        ((TextView) itemContainer.getChildAt(index)).setTypeface(
                Typeface.create("sans-serif-medium", Typeface.BOLD));
        ((TextView) itemContainer.getChildAt(index)).setTextColor(getResources().getColor(R.color.focus_color));
        ((TextView) itemContainer.getChildAt(index)).setAlpha(1F);

        // Move to the offset.
        // 移动到偏移量
        if (selectedIndex == -1) {
            // A selectedIndex of -1 jumps without animation; any other value scrolls smoothly.
            scrollTo(itemOffset, 0);
        } else {
            smoothScrollTo(itemOffset, 0);
        }
        // Updated after the scroll starts; ScrollSettleTask reads it later, once the scroll
        // arrives.
        selectedIndex = index;
    }

    public void selectDefaultItem() {
        // Always aims at index 0 and is subject to the same time limit as setItem, but it ignores
        // canSlide. selectionPending is set even when the call is then dropped.
        selectionPending = true;
        long currentTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (currentTime - lastSelectTime < 500) {
                return;
            }
        } else {
            if (currentTime - lastSelectTime < 800) {
                return;
            }
        }
        lastSelectTime = currentTime;
        int index = 0;
        if (index < 0 || index >= items.length) {
            throw new IndexOutOfBoundsException("index:" + index);
        }
        if (getWidth() == 0) {
            post(new HighlightTask(index));
        } else {
            highlightItem(index);
        }
    }

    // Move the selection to another item which is offset by to.
    public void moveSelection(int to) {
        // A target outside the labels, or a picker that is not visible, is ignored. Example: with
        // 3 labels, selectedIndex 2 and to = 1 give 3, so nothing happens.
        int index = selectedIndex + to;
        if (index >= 0 && index < items.length && getVisibility() == View.VISIBLE) {
            setItem(index);
        }
    }

    public void setCanSlide(boolean canSlide){
        this.canSlide = canSlide;
    }

    // Set the selection to the item at index. The automatic scrolling is
    // animated and takes some time to finish.
    public void setItem(int index) {
        if(canSlide) {
            // A call within 500 ms (800 ms before Lollipop) of the last accepted call is dropped;
            // only accepted calls move lastSelectTime. Example: calls at 0 and 300 ms on Lollipop
            // keep only the first, and a call at 600 ms is accepted.
            selectionPending = true;
            long currentTime = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (currentTime - lastSelectTime < 500) {
                    return;
                }
            } else {
                if (currentTime - lastSelectTime < 800) {
                    return;
                }
            }
            lastSelectTime = currentTime;
            if (index < 0 || index >= items.length) {
                throw new IndexOutOfBoundsException("index:" + index);
            }
            // Label widths are unknown until layout, so the highlight is deferred to a posted
            // task.
            if (getWidth() == 0) {
                post(new HighlightTask(index));
            } else {
                highlightItem(index);
            }
        } else {
            // With sliding turned off there is no range check or highlight; the raw index goes
            // straight to the listener.
            listener.onItemRequested(index);
        }
    }

    // 设置模块选择监听
    public void setModuleSelectedListener(ModuleSelectedListener listener) {
        this.listener = listener;
    }

    // 重载方法
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Captures the index so the highlight can run after layout has given the labels their widths.
     */
    public class HighlightTask implements Runnable {
        public final int index;

        public HighlightTask(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            highlightItem(index);
        }
    }

    public class ScrollSettleTask implements Runnable {
        // 滚动停在选中项后，通知监听器当前选中的下标
        @Override
        public void run() {
            // selectionPending is cleared even when no listener is set.
            if (listener != null) {
                Log.d("sfsfsfsfsf","first: "+selectedIndex);
                listener.onItemSelected(selectedIndex);
            }
            selectionPending = false;
        }
    }

    // A installer/caller will registers a listener to get notified when a new
    // item is selected from the ModulePicker.
    public interface ModuleSelectedListener {
        /**
         * onItemSelected is called once the scroll settles on a label; onItemRequested is called
         * instead when sliding is turned off.
         */
        public void onItemSelected(final int index);
        public void onItemRequested(final int index);
    }
    public static String getModeLabel(int index) {
        // Any index other than 0 or 1, negative numbers included, maps to the third label; for
        // example, 5 gives "QR Code".
        switch (index) {
            case 0:
                return "Camera";
            case 1:
                return "ID Card";
            default:
                return "QR Code";
        }
    }
}
