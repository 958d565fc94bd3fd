package com.seldenix.common.views.charting.utils;

import android.os.Build;

/**
 * Platform helpers of the chart package.
 */
public final class Utils {

    private Utils() {
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
