/*
 * initView, called from onCreate, reads the extras, enables JavaScript and DOM storage and loads
 * the page. The webView field is shared with onBackPressed and onDestroy, which both null-check
 * it.
 */
package com.seldenix.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseActivity;

/**
 * Shows the page of the "url" extra in a WebView under the "title" extra. Back goes back in the
 * page history first, then closes the screen.
 */
public class HtmlActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TextView titleView = findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        titleView.setText(title == null ? "" : title);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed, so it steps back in the page
                // history just like the system back key.
                onBackPressed();
            }
        });
        webView = findViewById(R.id.wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links in this view instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before the activity finishes tearing down, so it releases
            // its resources.
            webView.destroy();
        }
        super.onDestroy();
    }
}
