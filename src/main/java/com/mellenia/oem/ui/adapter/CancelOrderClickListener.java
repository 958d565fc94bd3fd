/*
 * Handles a tap on an open order's cancel button by showing a centred confirmation prompt with
 * localized title, message and button texts. The prompt's OK button gets a listener that goes on
 * with the cancel for the stored row position and tapped view, while its cancel button only closes
 * the prompt.
 */
package com.mellenia.oem.ui.adapter;

import android.view.Gravity;
import android.view.View;

import com.mellenia.oem.R;
import com.seldenix.common.dialog.PromptWindow;

class CancelOrderClickListener implements View.OnClickListener{

    final OpenOrderAdapter adapter;
    final int position;

    CancelOrderClickListener(OpenOrderAdapter adapter, int pos){
        this.adapter=adapter;
        this.position=pos;
    }

    @Override
    public void onClick(View v) {
        PromptWindow promptWindow = new PromptWindow(adapter.context);
        promptWindow.setTitle(adapter.context.getString(R.string.str_tips));
        promptWindow.setContent(adapter.context.getString(R.string.str_cancel_order_tips));
        promptWindow.setOkText(adapter.context.getString(R.string.str_confirm));
        promptWindow.setCancelText(adapter.context.getString(R.string.str_cancel));
        promptWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        promptWindow.getOkButton().setOnClickListener(new ConfirmCancelClickListener(this, promptWindow, v));
        promptWindow.getCancelButton().setOnClickListener(new DismissClickListener(this, promptWindow));
    }

}
