/*
 * Thin wrappers over the default EventBus that post messages and register or unregister
 * subscribers; the receiver object is never used.
 */
package com.seldenix.common.ext

import com.seldenix.common.model.EventMessage
import org.greenrobot.eventbus.EventBus

fun Any.sendMessage(event:EventMessage){
    EventBus.getDefault().post(event)
}

fun Any.eventUnRegister(subscriber:Any){
    EventBus.getDefault().unregister(subscriber)
}

fun Any.eventRegister(subscriber:Any){
    // Registers only when the subscriber is not already registered, so calling this twice still
    // registers it once.
    if(EventBus.getDefault().isRegistered(subscriber)){
        // already registered
    }else{
        EventBus.getDefault().register(subscriber)
    }
}
