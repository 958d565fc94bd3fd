/*
 * Handles the server's reply to an OTC order cancellation started by OTCOrderAdapter.cancelOrder.
 * A permission-denied code opens a password keyboard at the bottom of the row's view, and
 * PasswordInputListener retries the cancel with that password. Otherwise the reply is shown as a
 * toast, and a success also hands the returned order to the adapter's listener.
 */
package com.mellenia.oem.ui.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mellenia.oem.R;
import com.mellenia.oem.data.OTCOrder;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class CancelOrderResponse implements IResponse<OTCOrder> {
    final OTCOrderAdapter adapter;
    final View view;
    final long orderId;

    CancelOrderResponse(OTCOrderAdapter adapter, View view, long orderId) {
        this.adapter = adapter;
        this.view = view;
        this.orderId = orderId;
    }

    @Override
    public void onResponse(String code, String message, OTCOrder o) {
        if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {  //弹出键盘输入密码
            final PopEnterPassword popEnterPassword = new PopEnterPassword(adapter.context);
            popEnterPassword.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popEnterPassword.setOnPasswordInputFinish(new PasswordInputListener(this, popEnterPassword));
        } else {
            // Both the code and the message must match exactly; an OK code with any other message
            // falls to the error branch and toasts that message instead.
            if (TextUtils.equals(code, "OK") && TextUtils.equals(message, "Success")) {
                ToastUtil.showToast(LogicGlobal.appContext, adapter.context.getString(R.string.str_order_canceled));
                if (adapter.listener != null) {
                    adapter.listener.onOrderClicked(o);
                }
            } else {
                ToastUtil.showToast(LogicGlobal.appContext, message);
            }
        }
    }
}
