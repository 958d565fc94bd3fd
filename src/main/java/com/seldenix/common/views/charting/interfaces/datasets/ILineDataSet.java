/*
 * Lists what a drawer reads from one line: its entries, its range, its style and its label
 * switches.
 */
package com.seldenix.common.views.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.seldenix.common.views.charting.data.Entry;
import com.seldenix.common.views.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * What the line chart reads from a data set to draw it.
 */
public interface ILineDataSet {

    List<Entry> getValues();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    int getFillColor();

    float getLineWidth();

    DashPathEffect getDashPathEffect();

    boolean isDrawFilledEnabled();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawValuesEnabled();

    ValueFormatter getValueFormatter();

    /**
     * Recomputes the four range values from getValues; LineData.notifyDataChanged calls it on each
     * set before reading them.
     */
    void calcMinMax();
}
