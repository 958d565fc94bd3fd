/*
 * Runs when the user finishes typing in the password pad shown for a permission-denied cancel. It
 * sends the same cancel again through the adapter, with the view and order kept by
 * CancelOrderResponse and the encoded password, and then closes the pad.
 */
package com.seldenix.common.ui.fragment;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class PasswordInputHandler implements OnPasswordInputFinish {
    final CancelOrderResponse response;

    final PopEnterPassword passwordWindow;

    PasswordInputHandler(CancelOrderResponse response, PopEnterPassword passwordWindow) {
        this.response = response;
        this.passwordWindow = passwordWindow;
    }

    @Override
    public void inputFinish(String psw) {
        response.adapter.cancelOrder(response.view, response.order, UtilSystem.encodePassword(psw));
        passwordWindow.dismiss();
    }
}
