/*
 * Formats a bar's time as month/day hour:minute, for example 03/07 14:30, and a null date as an
 * empty string.
 */
package com.seldenix.common.views.kchart.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Axis time of hour bars: "MM/dd HH:mm".
 */
public class BigDateFormatter implements IDateTimeFormatter {

    @Override
    public String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM/dd HH:mm", Locale.ENGLISH).format(date);
    }
}
