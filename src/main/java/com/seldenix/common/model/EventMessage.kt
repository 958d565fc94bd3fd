/*
 * Pairs a String key with a String value; both fields stay mutable.
 */
package com.seldenix.common.model

data class EventMessage(
        var key: String,
        var value: String
)
