/*
 * Handles the server's reply to a single-order cancel sent by
 * ContractOpenOrdersFragment.cancelOrder. A permission-denied code opens a password keyboard at
 * the bottom of the screen, anchored to the stored view, and its PasswordInputCallback repeats the
 * same cancel. An OK/Success reply reloads page 0 of the open orders, and any other reply is shown
 * as a toast.
 */
package com.seldenix.common.ui.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.seldenix.common.R;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.List;

class CancelOrderCallback implements IResponse<List<Long>> {
    final ContractOpenOrdersFragment fragment;
    final View view;
    final ContractOrder order;

    CancelOrderCallback(ContractOpenOrdersFragment fragment, View view, ContractOrder order) {
        this.fragment = fragment;
        this.view = view;
        this.order = order;
    }

    @Override
    public void onResponse(String responseCode, String message, List<Long> responseData) {
        if (TextUtils.equals(responseCode, "ASSERT_PERMISSION_DENIED")) {
            final PopEnterPassword popEnterPassword = new PopEnterPassword(fragment.requireContext());
            popEnterPassword.showAtLocation(view,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popEnterPassword.setOnPasswordInputFinish(new PasswordInputCallback(this, popEnterPassword));
        } else if (TextUtils.equals(responseCode, "OK") && TextUtils.equals(message, "Success")) {
            // A non-empty list in an OK reply still counts as success, but it adds the
            // partial-failure toast before the reload.
            if (responseData != null && responseData.size() > 0) {
                ToastUtil.show(SwapLogicGlobal.appContext, fragment.getString(R.string.str_some_orders_cancel_failed));
            }
            fragment.loadOpenOrders(0);
        } else {
            ToastUtil.show(SwapLogicGlobal.appContext, message);
        }
    }
}
