/*
 * Handles the server reply to a plan-order cancel sent by ContractPlanOrderAdapter.cancelOrder. A
 * permission-denied result opens a password pad, and its handler sends the same cancel again with
 * the encoded password. Any other result that is not "OK" with "Success" shows the server message.
 * On success, a non-empty reply list shows a partial-failure toast, and the account list is then
 * requested. The adapter, view and order fields let the retry rebuild the same request.
 */
package com.seldenix.common.ui.fragment;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.seldenix.common.R;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.List;

class CancelOrderResponse implements IResponse<List<Long>> {
    final ContractPlanOrderAdapter adapter;

    final View view;

    final ContractOrder order;

    CancelOrderResponse(ContractPlanOrderAdapter adapter, View view, ContractOrder order) {
        this.adapter = adapter;
        this.view = view;
        this.order = order;
    }

    @Override
    public void onResponse(String result, String msg, List<Long> rep) {
        // Checked before the success test, because this result needs a password retry rather than
        // a message toast.
        if ( TextUtils.equals(result, "ASSERT_PERMISSION_DENIED")) {
            PopEnterPassword passwordWindow = new PopEnterPassword(adapter.context);
            passwordWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
            // The handler reads adapter, view and order back from this response to send the cancel
            // again.
            passwordWindow.setOnPasswordInputFinish(new PasswordInputHandler(CancelOrderResponse.this, passwordWindow));

            return;
        }

        if (!TextUtils.equals(result, "OK") || !TextUtils.equals(msg,"Success")) {
            ToastUtil.show(SwapLogicGlobal.appContext, msg);
            return;
        }

        // Null or empty means nothing failed; any entry at all shows the partial-failure toast,
        // but the account refresh below still runs.
        if ( rep != null && rep.size() > 0 )
            ToastUtil.show(SwapLogicGlobal.appContext, adapter.context.getString(R.string.str_some_orders_cancel_failed));

        ReqHelper.instance.accounts(new AccountListResponse(CancelOrderResponse.this));
    }
}
