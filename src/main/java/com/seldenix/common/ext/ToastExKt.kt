/*
 * Shows a toast from any receiver; the overload without a duration always uses Toast.LENGTH_LONG.
 */
package com.seldenix.common.ext

import android.content.Context
import android.widget.Toast

fun Any.showToast(context:Context, text:String){
    Toast.makeText(context,text,Toast.LENGTH_LONG).show()
}

fun Any.showToast(context:Context,text:String,duration:Int){
    Toast.makeText(context,text,duration).show()
}
