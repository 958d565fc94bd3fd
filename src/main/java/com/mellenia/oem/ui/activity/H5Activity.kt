/*
 * Shows a web page in a WebView with a progress bar, a title taken from the page and a JavaScript
 * bridge exposed as "__app__". The address comes from the "html_url" extra and falls back to the
 * configured OTC address. When the page asks for a file, its pending ValueCallback is kept in
 * filePathCallback, the image selector opens, and onActivityResult answers the callback with the
 * picked image or null. Leaving through the back icon or the back key posts a "me_mine_refresh"
 * event before finishing.
 */
package com.mellenia.oem.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.mellenia.oem.R
import com.mellenia.oem.ext.clearWebViewCache
import com.mellenia.oem.ext.configureWebSettings
import com.mellenia.oem.helper.ConfigHelper
import com.mellenia.oem.helper.JSInteractive
import com.mellenia.oem.helper.PhotoHelper
import com.magic.imageselector.utils.UriUtils
import com.seldenix.common.base.BaseActivity
import com.seldenix.common.ext.isEmpty
import com.seldenix.common.ext.isUriEmpty
import com.seldenix.common.helper.LogHelper
import com.seldenix.common.model.MessageEvent

import kotlinx.android.synthetic.main.activity_common_webview.*

import org.greenrobot.eventbus.EventBus

class H5Activity : BaseActivity() {

    private val tag = "H5Activity"
    /**
     * The selector launch and the check in onActivityResult must both use this value.
     */
    private val photoRequestCode = 10000
    private var url: String? = null
    /**
     * Holds the WebView's file chooser callback between onShowFileChooser and onActivityResult; it
     * is cleared after each answer so it is answered only once.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Assigned in setupWebView from configureWebSettings, which runs before loadInitialUrl; the
     * page callbacks toggle image loading through it.
     */
    lateinit var settings:WebSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        val intent = intent
        url = intent?.getStringExtra("html_url")
        setupBackButton()
        setupWebView()
        loadInitialUrl()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        webView.clearWebViewCache()
    }

    private fun finishWithRefresh() {
        // The event is posted before finishing, so subscribers can reload once this page closes.
        EventBus.getDefault().post(MessageEvent("me_mine_refresh"))
        finish()
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finishWithRefresh()
        }
    }

    @SuppressLint("NewApi", "JavascriptInterface")
    private fun setupWebView() {
        // The bridge is registered before any URL is loaded, so scripts on the first page can
        // already reach it as __app__.
        webView.addJavascriptInterface(JSInteractive(this), "__app__")
        settings = webView.configureWebSettings(this)
        webView.visibility = View.VISIBLE

        // Set WebViewClient
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
                LogHelper.log("onPageFinished$url")
                // Network images are blocked in onPageStarted and unblocked here, so images load
                // only after the page itself has finished. Automatic image loading is also
                // switched back on if the settings had it off.
                settings.blockNetworkImage = false
                if (!settings.loadsImagesAutomatically) {
                    settings.blockNetworkImage = false
                    settings.loadsImagesAutomatically = true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
                LogHelper.log("onPageStarted$url")
                settings.blockNetworkImage = true
            }


            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // The handler is cancelled, so a page with a certificate error does not load.
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogHelper.log("onPageShouldOverrideUrlLoading$url")
                // Every navigation is loaded in this same WebView and true is returned, so links
                // are never handed to another app.
                view!!.loadUrl(url)
                return true
            }
        }

        // Set WebChromeClient
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // At 100 the bar hides here as well as in onPageFinished, whichever runs first.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                tvTtile.text = title
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // The callback is kept until onActivityResult, and the assertion throws if the
                // WebView passes null. Returning true tells the WebView that the app will answer
                // the callback.
                this@H5Activity.filePathCallback = filePathCallback!!
                openPhotoPickerWithContext()
                return true
            }
        }
    }

    private fun loadInitialUrl() {
        // When no URL was passed, the OTC address from ConfigHelper.configModel is used; the
        // assertion throws if that model is not loaded.
        if (isEmpty(url)){
            webView?.apply {
                val model = ConfigHelper.configModel
                loadUrl(model!!.otc_url)
            }
        } else {
            webView?.apply {
                loadUrl(this@H5Activity.url)
            }
        }
    }

    private fun openPhotoPicker() {
        PhotoHelper.openSelectorForActivity(this, photoRequestCode)
    }

    private fun openPhotoPickerWithContext() {
        PhotoHelper.openSelector(this, photoRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == photoRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // Only the first selected path is used, turned into a content URI for the page. A
                // missing extra or an empty list throws here and is caught below.
                val images = data.getStringArrayListExtra("select_result")!!
                val uri = UriUtils.getImageContentUri(this, images[0])
                if (!isUriEmpty(uri)) {
                    filePathCallback?.onReceiveValue(arrayOf(uri))
                    filePathCallback = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Any result with this request code, including cancel, an empty URI or a caught exception,
        // answers a still pending callback with null so the page's file input is not left waiting.
        // After a successful delivery the callback is already null and nothing more is sent.
        if (requestCode == photoRequestCode) {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key always closes the page with the refresh event instead of stepping
                // back through the WebView's history.
                finishWithRefresh()
                return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
