/*
 * Restructures a dialog's content frame when constructed. Its first child is taken out and placed
 * in a vertical column above the inflated keypad, and the column is put back to fill the frame, so
 * the dialog's content must already be set. bindKeys then walks the keypad's view tree and gives
 * every tagged leaf view a click listener that routes by the tag text.
 */
package vi.pdfscanner;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vi.pdfscanner.interfaces.OnKeyPressListener;

/**
 * Puts the keypad (layout num_keyboard) under the lock dialog's content and sends its keys to the
 * listener: a digit, "ok" or "del".
 */
public class NumKeyboard {
    private final OnKeyPressListener listener;

    public NumKeyboard(Dialog dialog, OnKeyPressListener listener) {
        this.listener = listener;
        ViewGroup content = dialog.findViewById(android.R.id.content);
        View lockView = content.getChildAt(0);
        content.removeView(lockView);

        LinearLayout column = new LinearLayout(dialog.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the lock view take whatever height the keypad leaves.
        column.addView(lockView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        View keypad = LayoutInflater.from(dialog.getContext()).inflate(R.layout.num_keyboard, column, false);
        column.addView(keypad);
        content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindKeys(keypad);
    }

    private void bindKeys(View view) {
        // Groups are only descended into: a tag on a ViewGroup is ignored, and untagged leaves get
        // no listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        } else if (view.getTag() != null) {
            String key = view.getTag().toString();
            view.setOnClickListener(v -> {
                if ("ok".equals(key)) {
                    listener.onOkPressed(v);
                } else if ("del".equals(key)) {
                    listener.onOnDeletePressed(v);
                } else {
                    listener.onKeyPressed(key);
                }
            });
        }
    }
}
