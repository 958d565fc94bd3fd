/*
 * Receives the password typed into the popup opened by OrderSubmitCallback, converts it with
 * UtilSystem.encryptPassword and resends the buy order with that callback's price, volume and
 * direction, then closes the popup.
 */
package com.seldenix.common.ui.fragment;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

class OrderPasswordCallback implements OnPasswordInputFinish
{
    final OrderSubmitCallback callback;
    
    final PopEnterPassword popup;
    
    OrderPasswordCallback(OrderSubmitCallback callback, PopEnterPassword popup) {
        super();
        this.callback = callback;
        this.popup = popup;
    }
    
    @Override
    public void inputFinish(String passwordString)
    {
        String passwordMD5 = UtilSystem.encryptPassword(passwordString);
        // Only the converted value is passed on; the raw input goes no further.
        callback.fragment.sendBuyOrder(callback.price, callback.volume, callback.direction, passwordMD5);
        popup.dismiss();
    }
    
}
