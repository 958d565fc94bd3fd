/*
 * Keeps the Context it was constructed with in a mutable, nullable field.
 */
package com.mellenia.oem.helper

import android.content.Context

class JSInteractive(context: Context) {
    var context: Context? = context
}
