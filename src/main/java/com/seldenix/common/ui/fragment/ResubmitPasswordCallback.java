/*
 * Receives the password typed into the popup opened by OrderResubmitCallback, converts it with
 * UtilSystem.encryptPassword and resends the sell order with that callback's price, volume and
 * direction, then closes the popup.
 */
package com.seldenix.common.ui.fragment;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class ResubmitPasswordCallback implements OnPasswordInputFinish
{
    final OrderResubmitCallback callback;
    
    final PopEnterPassword popup;
    
    ResubmitPasswordCallback(OrderResubmitCallback callback, PopEnterPassword popup) {
        super();
        this.callback = callback;
        this.popup = popup;
    }
    
    @Override
    public void inputFinish(String passwordString)
    {
        String passwordMD5 = UtilSystem.encryptPassword(passwordString);
        callback.fragment.sendSellOrder(callback.price, callback.volume, callback.direction, passwordMD5);
        // The popup is dismissed only after the sell order has been sent.
        popup.dismiss();
    }
    
}
