@file:JvmName("GsonExKt")

package com.seldenix.common.ext

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import org.json.JSONArray

/**
 * Parses into the given class with the pretty-printing builder, unlike toJson2 below, which
 * serialises with a plain Gson.
 */
fun <T> fromJson(json:String,clazz:Class<T>):T{
    return GsonBuilder().setPrettyPrinting().create().fromJson(json,clazz)
}

/**
 * A null receiver or null element throws, so the nullable return is never null; each element is
 * re-serialised to a string and parsed alone.
 */
inline fun <reified T> JSONArray?.jsonArrayToList(clazz:Class<T>):MutableList<T>?{
    val gson = GsonBuilder().setPrettyPrinting().create()
    val listInfo = mutableListOf<T>()
    for (i in 0 until this!!.length()) {
        val entity: T = gson.fromJson(this[i]!!.toString(), clazz)
        listInfo.add(entity)
    }
    return listInfo
}

fun <T> T.toJson2(): String = Gson().toJson(this).prettyJson()

/**
 * Reparses the compact output to reformat it with the pretty-printing builder.
 */
private fun String.prettyJson(): String {
    val prettyGson = GsonBuilder().setPrettyPrinting().create()
    return prettyGson.toJson(JsonParser().parse(this))
}
