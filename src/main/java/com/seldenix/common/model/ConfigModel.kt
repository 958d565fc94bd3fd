/*
 * Groups one main swap host with two spare hosts, all as mutable strings.
 */
package com.seldenix.common.model

data class ConfigModel(
        var swapHostMain: String,
        var swapHost_spare1: String,
        var swapHost_spare2: String
)
