/*
 * Holds the settings that an axis exposes through setters and getters, which the chart reads when
 * it draws. The range bounds are nullable Floats. getAxisMinimum and getAxisMaximum take the
 * data's own bound and return it unless a custom bound has been set; once one is set, it is used
 * in place of the data's for all later data. Colours are ARGB ints, and the line width is in dp
 * and scaled by the chart.
 */
package com.seldenix.common.views.charting.components;

import com.seldenix.common.views.charting.formatter.DefaultAxisValueFormatter;
import com.seldenix.common.views.charting.formatter.ValueFormatter;

/**
 * Range, labels and line style shared by the x and y axes. A range bound not set explicitly
 * follows the data.
 */
public abstract class AxisBase extends ComponentBase {

    /**
     * null means the bound follows the data.
     */
    protected Float customMin = null;
    protected Float customMax = null;
    /**
     * Six labels by default. The chart draws at least two, whatever value is stored here.
     */
    protected int labelCount = 6;
    protected boolean forceLabels = false;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLabels = true;
    protected float axisLineWidth = 1f;
    protected int axisLineColor = 0xFF888888;
    /**
     * A faint grey whose 0x22 alpha keeps grid lines light under the plotted lines.
     */
    protected int gridColor = 0x22888888;
    protected int textColor = 0xFF000000;
    /**
     * Each axis gets its own formatter instance until setValueFormatter replaces it.
     */
    protected ValueFormatter valueFormatter = new DefaultAxisValueFormatter(2);

    public void setAxisMaximum(float max) {
        customMax = max;
    }

    public void setAxisMinimum(float min) {
        customMin = min;
    }

    public float getAxisMaximum(float dataMax) {
        // For example, with no custom maximum and a data maximum of 42 this returns 42. After
        // setAxisMaximum(100) it returns 100 whatever the data holds.
        return customMax != null ? customMax : dataMax;
    }

    public float getAxisMinimum(float dataMin) {
        return customMin != null ? customMin : dataMin;
    }

    public void setLabelCount(int count, boolean force) {
        // The force flag is stored next to the count, and getLabelCount returns only the count.
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getYOffset() {
        return yOffset;
    }
}
