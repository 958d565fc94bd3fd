/*
 * Formats a Date as 24-hour hours and minutes, e.g. 09:05, and returns an empty string for null.
 */
package com.seldenix.common.views.kchart.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Axis time of minute bars: "HH:mm".
 */
public class TimeFormatter implements IDateTimeFormatter {

    @Override
    public String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
    }
}
