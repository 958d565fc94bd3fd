/*
 * Keeps one shared websocket to the swap real-time endpoint and passes every text frame it
 * receives to the registered listeners on the main thread. The socket callbacks post their work to
 * a main-looper handler, and that is where they read and change the connection flags, the
 * reconnect counter and the subscription list. Topics subscribed through sendTopicAction are
 * remembered and sent again on each open; authenticate follows when the account is logged in. A
 * successful authenticate reply then subscribes to the unicast topic. Closes and failures start
 * delayed reconnect attempts, and init only builds the socket, so callers must call connect to
 * open it.
 */
package com.mellenia.oem.uilogic

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.mellenia.oem.helper.BTAccount
import com.mellenia.oem.helper.ConfigHelper
import com.seldenix.common.helper.LogHelper
import com.seldenix.common.uilogic.LogicTimer
import com.seldenix.common.utils.AESUtil
import com.seldenix.common.utils.NewWebSocket
import com.seldenix.common.utils.UtilSystem
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URI
import java.util.ArrayList
import java.util.HashMap

object LogicSwapWebSocket {
    @JvmField
    val instance: LogicSwapWebSocket = this
    private var TAG = "LogicSwapWebSocket"

    /**
     * Built once by initSocket in init, and reused by connect, disconnect and every reconnect
     * attempt.
     */
    private var webSocket: NewWebSocket? = null
    private var connected = false
    /**
     * Counts reconnect attempts scheduled since the last successful open; scheduleReconnect stops
     * at 5, and onOpen resets it to 0.
     */
    private var reconnectCount: Int = 0
    /**
     * Set just before a reconnect attempt calls connect, so that onOpen can tell a reconnect apart
     * from the first open.
     */
    private var reconnecting = false

    /**
     * Holds topic strings, some with a ":count" suffix. addSubscription keeps them free of
     * duplicates, and onOpen sends each one again.
     */
    private val subscriptions: MutableList<String> = ArrayList()
    //一些参数设置
    const val TOPIC_TRADE = "Trade"
    const val TOPIC_PNL = "PNL"
    const val TOPIC_TICKER = "Ticker"
    const val TOPIC_DEPTH = "Depth"
    const val TOPIC_QUOTE_BIN_1M = "QuoteBin1m"
    const val TOPIC_QUOTE_BIN_5M = "QuoteBin5m"
    const val TOPIC_QUOTE_BIN_15M = "QuoteBin15m"
    const val TOPIC_QUOTE_BIN_30M = "QuoteBin30m"
    const val TOPIC_QUOTE_BIN_1H = "QuoteBin1h"
    const val TOPIC_QUOTE_BIN_2H = "QuoteBin2h"
    const val TOPIC_QUOTE_BIN_4H = "QuoteBin4h"
    const val TOPIC_QUOTE_BIN_6H = "QuoteBin6h"
    const val TOPIC_QUOTE_BIN_12H = "QuoteBin12h"
    const val TOPIC_QUOTE_BIN_1D = "QuoteBin1d"
    const val TOPIC_QUOTE_BIN_1W = "QuoteBin1w"
    const val THEME_UNICAST = "unicast"
    const val TOPIC_CUD = "CUD"

    //消息的动作类型
    const val ACTION_SUBSCRIBE = "subscribe"
    const val ACTION_UNSUBSCRIBE = "unsubscribe"
    const val ACTION_PING = "ping"
    const val ACTION_AUTHENTICATE = "authenticate"
    /**
     * Sent with the handshake. init fills it before calling initSocket, so the socket is built
     * with both entries present.
     */
    var headers: HashMap<String, String> = HashMap<String, String>()
    interface IWebSocketListener {
        fun onMessage2(message: String?)
    }

    private val listeners: MutableList<IWebSocketListener> = ArrayList()
    private var handler: Handler? = Handler(Looper.getMainLooper())

    init {
        //设置websocket的链接
        headers["Bbx-Ver"] = UtilSystem.getVersionName(LogicGlobal.appContext)
        headers["Bbx-Dev"] = "Android"
        initSocket()
    }

    private fun buildUri(): URI {
        val host: String =
            ConfigHelper.getSwapUrl()
                .replace("https://", "")
        val url = "wss://${host}/ifcontract/realTime"
        LogHelper.log(url)
        return URI.create(url)
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // The instance is kept, so a later connect or reconnect reuses the same socket object.
        if (webSocket != null) {
            webSocket!!.close()
            connected = false
        }
    }


