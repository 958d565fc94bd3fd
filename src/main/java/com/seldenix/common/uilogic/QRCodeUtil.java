/*
 * Renders text as a QR code bitmap with ZXing. createQRCode fixes the options: UTF-8 text, error
 * correction level H, a margin of 2 and black modules on white. encodeQRCode turns each non-empty
 * option into an encoding hint and encodes to a BitMatrix of the requested size. It then paints
 * each matrix cell into an ARGB pixel array and copies that into a new Bitmap. Empty text, a
 * negative size or an encoding failure all give null.
 */
package com.seldenix.common.uilogic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    @Nullable
    public static Bitmap createQRCode(String str, int width, int height) {
        return encodeQRCode(str, width, height,"UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    @Nullable
    private static Bitmap encodeQRCode(String contents, int desiredWidth, int desiredHeight, @Nullable String characterSet,
                                @Nullable String errorCorrectionLevel, @Nullable String margin, @ColorInt int colorBlack, @ColorInt int colorWhite){
        // Null or empty contents produce no bitmap.
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        // Only negative sizes are rejected here; zero passes this check.
        if (desiredWidth < 0 || desiredHeight < 0) {
            return null;
        }
        Bitmap resultBitmap;
        try {
            // The hints are strings. ZXing reads the error-correction hint as a level name such as
            // "H" and parses the margin as an integer.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix bitMatrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
            // One int per pixel, stored row by row.
            int[] pixels = new int[desiredWidth * desiredHeight];
            for (int y = 0; y < desiredHeight; y++) {
                for (int x = 0; x < desiredWidth; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Row-major index. With width 200, cell (3, 1) is stored at 1 * 200 + 3 =
                        // 203.
                        pixels[y * desiredWidth + x] = colorBlack;
                    } else {
                        pixels[y * desiredWidth + x] = colorWhite;
                    }
                }
            }
            resultBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            // The stride equals desiredWidth, matching the row-major layout of pixels.
            resultBitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        return resultBitmap;
    }

}
