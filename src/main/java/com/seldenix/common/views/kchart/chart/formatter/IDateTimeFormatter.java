package com.seldenix.common.views.kchart.chart.formatter;

import java.util.Date;

/**
 * Text of a bar's time on the k-line view's axis.
 */
public interface IDateTimeFormatter {
    String format(Date date);
}
