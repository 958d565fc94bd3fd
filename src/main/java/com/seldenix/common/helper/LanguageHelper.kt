/*
 * Stores a language choice under the "Language" preference key and maps it to a Locale. The value
 * "auto", which is also the default when nothing is saved, follows the system locale.
 * createLocalizedContext applies the chosen locale by setting the JVM default and building a
 * context with an updated configuration. On older APIs it updates the existing resources in place
 * instead.
 */
package com.seldenix.common.helper

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import com.seldenix.common.ext.showInfo
import com.seldenix.common.utils.PreferenceManager
import java.util.Locale

object LanguageHelper {
    // 语言切换、获取当前语言、保持语言一致性
    private fun isChineseLanguage(context: Context): Boolean {
        val resources = context.resources
        val locale = resources.configuration.locale
        return locale.language.startsWith("zh")
    }

    fun saveLanguage(context: Context, language: String) {
        PreferenceManager.getInstance(context).putString("Language", language)
    }

    fun isChinese(context: Context): Boolean {
        val getSetLanguage = PreferenceManager.getInstance(context).getString("Language", "auto")
        return when {
            TextUtils.equals(getSetLanguage, "auto") -> isChineseLanguage(context)
            // Only "zh" and "zh-hant" count as Chinese; any other saved code, including unknown
            // ones, is treated as not Chinese.
            TextUtils.equals(getSetLanguage, "zh") || TextUtils.equals(getSetLanguage, "zh-hant") -> true
            else -> false
        }
    }

    fun createLocalizedContext(context: Context): Context? {
        val locale = getSelectedLocale(context)
        return updateLocale(context, locale)
    }

    fun getSelectedLocale(context: Context): Locale {
        val getSetLanguage = PreferenceManager.getInstance(context).getString("Language", "auto")
        showInfo("getSetLanguageLocale=$getSetLanguage")
        showInfo("getSetLanguageLocale=${getSystemLocale().displayName}")
        // Unrecognised saved values fall back to English, the same as "en".
        return when (getSetLanguage) {
            "zh" -> Locale.SIMPLIFIED_CHINESE
            "zh-hant" -> Locale.TRADITIONAL_CHINESE
            "en" -> Locale.ENGLISH
            "ja" -> Locale.JAPAN
            "ko" -> Locale.KOREAN
            "auto" -> getSystemLocale()
            else -> Locale.ENGLISH
        }
    }

    fun getSystemLocale(): Locale {
        // Below API 24 this returns whatever Locale.setDefault last set, including a locale
        // applied earlier by updateLocale, not necessarily the device setting.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0] // 获取 LocaleList 中的第一个元素，即系统默认语言。
        } else {
            Locale.getDefault()
        }
    }

    private fun updateLocale(context: Context, locale: Locale): Context {
        // Changes the process-wide default locale, which affects all later locale-dependent
        // formatting.
        Locale.setDefault(locale)
        val resources = context.resources
        // Works on a copy so that, on API 24 and above, the resources' own configuration stays
        // untouched.
        val config = Configuration(resources.configuration)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale)
            context.createConfigurationContext(config)
        } else {
            config.locale = locale
            // Older APIs mutate the shared resources in place and hand back the same context.
            resources.updateConfiguration(config, resources.displayMetrics)
            context
        }
    }



}
