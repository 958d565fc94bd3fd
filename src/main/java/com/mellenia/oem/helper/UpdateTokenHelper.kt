/*
 * Requests a fresh sub-account API key with an empty JSON POST through HttpUtils. On success, it
 * stores the token and account id as separate preferences and the AuthInfo (access key, token,
 * expiry) as JSON under PREF_TOKEN_INFO, which getTokenInfo reads back. Storage happens before the
 * callback, so getTokenInfo called from within the callback already returns the new info.
 */
package com.mellenia.oem.helper

import android.content.Context
import com.mellenia.oem.uilogic.LogicGlobal
import com.mellenia.oem.utils.HttpUtils
import com.seldenix.common.ext.fromJson
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.ext.showInfo
import com.seldenix.common.ext.toJson2
import com.seldenix.common.model.AuthInfo
import com.seldenix.common.model.IResponse
import com.seldenix.common.utils.PreferenceManager
import okhttp3.Headers
import org.json.JSONObject

/**
 * 子账户token更新
 *
 */
object UpdateTokenHelper {
    /**
     * Exposes the object itself as a static field for Java callers; instance and UpdateTokenHelper
     * are the same object.
     */
    @JvmField
    val instance: UpdateTokenHelper = this


    /**
     * The request body is an empty JSON object. Only the success path is handled; any
     * exception, including the one from a null body, is answered with "ERROR", the exception and a
     * null AuthInfo.
     */
    fun updateAccountApiKey(response: IResponse<AuthInfo?>?, mContext: Context) {

        val json_body: JSONObject = JSONObject()

        HttpUtils.postJson(
            "/iftc/updateAccountAPIKey",
            json_body.toString(),
            object : HttpUtils.HttpCallback() {
                override fun onSuccess(headers: Headers?, body: String?) {

                    //根据body的值，生成AuthInfo
                    var answered = false
                    // answered stops the catch from calling onResponse a second time when the
                    // exception comes from the caller's own onResponse.
                    try {
                        showInfo("getSubAccountToken=" + body!!.length)
                        val json = JSONObject(body)
                        val errno = json.optString("errno")
                        val message = json.optString("message")
                        val data = json.optJSONObject("data")

                        // When isEmpty(data) holds, nothing is written, so any earlier token stays
                        // stored and the caller gets a null AuthInfo.
                        if (isEmpty(data)) {
                            if (response != null) {
                                answered = true
                                response.onResponse(errno, message, null)
                            }
                            return
                        }

                        // optString returns "" for missing keys, so a partial data object stores
                        // empty strings instead of failing.
                        val token = data.optString("token")
                        val accessKey = data.optString("access_key")
                        val expiredTs = data.optString("expired_ts")
                        val tcAccountId = data.optString("tc_account_id")

                        PreferenceManager.getInstance(LogicGlobal.appContext)
                            .putString("tc_token", token)
                        PreferenceManager.getInstance(LogicGlobal.appContext)
                            .putString("tc_uid", tcAccountId)

                        val token_info = AuthInfo(accessKey, token, expiredTs)
                        saveTokenInfo(token_info)
                        if (response != null) {
                            answered = true
                            response.onResponse(errno, message, token_info)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (response != null && !answered) {
                            response.onResponse("ERROR", e.toString(), null)
                        }
                    }
                }
            })
    }

    /**
     * 保存指定的AuthInfo信息到本地
     *
     * @param info AuthInfo对象
     */
    private fun saveTokenInfo(info: AuthInfo) {
        if (isEmpty(info)) return
        PreferenceManager.getInstance(LogicGlobal.appContext)
            .putString("PREF_TOKEN_INFO", info.toJson2())
    }

    /**
     * 子账户信息从本地获取AuthInfo信息
     *
     * @return token_info
     */
    fun getTokenInfo(): AuthInfo? {
        // A missing key yields the "" default, and the method returns null. Otherwise the stored
        // JSON is parsed back into an AuthInfo.
        val json = PreferenceManager.getInstance(LogicGlobal.appContext)
            .getString("PREF_TOKEN_INFO", "")
        return if (isEmpty(json)) null else fromJson(json, AuthInfo::class.java)
    }

}
