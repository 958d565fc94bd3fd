/*
 * A custom View that draws a horizontal track with a filled part and a round thumb, placed by
 * mapping the progress from 0 to 100 between the two track ends. Touch down and move set the
 * progress from the finger's x, mark the bar as dragging and report onProgressChanged. Up or
 * cancel clears dragging and reports the action-up callback, then the final one. The bubble with
 * the rounded percentage exists only while dragging. All sizes derive from the screen density,
 * read once in the constructor.
 */
package com.seldenix.common.views.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0..100 seek bar that shows the current percentage in a bubble over the thumb while dragged.
 * The listener hears every change while dragging, then the release (action up) and the final
 * value.
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Kept as a float so that listeners get the exact value as well as the rounded one from
     * getProgress.
     */
    private float progress = 0;
    private boolean dragging = false;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFD5D9E0);
        trackPaint.setStrokeWidth(2 * density);
        activePaint.setColor(0xFF3D7EFF);
        activePaint.setStrokeWidth(3 * density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        // Clamps the value to 0..100, so a finger past either track end pins the thumb there; 130
        // becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX, value));
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float trackLeft() {
        // The track ends are inset by the thumb radius beyond the padding, so that a thumb at 0 or
        // 100 stays fully inside the view.
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbX() {
        // This is a linear map. With the track running from 20 to 220 px and progress 25, x is 20
        // + 200 * 25 / 100 = 70.
        return trackLeft() + (trackRight() - trackLeft()) * progress / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 44dp plus the vertical padding. resolveSize lets an exact spec, or
        // a smaller at-most spec, override it.
        int height = (int) (44 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track centre sits one thumb radius plus 2dp above the bottom padding, which leaves
        // the space above it for the bubble.
        float y = getHeight() - getPaddingBottom() - thumbRadius() - 2 * density;
        float x = thumbX();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(trackLeft(), y, x, y, activePaint);
        canvas.drawCircle(x, y, thumbRadius(), activePaint);
        if (dragging) {
            // The bubble centre is 2.6 thumb radii above the track and its radius is 1.4 radii, so
            // it clears the thumb.
            float bubbleY = y - thumbRadius() * 2.6f;
            canvas.drawCircle(x, bubbleY, thumbRadius() * 1.4f, activePaint);
            // Adding a third of the text size to the baseline roughly centres the digits
            // vertically in the bubble.
            canvas.drawText(getProgress() + "%", x, bubbleY + textPaint.getTextSize() / 3, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false and so does not consume the gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Stops a scrolling parent from taking over the gesture once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                float width = trackRight() - trackLeft();
                // A zero or negative track width, as in a view narrower than its insets, gives
                // progress 0 instead of a division by zero. For example, with width 200, trackLeft
                // 20 and a touch at x 120, the progress is 100 * 100 / 200 = 50.
                setProgress(width <= 0 ? 0 : (event.getX() - trackLeft()) * MAX / width);
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onProgressActionUp(this, getProgress(), progress);
                    // Both callbacks get the same value, and they fire on cancel as well as on
                    // release.
                    listener.onProgressFinally(this, getProgress(), progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
