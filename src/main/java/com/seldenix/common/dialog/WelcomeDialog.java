/*
 * initContent installs the layout and the tap-to-close listener, so it belongs before the first
 * display. display and close check the showing state, so calling either one twice does nothing.
 */
package com.seldenix.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.seldenix.common.R;

/**
 * Full-screen welcome screen shown over the main screen at launch; tapping it closes it.
 */
public class WelcomeDialog extends Dialog {

    private final Activity activity;

    public WelcomeDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.activity = activity;
    }

    public void initContent() {
        // The no-title request has to come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_welcome);
        findViewById(R.id.rl_welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (getWindow() != null) {
            // Stretches the window to fill the screen. getWindow can return null, so it is checked
            // first.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void display() {
        // Skips showing while the host activity is finishing, because a dialog shown on a
        // finishing activity can fail with a bad window token. Also skips when the dialog is
        // already up.
        if (!activity.isFinishing() && !isShowing()) {
            show();
        }
    }

    public boolean isDisplayed() {
        return isShowing();
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
