/*
 * Handles the server reply for an order tied to the buy button of BuySellContractFragment. The buy
 * button's loading state ends first. A status of ASSERT_PERMISSION_DENIED opens a password popup
 * whose OrderPasswordCallback resends the buy order. OK with detail Success reloads open orders,
 * shows a success toast and refreshes accounts. Any other reply shows the server's detail text as
 * a toast.
 */
package com.seldenix.common.ui.fragment;

import android.text.TextUtils;
import android.view.Gravity;

import com.seldenix.common.R;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class OrderSubmitCallback implements IResponse<String>
{
    final BuySellContractFragment fragment;
    
    final String buttonText;
    
    /**
     * Stored so the password step can resend the identical order.
     */
    final String price;
    
    final String volume;
    
    final int direction;
    
    OrderSubmitCallback(BuySellContractFragment fragment, String buttonText, String price, String volume,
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
        fragment.buyButton.stopLoading(buttonText);
        
        if (TextUtils.equals(status, "ASSERT_PERMISSION_DENIED"))
        {
            // enter password
            PopEnterPassword enterPasswordPop = new PopEnterPassword(fragment.getActivity());
            enterPasswordPop.showAtLocation(fragment.sellButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Passing this callback lets the resend reuse its price, volume and direction.
            enterPasswordPop.setOnPasswordInputFinish(new OrderPasswordCallback(this, enterPasswordPop));
            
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
            // Reached for any other status, including OK with a detail other than Success, or a
            // null status.
            ToastUtil.showToast(fragment.getActivity(), contentDetail);
        }
        
    }
    
}
