/*
 * Completes the password retry that CancelOrderCallback starts. The typed text is hashed with
 * UtilSystem.hashPassword and passed, with the stored view and order, to the fragment's
 * cancelOrder; then the keyboard popup is dismissed.
 */
package com.seldenix.common.ui.fragment;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class PasswordInputCallback implements OnPasswordInputFinish {
    final CancelOrderCallback callback;
    final PopEnterPassword password;

    PasswordInputCallback(CancelOrderCallback callback, PopEnterPassword password) {
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void inputFinish(String passwordMD5) {
        callback.fragment.cancelOrder(callback.view, callback.order, UtilSystem.hashPassword(passwordMD5));
        password.dismiss();
    }
}
