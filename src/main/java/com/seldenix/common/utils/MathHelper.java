/*
 * Most public methods turn their inputs into BigDecimal through the two big overloads, compute,
 * and convert back, to double or, for add(String, String), to a plain string. Many public methods
 * are alternate names that forward to round, add, subtract, multiply or divide and give identical
 * results. Every division goes through quotient, which fixes 16 decimals before the double
 * conversion; ints and floats are widened to double first.
 */
package com.seldenix.common.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on prices, volumes and amounts, given as numbers or as the strings the server
 * sends. Sums and products are exact (BigDecimal); an empty or unreadable string counts as 0, a
 * division by zero gives 0, and rounding is half-up.
 */
public class MathHelper {
    /**
     * 1 divided by 3 keeps sixteen threes, 0.3333333333333333, before becoming a double.
     */
    private static final int DIVIDE_SCALE = 16;

    /**
     * The text is trimmed, so " 1.5 " reads as 1.5, while null, "" and "abc" all become 0 and so
     * silently count as zero in sums and products.
     */
    private static BigDecimal big(String value) {
        if (TextUtils.isEmpty(value)) return BigDecimal.ZERO;
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static BigDecimal big(double value) {
        // valueOf goes through the double's shortest decimal string, so 0.1 becomes exactly 0.1
        // rather than its full binary expansion; NaN and the infinities become 0.
        return Double.isNaN(value) || Double.isInfinite(value) ? BigDecimal.ZERO : BigDecimal.valueOf(value);
    }

    private static double quotient(BigDecimal a, BigDecimal b) {
        // A zero divisor gives 0 instead of an ArithmeticException; otherwise 10 / 4 is
        // 2.5000000000000000, then 2.5.
        return b.signum() == 0 ? 0 : a.divide(b, DIVIDE_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    // ---- parsing and rounding ----

    public static double toDouble(String value) {
        return big(value).doubleValue();
    }

    public static double parseDouble(String value) {
        return toDouble(value);
    }

    public static long toLong(String value) {
        // longValue drops the fraction, so "12.9" gives 12, and keeps only the low 64 bits of a
        // value beyond the long range.
        return big(value).longValue();
    }

    public static double round(double value, int scale) {
        // A negative scale is treated as 0, so round(12.5, -1) gives 13.0 under half-up.
        return big(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(String value, int scale) {
        // round("2.345", 2) gives 2.35, and round("x", 2) gives 0.0.
        return big(value).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * This method and the ones after it through toDecimal(double, int) forward to round and differ
     * only in name.
     */
    public static double toDouble(String value, int scale) {
        return round(value, scale);
    }

    public static double parseRound(String value, int scale) {
        return round(value, scale);
    }

    public static double parseScaled(String value, int scale) {
        return round(value, scale);
    }

    public static double roundString(String value, int scale) {
        return round(value, scale);
    }

    public static double scaleValue(String value, int scale) {
        return round(value, scale);
    }

    public static double scaleValue(double value, int scale) {
        return round(value, scale);
    }

    public static double toDecimal(String value, int scale) {
        return round(value, scale);
    }

    public static double scale(double value, int scale) {
        return round(value, scale);
    }

    public static double toDecimal(double value, int scale) {
        return round(value, scale);
    }

    /** The value rounded to a whole number of units, e.g. 12.37 with unit "0.05" gives 12.35. */
    public static double roundToUnit(double value, String unit) {
        BigDecimal step = big(unit);
        // A zero or unreadable unit returns the value unrounded instead of dividing by zero.
        if (step.signum() == 0) return value;
        // Counts whole units half-up and multiplies back: 12.37 / 0.05 is 247.4, giving 247 and
        // 12.35; 12.38 gives 247.6, 248 and 12.40.
        return big(value).divide(step, 0, RoundingMode.HALF_UP).multiply(step).doubleValue();
    }

    public static double parseAndRound(String value, String unit) {
        return roundToUnit(toDouble(value), unit);
    }

    public static int compare(String a, String b) {
        // Compares by value, ignoring scale, so "1.0" and "1" give 0; unreadable text compares as
        // 0.
        return big(a).compareTo(big(b));
    }

    public static long min(long a, long b) {
        return Math.min(a, b);
    }

    // ---- sums ----

    public static String add(String a, String b) {
        // The sum is exact and keeps the wider scale: "0.1" and "0.2" give "0.3", "1.50" and "2"
        // give "3.50".
        return big(a).add(big(b)).toPlainString();
    }

    public static double add(double a, double b) {
        return big(a).add(big(b)).doubleValue();
    }

    public static double addStrings(String a, String b) {
        return big(a).add(big(b)).doubleValue();
    }

    public static double addWithScale(double a, double b, int scale) {
        // The sum is rounded once, after adding.
        return round(add(a, b), scale);
    }

    public static double totalVolume(String hold, String freeze) {
        // An unreadable part counts as 0, so "5" and "" total 5.0.
        return addStrings(hold, freeze);
    }

    // ---- differences ----

    public static double subtract(double a, double b) {
        return big(a).subtract(big(b)).doubleValue();
    }

    public static double subtract(String a, String b) {
        return big(a).subtract(big(b)).doubleValue();
    }

    /**
     * The sub and subtract… names below forward to subtract unchanged.
     */
    public static double sub(double a, double b) {
        return subtract(a, b);
    }

    public static double sub(String a, String b) {
        return subtract(a, b);
    }

    public static double subtractString(String a, String b) {
        return subtract(a, b);
    }

    public static double subtractStrings(String a, String b) {
        return subtract(a, b);
    }

    public static double subtractFromString(double a, double b) {
        return subtract(a, b);
    }

    // ---- products ----

    public static double multiply(double a, double b) {
        // The exact product is converted once, so 0.1 times 3 gives 0.3 rather than
        // 0.30000000000000004.
        return big(a).multiply(big(b)).doubleValue();
    }

    public static double multiply(double a, int b) {
        return multiply(a, (double) b);
    }

    public static double multiply(String a, String b) {
        return big(a).multiply(big(b)).doubleValue();
    }

    /**
     * The mul and multiply… names below forward to multiply unchanged.
     */
    public static double mul(double a, double b) {
        return multiply(a, b);
    }

    public static double mul(String a, String b) {
        return multiply(a, b);
    }

    public static double multiplyDoubles(double a, double b) {
        return multiply(a, b);
    }

    public static double multiplyString(String a, String b) {
        return multiply(a, b);
    }

    public static double multiplyStrings(String a, String b) {
        return multiply(a, b);
    }

    // ---- quotients ----

    public static double divide(double a, double b) {
        return quotient(big(a), big(b));
    }

    public static double divide(int a, double b) {
        return divide((double) a, b);
    }

    public static double divide(int a, int b) {
        return divide((double) a, (double) b);
    }

    public static double divide(String a, String b) {
        return quotient(big(a), big(b));
    }

    public static double divide(String a, String b, int scale) {
        // Rounds twice: "2" / "3" is 0.6666666666666667 at 16 decimals, then 0.67 at scale 2.
        return round(divide(a, b), scale);
    }

    public static double div(double a, double b) {
        return divide(a, b);
    }

    public static double div(float a, float b) {
        // Widening carries the float's binary error, e.g. 0.1f becomes 0.10000000149011612 before
        // dividing.
        return divide((double) a, (double) b);
    }

    public static double div(int a, double b) {
        return divide(a, b);
    }

    public static double div(String a, String b) {
        return divide(a, b);
    }

    public static double div(String a, String b, int scale) {
        return divide(a, b, scale);
    }

    public static double divideStrings(String a, String b) {
        return divide(a, b);
    }

    public static double divideScale(double a, double b, int scale) {
        // The same two roundings as divide(String, String, int), with a zero divisor giving 0.0.
        return round(divide(a, b), scale);
    }

    public static double divideScale(double a, int b, int scale) {
        return divideScale(a, (double) b, scale);
    }
}
