/*
 * Supplies the identity data that web pages inside the app need. buildH5Info packs the signed-in
 * account's session fields, locale, app version and a timestamp into a JSON object, and
 * getUserAgent writes similar fields into a user-agent suffix. Both read the account from
 * BTAccount and the tc_uid and tc_token entries from preferences, and getUserAgent also adds the
 * access key and expiry from UpdateTokenHelper. hookWebView is separate: through reflection on the
 * platform WebView factory, it creates and installs a provider when none exists yet, on API 22 and
 * above.
 */
package com.mellenia.oem.helper

import android.app.Activity
import android.os.Build
import com.mellenia.oem.data.UserAccount
import com.mellenia.oem.uilogic.LogicGlobal
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.helper.LanguageHelper
import com.seldenix.common.helper.LogHelper
import com.seldenix.common.utils.PreferenceManager
import com.seldenix.common.utils.UtilSystem
import org.json.JSONObject
import java.lang.reflect.Constructor
import java.lang.reflect.Method

object H5InfoHelper {
    /**
     * If no user is signed in, userAccount!! throws at the first put, the exception is logged and
     * an empty object is returned; a later failure keeps the keys already added.
     */
    fun buildH5Info(context: Activity): JSONObject {
        val account = BTAccount.getInstance()
        val userAccount: UserAccount? = account.getUserAccount()
        val json = JSONObject()
        try {
            json.put("ssid", userAccount!!.ssid)
            json.put(
                "i18n_local",
                if (LanguageHelper.isChinese(LogicGlobal.appContext)) "zh-cn" else "en-us"
            )
            json.put("uid", userAccount.uid)
            json.put("token", userAccount.token)
            json.put("tc_uid", PreferenceManager.readString(context, "tc_uid", ""))
            json.put("tc_token", PreferenceManager.readString(context, "tc_token", ""))
            json.put("version", UtilSystem.getVersionName(LogicGlobal.appContext))
            json.put("options", "android")
            // Milliseconds since the epoch, sent as a string.
            json.put("timestamp", System.currentTimeMillis().toString())
        } catch (e: Exception) {
            LogHelper.log(e.toString())
        }
        return json
    }

    // Installs the WebView provider through reflection when none has been created yet
    fun hookWebView() {
        val sdkInt = Build.VERSION.SDK_INT
        try {
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            val field = factoryClass.getDeclaredField("sProviderInstance")
            field.isAccessible = true
            // The field is static, so the receiver is null; a non-null value means a provider
            // already exists, and nothing is replaced.
            var sProviderInstance: Any? = field[null]
            if (sProviderInstance != null) {
                LogHelper.log("sProviderInstance isn't null")
                return
            }
            val getProviderClassMethod: Method
            // The lookup method's name depends on the API level: getProviderClass above 22 and
            // getFactoryClass on exactly 22, while older levels return without changes.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass")
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass")
            } else {
                LogHelper.log("Don't need to Hook WebView")
                return
            }
            getProviderClassMethod.setAccessible(true)
            // A static method, so invoke ignores the receiver argument; the result is the provider
            // class to instantiate.
            val factoryProviderClass = getProviderClassMethod.invoke(factoryClass) as Class<*>
            val delegateClass = Class.forName("android.webkit.WebViewDelegate")
            val delegateConstructor: Constructor<*> = delegateClass.getDeclaredConstructor()
            delegateConstructor.setAccessible(true)
            // Below API 26 the provider is built through its constructor taking a WebViewDelegate;
            // from 26 on, the static factory method named by CHROMIUM_WEBVIEW_FACTORY_METHOD is
            // called with a new delegate.
            if (sdkInt < 26) {
                val chromiumConstructor =
                    factoryProviderClass.getConstructor(delegateClass)
                if (chromiumConstructor != null) {
                    chromiumConstructor.setAccessible(true)
                    val chromiumProvider =
                        chromiumConstructor.newInstance(delegateConstructor.newInstance())
                    if (chromiumProvider != null) {
                        sProviderInstance = chromiumProvider
                    }
                }
            } else {
                val chromiumMethodName =
                    factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD")
                chromiumMethodName.isAccessible = true
                val chromiumMethod =
                    factoryProviderClass.getMethod(
                        (chromiumMethodName[null] as String) ?: "create",
                        delegateClass
                    )
                if (chromiumMethod != null) {
                    val chromiumProvider = chromiumMethod.invoke(null, delegateConstructor.newInstance())
                    if (chromiumProvider != null) {
                        sProviderInstance = chromiumProvider
                    }
                }
            }
            if (sProviderInstance != null) {
                // For a static field, Field.set ignores its first argument, so the new provider
                // simply becomes the factory's shared instance.
                field.set("sProviderInstance", sProviderInstance)
                LogHelper.log("Hook success!")
            } else {
                LogHelper.log("Hook failed!")
            }
        } catch (e: Throwable) {
            // Catching Throwable means any reflection failure, errors included, is only logged and
            // never reaches the caller.
            LogHelper.log(e.toString())
        }
    }

    fun getUserAgent(): String{
        val userAccount = BTAccount.getInstance().getUserAccount()
        val tcUid = PreferenceManager.getInstance(LogicGlobal.appContext).getString("tc_uid", "")
        val tcToken = PreferenceManager.getInstance(LogicGlobal.appContext).getString("tc_token", "")
        val tokenInfo = UpdateTokenHelper.getTokenInfo()
        // When the account is empty an empty string is returned, although the preference and token
        // reads above have already run.
        if (isEmpty(userAccount)) {
            return ""
        }
        val localString =
            if (LanguageHelper.isChinese(LogicGlobal.appContext)) "zh_CN" else "en_US"

        // The result starts with a space so it can be appended to another user-agent string, and
        // fields are semicolon-separated name-value pairs. Missing token info prints the text
        // null, as in "tc_accesskey null".
        return " BbxApp/const (" +
                "uid " + userAccount!!.uid +
                "; token " + userAccount.token +
                "; tc_uid " + tcUid +
                "; tc_token " + tcToken +
                "; i18n_locale " + localString +
                "; tc_accesskey " + tokenInfo?.access_key +
                "; tc_expiredts " + tokenInfo?.expired_ts + ";)"
    }

}
