package com.seldenix.common.views.kchart.chart.formatter;

/**
 * Text of a price on the k-line view's axis.
 */
public interface IValueFormatter {
    String format(float value);
}
