/*
 * Handles the server reply for an order tied to the sell button of BuySellContractFragment. The
 * sell button's loading state ends first. A status of ASSERT_PERMISSION_DENIED opens a password
 * popup whose ResubmitPasswordCallback resends the sell order. OK with detail Success reloads open
 * orders, shows a success toast and refreshes accounts. Any other reply shows the server's detail
 * text as a toast.
 */
package com.seldenix.common.ui.fragment;

import android.text.TextUtils;
import android.view.Gravity;

import com.seldenix.common.R;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class OrderResubmitCallback implements IResponse<String>
{
    final BuySellContractFragment fragment;
    
    final String buttonText;
    
    /**
     * Kept so the password step can resend the same order unchanged.
     */
    final String price;
    
    final String volume;
    
    final int direction;
    
    OrderResubmitCallback(BuySellContractFragment fragment, String buttonText, String price, String volume,
        int direction) {
        super();
        
        this.fragment = fragment;
        this.buttonText = buttonText;
        this.price = price;
        this.volume = volume;
        this.direction = direction;
    }
    
    @Override
    public void onResponse(String status, String contentDetail, String data)
    {
        // reset text
        fragment.sellButton.stopLoading(buttonText);
        
        // TextUtils.equals accepts null, so a missing status falls through to the error toast.
        if (TextUtils.equals(status, "ASSERT_PERMISSION_DENIED"))
        {
            // enter password
            PopEnterPassword enterPasswordPop = new PopEnterPassword(fragment.getActivity());
            enterPasswordPop.showAtLocation(fragment.sellButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The popup's listener holds this callback, so the resend reuses its price, volume and
            // direction.
            enterPasswordPop.setOnPasswordInputFinish(new ResubmitPasswordCallback(this, enterPasswordPop));
            
        }
        else if (TextUtils.equals(status, "OK") && TextUtils.equals(contentDetail, "Success"))
        {
            // refresh order list
            if (fragment.openOrdersFragment != null)
            {
                fragment.openOrdersFragment.loadOpenOrders(0);
            }
            
            ToastUtil.showToast(fragment.getActivity(), fragment.getString(R.string.str_order_submit_success));
            
            fragment.refreshAccounts();
        }
        else
        {
            // Reached for any other status, including OK with a detail other than Success.
            ToastUtil.showToast(fragment.getActivity(), contentDetail);
        }
        
    }
    
}
