/*
 * A NestedScrollView that stretches when dragged past its top or bottom and springs back when
 * released. While at an edge, a drag moves the whole view by a third of the finger's distance
 * through translationY instead of scrolling it. touchStartY holds where that pull began; it is 0
 * when no pull is active, and both edge branches and the release branch reset it. On up or cancel,
 * springAnimation animates translationY back to 0. A pull from the top also raises the alpha of an
 * optional overlay view, and every scroll change is forwarded to an optional listener.
 */
package com.seldenix.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.seldenix.common.utils.UtilSystem;

public class SpringScrollView extends NestedScrollView {

    /**
     * Raw screen Y where the current edge pull began; 0 means not set.
     */
    private float touchStartY;

    private SpringScrollView.ScrollViewListener scrollListener = null;

    private View overlayView = null;

    /**
     * Animates this view's translationY toward a final position of 0.
     */
    private SpringAnimation springAnimation = new SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0);

    public SpringScrollView(Context context) {
        this(context, null);
    }

    public SpringScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        springAnimation.getSpring().setStiffness(1000.0F);
        // A damping ratio above 1 is overdamped, so the view settles back without bouncing.
        springAnimation.getSpring().setDampingRatio(2.0F);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:

                // top
                if (getScrollY() <= 0) {

                    // The first move at the top edge fixes the pull's starting point.
                    if (touchStartY == 0) {
                        touchStartY = ev.getRawY();
                    }

                    // pulling down past the top: follow the finger at a third of the distance
                    if (ev.getRawY() - touchStartY >= 0) {
                        setTranslationY((ev.getRawY() - touchStartY) / 3);
                        if (overlayView != null) {
                            // Pull distance over the size that dpToPx returns for 150; if it
                            // returns 450, a 300px finger move pulls 100 and gives about 0.22,
                            // capped at 0.6 below.
                            float alpha = ((ev.getRawY() - touchStartY) / 3) / UtilSystem.dpToPx(getContext(), 150.0F);
                            if (alpha < 0.6) {
                                overlayView.setAlpha(alpha);
                            } else {
                                overlayView.setAlpha(0.6f);
                            }
                        }
                        // Consuming the move here keeps the content from scrolling while the view
                        // stretches.
                        return true;
                    } else {

                        // The finger has gone back past its start, so the pull ends: the spring is
                        // cancelled and the view and overlay are reset before normal scrolling
                        // resumes.
                        touchStartY = 0;
                        springAnimation.cancel();

                        setTranslationY(0);
                        if (overlayView != null) {
                            overlayView.setAlpha(0f);
                        }
                        return super.onTouchEvent(ev);
                    }

                } else if (getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) { // bottom

                    // Mirror of the top case: an upward pull gives a negative translation, and the
                    // overlay is left alone.
                    if (touchStartY == 0) {
                        touchStartY = ev.getRawY();
                    }

                    if (ev.getRawY() - touchStartY <= 0) {
                        setTranslationY((ev.getRawY() - touchStartY) / 3);
                        return true;
                    } else {

                        touchStartY = 0;
                        springAnimation.cancel();
                        setTranslationY(0);


                        return super.onTouchEvent(ev);
                    }
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // The spring starts only when the view is actually displaced.
                if (getTranslationY() != 0) {
                    springAnimation.start();
                }
                if (overlayView != null) {
                    overlayView.setAlpha(0f);
                }
                // Clears the start point so the next edge pull records a fresh one.
                touchStartY = 0;
                break;
        }

        // Down, up and cancel events still go to the default handling, so normal scrolling and
        // flinging keep working.
        return super.onTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrolled(SpringScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollListener = listener;
    }

    /**
     * Sets the view whose alpha follows a pull from the top; null turns that effect off.
     */
    public void setView(View view) {
        this.overlayView = view;
    }
}
