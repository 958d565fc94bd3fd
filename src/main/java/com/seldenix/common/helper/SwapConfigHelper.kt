package com.seldenix.common.helper

import android.content.Context
import com.seldenix.common.constants.BTConstants
import com.seldenix.common.model.ConfigModel
import java.util.Properties
import kotlin.jvm.JvmStatic

/**
 * Loads per-environment endpoint configuration and applies a chosen base URL.
 * Ships with a switch so callers can toggle between production and the
 * test environment at runtime.
 */

object SwapConfigHelper {
    @JvmField
    val instance: SwapConfigHelper = this

    /** Currently loaded endpoint config; null until set or loaded by [loadConfig]. */
    var config: ConfigModel? = null

    /** True to load the production hosts, false to load the test hosts. */
    var useProduction: Boolean = true
        @JvmStatic set

    /** Explicitly sets the environment flag. */
    fun applyUseProduction(useProd: Boolean) {
        useProduction = useProd
    }

    /** True to load the production hosts, false to load the test hosts. */
    val isUseProduction: Boolean
        get() = useProduction

    /** Reads the hosts of the selected environment from assets and applies the main one. */
    @JvmStatic
    fun loadConfig(context: Context) {
        try {
            val p = Properties()
            // Reads from the app's assets, so the file must ship in the APK. A missing file or
            // read error is only printed.
            context.assets.open("swap_config.properties").use {
                p.load(it)
            }
            // useProduction is read only here. Changing it later has no effect until loadConfig
            // runs again.
            if (useProduction) {
                config = ConfigModel(
                    "https://" + p.getProperty("swap_cloud_url"),
                    "https://" + p.getProperty("swap_cloud_url_line1"),
                    "https://" + p.getProperty("swap_cloud_url_line2")
                )
            } else {
                config = ConfigModel(
                    "https://" + p.getProperty("test_swap_cloud_url"),
                    "https://" + p.getProperty("test_swap_cloud_url_line1"),
                    "https://" + p.getProperty("test_swap_cloud_url_line2")
                )
            }
            // Switches the active host to the main line each time config is loaded.
            BTConstants.instance.hostUrl = config!!.swapHostMain
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Switches the active base URL to the main/spare1/spare2 line by index (0..2). */
    fun applyUrlByIndex(index: Int) {
        // Out-of-range indices are ignored and the current host stays.
        if (index !in 0..2) return
        // If config was never loaded, the !! throws, the exception is printed, and hostUrl keeps
        // its old value.
        try {
            when (index) {
                0 -> BTConstants.instance.hostUrl = config!!.swapHostMain
                1 -> BTConstants.instance.hostUrl = config!!.swapHost_spare1
                else -> BTConstants.instance.hostUrl = config!!.swapHost_spare2
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
