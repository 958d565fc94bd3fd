/*
 * Runs an in-app update: it asks the server for the newest version, compares that with the
 * installed version code, offers a dialog, downloads the APK into a folder under the storage root
 * and then launches the system installer. All state lives in this singleton's fields, so init must
 * run first to set appContext, and checkUpdate must run before any dialog or download. Data moves
 * from checkUpdate's JSON into the fields, then through checkVersion to one of two dialogs.
 * Confirming calls showProgressDialog, which calls startDownload, whose OkHttp callback posts
 * messages to the handler to update the bar, report failure or install. installApk rebuilds the
 * file path from downloadUrl the same way the download does.
 */
package com.mellenia.oem.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.mellenia.oem.R
import com.mellenia.oem.dialog.UpdateWindow
import com.mellenia.oem.uilogic.LogicGlobal
import com.mellenia.oem.utils.HttpUtils
import com.seldenix.common.utils.ToastUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/// 在线升级：检查新版本、下载并安装 APK
object MelleniaUpdater {
    /**
     * Lets Java callers reach the singleton as a static field; the field holds the object itself.
     */
    @JvmField
    val instance: MelleniaUpdater = this

    /**
     * Application context set by init and used for toasts, strings, the version lookup and
     * FileProvider.
     */
    private var appContext: Context? = null
    /**
     * activity and anchorView are set by each checkUpdate call and cleared by release; dialogs are
     * shown in activity over anchorView.
     */
    private var activity: Activity? = null
    private var anchorView: View? = null
    /**
     * Filled from the server's JSON. Its last path segment also names the saved file, e.g. a url
     * ending in /app-2.apk is saved as app-2.apk.
     */
    private var downloadUrl: String? = null
    private var description: String? = null
    private var versionName: String? = null
    /**
     * Server version code compared against the installed versionCode; updateType then picks which
     * dialog, if any, appears.
     */
    private var latestVersion: Int = 0
    private var updateType: Int = 0
    private var progressBar: ProgressBar? = null
    private var progressDialog: Dialog? = null
    /**
     * Percentage from 0 to 100, written by the download thread and read by the handler on
     * MSG_PROGRESS.
     */
    private var progress: Int = 0
    private var httpClient: OkHttpClient? = null
    /**
     * Message codes that the download thread posts so that UI work runs on the handler's thread.
     */
    private const val MSG_INSTALL = 1
    private const val MSG_PROGRESS = 2
    private const val MSG_SAVE_FAILED = 3
    /**
     * Used for the connect, write and read timeouts when the client is built in the init block, so
     * changing it after that has no effect.
     */
    private var timeoutSeconds: Long = 120
    /**
     * Set only by the forced-update confirm button; while it is false, dismissing the forced
     * dialog ends the app.
     */
    private var updateConfirmed = false
    /**
     * Request code passed to requestPermissions when the install permission is missing.
     */
    const val REQUEST_INSTALL_PERMISSION = 2001

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        @RequiresApi(Build.VERSION_CODES.O)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_INSTALL -> checkInstallPermissionAndInstall()
                // Depends on showProgressDialog having already created progressBar.
                MSG_PROGRESS -> progressBar!!.progress = progress
                MSG_SAVE_FAILED -> {
                    progressDialog?.dismiss()
                    ToastUtil.show(appContext, appContext!!.getString(R.string.str_save_failed))
                }
            }
        }
    }

    /**
     * Builds the shared OkHttp client once, when the object is first accessed.
     */
    init {
        createHttpClient()
    }

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Drops only the activity and view references; appContext and the fetched update data stay in
     * place.
     */
    fun release() {
        if (activity != null) activity = null
        if (anchorView != null) anchorView = null
    }

    fun checkUpdate(activity: Activity?, anchorView: View?, showFeedback: Boolean) {
        this.activity = activity
        this.anchorView = anchorView

        // The version parameter is the installed version code, and the timestamp makes each URL
        // unique.
        val path = "/ifglobal/checkUpdate?platform=1&version=${getVersionCode(appContext)}&timestamp=${System.currentTimeMillis()}"

        HttpUtils.get(path, object : HttpUtils.HttpCallback() {
            override fun onSuccess(headers: Headers, data: String) {
                try {
                    // A missing data object means there is no update; the toast appears only when
                    // showFeedback is true.
                    val dataObj = JSONObject(data).optJSONObject("data") ?: run {
                        if (showFeedback) ToastUtil.show(appContext, appContext!!.getString(R.string.str_update_tips))
                        return
                    }
                    downloadUrl = dataObj.optString("url")
                    description = dataObj.optString("desc")
                    versionName = dataObj.optString("name")
                    // The version arrives as a string, so a non-numeric value throws and the catch
                    // below ends the check silently.
                    latestVersion = dataObj.optString("version").toInt()
                    updateType = dataObj.optInt("update_type")
                    checkVersion(showFeedback)
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Network errors are ignored, so no feedback appears even when showFeedback is true.
            override fun onError(msg: String) {}
        })
    }

    /**
     * Example: installed 10 and server 12 with type 1 shows the cancellable dialog, while server
     * 10 shows the no-update toast only if showFeedback is true. Type 3 shows a dialog only on a
     * user-started check, and any other type shows nothing.
     */
    private fun checkVersion(showFeedback: Boolean) {
        val localVersion = getVersionCode(appContext)
        if (latestVersion <= localVersion) {
            if (showFeedback) ToastUtil.show(appContext, appContext!!.getString(R.string.str_update_tips))
            return
        }
        when (updateType) {
            1 -> showUpdateDialogWithCancel()
            2 -> showUpdateDialog()
            3 -> if (showFeedback) showUpdateDialogWithCancel()
        }
    }

    private fun getExternalStoragePath(): String {
        val sd = Environment.getExternalStorageDirectory()
        return sd.absolutePath
    }

    private fun getStorageRoot(): String {
        // Falls back to a fixed path when external storage is not mounted.
        return if (isExternalStorageMounted()) getExternalStoragePath() else "/mnt/sdcard"
    }

    private fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, ignoreCase = true)
    }

    private fun createHttpClient() {
        httpClient = OkHttpClient().newBuilder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))
            .build()
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun checkInstallPermissionAndInstall() {
        if (Build.VERSION.SDK_INT >= 26) {
            val hasPermission = appContext!!.packageManager.canRequestPackageInstalls()
            if (!hasPermission) {
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), REQUEST_INSTALL_PERMISSION)
            }
            progressDialog!!.dismiss()
            installApk()
        } else {
            installApk()
        }
    }

    /**
     * Builds a non-cancellable dialog holding a horizontal ProgressBar, stores both in fields for
     * the handler, then starts the download; activity must already be set.
     */
    private fun showProgressDialog() {
        val progressDialogBuilder = AlertDialog.Builder(activity)
        progressDialogBuilder.setTitle(R.string.str_onupdate)
        val layout = LinearLayout(activity)
        layout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val pbLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        pbLayoutParams.gravity = Gravity.CENTER
        progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        progressBar!!.layoutParams = pbLayoutParams
        progressBar!!.minimumHeight = 50
        layout.addView(progressBar)
        progressDialogBuilder.setView(layout)
        progressDialog = progressDialogBuilder.create()
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)
        progressDialog?.show()
        startDownload()
    }

    private fun showUpdateDialog() {
        // Forced-update dialog with only an OK button; dismissing it without confirming finishes
        // the activity and exits the process.
        val dialog = UpdateWindow(activity)
        dialog.showTitle(activity!!.getString(R.string.str_found_new_version) + versionName)
        dialog.showContent(description)
        dialog.showOkButton(activity!!.getString(R.string.update))
        dialog.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
        dialog.okButton.setOnClickListener(ConfirmUpdateListener(dialog))
        dialog.setOnDismissListener(ExitOnDismissListener)
    }

    private fun showUpdateDialogWithCancel() {
        // Optional-update dialog: OK dismisses it and starts the download, while cancel only
        // dismisses it.
        val dialog = UpdateWindow(activity)
        dialog.showTitle(activity!!.getString(R.string.str_found_new_version) + versionName)
        dialog.showContent(description)
        dialog.showOkButton(activity!!.getString(R.string.update))
        dialog.showCancelButton(activity!!.getString(R.string.str_cancel))
        dialog.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
        dialog.okButton.setOnClickListener(StartUpdateListener(dialog))
        dialog.cancelButton.setOnClickListener(DismissListener(dialog))
    }

    private fun getVersionCode(context: Context?): Int {
        // Takes the PackageManager from LogicGlobal.appContext but the package name from the
        // passed context. It returns 0 if the package is not found, which makes any positive
        // server version count as newer.
        val pm = LogicGlobal.appContext!!.packageManager
        try {
            val packageInfo = pm.getPackageInfo(context!!.packageName, 0)
            return packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }
    }

    private fun startDownload() {
        val request = Request.Builder().url(downloadUrl!!).build()
        val call = httpClient!!.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.sendEmptyMessage(MSG_SAVE_FAILED)
            }

            // Runs on OkHttp's background thread, so every UI change goes through handler
            // messages.
            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null
                val buf = ByteArray(2048)
                var len = 0
                var sum: Long = 0
                val dirPath = downloadUrl
                val storagePath = getStorageRoot() + "/mellenia"
                val dir = File(storagePath)
                // mkdir creates only the last folder and its result is not checked; if it fails,
                // opening the output stream below throws and MSG_SAVE_FAILED is posted.
                if (!dir.exists()) dir.mkdir()
                try {
                    if (!response.isSuccessful) {
                        response.close()
                        // A non-2xx response becomes an IOException so that the catch posts
                        // MSG_SAVE_FAILED.
                        throw IOException("HTTP ${response.code}")
                    }
                    inputStream = response.body!!.byteStream()
                    // contentLength is -1 when the size is unknown, and then progress is never
                    // updated.
                    val total = response.body!!.contentLength()
                    val fileName = dirPath!!.substring(dirPath.lastIndexOf("/") + 1)
                    val file = File(storagePath, fileName)
                    fos = FileOutputStream(file)
                    while (inputStream.read(buf).also { len = it } != -1) {
                        fos.write(buf, 0, len)
                        sum += len.toLong()
                        // Example: 512000 of 2048000 bytes gives 1.0 * 512000 / 2048000 * 100 =
                        // 25.
                        if (total > 0) progress = (1.0f * sum / total * 100).toInt()
                        // Posts one message for each read of up to 2048 bytes.
                        handler.sendEmptyMessage(MSG_PROGRESS)
                    }
                    fos.flush()
                    // Installation is triggered only after the whole body has been written and
                    // flushed.
                    handler.sendEmptyMessage(MSG_INSTALL)
                } catch (e: Exception) {
                    handler.sendEmptyMessage(MSG_SAVE_FAILED)
                } finally {
                    if (inputStream != null) try { inputStream.close() } catch (e: IOException) {}
                    if (fos != null) try { fos.close() } catch (e: IOException) {}
                }
            }
        })
    }

    /**
     * Rebuilds the same path that startDownload wrote to and returns without doing anything if the
     * file is absent.
     */
    fun installApk() {
        val storagePath = getStorageRoot() + "/mellenia"
        val fileName = downloadUrl!!.substring(downloadUrl!!.lastIndexOf("/") + 1)
        val file = File(storagePath, fileName)
        if (!file.exists()) return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= 24) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val apkUri = FileProvider.getUriForFile(appContext!!, "com.mellenia.oem.fileProvider", file)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.parse("file://$file"), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Starts the installer, then closes the progress dialog and finishes the calling activity.
        activity?.startActivity(intent)
        progressDialog?.dismiss()
        activity?.finish()
    }

    /**
     * Confirm handler for the forced dialog: it sets updateConfirmed before dismissing, so
     * ExitOnDismissListener does not exit the app.
     */
    private class ConfirmUpdateListener internal constructor(private val dialog: UpdateWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            MelleniaUpdater.updateConfirmed = true
            showProgressDialog()
            dialog.dismiss()
        }
    }

    private class StartUpdateListener internal constructor(private val dialog: UpdateWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            showProgressDialog()
        }
    }

    private class DismissListener internal constructor(private val dialog: UpdateWindow) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Attached only to the forced dialog. If the user leaves that dialog without confirming, it
     * finishes the activity when one is set and ends the process.
     */
    private object ExitOnDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            if (!MelleniaUpdater.updateConfirmed) {
                if (MelleniaUpdater.activity is Activity) MelleniaUpdater.activity!!.finish()
                System.exit(0)
            }
        }
    }
}
