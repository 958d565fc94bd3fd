/*
 * Every overload ends in showToast, which shows a short toast and silently skips a null context or
 * an empty message.
 */
package com.seldenix.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts of messages and string resources.
 */
public class ToastUtil {

    public static void showToast(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        // The application context keeps the toast from holding the passed Activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void show(Context context, int resId) {
        // The null check comes before getString, and a resource whose string is empty shows
        // nothing.
        if (context != null) showToast(context, context.getString(resId));
    }

    public static void showShort(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showShortRes(Context context, int resId) {
        show(context, resId);
    }
}
