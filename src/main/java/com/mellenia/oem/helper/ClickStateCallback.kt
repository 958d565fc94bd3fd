/*
 * Callback interface that reports a boolean state change from a UI click.
 */
package com.mellenia.oem.helper

/**
 * 界面点击事件的状态回调
 */
interface ClickStateCallback {
    fun onStateChanged(state: Boolean)
}
