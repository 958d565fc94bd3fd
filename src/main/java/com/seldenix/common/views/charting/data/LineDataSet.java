/*
 * Holds a list of entries and keeps their x and y range, which calcMinMax recomputes whenever the
 * constructor or setValues replaces the list. The style setters only store values, and the chart
 * reads them back through the ILineDataSet getters. LineData calls calcMinMax again in
 * notifyDataChanged before merging ranges, so entries changed in place are picked up there.
 */
package com.seldenix.common.views.charting.data;

import android.graphics.DashPathEffect;

import com.seldenix.common.views.charting.formatter.DefaultAxisValueFormatter;
import com.seldenix.common.views.charting.formatter.ValueFormatter;
import com.seldenix.common.views.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line with its style: colour, width, optional fill below it, point circles and
 * value labels.
 */
public class LineDataSet implements ILineDataSet {

    /**
     * Stored as given, not copied; a null list becomes an empty one, so calcMinMax and readers
     * never see null.
     */
    private List<Entry> values;
    private float xMin, xMax, yMin, yMax;
    /**
     * Colours are ARGB ints, and the default alpha byte makes them opaque.
     */
    private int color = 0xFF8CEAFF;
    private int fillColor = 0xFF8CEAFF;
    private float lineWidth = 2.5f;
    private DashPathEffect dashPathEffect = null;
    private boolean drawFilled = false;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    /**
     * Value labels default to two decimals rounded half-up.
     */
    private ValueFormatter valueFormatter = new DefaultAxisValueFormatter(2);

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        calcMinMax();
    }

    public void setValues(List<Entry> values) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        // This updates only this set's range; the LineData holding the set needs notifyDataChanged
        // to update its own.
        calcMinMax();
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    @Override
    public void calcMinMax() {
        // Starting from the extremes lets the first entry set all four bounds, so entries (1,5)
        // and (3,2) give x 1 to 3 and y 2 to 5. With no entries, each minimum stays above its
        // maximum.
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Entry e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Clears the dash so that getDashPathEffect returns null.
     */
    public void disableDashedLine() {
        dashPathEffect = null;
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** The chart draws no highlight: the switch is taken and not kept. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
