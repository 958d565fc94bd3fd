/*
 * Shows a page in a PWebView with a title bar, a back button and an optional right-hand link, all
 * configured from Intent extras. onCreate copies each non-empty extra into a field, then initView
 * binds the views and initData fills in the title and loads the page. That order matters because
 * initData uses the views that initView looks up.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.views.PWebView;
import com.seldenix.common.base.BaseActivity;

public class AHtmlActivity extends BaseActivity {

    private static final String TAG = "AHtmlActivity";

    private String url = "";
    private String method = "";
    private String body = "";
    private String title;
    private String rightText = "";
    private String rightLink = "";

    private LinearLayout contentLayout;
    private ImageView backView;
    private TextView titleView;
    private TextView rightView;
    private PWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_html);

        // Missing or empty extras leave the defaults: empty strings, except title, which stays
        // null and is shown as empty text.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            url = getIntent().getStringExtra("url");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("method"))) {
            method = getIntent().getStringExtra("method");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("body"))) {
            body = getIntent().getStringExtra("body");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("rightText"))) {
            rightText = getIntent().getStringExtra("rightText");
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("rightLink"))) {
            rightLink = getIntent().getStringExtra("rightLink");
        }

        initView();
        initData();

    }

    @Override
    public void initView() {
        super.initView();
        webView = findViewById(R.id.wb);
        titleView = findViewById(R.id.tv_title);

        rightView = findViewById(R.id.tv_right);
        // INVISIBLE rather than GONE keeps the view's space in the bar when there is no right
        // text.
        rightView.setVisibility(TextUtils.isEmpty(rightText) ? View.INVISIBLE : View.VISIBLE);
        rightView.setText(rightText);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //to rightLink
                Intent intent = new Intent(AHtmlActivity.this, AHtmlActivity.class);
                // Opens another instance of this screen for the right link; method and body are
                // not passed, so that page loads with empty ones.
                intent.putExtra("url", rightLink);
                intent.putExtra("title", rightText);
                startActivity(intent);

            }
        });

        backView = findViewById(R.id.img_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //后退
                finish();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }

        // url, method and body reach loadPage unchanged, each an empty string when its extra was
        // absent.
        webView.loadPage(url, method, body);

    }

}
