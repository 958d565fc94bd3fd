/*
 * Fills a horizontal scroll container with one clickable title per page of the attached ViewPager,
 * colors the current title blue and draws a 2 dp bar beneath it. setViewPager builds the titles
 * and registers a page listener, and both a swipe and a tap end in updateTabs. updateTabs stores
 * currentTab, recolors every title and invalidates, so onDraw repositions the bar.
 */
package com.seldenix.common.views.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles taken from a ViewPager's page titles, with an indicator under the current
 * one. Clicking a title switches the page; paging moves the indicator.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentTab = 0;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least this view's width, so with few tabs their weights
        // spread them across it.
        setFillViewport(true);
        // Keeps onDraw, where the indicator is painted, in the draw pass.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF3D7EFF);
    }

    public void setViewPager(ViewPager vp) {
        // Detaches the listener from a previously attached pager so it stops recoloring these
        // tabs.
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = vp;
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabsContainer.removeAllViews();
        // A pager without an adapter yields no tabs, and the loop then never calls getAdapter
        // again.
        int count = vp.getAdapter() == null ? 0 : vp.getAdapter().getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(vp.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Wrap-content width plus weight 1: each tab gets its text width and an equal share of
            // any spare width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Syncs colors and indicator to the pager's current page at once, without waiting for a
        // page change.
        updateTabs(vp.getCurrentItem());
    }

    /**
     * With a pager attached, setCurrentItem also runs onPageSelected when the page actually
     * changes, so updateTabs can run twice with the same result; without a pager only the colors
     * and bar move.
     */
    public void setCurrentTab(int tab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tab);
        }
        updateTabs(tab);
    }

    private void updateTabs(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? 0xFF3D7EFF : 0xFF8A8F99);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index outside the children, e.g. before any tabs exist,
        // so no bar is drawn then.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            float height = 2 * getResources().getDisplayMetrics().density;
            // The bar spans the tab's left to right edge and the bottom 2 dp of this view, e.g. 6
            // px at density 3.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
