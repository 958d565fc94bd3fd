package com.seldenix.common.ext

import org.json.JSONArray

/**
 * Null, "", the literal text "null", and empty collections, arrays or JSONArrays all count as
 * empty.
 */
fun Any.isEmpty(any: Any?):Boolean{
    if ((any == null) or (any == "") or (any == "null")){
        return true
    }else if ((any is Collection<*> && any.size == 0)  or (any is Array<*> && any.size == 0) or (any is org.json.JSONArray &&  any.length() == 0)){
        return true
    }
    return false
}

/**
 * A null Uri or one with an empty text counts as empty.
 */
fun Any.isUriEmpty(uri: android.net.Uri?): Boolean = uri == null || uri.toString().isEmpty()