    fun initSocket() {
        webSocket = NewWebSocket(buildUri(), object : NewWebSocket.Listener {
            override fun onOpen() {
                LogHelper.log("Swap Connected!")
                // Stored topics are sent again before authenticate is called, so the unicast
                // subscription that follows a successful login comes last.
                handler!!.post {
                    if (reconnecting) {
                        reconnecting = false
                        // LogicTimer is notified only after a reconnect, not after the first open.
                        LogicTimer.getInstance().notifyListeners(0)
                    }
                    reconnectCount = 0
                    connected = true
                    //检查是否有要订阅的消息
                    for (i in subscriptions.indices) {
                        sendAction(ACTION_SUBSCRIBE, subscriptions[i])
                    }
                    val btAccount: BTAccount = BTAccount.getInstance()
                    //重连成功重新登陆
                    if (btAccount.isLogined()) {
                        authenticate()
                    }
                }
            }

            override fun onMessage(message: String) {
                LogHelper.log(String.format("Swap Got string message! %s", message))
                handler!!.post {
                    // Listeners see every frame, including authenticate replies, before
                    // parseMessage acts on it.
                    notifyListeners(message)
                    parseMessage(message)
                }
            }

            override fun onMessage(data: ByteString) {
                LogHelper.log(String.format("Swap Got binary message!"))
            }

            override fun onClosed(code: Int, reason: String) {
                LogHelper.log(String.format("Swap Disconnected! Code: %d Reason: %s", code, reason))
                handler!!.post {
                    connected = false
                    // After a close, the first reconnect check runs 60 seconds later.
                    scheduleReconnect(60)
                }
            }

            override fun onFailure(t: Throwable) {
                LogHelper.log("Swap Error!$t")
                Log.e(TAG, "onError: ",t )
                handler!!.post {
                    // disconnect sets connected to false, so the delayed check in
                    // scheduleReconnect goes on to reconnect.
                    disconnect()
                    scheduleReconnect(60)
                }
            }
        }, headers)
    }

    /**
     * 连接状态
     * @return
     */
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

    /**
     * 添加监听器
     * @param listener
     */
    fun addListener(listener: IWebSocketListener?) {
        if (listener == null) return
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 删除监听器
     * @param listener
     */
    fun removeListener(listener: IWebSocketListener?) {
        if (listener == null) return
        listeners.remove(listener)
    }

    /**
     * 循环遍历所有的监听器，触发消息
     * @param message
     */
    private fun notifyListeners(message: String) {
        for (i in listeners.indices) {
            listeners[i].onMessage2(message)
        }
    }

    /**
     * Only authenticate replies are acted on; frames that are not valid JSON are dropped without a
     * log.
     */
    private fun parseMessage(message: String) {
        try {
            val jsonObject = JSONObject(message)
            val action = jsonObject.optString("action")
            when {
                TextUtils.equals(action, ACTION_AUTHENTICATE) -> {
                    val success = jsonObject.optBoolean("success")
                    //登录失败每10秒重试
                    if (!success) {
                        // Each failed reply schedules one more attempt after 10 seconds. The chain
                        // ends once authenticate returns early because the socket is disconnected
                        // or the account is logged out.
                        handler!!.postDelayed({
                            authenticate()
                        }, (10 * 1000).toLong()) //10秒尝试重新登录
                    } else {
                        // A count of 0 leaves the topic as "unicast" with no suffix, and
                        // addSubscription records it, so it is sent again on the next open.
                        this.sendTopicAction(ACTION_SUBSCRIBE, THEME_UNICAST, 0)
                    }
                }
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * 尝试连接
     */
    fun connect() {
        webSocket?.connect()
    }

    /**
     * 添加一个订阅
     * @param topic
     */
    private fun addSubscription(topic: String) {
        var exist = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], topic)) {
                exist = true
                break
            }
        }
        if (!exist) {
            subscriptions.add(topic)
        }
    }

