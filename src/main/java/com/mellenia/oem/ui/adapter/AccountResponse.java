/*
 * Callback handed to the account lookup that runs after a successful order cancel, keeping the
 * cancel response that started that lookup.
 */
package com.mellenia.oem.ui.adapter;

import com.mellenia.oem.data.UserAccount;
import com.seldenix.common.model.IResponse;

class AccountResponse implements IResponse<UserAccount> {

    final OpenOrderCancelResponse response;

    AccountResponse(OpenOrderCancelResponse response){
        this.response=response;
    }

    @Override
    public void onResponse(String errno, String msg, UserAccount data) {

    }
}
