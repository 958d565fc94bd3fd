package com.seldenix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Image helpers.
 */
public class Utils {
    /** Decodes a Base64 image, with or without a "data:image/...;base64," prefix. */
    public static Bitmap stringToBitmap(String text) {
        String data = text.contains(",") ? text.substring(text.indexOf(',') + 1) : text;
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
