package com.seldenix.common.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base Activity of the app's screens. The init hooks are empty; each screen calls the ones it
 * overrides from its own onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void initFragments() {
    }
}
