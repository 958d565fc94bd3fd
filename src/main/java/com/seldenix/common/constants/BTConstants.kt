package com.seldenix.common.constants

/**
 * The contract (swap) host of the chosen line, set by SwapConfigHelper, and the web pages on it.
 */
object BTConstants {
    @JvmField
    val instance: BTConstants = this

    /** "https://host" of the chosen line; null until SwapConfigHelper has loaded its config. */
    @JvmField
    var hostUrl: String? = null

    val nonNullHost: String
        get() = hostUrl ?: ""

    fun getHomeUrl(): String = nonNullHost

    fun getDefaultHomeUrl(): String = getHomeUrl()

    fun getHelpCenterUrl(): String = "$nonNullHost/help"

    fun getTermsUrl(): String = "$nonNullHost/terms"

    fun getContractGuideUrl(): String = "$nonNullHost/guide/contract"
}
