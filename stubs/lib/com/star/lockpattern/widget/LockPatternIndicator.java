// Stand-in for the lockpattern library's LockPatternIndicator (com.star.lockpattern.widget): a small
// 3x3 grid of dots that marks the cells of a pattern.
package com.star.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternIndicator extends View {
    private final List<LockPatternView.Cell> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context) {
        super(context);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        cells.clear();
        cells.addAll(pattern);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) / 3f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = cells.contains(LockPatternView.Cell.of(r, c));
                paint.setColor(on ? Color.rgb(0x2E, 0x7D, 0xF6) : Color.GRAY);
                canvas.drawCircle((c + 0.5f) * size, (r + 0.5f) * size, size * 0.2f, paint);
            }
        }
    }
}
