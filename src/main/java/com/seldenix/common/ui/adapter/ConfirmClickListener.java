/*
 * Runs when the user confirms cancelling an order: it closes the prompt and reports the order at
 * the captured row position to the adapter's callback.
 */
package com.seldenix.common.ui.adapter;

import android.view.View;

import com.seldenix.common.dialog.PromptWindow;

class ConfirmClickListener implements View.OnClickListener {
    final CancelClickListener cancelListener;
    final PromptWindow window;
    final View anchor;

    ConfirmClickListener(CancelClickListener listener, PromptWindow w, View v) {
        cancelListener = listener;
        window = w;
        anchor = v;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        // The order is reported only if the list exists, the captured position is still in range
        // and a callback is set. Otherwise only the dismiss takes effect. The action string passed
        // is always empty.
        if (cancelListener.adapter.orders != null && cancelListener.adapter.orders.size() > cancelListener.position && cancelListener.adapter.listener != null)
            cancelListener.adapter.listener.onItemClick(anchor, cancelListener.adapter.orders.get(cancelListener.position), "");
    }
}