    /**
     * 检查主体是否订阅
     * @param topic
     * @return
     */
    private fun isSubscribed(topic: String): Boolean {
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], topic)) {
                return true
            }
        }
        return false
    }

    /**
     * 去掉一个订阅
     * @param topic
     */
    private fun removeSubscription(topic: String) {
        var exist = false
        for (i in subscriptions.indices) {
            if (TextUtils.equals(subscriptions[i], topic)) {
                exist = true
                break
            }
        }
        if (exist) {
            // remove drops the first equal element, which is the only one, because addSubscription
            // never stores duplicates.
            subscriptions.remove(topic)
        }
    }

    /**
     * 断开连接之后，开启定时器，重连websocket
     * @param delaySeconds
     */
    fun scheduleReconnect(delaySeconds: Int) {
        // No reconnects are scheduled while MainActivity is not running.
        if (!UtilSystem.isActivityRunning(LogicGlobal.appContext, "com.mellenia.oem.MainActivity")) {
            return
        }
        // Traced from a close with reconnectCount at 0: a check after 60 s (count 1), then checks
        // every 10 s (counts 2 to 5), then no more. Further onClosed or onFailure calls also use
        // up this budget until onOpen resets it.
        if(reconnectCount >= 5) return
        reconnectCount++
        handler!!.postDelayed({ //检查socketState
            // If the socket reconnected in the meantime, the chain stops here without scheduling
            // another check.
            if (isConnected()) {
                return@postDelayed
            }
            webSocket?.let {
                reconnecting = true
                it.connect()
            }
            // Schedules the next check whether or not a socket exists, so the counter still
            // advances toward the cap.
            scheduleReconnect(10)
        }, delaySeconds * 1000L)
    }

    /**
     * 发送消息
     * @param message
     */
    fun send(message: String?) {
        webSocket?.send(message)
    }

    /**
     * For example, ("subscribe", "Depth", 20) records "Depth:20" and sends
     * {"action":"subscribe","args":["Depth:20"]}. A count of 0 or less sends the theme alone.
     */
    fun sendTopicAction(action: String?, theme: String, count: Int) {
        var topic = theme
        if (count > 0) {
            topic += ":$count"
        }
        when {
            TextUtils.equals(action, ACTION_SUBSCRIBE) -> {
                addSubscription(topic)
            }
            TextUtils.equals(action, ACTION_UNSUBSCRIBE) -> {
                // Unsubscribing from a topic that is not recorded returns without sending
                // anything.
                if (!isSubscribed(topic)) return
                removeSubscription(topic)
            }
        }

        val jsonObject = JSONObject()
        try {
            jsonObject.put("action", action)
            // An empty theme gives a message with no args.
            if (!TextUtils.isEmpty(theme)) {
                val jsonArray = JSONArray()
                jsonArray.put(topic)
                jsonObject.put("args", jsonArray)
            }
        } catch (e: JSONException) {
        }

        // The message is sent even while disconnected; a subscribed topic is still recorded and
        // goes out again on the next open.
        webSocket?.send(jsonObject.toString())
    }

    /**
     * Sends a message without touching the subscription list, which is why onOpen uses it to send
     * stored topics again.
     */
    private fun sendAction(action: String?, argument: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("action", action)
            if (!TextUtils.isEmpty(argument)) {
                val jsonArray = JSONArray()
                jsonArray.put(argument)
                jsonObject.put("args", jsonArray)
            }
        } catch (e: JSONException) {
        }
        webSocket?.send(jsonObject.toString())
    }

    /**
     * 登录
     */
    fun authenticate() {
        // Nothing is sent until the socket is open, so onOpen is where a logged-in session first
        // authenticates.
        if (!connected) return
        val btAccount = BTAccount.getInstance()
        if (!btAccount.isLogined()) {
            return
        }

        val jsonObject2 = JSONObject()
        try {
            val user = btAccount.getUserAccount() ?: return
            // System time in microseconds: 1,700,000,000,000 ms becomes 1,700,000,000,000,000.
            val timeStamp = System.currentTimeMillis() * 1000
            jsonObject2.put("action", ACTION_AUTHENTICATE)

            // The signature comes from AESUtil.encrypt, given the user's token and the same
            // timestamp string that is sent as the last argument.
            val sign = AESUtil.getInstance()
                .encrypt(
                    user.token,
                    "YOUR_16_BYTE_KEY",
                    timeStamp.toString()
                )
            // Only the first 64 characters of the signature are sent. substring throws if it is
            // shorter, and the catch below then sends nothing.
            var truncatedStr = sign.substring(0, 64)
            // The argument order is uid, platform, app version, signature, timestamp.
            val jsonArray = JSONArray()
            jsonArray.put(user.uid)
            jsonArray.put("Android")
            jsonArray.put(UtilSystem.getVersionName(LogicGlobal.appContext))
            jsonArray.put(truncatedStr)
            jsonArray.put(timeStamp.toString())
            jsonObject2.put("args", jsonArray)

        } catch (e: Exception) {
            Log.e(TAG, "authenticate: ", e)
            return
        }
        // Reached only when every step in the try succeeded; any exception returns before this
        // line.
        webSocket?.send(jsonObject2.toString())
    }
}
