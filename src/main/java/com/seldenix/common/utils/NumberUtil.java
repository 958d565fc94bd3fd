package com.seldenix.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats for prices, volumes and amounts, and checks of typed numbers.
 */
public class NumberUtil {

    /**
     * A format with exactly {@code scale} decimals, e.g. 2 gives "19.50"; a negative scale keeps up
     * to 8 decimals and drops trailing zeros. '.' is the separator in every locale.
     */
    public static DecimalFormat getDecimalFormat(int scale) {
        StringBuilder pattern = new StringBuilder("0");
        if (scale != 0) pattern.append('.');
        for (int i = 0; i < (scale < 0 ? 8 : scale); i++) {
            pattern.append(scale < 0 ? '#' : '0');
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static DecimalFormat getDecimal(int scale) {
        return getDecimalFormat(scale);
    }

    public static DecimalFormat createFormat(int scale) {
        return getDecimalFormat(scale);
    }

    public static DecimalFormat buildDecimalFormat(int scale) {
        return getDecimalFormat(scale);
    }

    /** Large amounts shortened with a unit: K, M, B, or 万 and 亿 when the screens are Chinese. */
    public static String formatAmount(Context context, DecimalFormat format, double value) {
        boolean chinese = context.getResources().getConfiguration().locale.getLanguage().startsWith("zh");
        double abs = Math.abs(value);
        if (chinese) {
            if (abs >= 1e8) return format.format(value / 1e8) + "亿";
            if (abs >= 1e4) return format.format(value / 1e4) + "万";
        } else {
            if (abs >= 1e9) return format.format(value / 1e9) + "B";
            if (abs >= 1e6) return format.format(value / 1e6) + "M";
            if (abs >= 1e3) return format.format(value / 1e3) + "K";
        }
        return format.format(value);
    }

    public static String formatVolume(Context context, DecimalFormat format, double value) {
        return formatAmount(context, format, value);
    }

    /** The typed number one step up in its last decimal place, e.g. "1.23" gives "1.24". */
    public static String increase(String number) {
        return step(number, 1);
    }

    /** The typed number one step down in its last decimal place, never below zero. */
    public static String decrease(String number) {
        return step(number, -1);
    }

    private static String step(String number, int direction) {
        BigDecimal value;
        try {
            value = TextUtils.isEmpty(number) ? BigDecimal.ZERO : new BigDecimal(number);
        } catch (NumberFormatException e) {
            value = BigDecimal.ZERO;
        }
        BigDecimal unit = BigDecimal.ONE.movePointLeft(Math.max(value.scale(), 0));
        BigDecimal result = value.add(unit.multiply(BigDecimal.valueOf(direction)));
        return result.signum() < 0 ? value.toPlainString() : result.toPlainString();
    }

    /** True when the text is made of digits only. */
    public static boolean isAllDigits(String text) {
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    public static boolean isNumeric(String text) {
        return isAllDigits(text);
    }

    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
