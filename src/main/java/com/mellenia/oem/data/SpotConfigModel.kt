/*
 * Holds two mutable string settings; generated equals and copy cover both.
 */
package com.mellenia.oem.data

data class SpotConfigModel(
    var spot_main_url: String,
    var spot_line1_url: String,
)
