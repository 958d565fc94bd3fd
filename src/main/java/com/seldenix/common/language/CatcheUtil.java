/*
 * Keeps app values in one private SharedPreferences file, named by PREFS_NAME, behind a lazily
 * created shared instance. Other code reads and writes ints, strings and booleans by key through
 * it. The instance keeps the Context from the first getInstance call and ignores later ones. Most
 * writers use apply, which returns before the value reaches disk; commitInt uses commit, which
 * waits for the write.
 */
package com.seldenix.common.language;

import android.content.Context;
import android.content.SharedPreferences;

public class CatcheUtil {

    /**
     * Created on the first getInstance call and then reused; the null check is not synchronized.
     */
    private static CatcheUtil instance = null;

    private SharedPreferences sharedPrefs;
    private static final String PREFS_NAME = "app_info";

    private CatcheUtil(Context context){
        sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context opens the preferences; later arguments have no effect.
     */
    public static CatcheUtil getInstance(Context context){
        if (instance == null){
            instance = new CatcheUtil(context);
        }

        return instance;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.putInt(key, value);
        prefsPrivateEditor.apply();
    }

    /**
     * Commits synchronously, so the value is on disk when this returns; setLanguage relies on that
     * before it reads the value back.
     */
    public void commitInt(String key, int value) {
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.putInt(key, value);
        prefsPrivateEditor.commit();
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look the same; getIntOrDefault
     * can tell them apart.
     */
    public int getInt(String key) {
        return sharedPrefs.getInt(key, 0);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key){
        return sharedPrefs.getString(key, null);
    }

    public void remove(String key){
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.remove(key);
        prefsPrivateEditor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
        prefsPrivateEditor.putString(key, value);
        prefsPrivateEditor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defVal){
        return sharedPrefs.getBoolean(key, defVal);
    }

    public int getIntOrDefault(String key, int defaultVal){
        return sharedPrefs.getInt(key,defaultVal);
    }

}
