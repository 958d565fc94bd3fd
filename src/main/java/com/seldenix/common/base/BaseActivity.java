package com.seldenix.common.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.seldenix.common.language.MultiLanguageUtil;

/**
 * Base Activity of the app's screens. The init hooks are empty; each screen calls the ones it
 * overrides from its own onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /** Every screen shows the language saved by the language picker. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(base));
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initFragments() {
    }
}
