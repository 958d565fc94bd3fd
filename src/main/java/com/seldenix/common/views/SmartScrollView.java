/*
 * A ScrollView meant to sit inside another scrolling parent, which shares vertical drags with that
 * parent. onInterceptTouchEvent records where a touch starts and blocks the parent from
 * intercepting. onTouchEvent compares each move with lastTouchY and hands the drag back to the
 * parent once this view is at its top or bottom edge. Separately, scrollToView scrolls an item
 * near the top and keeps the distance moved in scrollOffset, which releaseOverScroll scrolls back
 * and clears, so it undoes the latest scrollToView.
 */
package com.seldenix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {
    /**
     * Gap in pixels that scrollToView leaves above the target item.
     */
    int scrollPadding = 10;
    /**
     * Distance actually scrolled by the last scrollToView; zero after releaseOverScroll.
     */
    private int scrollOffset = 0;
    /**
     * Y of the previous touch, set on down and after each handled move; the next move compares
     * against it to find the drag direction.
     */
    int lastTouchY;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Largest scrollY the content allows, child height minus own height and floored at 0; for
     * example a 1200px child in an 800px view gives 400. With no child it is 0.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() - getHeight());
        }
        return scrollRange;
    }

    /**
     * true lets the parent intercept touches again; false asks the parent chain not to intercept.
     */
    private void setParentScrollAble(boolean flag) {
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }

    public void releaseOverScroll() {
        // Scrolls back by the stored distance; the zero over-scroll limits keep the result within
        // 0 to the scroll range.
        overScrollBy(0, -scrollOffset, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
        scrollOffset = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() == null) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // A new gesture claims the touch stream and remembers its start Y for the direction
            // checks in onTouchEvent.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = (int) ev.getY();
                setParentScrollAble(false);
                return super.onInterceptTouchEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger gives the parent its interception back for the next gesture.
                setParentScrollAble(true);
                return super.onInterceptTouchEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }
        // Move events reach this line and are passed to the default interception.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = getChildAt(0);
        if (getParent() == null) {
            return super.onTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Largest scrollY, used to tell whether the view is already at its bottom.
                int height = view.getMeasuredHeight() - getMeasuredHeight();
                int scrollY = getScrollY();
                int moveY = (int) ev.getY();
                if (lastTouchY < moveY) {
                    // dragging down: hand the gesture to the parent once at the top
                    if (scrollY <= 0) {
                        setParentScrollAble(true);
                        // Returning false leaves the move to the parent and skips updating
                        // lastTouchY, so the next move is still compared with the last handled
                        // point.
                        return false;
                    } else {
                        setParentScrollAble(false);
                    }
                } else if (lastTouchY > moveY) {
                    // dragging up: hand the gesture to the parent once at the bottom
                    if (scrollY >= height) {
                        setParentScrollAble(true);
                        return false;
                    } else {
                        setParentScrollAble(false);
                    }
                }
                lastTouchY = moveY;
                return super.onTouchEvent(ev);
            } else {
                return super.onTouchEvent(ev);
            }
        }
    }


    public void scrollToView(View item) {
        int scrollY = getScrollY();
        // Distance that puts the item's top scrollPadding px below the visible top. For example,
        // top 500, padding 10 and scrollY 200 give 290. It is kept so releaseOverScroll can undo
        // it, reduced to the distance actually scrolled.
        scrollOffset = item.getTop() - scrollPadding - scrollY;

        // With zero over-scroll allowed, the move is clamped to the scroll range and may come out
        // shorter than asked.
        overScrollBy(0, scrollOffset, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
        scrollOffset = getScrollY() - scrollY;
    }
}
