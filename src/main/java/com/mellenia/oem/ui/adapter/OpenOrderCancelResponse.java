/*
 * Handles the server's reply to an order cancel. A permission-denied error opens a password keypad
 * whose finish listener retries the cancel with an encoded password; an OK/Success reply starts an
 * account lookup; any other reply shows its message as a toast. The stored adapter, view and
 * position let the retry target the same row and anchor.
 */
package com.mellenia.oem.ui.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mellenia.oem.helper.BTAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class OpenOrderCancelResponse implements IResponse<String> {

    final OpenOrderAdapter adapter;
    final View view;
    final int position;

    OpenOrderCancelResponse(OpenOrderAdapter adapter, View view, int position){
        this.adapter=adapter;
        this.view=view;
        this.position=position;
    }

    @Override
    public void onResponse(String errno, String msg, String data) {
        if (TextUtils.equals(errno, "ASSERT_PERMISSION_DENIED")) {
            // Ask for the password, then retry the cancel with it
            PopEnterPassword popEnterPassword = new PopEnterPassword(adapter.context);
            popEnterPassword.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popEnterPassword.setOnPasswordInputFinish(new OpenOrderPasswordListener(this, popEnterPassword));
        } else if (TextUtils.equals(errno, "OK") && TextUtils.equals(msg, "Success")) {
            BTAccount.getInstance().getUserMe(new AccountResponse(this));
        } else {
            ToastUtil.showToast(adapter.context, msg);
        }
    }
}
