package com.mellenia.oem.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * WebView of AHtmlActivity: opens a page by GET, or by POST with the given body, and keeps the
 * links it follows inside the view.
 */
public class PWebView extends WebView {

    public PWebView(Context context) {
        super(context);
        init();
    }

    public PWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * @param method "POST" posts body (form encoded) to url; anything else loads url.
     */
    public void loadPage(String url, String method, String body) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if ("POST".equalsIgnoreCase(method)) {
            postUrl(url, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        } else {
            loadUrl(url);
        }
    }
}
