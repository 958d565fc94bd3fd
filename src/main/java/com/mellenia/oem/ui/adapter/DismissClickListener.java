/*
 * Closes the cancel confirmation prompt when its cancel button is tapped, so the order is left as
 * it is and no request is sent.
 */
package com.mellenia.oem.ui.adapter;

import android.view.View;

import com.seldenix.common.dialog.PromptWindow;

class DismissClickListener implements View.OnClickListener{

    final CancelOrderClickListener clickListener;
    final PromptWindow window;

    DismissClickListener(CancelOrderClickListener listener, PromptWindow pw){
        this.clickListener=listener;
        this.window=pw;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
    }

}
