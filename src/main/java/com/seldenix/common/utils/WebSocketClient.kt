/*
 * Wraps an OkHttp websocket so that a caller sees connection, text and binary messages, closure
 * and failure only through its own Listener. The upgrade request and its headers are built once in
 * the constructor, and every connect call reuses them. One client is shared by all connections and
 * pings every 10 seconds. send and disconnect act on the socket from the latest connect and do
 * nothing before the first one.
 */
package com.seldenix.common.utils

import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Websocket client of the contract module (LogicWebSocket): one OkHttp socket at a time, the
 * extra headers sent with the upgrade request.
 */
class WebSocketClient(uri: URI, private val listener: Listener, extraHeaders: Map<String, String>) {

    interface Listener {
        fun onConnect()
        fun onMessage(message: String)
        fun onMessage(data: ByteArray)
        fun onDisconnect(code: Int, reason: String)
        fun onError(error: Exception)
    }

    private val client: OkHttpClient = OkHttpClient.Builder().pingInterval(10L, TimeUnit.SECONDS).build()
    private val request: Request
    private var webSocket: WebSocket? = null

    /**
     * The request is built once here, so a reconnect sends the same URL and headers.
     */
    init {
        val builder = Request.Builder().url(uri.toString())
        for ((key, value) in extraHeaders) builder.addHeader(key, value)
        request = builder.build()
    }

    fun connect() {
        // The new socket replaces the stored reference, so later send and disconnect calls reach
        // only the most recent connection.
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                listener.onConnect()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                listener.onMessage(text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                listener.onMessage(bytes.toByteArray())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with a normal close (code 1000). The listener is told
                // only once onClosed follows.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                listener.onDisconnect(code, reason)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Throwables that are not Exceptions, such as Errors, are wrapped so that they fit
                // the listener's parameter type.
                listener.onError(if (t is Exception) t else Exception(t))
            }
        })
    }

    fun disconnect() {
        webSocket?.close(1000, "")
    }

    fun send(text: String?) {
        // A null text is dropped, as is any text sent before connect has stored a socket.
        if (text != null) webSocket?.send(text)
    }
}
