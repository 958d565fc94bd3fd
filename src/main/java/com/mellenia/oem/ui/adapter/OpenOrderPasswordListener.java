/*
 * Receives the typed password from the keypad shown after a permission-denied cancel reply,
 * retries the same cancel through the adapter with the encoded password as sign, then closes the
 * keypad.
 */
package com.mellenia.oem.ui.adapter;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class OpenOrderPasswordListener implements OnPasswordInputFinish{

    final OpenOrderCancelResponse response;
    final PopEnterPassword password;

    OpenOrderPasswordListener(OpenOrderCancelResponse response, PopEnterPassword password){
        this.response=response;
        this.password=password;
    }

    @Override
    public void inputFinish(String passwordText) {
        // The encoded password is passed as the sign, which sends the signed request when it is
        // not empty.
        response.adapter.cancelOrder(response.view, response.position, UtilSystem.encodePassword(passwordText));
        password.dismiss();
    }

}
