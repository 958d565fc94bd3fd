/*
 * Once the password keyboard reports finished input, encodes it with UtilSystem.encodePassword and
 * retries the same order's cancellation through the adapter's cancelOrder with the original row
 * view. It then dismisses the keyboard.
 */
package com.mellenia.oem.ui.adapter;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class PasswordInputListener implements OnPasswordInputFinish {
    final CancelOrderResponse cancelOrderResponse;
    final PopEnterPassword password;

    PasswordInputListener(CancelOrderResponse cancelOrderResponse, PopEnterPassword password) {
        this.cancelOrderResponse = cancelOrderResponse;
        this.password = password;
    }

    @Override
    public void inputFinish(String input) {
        cancelOrderResponse.adapter.cancelOrder(cancelOrderResponse.view, cancelOrderResponse.orderId, UtilSystem.encodePassword(input));
        password.dismiss();
    }
}
