/*
 * Holds five mutable string settings; generated equality compares all five fields.
 */
package com.mellenia.oem.data

data class ConfigModel(
    var bturlHostMain: String,
    var bturlHost_spare1: String,
    var bturlHostSpare2: String,
    var bturl_upload_image: String,
    var otc_url: String
)
