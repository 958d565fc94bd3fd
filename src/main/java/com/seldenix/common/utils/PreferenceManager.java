/*
 * A lazily created singleton wraps one private SharedPreferences file; the static readString
 * reaches it through getInstance, and each typed getter and putter maps straight onto that file.
 */
package com.seldenix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (trade confirmations, line type, language, saved tokens), kept in one
 * SharedPreferences file.
 */
public class PreferenceManager {
    private static final String PREFS_NAME = "settings";
    private static PreferenceManager instance;
    private final SharedPreferences prefs;

    private PreferenceManager(Context context) {
        // The application context keeps the singleton from holding an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so threads calling at once still create one instance; later calls ignore their
     * context.
     */
    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    public static String readString(Context context, String key, String defValue) {
        return getInstance(context).getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply makes the new value readable at once and writes the file in the background; every
        // putter below does the same.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
