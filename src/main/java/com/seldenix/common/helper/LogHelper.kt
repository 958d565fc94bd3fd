package com.seldenix.common.helper

import kotlin.jvm.JvmStatic

// Log output is switched off; these methods accept the text and do nothing.
object LogHelper {
    private const val TAG = "LogHelper"
    private const val WEB_SOCKET_TAG = "WebSocket-logHelp"

    @JvmStatic
    fun log(text: String) {
    }

    @JvmStatic
    fun logWithTag(tag: String, text: String) {
    }

    @JvmStatic
    fun logWebSocket(text: String) {
    }
}
