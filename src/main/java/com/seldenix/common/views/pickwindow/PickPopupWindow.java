/*
 * Builds a scrollable vertical list of text rows, one per pair, inside a full-width popup, with
 * the row at the selected index tinted blue and the others grey. Each row's click passes its own
 * pair's first and second to the listener, when one is set, and then dismisses the window.
 */
package com.seldenix.common.views.pickwindow;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Bottom pick list: one row per (title, value) pair, the selected index highlighted. A tap reports
 * the row's title and value to the listener and closes the window.
 */
public class PickPopupWindow extends PopupWindow {

    public interface PickListener {
        void onPick(String title, Object value);
    }

    public PickPopupWindow(Context context, List<? extends Pair<String, ?>> items, Integer selected, final PickListener listener) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < items.size(); i++) {
            final Pair<String, ?> item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.first);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            // A null selected highlights no row; otherwise the Integer is unboxed and compared
            // with the row index.
            row.setTextColor(selected != null && selected == i ? 0xFF3D7EFF : 0xFF333333);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPick(item.first, item.second);
                    }
                    dismiss();
                }
            });
            // Each row is 48 density-independent pixels tall, e.g. 144 px at density 3.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
        // The ScrollView lets rows beyond the window's height be reached by scrolling.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        setContentView(scroll);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as back.
        setFocusable(true);
    }
}
