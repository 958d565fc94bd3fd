/*
 * Keeps one shared WebSocket connection to the contract real-time endpoint and tracks the topics
 * subscribed over it. Callers subscribe with sendTopic or sendTopics, which both record each topic
 * and send a JSON action message. The client callbacks move their work onto the main looper.
 * There, a successful connect re-sends every recorded topic and, if the user is logged in, an
 * access message; incoming text goes to the registered listeners. Disconnects and errors start a
 * retry loop that tries again every 10 seconds, with the counter reset when a connect succeeds.
 */
package com.seldenix.common.helper

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.seldenix.common.SwapSDK
import com.seldenix.common.constants.BTConstants
import com.seldenix.common.uilogic.LogicTimer
import com.seldenix.common.uilogic.SwapLogicGlobal
import com.seldenix.common.utils.UtilSystem
import com.seldenix.common.utils.WebSocketClient
import java.net.URI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object LogicWebSocket {

    interface IWebSocketListener {
        fun onMessage(message: String?)
    }

    /**
     * Topic names sent in the args array; sendTopic and sendTopics append an org id to form keys
     * such as Ticker:7.
     */
    const val TRADE = "Trade"
    const val PNL = "PNL"
    const val TICKER = "Ticker"
    const val DEPTH = "Depth"
    const val QUOTE_BIN_1M = "QuoteBin1m"
    const val QUOTE_BIN_5M = "QuoteBin5m"
    const val QUOTE_BIN_15M = "QuoteBin15m"
    const val QUOTE_BIN_30M = "QuoteBin30m"
    const val QUOTE_BIN_1H = "QuoteBin1h"
    const val QUOTE_BIN_2H = "QuoteBin2h"
    const val QUOTE_BIN_4H = "QuoteBin4h"
    const val QUOTE_BIN_6H = "QuoteBin6h"
    const val QUOTE_BIN_12H = "QuoteBin12h"
    const val QUOTE_BIN_1D = "QuoteBin1d"
    const val QUOTE_BIN_1W = "QuoteBin1w"
    const val UNICAST = "unicast"

    const val CUD = "CUD"
    const val POSITION = "position"

    // actions
    const val SUBSCRIBE = "subscribe"
    const val UNSUBSCRIBE = "unsubscribe"
    const val PING = "ping"
    const val ACCESS = "access"

    private const val TAG = "LogicWebSocket"

    /**
     * Mutable state shared by the callbacks and the public methods; the callbacks change it only
     * inside handler.post, on the main thread.
     */
    private var client: WebSocketClient? = null
    private var connected: Boolean = false
    private var connecting: Boolean = false
    private var retryCount = 0
    private val subscriptions: ArrayList<String> = ArrayList()
    private val listeners: ArrayList<IWebSocketListener> = ArrayList()
    private var headers: HashMap<String, String> = HashMap()
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Drops the https scheme prefix from the configured host and puts the rest into a wss address
     * with the ifcontract/realTime path.
     */
    private fun buildUri(): URI {
        val s = String.format(
            "wss://%s/ifcontract/realTime",
            BTConstants.nonNullHost.replace("https://", "")
        )
        LogHelper.logWebSocket(s)
        return URI.create(s)
    }

    init {
        // The app version name is sent as the tc-Ver header here and again inside the access
        // arguments in sendAuth.
        val agent = UtilSystem.getVersionName(SwapLogicGlobal.appContext)
        headers["tc-Ver"] = agent
        headers["tc-Dev"] = "Android"
        initClient()
        // Nothing else opens this socket; the contract screens subscribe and listen from first use.
        connect()
    }

    /**
     * Only the connected flag is cleared; subscriptions are kept, so the next onConnect subscribes
     * to them again.
     */
    fun disconnect() {
        if (client != null) {
            client?.disconnect()
            connected = false
        }
    }

    fun getConnected() : Boolean {
        return connected
    }

    /**
     * Returns the live map, so changes made by a caller reach the same object that initClient
     * hands to the client.
     */
    fun getHeaders() : HashMap<String, String> {
        return headers
    }

    /**
     * Builds a new client from the current URI and headers; a map set with setHeaders is only
     * passed to a client built by a later call.
     */
    fun initClient() {
        val uri = buildUri()
        client = WebSocketClient(uri, object : WebSocketClient.Listener {
            override fun onConnect() {
                LogHelper.logWebSocket("Connected!")
                handler.post {
                    // connecting is set only by a scheduled retry, so the timer listeners are
                    // notified with 0 once a retry has run.
                    if (connecting) {
                        LogicTimer.getInstance().notifyListeners(0)
                    }
                    retryCount = 0
                    connected = true
                    // Subscribing again on every connect lets the server's state catch up with the
                    // recorded list after a reconnect.
                    for (topic in subscriptions) sendAction(SUBSCRIBE, topic)
                    //after connect success, send authorization
                    if (SwapSDK.instance.isLoggedIn()) sendAuth()
                }
            }

            override fun onMessage(data: ByteArray) {
                val log = String.format("Got binary message!")
                LogHelper.logWebSocket(log)
            }

            override fun onMessage(message: String) {
                handler.post {
                    // Listeners get each message before the access check, including text that
                    // handleMessage cannot parse.
                    notifyListeners(message)
                    handleMessage(message)
                }
            }

            override fun onDisconnect(code: Int, reason: String) {
                val log = String.format("Disconnected! Code: %d Reason: %s", code, reason)
                LogHelper.logWebSocket(log)
                handler.post {
                    connected = false
                    scheduleReconnect(10)
                }
            }

            override fun onError(error: Exception) {
                val log = String.format("Error!: %s", error)
                LogHelper.logWebSocket(log)
                handler.post {
                    disconnect()
                    scheduleReconnect(10)
                }
            }
        }, headers)
    }

    private fun isSubscribed(topic: String?): Boolean {
        var isSubscribed = false
        for (i in subscriptions.indices) {
            val sub = subscriptions[i]
            if (TextUtils.equals(sub,topic)) {
                isSubscribed = true
                break
            }
        }
        return isSubscribed
    }

    private fun handleMessage(message: String) {
        try {
            // A message that is not a JSON object throws here; the catch prints the error and the
            // message is ignored.
            val root = JSONObject(message)
            val action: String? = root.optString("action")
            if (TextUtils.equals(action, ACCESS)) {
                val success: Boolean = root.optBoolean("success")
                if (!success) {
                    // A failed access reply is retried after 10 seconds; sendAuth does nothing by
                    // then if the socket is down or the user has logged out.
                    handler.postDelayed({
                        sendAuth()
                    }, 10 * 1000)
                } else {
                    // Private access
                    sendTopic(SUBSCRIBE, UNICAST, 0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListener(listener: IWebSocketListener?) {
        if (listener == null) {
            return
        }
        // Matching uses ==, so a listener equal to one already present is not added twice; null is
        // ignored.
        var i = 0
        while (i < listeners.size) {
            if (listener == listeners[i]) {
                break
            }
            i++
        }
        if (i >= listeners.size) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: IWebSocketListener?) {
        if (listener == null) {
            return
        }
        for (i in listeners.indices) {
            if (listener == listeners[i]) {
                // Only the first equal entry is removed, and the loop stops at once so the indices
                // are not walked after the list shrinks.
                listeners.remove(listeners[i])
                break
            }
        }
    }

    private fun notifyListeners(message: String) {
        for (i in listeners.indices) {
            listeners[i]?.onMessage(message)
        }
    }

    private fun removeSubscription(topic: String?) {
        var found = false
        for (i in subscriptions.indices) {
            val sub = subscriptions[i]
            if (TextUtils.equals(sub,topic)) {
                found = true
                break
            }
        }
        if (found) {
            // remove(topic) deletes the first element equal to topic, the same entry the scan
            // above found.
            subscriptions.remove(topic)
        }
    }

    fun connect() {
        client?.connect()
    }

    fun setHeaders(headers: HashMap<String, String>) {
        this.headers = headers
    }

    private fun addSubscription(topic: String?) {
        var found = false
        for (i in subscriptions.indices) {
            val sub = subscriptions[i]
            if (TextUtils.equals(sub, topic)) {
                found = true
                break
            }
        }
        if (!found) {
            // Duplicates are skipped, so the list holds each topic once; a null topic that is not
            // already present fails at the non-null assertion.
            subscriptions.add(topic!!)
        }
    }

    // at most 5 attempts until a connect succeeds and resets the counter
    fun scheduleReconnect(trying_interval: Int) {
        // Every call that passes this check runs again 10 seconds later until connected is true.
        // For example, five failed retries leave retryCount at 5, and the chain stops there until
        // onConnect sets it back to 0.
        if (retryCount >= 5) return
        retryCount++
        handler.postDelayed({
            if (connected) return@postDelayed
            if (client != null) {
                connecting = true
                client?.connect()
            }
            scheduleReconnect(10)
        }, trying_interval.toLong() * 1000)
    }

    fun sendRaw(message: String?) {
        client?.send(message)
    }

    /**
     * For example, subscribe with Ticker and org id 7 records Ticker:7 and sends
     * {"action":"subscribe","args":["Ticker:7"]}; with org id 0 the key is just Ticker. An
     * unsubscribe for a key that is not recorded returns before anything is sent.
     */
    fun sendTopic(action: String?, topic: String, orgId: Int) {
        var topic_ex = topic
        if (orgId > 0) {
            topic_ex = "$topic:$orgId"
        }
        if (TextUtils.equals(action, SUBSCRIBE)) {
            addSubscription(topic_ex)
        } else if (TextUtils.equals(action, UNSUBSCRIBE)) {
            if (!isSubscribed(topic_ex)) return
            removeSubscription(topic_ex)
        }
        val json = JSONObject()
        try {
            json.put("action", action)
            // The emptiness check uses the bare topic, while the args entry carries the key with
            // the org id.
            if (!TextUtils.isEmpty(topic)) {
                val pairs = JSONArray()
                pairs.put(topic_ex)
                json.put("args", pairs)
            }
        } catch (e: JSONException) {
        }
        client?.send(json.toString())
    }

    private fun sendAction(action: String, topic: String?) {
        val json = JSONObject()
        try {
            json.put("action", action)
            if (!TextUtils.isEmpty(topic)) {
                val pairs = JSONArray()
                pairs.put(topic)
                json.put("args", pairs)
            }
        } catch (e: JSONException) {
        }
        client?.send(json.toString())
    }

    fun sendAuth() {
        // Both guards make this a no-op before a connect or after logout; onConnect and
        // handleMessage depend on that when they call it.
        if (!connected) return
        if (!SwapSDK.instance.isLoggedIn()) return
        val org = SwapSDK.instance.authInfo ?: return
        val accessKey = org.access_key
        val secretKey = org.secret_key
        val expires = org.expired_ts
        val fakeUid = "android"
        // Milliseconds times 1000 gives the timestamp in microseconds, and the same value is both
        // signed and sent.
        val timestamp = System.currentTimeMillis() * 1000
        val json = JSONObject()
        try {
            json.put("action", ACCESS)
            // The signed input is the secret key followed directly by the timestamp's decimal
            // digits.
            val orig = String.format("%s%s", secretKey, timestamp)
            val signature: String = UtilSystem.sign(orig)
            // Argument order is access key, the fixed android value, app version, signature,
            // timestamp string, expiry.
            val pairs = JSONArray()
            pairs.put(accessKey)
            pairs.put(fakeUid)
            val userAgent: String = UtilSystem.getVersionName(SwapLogicGlobal.appContext)
            pairs.put(userAgent)
            pairs.put(signature)
            pairs.put(timestamp.toString())
            pairs.put(expires)
            json.put("args", pairs)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The message is sent even after a caught exception, with whatever fields were added
        // before it.
        client?.send(json.toString())
    }

    /**
     * Each non-empty id in pairs becomes topic:id; for example, Depth with ids 1, empty and 2
     * sends Depth:1 and Depth:2. With no ids, the bare topic is sent and is not recorded.
     */
    fun sendTopics(action: String?, topic: String, pairs: List<String?>?) {
        val json = JSONObject()
        try {
            json.put("action", action)
            if (!TextUtils.isEmpty(topic)) {
                val args = JSONArray()
                if (pairs != null && pairs.size > 0) {
                    for (i in pairs.indices) {
                        val orgId = pairs[i]
                        if (TextUtils.isEmpty(orgId)) continue
                        val topic_ex = "$topic:$orgId"
                        if (TextUtils.equals(action, SUBSCRIBE)) {
                            addSubscription(topic_ex)
                        } else if (TextUtils.equals(action, UNSUBSCRIBE)) {
                            // An id that is not subscribed is skipped on unsubscribe. Args is
                            // written only after at least one id gets through, so if all are
                            // skipped the message carries just the action.
                            if (!isSubscribed(topic_ex)) continue
                            removeSubscription(topic_ex)
                        }
                        args.put(topic_ex)
                        json.put("args", args)
                    }
                } else {
                    args.put(topic)
                    json.put("args", args)
                }
            }
        } catch (e: JSONException) {
        }
        client?.send(json.toString())
    }

}
