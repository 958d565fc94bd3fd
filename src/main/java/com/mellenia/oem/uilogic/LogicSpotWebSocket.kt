/*
 * Keeps one app-wide WebSocket to the spot real-time endpoint and remembers the topics it has
 * subscribed to, so they can be sent again after a reconnect. Socket callbacks are posted to a
 * main-thread handler, which changes the shared state (connected, reconnecting, subscriptions,
 * reconnectAttempts) and passes every string message to the registered listeners. When the socket
 * opens, it re-subscribes each stored topic and, if the account is logged in, sends an access
 * request. A successful access reply subscribes to the unicast theme; a failed one retries auth
 * after 10 seconds. Closes and failures schedule up to five reconnects while MainActivity runs.
 * The init block only builds the socket, so openSocket must be called before anything is sent.
 */
package com.mellenia.oem.uilogic

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.mellenia.oem.BuildConfig
import com.mellenia.oem.helper.BTAccount
import com.mellenia.oem.helper.ConfigHelper
import com.mellenia.oem.helper.UpdateTokenHelper
import com.seldenix.common.helper.LogHelper
import com.seldenix.common.uilogic.LogicTimer
import com.seldenix.common.utils.NewWebSocket
import com.seldenix.common.utils.UtilSystem
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URI
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object LogicSpotWebSocket {
    /**
     * Gives Java callers a static field that refers to this same object.
     */
    @JvmField
    val instance: LogicSpotWebSocket = this
    private const val TAG = "LogicSpotWebSocket"

    // Topic theme
    const val TRADE_TOPIC = "Trade"
    const val PNL_TOPIC = "PNL"
    const val TICKER_TOPIC = "Ticker"
    const val DEPTH_TOPIC = "Depth"
    const val QUOTE_BIN_1M_TOPIC = "QuoteBin1m"
    const val QUOTE_BIN_5M_TOPIC = "QuoteBin5m"
    const val QUOTE_BIN_15M_TOPIC = "QuoteBin15m"
    const val QUOTE_BIN_30M_TOPIC = "QuoteBin30m"
    const val QUOTE_BIN_1H_TOPIC = "QuoteBin1h"
    const val QUOTE_BIN_2H_TOPIC = "QuoteBin2h"
    const val QUOTE_BIN_4H_TOPIC = "QuoteBin4h"
    const val QUOTE_BIN_6H_TOPIC = "QuoteBin6h"
    const val QUOTE_BIN_12H_TOPIC = "QuoteBin12h"
    const val QUOTE_BIN_1D_TOPIC = "QuoteBin1d"
    const val QUOTE_BIN_1W_TOPIC = "QuoteBin1w"
    const val UNICAST = "unicast"
    const val SUD_TOPIC = "SUD"


    // Actions
    const val ACTION_SUBSCRIBE = "subscribe"
    const val ACTION_UNSUBSCRIBE = "unsubscribe"
    const val ACTION_PING = "ping"
    const val ACTION_ACCESS = "access"
    private var webSocket: NewWebSocket? = null
    private var connected = false
    private var reconnecting = false
    /**
     * Holds "theme:topic" strings with no duplicates, and onOpen sends each one again.
     */
    private var subscriptions = ArrayList<String>()
    /**
     * Goes back to 0 on every open, and scheduleReconnect stops scheduling once this reaches 5.
     */
    private var reconnectAttempts = 0

    /**
     * Filled in by init before initLogicSpotWebSocket passes it to NewWebSocket.
     */
    var headers = HashMap<String, String>()

    private val listeners = ArrayList<IWebSocketListener>()
    /**
     * Every socket callback posts here, so the shared state and listener calls are touched on the
     * main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    fun isConnected(): Boolean {
        return connected
    }

    /**
     * Sets the state isConnected reports: 0 is connected, any other value (1 after a logout
     * close) is disconnected. The socket itself is left as it is.
     */
    fun setStatus(status: Int) {
        connected = status == 0
    }

    private val spotUrl: URI
        private get() {
            val sb = StringBuilder()
            sb.append("wss://")
            sb.append(
                ConfigHelper.getSwapUrl().replace("https://", "", false)
            )
            sb.append("/ifspot/realTime")
            LogHelper.logWebSocket("Spot " + sb.toString())
            return URI.create(sb.toString())

        }

    fun closeSocket() {
        if(!BuildConfig.flagEnabled) return
        // Clears connected only when a socket exists; with no socket, the flag is left as it is.
        if (webSocket != null) {
            webSocket!!.close()
            connected = false
        }
    }

    fun initLogicSpotWebSocket() {
        val listener: NewWebSocket.Listener = object : NewWebSocket.Listener {
            override fun onOpen() {
                LogHelper.logWebSocket("Spot Connected!")
                mainHandler.post {
                    // reconnecting is set only by scheduleReconnect, so LogicTimer listeners are
                    // told (with 0) only when an open follows a scheduled reconnect.
                    if (reconnecting) {
                        reconnecting = false
                        LogicTimer.getInstance().notifyListeners(0)
                    }
                    reconnectAttempts = 0
                    connected = true
                    // Sends a separate subscribe request for each stored topic, so the server
                    // state matches the local list after a new connection.
                    if (subscriptions.size > 0) {
                        for (i in subscriptions.indices) {
                            sendRequest(ACTION_SUBSCRIBE, subscriptions[i])
                        }
                    }

                    val account: BTAccount = BTAccount.getInstance()
                    // Auth is sent only for a logged-in account; its reply later adds the unicast
                    // subscription.
                    if (account.isLogined) {
                        sendAuth()
                    }
                }
            }

            override fun onMessage(msg: String) {
                LogHelper.logWebSocket(
                    String.format(
                        "Spot Got string message! %s", msg
                    )
                )
                mainHandler.post {
                    // Listeners get every message, access replies included, before the access
                    // reply is handled.
                    notifyListeners(msg)
                    handleAccessReply(msg)
                }
            }

            override fun onMessage(bytes: ByteString) {
                // Binary frames are only logged and are not passed to listeners.
                LogHelper.logWebSocket("Spot Got binary message!")
            }

            override fun onClosed(code: Int, reason: String) {
                LogHelper.logWebSocket(
                    String.format(
                        "Spot Disconnected! Code: %d Reason: %s", code, reason
                    )
                )
                mainHandler.post {
                    connected = false
                    // A close marks the socket disconnected and starts a reconnect chain.
                    scheduleReconnect(60)
                }
            }

            override fun onFailure(throwable: Throwable) {
                LogHelper.logWebSocket("Spot Error!$throwable")
                mainHandler.post {
                    // closeSocket marks the socket disconnected (when the flag is enabled) before
                    // the reconnect is scheduled.
                    closeSocket()
                    scheduleReconnect(60)
                }
            }
        }
        // Only builds the socket; openSocket makes the connection.
        webSocket = NewWebSocket(spotUrl, listener, headers)
    }

    fun openSocket() {
        if(!BuildConfig.flagEnabled) return
        if (webSocket != null) webSocket!!.connect()
    }

    // Action with args
    private fun sendRequest(action: String, arg: String) {
        if(!BuildConfig.flagEnabled) return
        val json: JSONObject = JSONObject()
        try {
            json.put("action", action)
            // An empty arg sends the action alone, for example {"action":"ping"}.
            if (!TextUtils.isEmpty(arg)) {
                val args = JSONArray()
                args.put(arg)
                json.put("args", args)
            }
        } catch (e: JSONException) {
        }

        if (webSocket != null) webSocket!!.send(json.toString())
    }

    // Action with args
    fun sendTopicAction(action: String?, theme: String, topics: List<String>?) {
        if(!BuildConfig.flagEnabled) return
        val json: JSONObject = JSONObject()
        try {
            json.put("action", action)
            if (!TextUtils.isEmpty(theme)) {
                val args = JSONArray()
                if (topics != null && topics.size > 0) {
                    for (i in topics.indices) {
                        val topic = topics[i]
                        if (!TextUtils.isEmpty(topic)) {
                            val sb = StringBuilder()
                            sb.append(theme)
                            sb.append(":")
                            sb.append(topic)
                            val newTopic = sb.toString()

                            var addArg = true
                            // Subscribe stores the topic. Unsubscribe sends only topics that are
                            // stored and drops the rest; if every topic is dropped, the message is
                            // sent with no args. Other actions neither store nor filter topics.
                            if (TextUtils.equals(action, ACTION_SUBSCRIBE)) {
                                addSubscription(newTopic)
                            } else if (TextUtils.equals(action, ACTION_UNSUBSCRIBE)) {
                                if (isSubscribed(newTopic)) {
                                    removeSubscription(newTopic)
                                } else {
                                    addArg = false
                                }
                            }
                            if (addArg) {
                                args.put(newTopic)
                                json.put("args", args)
                            }
                        }
                    }
                } else {
                    // With null or empty topics, the theme is sent by itself and not stored, so
                    // onOpen does not send it again; unicast comes back through the access reply.
                    args.put(theme)
                    json.put("args", args)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (webSocket != null) webSocket!!.send(json.toString())
    }

    fun addListener(listener: IWebSocketListener?) {
        if(!BuildConfig.flagEnabled) return
        // Null and already-registered listeners (compared with equals) are ignored, so each
        // listener is called once per message.
        if (listener == null) return
        var found = false
        for (i in listeners.indices) {
            if (listener == listeners[i]) {
                found = true
                break
            }
        }
        if (!found) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: IWebSocketListener?) {
        if(!BuildConfig.flagEnabled) return
        if (listener == null) return
        // Removes the first equal entry; addListener keeps entries unique, so there is at most
        // one.
        for (i in listeners.indices) {
            if (listener == listeners[i]) {
                listeners.remove(listeners[i])
                break
            }
        }
    }

    private fun notifyListeners(msg: String?) {
        for (i in listeners.indices) {
            if (listeners[i] != null) {
                listeners[i].onMessage(msg)
            }
        }
    }

    /**
     * Sends the raw text as it is, with no flag check or subscription tracking.
     */
    fun sendMessage(msg: String?) {
        if (webSocket != null) webSocket!!.send(msg)
    }

    interface IWebSocketListener {
        fun onMessage(message: String?)
    }

    private fun addSubscription(subscription: String) {
        // The duplicate check stops onOpen from sending the same subscribe twice.
        var found = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], subscription)) {
                found = true
                break
            }
        }
        if (!found) {
            subscriptions.add(subscription)
        }
    }

    private fun isSubscribed(subscription: String): Boolean {
        var subscribed = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], subscription)) {
                subscribed = true
                break
            }
        }
        return subscribed
    }

    private fun removeSubscription(subscription: String) {
        var founded = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], subscription)) {
                founded = true
                break
            }
        }
        if (founded) {
            // Removes the first equal element; addSubscription keeps entries unique.
            subscriptions.remove(subscription)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun md5Hex(private_key: String?, expires: String): String {
        val md5: MessageDigest = MessageDigest.getInstance("MD5")
        val strJoined = private_key + expires
        val bytes = md5.digest(strJoined.toByteArray())
        var md5Hex = ""
        for (i in bytes.indices) {
            // Pad to two hex digits: force the high bits so the string is 8 chars long, then keep the last two
            val hex = Integer.toHexString(0x00FF and bytes[i].toInt() or -0x100)
            md5Hex += hex.substring(6)
        }

        return md5Hex
    }

    fun sendAuth() {
        if(!BuildConfig.flagEnabled) return
        // Requires an open connection and a logged-in account; the delayed retry from
        // handleAccessReply checks both again.
        if (!connected) return
        if (!BTAccount.getInstance().isLogined){
            return
        }

        val now = System.currentTimeMillis()
        // Current time in milliseconds times 1000. The same string is signed and also sent, so the
        // two match.
        val expires = now * 1000
        val args = JSONArray()
        val json: JSONObject = JSONObject()
        try {
            json.put("action", "access")
            val tokenInfo = UpdateTokenHelper.getTokenInfo()
            // Arg order: access key, platform, version name, signature, expires, token expiry.
            args.put(tokenInfo?.access_key)
            args.put("android")
            args.put(UtilSystem.getVersionName(LogicGlobal.appContext))
            // Signature is MD5 of secret_key followed by the expires string.
            args.put(md5Hex(tokenInfo?.secret_key, expires.toString()))
            args.put(expires.toString())
            args.put(tokenInfo?.expired_ts)
            json.put("args", args)
        } catch (e: JSONException) {
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        if (webSocket != null) webSocket!!.send(json.toString())
    }

    private fun handleAccessReply(msg: String?) {
        try {
            // Every incoming message is parsed; text that is not JSON is ignored through
            // JSONException.
            val obj = JSONObject(msg)
            val action = obj.optString("action")
            if(TextUtils.equals(action, "access")) {
                val success = obj.optBoolean("success")
                if (!success) {
                    // A failed access is retried 10 seconds later, and sendAuth gives up if the
                    // socket has since disconnected or the account has logged out.
                    mainHandler.postDelayed(
                        { sendAuth() },
                        10000
                    )
                } else {
                    // Null topics make sendTopicAction send args ["unicast"].
                    sendTopicAction(ACTION_SUBSCRIBE, UNICAST, null)
                }
            }

        } catch (e: JSONException) {
        }
    }

    fun scheduleReconnect(retryInterval: Int) {
        // No reconnect is scheduled unless UtilSystem reports MainActivity as running.
        if (!UtilSystem.isActivityRunning(LogicGlobal.appContext, "com.mellenia.oem.MainActivity")) return
        // The cap counts every attempt since the last open, including those from overlapping
        // chains started by repeated closes.
        if (reconnectAttempts >= 5) return

        reconnectAttempts++
        mainHandler.postDelayed(
            {
                // An open that happened in the meantime ends this chain without another attempt.
                if (connected) return@postDelayed
                if (webSocket != null) {
                    reconnecting = true
                    webSocket!!.connect()
                }
                // Chains the next check 10 seconds later, until the cap or a connection stops it.
                scheduleReconnect(60)
            },
            10000
        )
    }

    init {
        val versionName = UtilSystem.getVersionName(LogicGlobal.appContext)
        // Headers are filled in before initLogicSpotWebSocket, so they are passed to the socket it
        // builds.
        headers["Bbx-Ver"] = versionName
        headers["Bbx-Dev"] = "Android"

        initLogicSpotWebSocket()
    }
}
