/*
 * Logs String arguments at error level under tag "Info"; other values are ignored.
 */
package com.seldenix.common.ext

import android.util.Log

fun Any.showInfo(text: Any){
    if (text is String){
        Log.e("Info", text)
    }
}
