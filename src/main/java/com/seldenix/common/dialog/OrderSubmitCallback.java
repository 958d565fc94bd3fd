/*
 * Handles the reply to an order sent by ClosePositionWindow.submitOrder. It re-enables the
 * window's confirm button first. A permission-denied code asks for the trading password and
 * resubmits the same price and volume with the encoded password. OK with Success shows a success
 * toast and requests account data again, ignoring the result; any other code shows the server
 * message.
 */
package com.seldenix.common.dialog;

import android.text.TextUtils;
import android.view.Gravity;

import com.seldenix.common.R;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.List;

class OrderSubmitCallback implements IResponse<String> {

    /**
     * Keeps the window and the sent price and volume so a password retry can resend them
     * unchanged.
     */
    final ClosePositionWindow window;
    final String price;
    final String volume;

    OrderSubmitCallback(ClosePositionWindow window, String price, String volume) {
        this.window = window;
        this.price = price;
        this.volume = volume;
    }

    @Override
    public void onResponse(String code, String msg, String orderId) {
        window.okButton.setEnabled(true);

        if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
            final PopEnterPassword p = new PopEnterPassword(window.context);
            // The password popup is anchored to the window's confirm button at the bottom centre.
            p.showAtLocation(window.okButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            p.setOnPasswordInputFinish(new OnPasswordInputFinish() {
                @Override
                public void inputFinish(String psw) {
                    window.submitOrder(price, volume, UtilSystem.encodePassword(psw));
                    p.dismiss();
                }
            });
        } else if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
            //成功 刷新帐户列表
            ToastUtil.show(SwapLogicGlobal.appContext, SwapLogicGlobal.appContext.getString(R.string.str_order_submit_success));

            ReqHelper.instance.accounts(new IResponse<List<ContractAccount>>() {
                @Override
                public void onResponse(String s, String s1, List<ContractAccount> contractAccounts) {
                }
            });
        } else {
            ToastUtil.show(SwapLogicGlobal.appContext, msg);
        }
    }
}
