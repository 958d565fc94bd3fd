/*
 * Stores the chosen UI language as an int type code under SAVE_LANGUAGE_KEY in CatcheUtil and
 * applies the matching Locale to the app's resources. init must run before getInstance or any
 * static helper here. setLanguage saves the code, updates the shared Resources configuration and
 * then posts an OnChangeLanguageEvent on the default EventBus. attachBaseContext returns a
 * configuration context built with the saved locale on API 24 and up; on older versions it updates
 * the global resources and returns the same context. A stored -1, or no stored value, follows the
 * system locale.
 */
package com.seldenix.common.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.seldenix.common.helper.LogHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MultiLanguageUtil {
    private static final String TAG = "MultiLanguageUtil";

    public static final String SAVE_LANGUAGE_KEY = "save_language";

    /**
     * Set once by init inside a lock on the class; read by getInstance.
     */
    private static MultiLanguageUtil instance;
    /**
     * All preference reads and resource updates go through this context for the life of the
     * singleton.
     */
    private Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context){
        if (instance == null) {
            synchronized (MultiLanguageUtil.class){
                if (instance == null){
                    instance = new MultiLanguageUtil(context);
                }
            }
        }
    }

    /**
     * Throws IllegalStateException until init has run; attachBaseContext and createLocaleContext
     * also go through here.
     */
    public static MultiLanguageUtil getInstance(){
        if (instance == null) throw new IllegalStateException("You must be init MultiLanguageUtil first");
        return instance;
    }

    /*
     * 语言类型
     * 0 英文
     * 1 中文
     * 2 繁体
     * 3 日文
     * 4 韩文
     * -1跟随系统
     * */

    private Locale getSavedLocale(){
        // A missing key reads as -1, the follow-system code. For example, a stored 3 yields
        // Locale.JAPAN, and any code outside -1..4 also falls back to the system locale.
        int type = CatcheUtil.getInstance(context).getIntOrDefault(SAVE_LANGUAGE_KEY, -1);
        if (type == -1) {
            return getSystemLocale();
        } else if (type == 0) {
            return Locale.ENGLISH;
        } else if (type == 1) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (type == 2) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (type == 3) {
            return Locale.JAPAN;
        } else if (type == 4) {
            return Locale.KOREAN;
        } else {
            formatLocale(getSystemLocale());
            return getSystemLocale();
        }
    }

    /**
     * Joins the language and the country with an underscore: Locale.SIMPLIFIED_CHINESE gives
     * "zh_CN", and Locale.ENGLISH, which has no country, gives "en_".
     */
    public String formatLocale(Locale locale){
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * On API 24 and up this takes the first entry of the user's preferred locale list; older
     * versions use the JVM default. Each call logs the locale.
     */
    public Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        LogHelper.log(locale.toString());
        return locale;
    }

    /**
     * The code is committed synchronously before applyLocale reads it back through getSavedLocale.
     * The event is posted only after the resources are updated. The type is stored as given,
     * without validation.
     */
    public void setLanguage(int type){
        CatcheUtil.getInstance(context).commitInt(MultiLanguageUtil.SAVE_LANGUAGE_KEY, type);
        MultiLanguageUtil.getInstance().applyLocale();
        EventBus.getDefault().post(new OnChangeLanguageEvent(type));
    }

    /**
     * Builds a Context whose configuration carries the saved locale. It is called only from
     * attachBaseContext on API 24 and up, which matches the TargetApi level.
     */
    @TargetApi(24)
    private static Context createLocaleContext(Context context){
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(MultiLanguageUtil.getInstance().getSavedLocale());
        return context.createConfigurationContext(config);
    }

    /**
     * A stored code from 0 to 4 is returned unchanged. Otherwise the code is taken from the system
     * locale's language: "en" gives 0, "zh" gives 1 whatever the country, "ja" gives 3 and "ko"
     * gives 4. Any other language keeps the stored value, for example -1 for a French system
     * locale.
     */
    public int getLanguageType(){
        int languageType = CatcheUtil.getInstance(context).getIntOrDefault(SAVE_LANGUAGE_KEY, -1);
        switch (languageType) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 0:
                break;
            default:
                Locale locale = getSystemLocale();
                // The == tests compare identity with the Locale constants; for locales created
                // elsewhere, the endsWith checks on the language code decide the result.
                if (locale == Locale.ENGLISH || locale.getLanguage().endsWith("en")){
                    languageType = 0;
                }else if (locale == Locale.SIMPLIFIED_CHINESE || locale.getLanguage().endsWith("zh")){
                    languageType = 1;
                }
                else if (locale == Locale.TRADITIONAL_CHINESE || locale.getLanguage().endsWith("zh")){
                    languageType = 2;
                }
                else if (locale == Locale.JAPANESE || locale == Locale.JAPAN || locale.getLanguage().endsWith("ja")){
                    languageType = 3;
                }
                else if (locale == Locale.KOREAN || locale.getLanguage().endsWith("ko")){
                    languageType = 4;
                }
                break;
        }
        LogHelper.log("languageType=" + languageType);
        return languageType;
    }

    /**
     * Pushes the saved locale into the stored context's Resources through updateConfiguration, so
     * later lookups through those resources use it. API 24 and up uses setLocale; older versions
     * assign the public locale field.
     */
    public void applyLocale(){
        Locale locale = getSavedLocale();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * On API 24 and up only the returned context carries the locale. Below that the shared
     * resources are changed in place and the argument is returned as is.
     */
    public static Context attachBaseContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context);
        } else {
            getInstance().applyLocale();
            return context;
        }
    }
}
