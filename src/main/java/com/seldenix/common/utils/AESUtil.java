/*
 * One shared instance serves every caller, and encrypt builds a fresh Cipher on each call, so
 * calls share no cipher state.
 */
package com.seldenix.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the websocket sign: key and IV are taken as 16 bytes (cut or zero-padded),
 * the result is Base64.
 */
public class AESUtil {
    private static final AESUtil instance = new AESUtil();

    public static AESUtil getInstance() {
        return instance;
    }

    public String encrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, a null data, key or IV included, ends here with an empty string rather
            // than an exception.
            return "";
        }
    }

    private static byte[] bytes16(String text) {
        // The cut counts bytes, not characters, so a multibyte UTF-8 character can be split at
        // byte 16.
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }
}
