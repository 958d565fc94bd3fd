/*
 * Extensions that prepare, call into and reset a WebView hosting H5 pages. configureWebSettings
 * enables JavaScript, which performH5Method needs in order to invoke a named page function with
 * app info. clearWebViewCache wipes cookies, cache and web storage and disables JavaScript, so
 * configureWebSettings must run again before any further calls.
 */
package com.mellenia.oem.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import com.mellenia.oem.helper.H5InfoHelper
import com.mellenia.oem.uilogic.LogicGlobal
import com.seldenix.common.helper.LogHelper

@SuppressLint("NewApi")
fun WebView.performH5Method(methodName: String, context: Context) {
    // 延时300毫秒后调用H5方法
    postDelayed({
        // The context must be an Activity or the cast throws; the built info is passed as the
        // single argument to the page function.
        val data = "javascript:$methodName(${H5InfoHelper.buildH5Info(context as Activity)})"
        LogHelper.log(data)
        evaluateJavascript(data, EmptyValueCallback)
    }, 300)
}

/**
 * 配置WebView设置
 */
fun WebView.configureWebSettings(context: Context): WebSettings {
    return settings.apply {
        //js允许打开窗口
        setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP resources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        }
        //webview渲染优先级
        setRenderPriority(WebSettings.RenderPriority.HIGH);
        //webview js 支持
        javaScriptEnabled = true

        // This appends to the current agent, so each call adds the suffix again.
        userAgentString += H5InfoHelper.getUserAgent()
        //允许文件访问
        allowFileAccess = true;
        // File URLs may not read other files or cross-origin content, while plain file and content
        // access stay allowed.
        allowFileAccessFromFileURLs = false;
        allowUniversalAccessFromFileURLs = false;
        allowContentAccess = true
        //打开dom存储机制
        domStorageEnabled = true;

        //不支持缩放
        setSupportZoom(false);

        //启动应用缓存
        setAppCacheEnabled(true);
        setUseWideViewPort(true);
        setLoadWithOverviewMode(true);
        cacheMode = WebSettings.LOAD_DEFAULT;
        blockNetworkImage = true
    }
}

/**
 * 清除 web view cache
 */
fun WebView.clearWebViewCache() {
    try {
        // createInstance must come before getInstance below, which otherwise throws.
        CookieSyncManager.createInstance(LogicGlobal.appContext)
        val cm = CookieManager.getInstance();
        cm.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        //关闭webview中缓存
        val settings = this.settings

        this.webChromeClient = null
        this.webViewClient = WebViewClient()
        settings.javaScriptEnabled = false;
        this.clearCache(true)
        //移除所有 Web SQL Database 和 HTML5 Web Storage 数据
        WebStorage.getInstance().deleteAllData();
    } catch (e: Exception) {
        // Any failure skips the remaining steps and is only printed.
        e.printStackTrace();
    }
}
