/*
 * Pins number formatting, the step buttons, decimal arithmetic and input checks from NumberUtil,
 * MathHelper, UtilSystem and StringUtil with literal expected values. The tests run in a
 * Robolectric environment because formatAmount needs an application context.
 */
package com.seldenix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The number, amount and password rules the order, wallet and login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class NumberRulesTest {

    @Test
    public void decimalFormatsKeepTheirScaleInEveryLocale() {
        // 6.5 * 3 = 19.5 is padded to two places.
        assertEquals("19.50", NumberUtil.getDecimalFormat(2).format(6.5 * 3));
        // 2.5 gives "3". DecimalFormat's default HALF_EVEN would give "2", so this format must use
        // a half-up mode.
        assertEquals("3", NumberUtil.getDecimalFormat(0).format(2.5));
        // With -1, this value keeps eight decimals, and trailing zeros are dropped, so 1.50 prints
        // as "1.5".
        assertEquals("0.12345679", NumberUtil.getDecimalFormat(-1).format(0.123456789));
        assertEquals("1.5", NumberUtil.getDecimalFormat(-1).format(1.50));
        assertEquals("1.5K", NumberUtil.formatAmount(RuntimeEnvironment.getApplication(),
                NumberUtil.getDecimalFormat(-1), 1500));
    }

    @Test
    public void stepButtonsMoveTheLastDecimalAndStopAtZero() {
        // Each step moves one unit of the last decimal and keeps the scale: 1.00 becomes 0.99, not
        // 0.99000. An empty field steps up to "1", and "0" does not go negative.
        assertEquals("1.24", NumberUtil.increase("1.23"));
        assertEquals("0.99", NumberUtil.decrease("1.00"));
        assertEquals("1", NumberUtil.increase(""));
        assertEquals("0", NumberUtil.decrease("0"));
    }

    @Test
    public void decimalArithmeticIsExactAndTreatsBadInputAsZero() {
        // In plain doubles 0.1 + 0.2 is 0.30000000000000004, so the zero tolerance demands exact
        // decimal arithmetic.
        assertEquals(0.3, MathHelper.add(0.1, 0.2), 0);
        assertEquals("0.3", MathHelper.add("0.1", "0.2"));
        // 2.345 read as a string rounds half up to 2.35.
        assertEquals(2.35, MathHelper.round("2.345", 2), 0);
        // Division by zero gives 0 instead of an exception or infinity.
        assertEquals(0, MathHelper.divide("1", "0"), 0);
        // An empty string counts as 0, so the product adds nothing to 5.
        assertEquals(5, MathHelper.multiply("", "3") + 5, 0);
        assertEquals(12.35, MathHelper.roundToUnit(12.37, "0.05"), 1e-9);
        // The values are compared as numbers: 10.0 is larger even though "1" sorts before "9" as
        // text.
        assertTrue(MathHelper.compare("10.0", "9.99") > 0);
    }

    @Test
    public void passwordsTravelAsTheirMd5() {
        // The password digest is pinned as a fixed 32-character lower-case hex string, and
        // encodePassword must match md5.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", UtilSystem.encryptPassword("123456"));
        assertEquals(UtilSystem.md5("abc"), UtilSystem.encodePassword("abc"));
        assertTrue(NumberUtil.isAllDigits("123456"));
        assertFalse(NumberUtil.isAllDigits("12a456"));
        assertTrue(StringUtil.isEmail("a.b@mail.example.com"));
        assertFalse(StringUtil.isEmail("a.b@"));
    }
}
