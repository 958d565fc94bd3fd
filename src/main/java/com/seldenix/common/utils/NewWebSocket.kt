/*
 * Wraps an OkHttp WebSocket: the constructor builds a client that pings every 10 seconds and a
 * request carrying the URI and every extra header, connect opens the socket, and each OkHttp
 * callback is forwarded to the caller's Listener. The opened socket is kept in a nullable field,
 * so connect must run before send or close take effect; until then they do nothing.
 */
package com.seldenix.common.utils

import android.util.Log
import com.seldenix.common.helper.LogHelper
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * 创建webscoket 连接器
 */
class NewWebSocket(uri: URI, private var listener: Listener, extraHeaders: Map<String, String>){
    private val client: OkHttpClient
    private var webSocket: WebSocket?=null
    private val request: Request
    //定义tag
    private val tag="NewWebSocket"
    init {
        val builder = OkHttpClient.Builder()
        builder.pingInterval(10L, TimeUnit.SECONDS)//秒
        client = builder.build()
        val requestBuilder = Request.Builder()
        for ((key, value) in extraHeaders) {
            requestBuilder.addHeader(key, value)
        }
        request = requestBuilder.url(uri.toString()).build()
    }
    //接口回调
    interface Listener {
        fun onOpen() //打开
        fun onClosed(code: Int, reason: String) //关闭
        fun onMessage(text: String) //String
        fun onMessage(bytes: ByteString)  //Binary
        fun onFailure(t: Throwable)  //出现异常
    }

    //关闭 code为1001
    fun close() {
        // Does nothing before connect has stored a socket.
        webSocket?.close(1001, "")
    }

    //连接
    fun connect(){
        // Each call opens a new socket and replaces the stored one; the previous one is not closed
        // here.
        webSocket = client.newWebSocket(request, object :WebSocketListener(){
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close frame with the normal closure code 1000, after which
                // OkHttp reports onClosed.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosed(webSocket, code, reason)
                listener.onClosed(code, reason)
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                listener.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                listener.onMessage(bytes)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                super.onMessage(webSocket, text)
                listener.onMessage(text)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                super.onFailure(webSocket, t, response)
                // Logs the failing response's body, if any, before telling the listener.
                Log.e(tag,"onFailure: ${response?.body?.string()}",t)
                listener.onFailure(t)
            }
        })
    }
    fun send(text: String?) {
        // Every text frame is logged via LogHelper before it is sent.
        LogHelper.logWebSocket("send:"+text!!)
        webSocket?.send(text)
    }

    fun send(data: ByteString) {
        webSocket?.send(data)
    }
}
