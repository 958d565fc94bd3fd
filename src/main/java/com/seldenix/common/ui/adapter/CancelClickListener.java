/*
 * Handles a tap on an open order's cancel control by showing a centered confirmation PromptWindow
 * over the tapped view. The prompt's OK button gets a ConfirmClickListener, which passes the order
 * to the adapter's callback. Its cancel button gets a DismissClickListener, which only closes the
 * prompt. Both listeners read the adapter and the row position captured here.
 */
package com.seldenix.common.ui.adapter;

import android.view.Gravity;
import android.view.View;

import com.seldenix.common.R;
import com.seldenix.common.dialog.PromptWindow;

class CancelClickListener implements View.OnClickListener {
    final ContractOpenOrderAdapter adapter;
    final int position;

    CancelClickListener(ContractOpenOrderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PromptWindow promptWindow = new PromptWindow(adapter.context);
        promptWindow.setTitle(adapter.context.getString(R.string.str_tips));
        promptWindow.setContent(adapter.context.getString(R.string.str_cancel_order_tips));
        promptWindow.setOkText(adapter.context.getString(R.string.str_confirm));
        promptWindow.setCancelText(adapter.context.getString(R.string.str_cancel));
        promptWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // The tapped view v is handed on so the adapter callback receives it as the anchor view.
        ConfirmClickListener confirmClickListener = new ConfirmClickListener(this,  promptWindow, v);
        promptWindow.getOkButton().setOnClickListener(confirmClickListener);
        DismissClickListener dismissClickListener = new DismissClickListener(this, promptWindow);
        promptWindow.getCancelButton().setOnClickListener(dismissClickListener);
    }
}
