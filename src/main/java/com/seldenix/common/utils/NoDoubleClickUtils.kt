/*
 * Throttles clicks with one shared timestamp: isFastClick reports whether the previous call was at
 * most 500 ms ago and then records the current time, while reset lets the next call pass.
 */
package com.seldenix.common.utils

object NoDoubleClickUtils {
    private var lastClickTime: Long = 0
    private const val MIN_CLICK_INTERVAL = 500
    fun resetLastClickTime() {
        lastClickTime = 0
    }
    @Synchronized
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        val isClick2Fast = currentTime - lastClickTime <= MIN_CLICK_INTERVAL
        lastClickTime = currentTime
        return isClick2Fast
    }
}
