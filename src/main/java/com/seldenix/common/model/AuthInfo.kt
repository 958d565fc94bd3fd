/*
 * Carries access_key, secret_key and expired_ts together, each kept as a mutable String.
 */
package com.seldenix.common.model

data class AuthInfo(
        var access_key: String,
        var secret_key: String,
        var expired_ts: String
)
