/*
 * A full-width dropdown popup of seven radio tabs that pick a chart period. Each tab's click
 * handler stores its period constant in selectedIndex and, when a listener is registered, passes
 * that constant to onTabSelected. The constants run 0 to 6 in the same order the tabs are bound,
 * so the index a listener receives maps straight to one tab. The listener can be set at any time;
 * taps made before it is set only update selectedIndex.
 */
package com.seldenix.common.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.seldenix.common.R;

public class DropKlineWindow extends PopupWindow {

    /**
     * Period codes delivered to the listener, one per tab id; for example a tap on ktab_4hour
     * delivers PERIOD_4HOUR, which is 3.
     */
    public static final int PERIOD_1MIN = 0;
    public static final int PERIOD_30MIN = 1;
    public static final int PERIOD_2HOUR = 2;
    public static final int PERIOD_4HOUR = 3;
    public static final int PERIOD_6HOUR = 4;
    public static final int PERIOD_12HOUR = 5;
    public static final int PERIOD_1WEEK = 6;

    private Context context;
    private RadioButton min1Tab;
    private RadioButton min30Tab;
    private RadioButton hour2Tab;
    private RadioButton hour4Tab;
    private RadioButton hour6Tab;
    private RadioButton hour12Tab;
    private RadioButton week1Tab;
    private OnDropKlineClickedListener listener;

    /**
     * Last tab tapped. It starts at PERIOD_1MIN and is written only by the tab click handlers.
     */
    private int selectedIndex = PERIOD_1MIN;

    public DropKlineWindow(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor stops here, so the popup has no content view and no
        // tabs are bound.
        if (inflater == null) {
            return;
        }
        View contentView = inflater.inflate(R.layout.view_dropdown_kline, null);
        setContentView(contentView);

        // The popup spans the screen width and is only as tall as its content. Focusable plus
        // outside-touchable lets a touch outside the popup or the back key close it.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // This empty, non-null background works with setOutsideTouchable so that outside touches
        // reach the popup and dismiss it.
        setBackgroundDrawable(new BitmapDrawable());

        initTabs(contentView);
    }

    /**
     * Finds each tab by id in the inflated layout and gives it a handler of the same shape: record
     * the period, then notify the listener if one exists. The layout must contain all seven ids,
     * or findViewById returns null and the following setOnClickListener call throws.
     */
    private void initTabs(View contentView) {
        min1Tab = contentView.findViewById(R.id.ktab_1min);
        min1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_1MIN;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        min30Tab = contentView.findViewById(R.id.ktab_30min);
        min30Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_30MIN;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        hour2Tab = contentView.findViewById(R.id.ktab_2hour);
        hour2Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_2HOUR;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        hour4Tab = contentView.findViewById(R.id.ktab_4hour);
        hour4Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_4HOUR;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        hour6Tab = contentView.findViewById(R.id.ktab_6hour);
        hour6Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_6HOUR;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        hour12Tab = contentView.findViewById(R.id.ktab_12hour);
        hour12Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_12HOUR;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });
        week1Tab = contentView.findViewById(R.id.ktab_1week);
        week1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = PERIOD_1WEEK;
                if (listener != null) {
                    listener.onTabSelected(selectedIndex);
                }
            }
        });

        onInitFinished();
    }

    /**
     * Replaces any previous listener. Passing null stops notifications, while taps still update
     * selectedIndex.
     */
    public void setOnDropKlineClickedListener(OnDropKlineClickedListener listener) {
        this.listener = listener;
    }

    public interface OnDropKlineClickedListener {
        void onTabSelected(int index);
    }

    private void onInitFinished() {
    }
}
