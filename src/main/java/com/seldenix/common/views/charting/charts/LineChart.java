/*
 * A custom View that paints a LineData directly onto the canvas, inside its padding. On each draw
 * it takes the x range from the x axis and the y range from one y axis. It maps every entry
 * linearly into the padded box and draws each data set's fill, line, circles and value labels. The
 * x axis line and both y axes are drawn on top afterwards. The description and legend are created
 * with the chart and handed out, but they are not read while drawing. animateX moves phaseX from 0
 * to 1 to widen a clip, so the lines appear from the left. Changes to data or axes show on the
 * next draw, which setData and notifyDataSetChanged request.
 */
package com.seldenix.common.views.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.seldenix.common.views.charting.components.Description;
import com.seldenix.common.views.charting.components.Legend;
import com.seldenix.common.views.charting.components.XAxis;
import com.seldenix.common.views.charting.components.YAxis;
import com.seldenix.common.views.charting.data.Entry;
import com.seldenix.common.views.charting.data.LineData;
import com.seldenix.common.views.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws the data sets of a LineData as lines (optionally filled below) inside the axes' ranges, with
 * the axis lines and the enabled y labels. This chart only displays: the touch switches are taken
 * and no gesture is handled.
 */
public class LineChart extends View {

    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean drawGridBackground = true;
    private boolean drawMarkers = true;
    /**
     * The fraction of the plot width drawn, from 0 to 1. It stays 1 unless animateX runs.
     */
    private float phaseX = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha 85 of 255 makes the fill about one third opaque.
        fillPaint.setAlpha(85);
        textPaint.setTextSize(9 * density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    /**
     * Redraws after the data or the axes changed.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * Reveals the lines from left to right over the given time.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Each call starts its own animator, and whichever update runs last sets phaseX.
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The background is painted before the empty check, so a chart without data still shows
        // its box.
        if (drawGridBackground) {
            fillPaint.setColor(0x11888888);
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }
        // Without data sets, or when the padding leaves no room, nothing else is drawn, and that
        // includes the axes.
        if (data == null || data.getDataSetCount() == 0 || right <= left || bottom <= top) {
            return;
        }
        float xMin = xAxis.getAxisMinimum(data.getXMin());
        float xMax = xAxis.getAxisMaximum(data.getXMax());
        // The left axis supplies the y range unless it is disabled and the right one is enabled.
        // Both y axes are then labelled from this same range.
        YAxis yAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        float yMin = yAxis.getAxisMinimum(data.getYMin());
        float yMax = yAxis.getAxisMaximum(data.getYMax());
        // A flat range is widened to 1 to avoid dividing by zero. For example, when every y equals
        // 5 and the bounds follow the data, yRange is 1 and each point lands on the bottom edge.
        float xRange = xMax - xMin == 0 ? 1 : xMax - xMin;
        float yRange = yMax - yMin == 0 ? 1 : yMax - yMin;
        float width = right - left;
        float height = bottom - top;

        canvas.save();
        // Clipping at a fraction of the width reveals the data in steps; at phaseX 0.5 only the
        // left half of the plot shows.
        canvas.clipRect(left, top, left + width * phaseX, bottom);
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < values.size(); i++) {
                // For example, with an x range of 0..10, width 200 and left 10, x = 5 maps to 10 +
                // 5 / 10 * 200 = 110. The y coordinate is flipped so that larger values sit
                // higher.
                float px = left + (values.get(i).getX() - xMin) / xRange * width;
                float py = bottom - (values.get(i).getY() - yMin) / yRange * height;
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (set.isDrawFilledEnabled()) {
                // The fill copies the line and closes it down to the bottom edge under the last
                // and first points. It is drawn before the stroke, so the line stays on top.
                Path fill = new Path(line);
                fill.lineTo(left + (values.get(values.size() - 1).getX() - xMin) / xRange * width, bottom);
                fill.lineTo(left + (values.get(0).getX() - xMin) / xRange * width, bottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                // setColor also replaces the alpha with the colour's own, so the one-third opacity
                // has to be applied again after it.
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
            }
            linePaint.setColor(set.getColor());
            // The data set's line width is given in dp and is scaled here to pixels.
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            linePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(line, linePaint);
            for (Entry e : values) {
                // Each entry is mapped again with the same formula as the path, so circles and
                // labels sit exactly on the line.
                float px = left + (e.getX() - xMin) / xRange * width;
                float py = bottom - (e.getY() - yMin) / yRange * height;
                if (set.isDrawCirclesEnabled()) {
                    fillPaint.setColor(set.getColor());
                    canvas.drawCircle(px, py, 3 * density, fillPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        fillPaint.setColor(0xFFFFFFFF);
                        canvas.drawCircle(px, py, 1.5f * density, fillPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setColor(set.getColor());
                    // Each value label is drawn 4dp above its point, centred or aligned by
                    // textPaint's current alignment.
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), px, py - 4 * density, textPaint);
                }
            }
        }
        // Restoring drops the animation clip, so the axes always draw at full width.
        canvas.restore();

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(xAxis.getAxisLineColor());
            axisPaint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            // Any x axis position other than BOTTOM puts its line along the top edge.
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, y, right, y, axisPaint);
        }
        drawYAxis(canvas, axisLeft, left, top, bottom, yMin, yRange, false);
        drawYAxis(canvas, axisRight, right, top, bottom, yMin, yRange, true);
    }

    /**
     * Draws one y axis at x, which is the left or right edge of the box. It uses the range from
     * onDraw, so both sides share one scale.
     */
    private void drawYAxis(Canvas canvas, YAxis axis, float x, float top, float bottom, float yMin, float yRange, boolean rightSide) {
        if (!axis.isEnabled()) {
            return;
        }
        float height = bottom - top;
        if (axis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(axis.getAxisLineColor());
            axisPaint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(x, top, x, bottom, axisPaint);
        }
        if (axis.isDrawZeroLineEnabled() && yMin <= 0 && yMin + yRange >= 0) {
            // The zero line is drawn only when 0 lies inside the range. For example, with yMin
            // -10, yRange 40 and height 200, zeroY is bottom - 50. It uses whatever colour
            // axisPaint holds at that point.
            float zeroY = bottom + yMin / yRange * height;
            canvas.drawLine(getPaddingLeft(), zeroY, getWidth() - getPaddingRight(), zeroY, axisPaint);
        }
        // At least two labels are drawn, so the step's divisor count - 1 is at least 1. For
        // example, a count of 6 over 0..100 gives 0, 20, 40, 60, 80 and 100, spaced evenly from
        // bottom to top.
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = yMin + yRange * i / (count - 1);
            float y = bottom - height * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                axisPaint.setColor(axis.getGridColor());
                // Grid lines span the whole padded width and reuse axisPaint, so they keep the
                // stroke width it was last given.
                canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, axisPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter().getFormattedValue(value);
                textPaint.setColor(axis.getTextColor());
                boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
                // A left axis placed outside, or a right axis placed inside, aligns its labels to
                // the right, which puts them left of the axis. The two other cases align to the
                // left. The 2dp offset follows the same side.
                textPaint.setTextAlign(rightSide == inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float offset = 2 * density * (rightSide == inside ? -1 : 1);
                // The label is pushed down to at least one text height below the top, so the top
                // label is not cut off. Otherwise the axis's yOffset, in dp, shifts it.
                float textY = Math.max(top + textPaint.getTextSize(), y + axis.getYOffset() * density);
                canvas.drawText(label, x + offset, textY, textPaint);
            }
        }
        // The alignment is reset to left because the value labels in onDraw share textPaint.
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
