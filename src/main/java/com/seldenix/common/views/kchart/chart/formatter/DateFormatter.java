package com.seldenix.common.views.kchart.chart.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Axis time of day and week bars: "yyyy/MM/dd".
 */
public class DateFormatter implements IDateTimeFormatter {

    @Override
    public String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(date);
    }
}
