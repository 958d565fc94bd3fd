/*
 * Supplies a shared callback that ignores results of evaluated JavaScript.
 */
package com.mellenia.oem.ext

import android.webkit.ValueCallback

internal object EmptyValueCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

    }
}
