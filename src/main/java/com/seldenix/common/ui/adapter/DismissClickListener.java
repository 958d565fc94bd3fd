/*
 * Closes the cancel-order prompt when its cancel button is tapped, without calling the adapter's
 * callback. CancelClickListener attaches it.
 */
package com.seldenix.common.ui.adapter;

import android.view.View;

import com.seldenix.common.dialog.PromptWindow;

class DismissClickListener implements View.OnClickListener {
    final CancelClickListener cancelListener;
    final PromptWindow window;

    DismissClickListener(CancelClickListener listener, PromptWindow w) {
        cancelListener = listener;
        window = w;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }
}
