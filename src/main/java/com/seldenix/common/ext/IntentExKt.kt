/*
 * Starts an activity of the given class, optionally attaching a Bundle under the "data" extra key.
 */
package com.seldenix.common.ext

import android.content.Context
import android.content.Intent
import android.os.Bundle

inline fun <reified T> Context.showActivity(clazz:Class<T>){
    startActivity(Intent(this,clazz))
}

inline fun <reified T> Context.showActivity(clazz:Class<T>,bundle:Bundle?){
    val intent = Intent(this,clazz)
    intent.putExtra("data",bundle)
    startActivity(intent)
}
