package com.seldenix.common.views.charting.formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Axis labels with a fixed number of decimals (half-up), e.g. 2 digits: 1.005 -> "1.01".
 */
public class DefaultAxisValueFormatter extends ValueFormatter {

    private final int digits;

    public DefaultAxisValueFormatter(int digits) {
        this.digits = Math.max(0, digits);
    }

    @Override
    public String getFormattedValue(float value) {
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
