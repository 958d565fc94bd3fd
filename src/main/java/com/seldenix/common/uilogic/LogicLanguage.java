/*
 * Decides whether the UI should be Chinese and relays language switches to listeners.
 * isChineseLanguage reads the stored "Language" preference and falls back to the system locale
 * when it is "auto" or absent. notifyLanguageChanged passes the chosen flag to every registered
 * listener.
 */
package com.seldenix.common.uilogic;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.seldenix.common.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LogicLanguage {

    private static LogicLanguage        instance;

    private List<IOrderListener>    listeners = new ArrayList<>();

    public static LogicLanguage getInstance() {
        if (instance == null) {
            instance = new LogicLanguage();
        }

        return instance;
    }

    private LogicLanguage() {
    }

    public interface IOrderListener {
        void onLanguageChanged(boolean chinese);
    }

    /**
     * Adds a listener unless it is null or already present by equals.
     */
    public void addListener(IOrderListener listener) {
        int i = 0;
        if (listener == null) {
            return;
        }

        for (i = 0 ; i < listeners.size() ; i++) {
            if (listener.equals(listeners.get(i))) {
                break;
            }
        }

        if (i >= listeners.size()) {
            listeners.add(listener);
        }
    }

    public void removeListener(IOrderListener listener) {
        if (listener == null) {
            return;
        }

        for (int i = 0 ; i < listeners.size() ; i++) {
            if (listener.equals(listeners.get(i))) {
                listeners.remove(listeners.get(i));
                break;
            }
        }
    }

    /**
     * A stored "zh" gives true, and any other value except "auto" gives false, e.g. "en" gives
     * false.
     */
    public static boolean isChineseLanguage(Context context) {
        //读取存储语言
        PreferenceManager pre = PreferenceManager.getInstance(context);
        String language = pre.getString("Language", "auto");
        boolean chinese = false;
        if (TextUtils.equals(language, "auto")) {
            chinese = isSystemChinese(context);
        } else {
            chinese = TextUtils.equals(language, "zh");
        }
        return chinese;
    }

    /**
     * Passes the flag to each non-null listener in registration order.
     */
    public void notifyLanguageChanged(boolean chinese) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) != null) {
                listeners.get(i).onLanguageChanged(chinese);
            }
        }
    }

    /**
     * Checks the language code of the configuration's locale: "zh" ends in "zh" and gives true,
     * while "en" gives false.
     */
    private static boolean isSystemChinese(Context context) {
        Resources mResources = context.getResources();
        Configuration mConfiguration = mResources.getConfiguration();
        String mLanguageSystem = mConfiguration.locale.getLanguage();
        return mLanguageSystem.endsWith("zh");
    }

}
