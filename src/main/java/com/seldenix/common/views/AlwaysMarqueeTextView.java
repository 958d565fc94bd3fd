package com.seldenix.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line TextView that keeps its marquee running without needing focus.
 */
public class AlwaysMarqueeTextView extends AppCompatTextView {

    public AlwaysMarqueeTextView(Context context) {
        this(context, null);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Restarts the marquee, e.g. after the text changed.
     */
    public void startScroll() {
        scrolling = true;
        setSelected(false);
        setSelected(true);
        invalidate();
    }

    private String scrollText;
    private float scrollTextWidth;
    private float screenWidth;
    private float step;
    private float speed;
    private boolean scrolling;

    /**
     * Makes the view draw text itself, entering from the right edge of the screen (its width read
     * through windowManager) and moving left by speed pixels a frame once startScroll is called;
     * it starts again after it has left on the left.
     */
    public void initScroll(WindowManager windowManager, String text, float speed) {
        scrollText = text == null ? "" : text;
        this.speed = speed;
        scrollTextWidth = getPaint().measureText(scrollText);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        step = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scrollText == null) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(scrollText, screenWidth - step, baseline, paint);
        if (!scrolling) {
            return;
        }
        step += speed;
        if (step > screenWidth + scrollTextWidth) {
            step = 0;
        }
        invalidate();
    }
}
