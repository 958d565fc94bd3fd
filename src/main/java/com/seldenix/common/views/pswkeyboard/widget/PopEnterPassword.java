/*
 * Shows a bottom keypad popup whose digit keys append to a hidden entry of at most six characters,
 * shown as dots in six boxes from the inflated layout. Every key press goes through press, which
 * edits the entry, redraws all boxes and, on the append that completes six digits, hands the entry
 * to the listener set by setOnPasswordInputFinish. The entry is kept after that report, and
 * further digits are ignored until the back-arrow key removes one.
 */
package com.seldenix.common.views.pswkeyboard.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;

/**
 * Bottom password pad: six boxes over a digit keypad. Digits fill the boxes; the sixth digit
 * reports the whole entry to the listener. The window stays open until the caller dismisses it.
 */
public class PopEnterPassword extends PopupWindow {

    private static final int LENGTH = 6;
    /**
     * Twelve keys fill a four-row, three-column grid in this order; the empty key sits bottom-left
     * and is disabled, and "<" deletes the last digit.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};

    private final StringBuilder input = new StringBuilder();
    private final TextView titleView;
    private final TextView[] boxes = new TextView[LENGTH];
    private OnPasswordInputFinish listener;

    public PopEnterPassword(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.pop_enter_password, null);
        titleView = root.findViewById(R.id.tv_title);
        root.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout boxRow = root.findViewById(R.id.ll_password);
        for (int i = 0; i < LENGTH; i++) {
            // Takes the first six children of the box row, which must be TextViews or the cast
            // fails.
            boxes[i] = (TextView) boxRow.getChildAt(i);
        }
        GridLayout keypad = root.findViewById(R.id.gl_keyboard);
        // Each key row is 52 density-independent pixels tall.
        int keyHeight = (int) (52 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            // Row is i / 3 and column i % 3 with weight 1, e.g. key index 10, the "0", goes to row
            // 3, column 1.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 3), GridLayout.spec(i % 3, 1.0f));
            // Zero width together with the column weight splits the keypad width equally among the
            // three columns.
            params.width = 0;
            params.height = keyHeight;
            keypad.addView(button, params);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * A back-arrow on an empty entry and a digit on a full one change nothing; the added flag lets
     * the listener fire only when a digit brings the length to six, so presses after that do not
     * report again.
     */
    private void press(String key) {
        boolean added = false;
        if ("<".equals(key)) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < LENGTH) {
            input.append(key);
            added = true;
        }
        for (int i = 0; i < LENGTH; i++) {
            // All six boxes are rewritten on each press, so a deletion clears the box it vacated;
            // U+25CF is a filled circle.
            boxes[i].setText(i < input.length() ? "\u25CF" : "");
        }
        if (added && input.length() == LENGTH && listener != null) {
            listener.inputFinish(input.toString());
        }
    }

    public void setOnPasswordInputFinish(OnPasswordInputFinish listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * A pad that is not cancelable closes only through its close button or the caller.
     */
    public void setCancelable(boolean cancelable) {
        setFocusable(cancelable);
        setOutsideTouchable(cancelable);
    }
}
