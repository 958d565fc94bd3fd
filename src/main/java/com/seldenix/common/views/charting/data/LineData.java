/*
 * Holds the line chart's data sets and the union of their ranges. notifyDataChanged rebuilds that
 * union by having each set recompute its own range and keeping the outermost bounds.
 */
package com.seldenix.common.views.charting.data;

import com.seldenix.common.views.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a line chart draws, with their joint x and y range.
 */
public class LineData {

    private final List<ILineDataSet> dataSets;
    private float xMin, xMax, yMin, yMax;

    public LineData(List<ILineDataSet> dataSets) {
        // The list is kept as given, so later changes to the caller's list show up here; null
        // becomes an empty list.
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // An index out of range returns null instead of throwing.
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * Recomputes the ranges after the sets' values were replaced.
     */
    public void notifyDataChanged() {
        // With no sets, or only empty ones, each minimum stays at Float.MAX_VALUE, above its
        // maximum. Sets spanning y 2 to 5 and 4 to 9 merge to 2 to 9.
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            set.calcMinMax();
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
