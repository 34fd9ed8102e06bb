/*
 * selected is an index into Palette.DEFAULT. setSelectedColor looks a colour up and hands its
 * index to setSelectedColorPosition. That method stores the index, redraws and notifies the
 * listener, and taps use it as well. onDraw lays the cells out at equal widths across the view.
 */
package vi.pdfscanner.signature.colorPicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of Palette.DEFAULT colour cells; a tap picks one. The picked cell is drawn full height,
 * the others as a narrower band.
 */
public class LineColorPicker extends View {
    private final int[] colors = Palette.DEFAULT;
    private final Paint paint = new Paint();
    /**
     * Starts at the first colour; the listener is not told about this starting value.
     */
    private int selected = 0;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return colors[selected];
    }

    /** Picks the cell of this colour; a colour not in the palette changes nothing. */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                setSelectedColorPosition(i);
                return;
            }
        }
    }

    public void setSelectedColorPosition(int position) {
        if (position < 0 || position >= colors.length) {
            return;
        }
        // Every valid call notifies the listener, including one that re-picks the current cell or
        // comes from code.
        selected = position;
        invalidate();
        if (listener != null) {
            listener.onColorChanged(colors[position]);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 800 and 8 colours, each cell is 100 px wide.
        float cell = (float) getWidth() / colors.length;
        // Unselected cells lose a quarter of the height at the top and at the bottom, so they fill
        // the middle half.
        float inset = getHeight() / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float top = i == selected ? 0 : inset;
            float bottom = i == selected ? getHeight() : getHeight() - inset;
            canvas.drawRect(i * cell, top, (i + 1) * cell, bottom, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The width check prevents dividing by zero before layout.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Maps x to a cell. With width 800 and 8 colours, x = 250 gives 2000 / 800 = 2. A
            // release past the right edge, such as x = 810, gives 8 and is clamped to 7.
            int position = (int) (event.getX() * colors.length / getWidth());
            setSelectedColorPosition(Math.max(0, Math.min(colors.length - 1, position)));
        }
        // DOWN has to be consumed for the UP to arrive.
        return true;
    }
}
