/*
 * Sends HTTP GET and JSON POST requests through one OkHttp client per instance and reports every
 * outcome to a RequestCallback on the main thread. Public methods resolve the URL, fill the
 * caller's LogInfo, build headers and hand the request to enqueue. The signed variants also add an
 * expiry, the access key, a microsecond timestamp and an MD5 signature, all taken from SwapSDK's
 * auth info. enqueue parses each reply as JSON, checks it with isResponseValid, and posts a
 * SuccessNotifier or FailureNotifier to the main-looper handler. The authInfo field is refreshed
 * only by hasValidAuth, so the signed methods must call it before they build headers.
 */
package com.seldenix.common.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.seldenix.common.SwapSDK
import com.seldenix.common.constants.BTConstants
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.interceptor.RetryInterceptor
import com.seldenix.common.model.AuthInfo
import com.seldenix.common.model.LogInfo
import com.seldenix.common.uilogic.LogicLanguage
import com.seldenix.common.uilogic.SwapLogicGlobal
import com.seldenix.common.utils.UtilSystem
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class RequestHelper {
    /**
     * onResult gets the reply or error JSON as text, a success flag and the server message or
     * error text.
     */
    interface RequestCallback {
        fun onResult(result: String?, success: Boolean, message: String)
    }

    /**
     * The handler is bound to the main looper, so results are delivered on the UI thread even
     * though OkHttp completes calls on its own threads.
     */
    private var handler: Handler?
    private var httpClient: OkHttpClient? = null
    private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * signedRequestBuilder reads expired_ts and access_key from this field with !!, so it is only
     * reached after hasValidAuth has returned true.
     */
    private var authInfo: AuthInfo? = null
    private lateinit var context: Context

    init {
        handler = Handler(Looper.getMainLooper())
        configureClient()
    }

    private fun configureClient() {
        // SwapLogicGlobal.appContext must already be set when a RequestHelper is constructed.
        context = SwapLogicGlobal.appContext
        // The first client carries only the hostname verifier. newBuilder copies that setting into
        // the configured client built below.
        httpClient = createClient()
        // The configured builder result replaces httpClient.
        httpClient = httpClient?.newBuilder()
                ?.connectTimeout(2, TimeUnit.MINUTES)
                ?.writeTimeout(2, TimeUnit.MINUTES)
                ?.readTimeout(2, TimeUnit.MINUTES)
                ?.connectionPool(ConnectionPool(30, (60 * 100).toLong(), TimeUnit.MINUTES))
                ?.retryOnConnectionFailure(true)
                ?.addInterceptor(RetryInterceptor(3))
                ?.build()
    }

    /**
     * Reloads authInfo from SwapSDK on every call, so a logout or key change is picked up.
     * TextUtils.isEmpty treats null and "" alike, so a missing secret_key or access_key fails the
     * check.
     */
    private fun hasValidAuth(): Boolean {
        authInfo = SwapSDK.instance.authInfo
        return !isEmpty(authInfo) && !TextUtils.isEmpty(
            authInfo?.secret_key
        ) && !TextUtils.isEmpty(authInfo?.access_key)

    }

    private fun createClient(): OkHttpClient? {
        return OkHttpClient().newBuilder().hostnameVerifier(
            PlatformHostnameVerifier
        ).build()
    }

    private fun resolveUrl(url: String): String {
        val host = BTConstants.instance.nonNullHost
        if (url.startsWith("http") || url.startsWith("https")) {
            return url
        }
        return host + url
    }

    /**
     * A new builder is made on each call, so callers can add headers without touching another
     * request's set.
     */
    private fun baseHeaders(): Headers.Builder {
        val language = if (LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext)) "zh-cn" else "en"
        return Headers.Builder().apply {
            add("Accept", "*/*")
            add("Connection", "keep-alive")
            add("Accept-Language", language)
            add("tc-Language", language)
            add("Content-Type", "application/json;charset=UTF-8")
            add("tc-Ver", "1009")
            add("tc-Dev", "android")
        }
    }

    /**
     * Sends an unsigned GET. The result arrives only through the callback, after enqueue returns.
     */
    fun get(
        apiName: String,
        callback: RequestCallback?,
        logInfo: LogInfo
    ) {
        val url = resolveUrl(apiName)
        logInfo.setStartTime(System.currentTimeMillis())
        logInfo.setRequestName(apiName)
        logInfo.setUrl(url)
        val headers = baseHeaders().build()
        val request =
            Request.Builder().headers(headers).url(url).build()
        logInfo.setHeaders(
            headersToString(
                url,
                request.headers
            )
        )
        enqueue(request, callback, logInfo)
    }

    /**
     * header() replaces any earlier value of the same name, so tc-Language from baseHeaders is set
     * again here with the same value. tsNonce goes into tc-Ts and is also part of the signed text,
     * so the receiver can rebuild the signature.
     */
    private fun signedRequestBuilder(tsNonce: Long, path: String): Request.Builder {
        val language = if (LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext)) "zh-cn" else "en"
        return Request.Builder().headers(baseHeaders().build())
            .header("tc-ExpiredTs", authInfo?.expired_ts!!)
            .header("tc-Ts", "$tsNonce")
            .header("tc-Language", language)
            .header("tc-Sign", toMd5(path))
            .header("tc-Accesskey", authInfo?.access_key!!)
    }

    /**
     * A null json is written into the body as the text "null" by the string template.
     */
    fun postJson(
        apiName: String,
        json: JSONObject?,
        callback: RequestCallback?,
        logInfo: LogInfo
    ) {
        val url = resolveUrl(apiName)
        logInfo.setStartTime(System.currentTimeMillis())
        logInfo.setRequestName(apiName)
        logInfo.setUrl(url)
        val body: RequestBody =
            RequestBody.create(
                jsonMediaType,
                "$json"
            )
        val headers = baseHeaders().build()
        val request =
            Request.Builder().headers(headers).url(url).post(body).build()

        logInfo.setBody(json?.toString())
        logInfo.setHeaders(
            headersToString(
                url,
                request.headers
            )
        )
        enqueue(request, callback, logInfo)
    }

    /**
     * As in postJson, a null content gives a body of "null".
     */
    fun postString(
        apiName: String,
        content: String?,
        callback: RequestCallback?,
        logInfo: LogInfo
    ) {
        val url = resolveUrl(apiName)
        logInfo.setStartTime(System.currentTimeMillis())
        logInfo.setRequestName(apiName)
        logInfo.setUrl(url)
        val body =
            RequestBody.create(jsonMediaType, "$content")
        val headers = baseHeaders().build()

        val request = Request.Builder()
            .headers(headers)
            .url(url)
            .post(body)
            .build()

        logInfo.setBody(content?.toString())
        logInfo.setHeaders(
            headersToString(
                url,
                request.headers
            )
        )
        enqueue(request, callback, logInfo)
    }

    private fun toMd5(value: String): String {
        return UtilSystem.toMD5(value)
    }

    /**
     * With invalid auth, the callback here runs at once on the calling thread. getSigned instead
     * posts its failure to the handler.
     */
    fun postSigned(
        apiName: String,
        json: JSONObject?,
        callback: RequestCallback?,
        logInfo: LogInfo
    ) {
        val url = resolveUrl(apiName)
        logInfo.setStartTime(System.currentTimeMillis())
        logInfo.setRequestName(apiName)
        logInfo.setUrl(url)
        if (!hasValidAuth()) {
            val noAuth = JSONObject()
            noAuth.put("error", "")
            noAuth.put("message", "授权信息无效")
            noAuth.put("data", null)
            if (callback != null) {
                callback.onResult(noAuth.toString(), false, "")
            }
            return
        }
        LogHelper.log("apiKeyPost=" + authInfo!!.access_key)
        LogHelper.log("apiKeyPost=" + authInfo!!.expired_ts)

        // This is milliseconds times 1000. For example, 1,700,000,000,000 ms becomes
        // 1,700,000,000,000,000. The same value is used as the nonce, tc-Ts and part of the signed
        // text.
        val timestamp = System.currentTimeMillis() * 1000
        // nonce is put in before the body and the signed text are built, so both contain it. With
        // a null json, nothing is added and the signed text starts with "null".
        json?.put("nonce", timestamp)
        val body: RequestBody =
            RequestBody.create(
                jsonMediaType,
                "$json"
            )

        logInfo.setBody(json?.toString())
        // Signed text is the body JSON, then secret_key, then the timestamp, e.g.
        // {"nonce":1000000} + key + 1000000. toMd5 hashes it into tc-Sign.
        val sign = "" + json + authInfo?.secret_key + timestamp
        val request = signedRequestBuilder(timestamp, sign)
            .url(url)
            .post(body)
            .build()

        logInfo.setHeaders(
            headersToString(
                url,
                request.headers
            )
        )
        enqueue(request, callback, logInfo)
    }

    fun getSigned(apiName: String, callback: RequestCallback?, logInfo: LogInfo) {
        val url = resolveUrl(apiName)

        logInfo.setStartTime(System.currentTimeMillis())
        logInfo.setRequestName(apiName)
        logInfo.setUrl(url)

        // With no usable keys the request is never sent, and the callback gets a failure, as in
        // postSigned.
        if (!hasValidAuth()) {
            postFailure(callback, buildErrorJson("", "授权信息无效").toString(), "")
            return
        }
        LogHelper.log("request url =$url")

        // Same microsecond timestamp as in postSigned, used for tc-Ts and the signature.
        val timestamp = System.currentTimeMillis() * 1000
        // With no body, the signed text is only secret_key followed by the timestamp.
        val sign = "" + authInfo?.secret_key + timestamp
        val request = signedRequestBuilder(timestamp, sign)
            .url(url)
            .build()

        logInfo.setHeaders(
            headersToString(
                url,
                request.headers
            )
        )
        enqueue(request, callback, logInfo)
    }

    /**
     * newCall().enqueue returns at once. Both Callback methods run on an OkHttp worker thread,
     * which is why results go through postSuccess or postFailure.
     */
    private fun enqueue(request: Request, callback: RequestCallback?, logInfo: LogInfo) {
        noop(callback)
        httpClient?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // e.message can be null, so the exception's toString is used instead.
                val errorText = e.message ?: e.toString()
                val textError = buildErrorJson("error", errorText).toString()
                postFailure(callback, textError, errorText)
                e.printStackTrace()
                logInfo.setEndTime(System.currentTimeMillis())
                logInfo.setResult(e.message)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        // The body can be read only once. The same string is logged and then
                        // parsed.
                        val content = response.body!!.string()
                        logInfo.setEndTime(System.currentTimeMillis())
                        logInfo.setResult(content)
                        LogHelper.log(logInfo.toString())
                        val data = JSONObject(content)
                        val errno = data.optString("errno")
                        val message = data.optString("message")
                        // For this errno the method returns before any notifier is posted, so the
                        // callback is not called.
                        if ("CLOUD_ACCOUNT_NOT_FOUND" == errno) {
                            return
                        }
                        // isResponseValid may also log the user out when the reply says FORBIDDEN.
                        if (!isResponseValid(data)) {
                            val resultJson = buildErrorJson(errno, message).toString()
                            postFailure(callback, resultJson, message)
                            return
                        }
                        postSuccess(callback, data, message)
                    } catch (e: Exception) {
                        LogHelper.log("Exception =$e")
                        postFailure(callback, buildErrorJson("error", "$e").toString(), "$e")
                    }
                } else {
                    // For non-2xx replies, the raw error body is passed as is, not wrapped by
                    // buildErrorJson. It becomes "null" if there is no body or it cannot be read.
                    // The message is the HTTP reason phrase.
                    val error = response.message
                    val errorBody = try { response.body?.string() } catch (e: IOException) { null }
                    postFailure(callback, "" + errorBody, error)
                    logInfo.setEndTime(System.currentTimeMillis())
                    logInfo.setResult(error)
                    LogHelper.log(logInfo.toString())
                }
            }
        })
    }

    private fun closeResponse(response: Response) {
        response.close()
    }

    /**
     * The match is exact and case-sensitive. Only errno "OK" together with message "Success"
     * passes, and "FORBIDDEN" causes a logout before returning false.
     */
    private fun isResponseValid(data: JSONObject): Boolean {
        val errno = data.optString("errno")
        val message = data.optString("message")
        if ("FORBIDDEN" == errno) {
            SwapSDK.instance.logout()
            return false
        }
        return "OK" == errno &&
                "Success" == message

    }

    private fun postSuccess(callback: RequestCallback?, data: JSONObject, message: String) {
        handler?.post(SuccessNotifier(callback, data, message))
    }

    private fun postFailure(callback: RequestCallback?, json: String, error: String) {
        handler?.post(FailureNotifier(callback, json, error))
    }

    /**
     * org.json drops a key whose value is put as null, so "data" is absent. For example, ("error",
     * "timeout") gives {"errno":"error","message":"timeout"}.
     */
    private fun buildErrorJson(errno: String, message: String): JSONObject {
        val errorData = JSONObject()
        errorData.put("errno", errno)
        errorData.put("message", message)
        errorData.put("data", null)
        return errorData
    }

    /**
     * Writes one "name=value" line per header name. For a name that appears more than once,
     * headers[key] gives only its last value.
     */
    private fun headersToString(url: String, headers: Headers?): String {
        if (headers == null) {
            return ""
        }
        val builder = StringBuffer()
        for (key in headers.names()) {
            builder.append(key).append("=").append(headers[key]).append("\n")
        }
        return builder.toString()
    }

    private fun noop(callback: RequestCallback?) {
    }

    /**
     * Serializes data again with toString when it runs, so the callback gets the parsed JSON, not
     * the raw body text.
     */
    private class SuccessNotifier(
        private val callback: RequestCallback?,
        private val data: JSONObject,
        private val message: String
    ) : Runnable {
        override fun run() {
            if (callback != null) {
                callback.onResult(data.toString(), true, message)
            }
        }

    }

    /**
     * errorJson goes to the callback as is. It may be buildErrorJson output or the raw HTTP error
     * body.
     */
    private class FailureNotifier(
        private val callback: RequestCallback?,
        private val errorJson: String,
        private val error: String
    ) : Runnable {
        override fun run() {
            if (callback != null) {
                callback.onResult(errorJson, false, error)
            }
        }
    }

    /** Delegates to the platform's default hostname check. */
    private object PlatformHostnameVerifier : HostnameVerifier {
        /**
         * The default verifier is looked up at every call, so a verifier later set with
         * HttpsURLConnection.setDefaultHostnameVerifier is used.
         */
        override fun verify(hostname: String?, session: SSLSession?): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
