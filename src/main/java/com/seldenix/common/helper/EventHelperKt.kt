/*
 * Event name strings for switching line or language and closing code windows.
 */
package com.seldenix.common.helper

const val switchLineEvent="switch_line"
const val switchLanguageEvent="switch_language"
const val closeCodeWindowEvent = "close_code_window"
