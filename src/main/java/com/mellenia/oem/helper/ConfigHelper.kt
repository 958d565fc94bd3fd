/*
 * Holds the server addresses the app talks to. loadConfig builds a ConfigModel and a
 * SwapConfigModel from the bundled config.properties asset, or, in production, from fixed hosts
 * plus the swap entries in that asset. selectLine then copies one line's host and swap URL into
 * the private fields that getBturlHost and getSwapUrl return. Calls must run in the order
 * setProduction (optional), loadConfig, selectLine, and the getters throw until selectLine has
 * stored non-null values. All state lives in this singleton and is shared process-wide.
 */
package com.mellenia.oem.helper

import android.content.Context
import com.mellenia.oem.data.ConfigModel
import com.mellenia.oem.data.SwapConfigModel
import com.seldenix.common.utils.PreferenceManager
import java.util.Properties

object ConfigHelper {
    var configModel: ConfigModel? = null
    var swapConfigModel: SwapConfigModel? = null
    /**
     * Defaults to production, and loadConfig reads it once while building the models, so
     * setProduction only takes effect if it runs before loadConfig.
     */
    var productionEnv = true

    /**
     * Evaluated once at object initialisation while configModel is still null, so both fields
     * start as null and only selectLine ever fills them; later changes to the models do not reach
     * them.
     */
    private var bturlHost: String? = configModel?.bturlHostMain
    private var swapUrl: String? = swapConfigModel?.swap_main_url

    private fun isProduction(): Boolean {
        return productionEnv
    }

    @JvmStatic
    fun getBturlHost(): String {
        // Throws NullPointerException until selectLine has stored a non-null host, for example if
        // loadConfig failed or selectLine was never called.
        return bturlHost!!
    }

    @JvmStatic
    fun getSwapUrl(): String {
        return swapUrl!!
    }

    @JvmStatic
    fun setProduction(production: Boolean) {
        productionEnv = production
    }

    // Points the hosts at the server line stored under "LineType" (0 main, 1 and 2 spare lines)
    @JvmStatic
    fun selectLine(context: Context?) {
        // Any stored value other than 0, 1 or 2 matches no branch and leaves the previously
        // selected hosts unchanged.
        val lineType: Int = PreferenceManager.getInstance(context).getInt("LineType", 0)
        try {
            when (lineType) {
                0 -> {
                    // Reads whatever models loadConfig last built; if it never ran, both fields
                    // become null.
                    bturlHost = configModel?.bturlHostMain
                    swapUrl = swapConfigModel?.swap_main_url
                }
                1 -> {
                    bturlHost = configModel?.bturlHost_spare1
                    swapUrl = swapConfigModel?.swap_line1_url
                }
                2 -> {
                    bturlHost = configModel?.bturlHostSpare2
                    swapUrl = swapConfigModel?.swap_line2_url
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun loadConfig(context: Context) {
        try {
            val props = Properties()
            // use closes the asset stream even when load throws.
            context.assets.open("config.properties").use { inputStream ->
                props.load(inputStream)
            }
            // Production takes only the swap hosts from the asset and fixes the main, spare,
            // upload and otc addresses in code; the three bturl hosts are the same address here.
            if (isProduction()) {
                val production_swap_cloud_url =
                    "https://" + props.getProperty("swap_cloud_url")
                val production_swap_line1 =
                    "https://" + props.getProperty("swap_cloud_url_line1")
                val production_swap_line2 =
                    "https://" + props.getProperty("swap_cloud_url_line2")
                val production_bturl_host_main = "https://" + "api.exchange.example/v1"
                val production_bturl_host_spare1 = "https://" + "api.exchange.example/v1"
                val production_bturl_host_spare2 = "https://" + "api.exchange.example/v1"
                val production_bturl_upload_image = "https://" + "upload.exchange.example/upload?type=image"
                val production_otc_url = "https://" + "www.exchange.example/otc"
                configModel = ConfigModel(
                    production_bturl_host_main,
                    production_bturl_host_spare1,
                    production_bturl_host_spare2,
                    production_bturl_upload_image,
                    production_otc_url
                )
                swapConfigModel = SwapConfigModel(
                    production_swap_cloud_url,
                    production_swap_line1,
                    production_swap_line2
                )
            } else {
                val test_bturl_host_main =
                    "https://" + props.getProperty("test_bturl_host_main")
                val test_bturl_host_spare1 =
                    "https://" + props.getProperty("test_bturl_host_spare1")
                val test_bturl_host_spare2 =
                    "https://" + props.getProperty("test_bturl_host_spare2")
                val test_bturl_upload_image =
                    "https://" + props.getProperty("test_bturl_upload_image")
                val test_otc_url = "https://" + props.getProperty("test_otc_url")

                val test_swap_cloud_url =
                    "https://" + props.getProperty("test_swap_cloud_url")
                val test_swap_line1 =
                    "https://" + props.getProperty("test_swap_cloud_url_line1")
                val test_swap_line2 =
                    "https://" + props.getProperty("test_swap_cloud_url_line2")

                configModel = ConfigModel(
                    test_bturl_host_main,
                    test_bturl_host_spare1,
                    test_bturl_host_spare2,
                    test_bturl_upload_image,
                    test_otc_url
                )
                swapConfigModel = SwapConfigModel(
                    test_swap_cloud_url,
                    test_swap_line1,
                    test_swap_line2
                )
            }
        } catch (e: Exception) {
            // A failure such as a missing asset is only printed; the models keep their earlier
            // values, null on first load, so the getters may throw later.
            e.printStackTrace()
        }
    }
}
