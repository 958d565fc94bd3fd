package com.seldenix.common.views.charting.formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Value labels with the given decimals and a suffix appended, e.g. (false, "%", 1): 2.25 -> "2.3%".
 * drawWholeStack is kept for stacked bars; line values are single, so it does not change the text.
 */
public class StackedValueFormatter extends ValueFormatter {

    private final boolean drawWholeStack;
    private final String suffix;
    private final int decimals;

    public StackedValueFormatter(boolean drawWholeStack, String suffix, int decimals) {
        this.drawWholeStack = drawWholeStack;
        this.suffix = suffix;
        this.decimals = Math.max(0, decimals);
    }

    @Override
    public String getFormattedValue(float value) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString() + suffix;
    }
}
