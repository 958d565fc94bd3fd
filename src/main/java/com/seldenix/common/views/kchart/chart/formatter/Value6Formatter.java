/*
 * Rounds a float half-up to a fixed number of decimals and returns it as plain text, clamping a
 * negative decimal count to zero.
 */
package com.seldenix.common.views.kchart.chart.formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices with the given number of decimals (half-up); e.g. 2 decimals: 12.345 -> "12.35".
 */
public class Value6Formatter implements IValueFormatter {

    private final int decimals;

    public Value6Formatter(int decimals) {
        this.decimals = Math.max(0, decimals);
    }

    @Override
    public String format(float value) {
        // Float.toString gives the shortest decimal for the float, so 12.345f rounds from 12.345
        // and not from its binary value just below that.
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
