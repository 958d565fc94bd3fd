/*
 * Pairs a captcha string with its id; both properties stay mutable.
 */
package com.mellenia.oem.data

data class CaptchaBean(
    var captcha: String,
    var id: String
)
