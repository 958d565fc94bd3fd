/*
 * Holds three mutable string settings; generated equals and copy cover all three.
 */
package com.mellenia.oem.data

data class SwapConfigModel(
    var swap_main_url: String,
    var swap_line1_url: String,
    var swap_line2_url: String,
)
