/*
 * Callback for the account-list request that CancelOrderResponse sends after a successful
 * plan-order cancel; it keeps a reference to that cancel response.
 */
package com.seldenix.common.ui.fragment;

import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;

import java.util.List;

class AccountListResponse implements IResponse<List<ContractAccount>> {
    final CancelOrderResponse response;
    AccountListResponse(CancelOrderResponse response) {
        this.response = response;
    }
    @Override
    public void onResponse(String result, String msg, List<ContractAccount> rep) {
    }
}
