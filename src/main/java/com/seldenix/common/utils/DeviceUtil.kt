/*
 * Reads device facts from the platform (build fields, screen size and density, telephony
 * identifiers, storage space) and reads or changes screen brightness, all as stateless calls on
 * one singleton. The screen helpers fetch the window manager's default display on each call, and
 * isLargeScreen goes through the private getScreenRect. Brightness comes in two forms: the
 * per-window level set on an Activity, and the system-wide setting and its auto mode, which are
 * read and written through the content resolver.
 */
package com.seldenix.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager
import java.io.File

/**
 * 设备相关
 */
object DeviceUtil {

    /**
     * Falls back to an empty string if reading the build field throws.
     */
    val cpuAbi: String
        get() = try {
            Build.CPU_ABI
        } catch (tr: Throwable) {
            ""
        }

    val brand: String
        get() = Build.BRAND
    val model:String
        get() = Build.MODEL
    val sdkVersion: String
        get() = Build.VERSION.SDK
    val sdkVersionInt:Int
        get() = NumberUtil.toInt(Build.VERSION.SDK)

    val threeValue=3  //3
    val fourValue=4   //4
    val fiveValue=5    //5
    val sixValue=6    //6
    val sevenValue=7  //7
    val eightValue=8  //8
    val nineValue=9   //9
    val tenValue=10     //10
    val elevenValue=11    //11
    val twelveValue=12     //12
    val thirteenValue=13 //13
    val fourteenValue=14   //14
    val fifteenValue=15   //15
    val sixteenValue=16   //16
    val seventeenValue=17   //17

    val isExternalStorageMounted: Boolean
        get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    val isExternalStorageEmulated: Boolean
        get() {
            // 通过反射调用，默认返回 false
            val result = ReflectUtil.invokeStatic(
                Environment::class.java,
                "isExternalStorageEmulated",
                false,
                arrayOf(),
                arrayOf()
            )
            return result as Boolean
        }
    /*获取屏幕的高度*/
    @JvmStatic
    fun getScreenHeight(context: Context):Int{
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val height: Int = windowManager.defaultDisplay.height
        return height
    }
    /*获取位置尺寸rect*/
    private fun getScreenRect(context: Context):Rect{
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager!!.defaultDisplay
        val width: Int = display.width
        val height: Int = display.height
        return  Rect(0,0,width, height)
    }

    /*设置系统亮度*/
    fun setWindowBrightness(activity: Activity,progress:Int){
        val window = activity.window
        val lp = window.attributes
        // Scales a 0–255 level to the 0–1 range that screenBrightness takes, e.g. 128 gives about
        // 0.502; the change applies only once the attributes are assigned back to the window
        // below.
        lp.screenBrightness = progress * (1f / 255f)
        window.attributes = lp
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceId(context: Context): String? {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getSubscriberId2(context: Context): String?{
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).subscriberId
    }


    @SuppressLint("MissingPermission", "HardwareIds")
    fun getPhoneNumber(context: Context): String {
            val manager =context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val phoneNumber = manager.line1Number
        // The raw line1Number is passed through StringUtil.makeSafe, so this method returns a
        // non-null String.
        return StringUtil.makeSafe(phoneNumber)
    }

    fun getScreenBrightness(context: Context): Int {
        try {
            // Reads the system-wide level, not the current window's; any exception, such as a
            // missing setting, yields 0.
            val progress = Settings.System.getInt(context.contentResolver,Settings.System.SCREEN_BRIGHTNESS,)
            return progress
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }

    }

    fun getDensity(context: Context): Float {
        val dm = context.resources.displayMetrics
        return dm.density
    }

    fun getDensityDpi(context: Context): Int {
        val dm = context.resources.displayMetrics
        return dm.densityDpi
    }

    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return display.width
    }

    fun isLargeScreen(context: Context): Boolean {
        val rect = getScreenRect(context)
        // Uses the shorter side so orientation does not matter: 1080x2340 gives 1080 and counts as
        // large, while 720x1280 gives 720 and does not.
        val standard = Math.min(rect.right, rect.bottom)
        return standard >= 800
    }

    fun isAutoBrightnessEnabled(context: Context): Boolean {
        try {
            val mode = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE
            )

            return mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        } catch (e: Settings.SettingNotFoundException) {
            // A missing brightness-mode setting is treated as manual.
            return false
        }

    }

    /**
     * Writes the global mode setting through the content resolver, so it changes the device
     * setting and not just this app's window.
     */
    fun enableAutoBrightness(context: Context) {
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        )
    }

    fun disableAutoBrightness(context: Context) {
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
    }

    fun getTotalSize(root: File): Long {
        val fs = StatFs(root.path)
        // Subtracts four blocks before multiplying by the block size, so 1000 blocks of 4096 bytes
        // report 996 × 4096 = 4,079,616 bytes; the Long count keeps the product from overflowing
        // Int.
        val blockCount = fs.blockCount.toLong() - 4L
        val size = fs.blockSize
        return blockCount * size
    }

    fun setScreenBrightness(context: Context, screenValue: Int){
        val SCREEN_BRIGHTNESS_URI =
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            screenValue
        )
        // Notifies observers of the brightness setting's URI so anything watching it sees the
        // value just written.
        context.contentResolver.notifyChange(SCREEN_BRIGHTNESS_URI, null)
    }

    fun getAvailableSize(root: File): Long {
        val fs = StatFs(root.path)
        // Applies the same four-block deduction as getTotalSize, but to the free blocks.
        val availableBlocks = fs.availableBlocks.toLong() - 4L
        val size = fs.blockSize
        return availableBlocks * size
    }

    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Reads the exchange entry from this app's manifest meta-data; if the package lookup fails,
     * the empty string is returned instead.
     */
    fun getExchange(context: Context): String? {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            return appInfo.metaData.getString("exchange")!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }
}
