/*
 * Bottom tab bar built from five radio buttons inflated from a layout, each carrying its position
 * as a numeric string tag. BuildConfig.flagEnabled decides which tabs show and how positions map
 * to them. A click parses the tab's tag, selects it through setAtIndex and tells the callback.
 * setAtIndex maps a position to a tab and checks it, and currentIndex is then re-read from that
 * tab's tag.
 */
package com.mellenia.oem.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;

public class MainBottomNavigationView extends LinearLayout implements View.OnClickListener {
    private RadioButton marketTab;
    private RadioButton tradeTab;
    private RadioButton otcTab;
    private RadioButton tradeContractTab;
    private RadioButton userTab;
    /**
     * Stays null until the first click or setAtIndex call.
     */
    private RadioButton currentTab;
    private int currentIndex = 0;
    private Context context;
    private NavigationAtPositionCallback callback;

    public MainBottomNavigationView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MainBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public MainBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.bottom_navigation, this);
        marketTab = this.findViewById(R.id.maintab_market);
        marketTab.setOnClickListener(this);
        tradeTab = this.findViewById(R.id.maintab_trade);
        tradeTab.setOnClickListener(this);
        otcTab = this.findViewById(R.id.maintab_otc);
        otcTab.setOnClickListener(this);
        tradeContractTab = this.findViewById(R.id.maintab_trade_contract);
        tradeContractTab.setOnClickListener(this);
        userTab = this.findViewById(R.id.maintab_user);
        userTab.setOnClickListener(this);
        // With the flag on, four tabs show at positions 0 to 3; the hidden otc tab shares tag "2"
        // with the trade contract tab. With it off, trade and otc are hidden, get no tags here,
        // and three positions remain.
        if (BuildConfig.flagEnabled) {
            marketTab.setTag("0");
            tradeTab.setTag("1");
            tradeTab.setVisibility(VISIBLE);
            otcTab.setTag("2");
            otcTab.setVisibility(GONE);
            tradeContractTab.setTag("2");
            userTab.setTag("3");
        }
        else {
            marketTab.setTag("0");
            tradeTab.setVisibility(GONE);
            otcTab.setVisibility(GONE);
            tradeContractTab.setTag("1");
            userTab.setTag("2");
        }
    }

    private void setCurrentTabChecked(boolean isCurrentTab) {

        if (currentTab == null) return;

        currentTab.setChecked(isCurrentTab);
        // currentIndex comes from the tag, not the requested position. With the flag off,
        // setAtIndex(2) picks userTab, whose tag "2" gives 2.
        currentIndex = Integer.parseInt(currentTab.getTag().toString());
    }

    public int getCurrentAtIndex() {
        return currentIndex;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected tab does nothing and fires no callback.
        if (currentTab == v) return;

        currentTab = (RadioButton) v;
        // The tag must be a numeric string or parseInt throws.
        int position = Integer.parseInt(currentTab.getTag().toString());
        setAtIndex(position);
        if (callback != null) {
            callback.onPositionSelected(position);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The constructors already call initViews, so marketTab is normally set and a second
        // inflation is skipped.
        if (marketTab == null) {
            initViews();
        }
    }

    public interface NavigationAtPositionCallback {
        void onPositionSelected(int position);
    }

    public void setAtIndex(int position) {
        // Only positions above 4 throw. A position with no matching tab for the flag, such as 3
        // with the flag off, leaves currentTab as it was: the previous tab is re-checked and
        // currentIndex goes back to its tag, or stays 3 if no tab was ever selected.
        if (position > 4) {
            throw new IllegalArgumentException("position is not right ...");
        }
        // Overwritten in setCurrentTabChecked whenever currentTab is non-null.
        currentIndex = position;
        if (BuildConfig.flagEnabled) {
            if (position == 0) {
                currentTab = marketTab;
            }
            else if (position == 1) {
                currentTab = tradeTab;
            }
            else if (position == 2) {
                currentTab = tradeContractTab;
            }
            else if (position == 3) {
                currentTab = userTab;
            }
        }
        else {
            if (position == 0) {
                currentTab = marketTab;
            }
            else if (position == 1) {
                currentTab = tradeContractTab;
            }
            else if (position == 2) {
                currentTab = userTab;
            }
        }
        setCurrentTabChecked(true);
    }

    /**
     * The callback fires only for user clicks, not for setAtIndex calls.
     */
    public void setNavigationAtPositionCallback(NavigationAtPositionCallback callback) {
        this.callback = callback;
    }
}
