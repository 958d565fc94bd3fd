/*
 * Hosts three order pages in a ViewPager: open orders, order history in mode 0, and a record page
 * that is a second OrderHistoryFragment in mode 1. Taps on the three tab labels switch pages. Each
 * page change recolours the labels so the selected one uses the selector colour, and the indicator
 * line is scrolled to follow a drag or settle. The indicator is first placed once the line has a
 * width after layout.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.fragment.OpenOrdersFragment;
import com.mellenia.oem.ui.fragment.OrderHistoryFragment;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 */
public class OrderActivity extends SwipeBaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView openOrderTab;
    private TextView orderHistoryTab;
    private TextView recordTab;
    private ViewPager viewPager;
    private OpenOrdersFragment openOrdersFragment;
    private OrderHistoryFragment orderHistoryFragment;
    private OrderHistoryFragment recordFragment;
    private FragmentManager fragmentManager;
    private View tabLine;
    /**
     * True only while the pager is being dragged or is settling, so indicator moves are limited to
     * real page motion.
     */
    private boolean isPageScrolling = false;

    /**
     * Reads the three fragment fields in its constructor, so initViews must create the fragments
     * before it builds this adapter, or nulls would be added as pages. Page i is the i-th fragment
     * added: 0 open, 1 history, 2 record.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(openOrdersFragment);
            fragments.add(orderHistoryFragment);
            fragments.add(recordFragment);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }

    /**
     * Truncates toward zero, so 45dp at density 2.75 gives 123px rather than 124.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Each tab is a third of the line's width, and the 45dp indicator is centred in its tab.
     * Example: width 1080, density 3. Each tab is 360px and the indicator is 135px, so its
     * inset is (360-135)/2 = 112. Halfway to tab 1 (position 1, offset 0.5) gives 540+112 = 652px.
     */
    private void scrollTabLine(int position, float positionOffset) {
        int availableWidth = tabLine.getWidth();
        int totalTabWidth = availableWidth / 3;

        // scrollTo works in the line's own coordinates, so its left edge is not subtracted.
        int scrollPosition = (int) ((position + positionOffset) * totalTabWidth) + (totalTabWidth - dpToPx(45)) / 2;

        // A negative x shifts the line's drawn content to the right, which moves the indicator
        // right by scrollPosition pixels.
        tabLine.scrollTo(-scrollPosition, 0);
    }

    /**
     * Positions outside 0 to 2 leave all three label colours unchanged.
     */
    private void updateTabColors(int position) {
        if (position == 0) {
            openOrderTab.setTextColor(getResources().getColor(R.color.colorTextSelector));
            orderHistoryTab.setTextColor(getResources().getColor(R.color.whiteText));
            recordTab.setTextColor(getResources().getColor(R.color.whiteText));
        } else if (position == 1) {
            openOrderTab.setTextColor(getResources().getColor(R.color.whiteText));
            orderHistoryTab.setTextColor(getResources().getColor(R.color.colorTextSelector));
            recordTab.setTextColor(getResources().getColor(R.color.whiteText));
        } else if (position == 2) {
            openOrderTab.setTextColor(getResources().getColor(R.color.whiteText));
            orderHistoryTab.setTextColor(getResources().getColor(R.color.whiteText));
            recordTab.setTextColor(getResources().getColor(R.color.colorTextSelector));
        }
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to page indexes 0, 1 and 2; the pager's page-change callbacks then update
        // the colours and the indicator.
        switch (v.getId()) {
            case R.id.open_order_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.order_history_tv:
                viewPager.setCurrentItem(1);
                break;
            case R.id.record_tv:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_rc");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initViews() {
        super.initViews();

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.vp_list);
        // The null checks keep any fragment that already exists from being replaced. The record
        // page reuses the history fragment class with mode 1.
        if (openOrdersFragment == null) {
            openOrdersFragment = new OpenOrdersFragment();
            openOrdersFragment.setMode(0);
            openOrdersFragment.setSymbol("");
        }
        if (orderHistoryFragment == null) {
            orderHistoryFragment = new OrderHistoryFragment();
            orderHistoryFragment.setMode(0);
        }
        if (recordFragment == null) {
            recordFragment = new OrderHistoryFragment();
            recordFragment.setMode(1);
        }

        fragmentManager = getSupportFragmentManager();
        openOrderTab = findViewById(R.id.open_order_tv);
        orderHistoryTab = findViewById(R.id.order_history_tv);
        recordTab = findViewById(R.id.record_tv);
        openOrderTab.setOnClickListener(this);
        orderHistoryTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);
        tabLine = findViewById(R.id.tab_line);

        viewPager.setAdapter(new SampleFragmentPagerAdapter(fragmentManager));
        // A limit of 3 covers every page of a three-page pager, so no page is torn down when
        // another is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isPageScrolling) {
                    scrollTabLine(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Smooth scrolls from tab taps pass through the settling state, so they move the
                // indicator just as drags do.
                isPageScrolling = (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING);
            }
        });
        
        // Sets the initial colours directly, because setCurrentItem(0) on a pager already at page
        // 0 does not report a page selection.
        updateTabColors(0);
        
        // getWidth and getLeft are 0 before layout, so the indicator is placed under the current
        // tab once the line has been laid out with a non-zero width.
        tabLine.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left > 0) {
                    // Removed after the first layout with a width, so the indicator is placed once
                    // and later movement comes only from page scrolling.
                    v.removeOnLayoutChangeListener(this);
                    scrollTabLine(viewPager.getCurrentItem(), 0);
                }
            }
        });
    }
}
