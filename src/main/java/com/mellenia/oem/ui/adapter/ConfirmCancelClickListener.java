/*
 * Runs when the user confirms a cancel: it closes the prompt, logs the analytics event, then asks
 * the adapter to cancel the order at the stored position.
 */
package com.mellenia.oem.ui.adapter;

import android.view.View;

import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.dialog.PromptWindow;
import com.umeng.analytics.MobclickAgent;

class ConfirmCancelClickListener implements View.OnClickListener{

    final CancelOrderClickListener clickListener;
    final PromptWindow window;
    final View anchor;

    ConfirmCancelClickListener(CancelOrderClickListener listener, PromptWindow pw, View anchor){
        this.clickListener=listener;
        this.window=pw;
        this.anchor=anchor;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_cl");
        // The empty sign selects the unsigned cancel request, and the tapped cancel button is
        // passed on as the anchor for later popups.
        clickListener.adapter.cancelOrder(anchor, clickListener.position, "");
    }

}
