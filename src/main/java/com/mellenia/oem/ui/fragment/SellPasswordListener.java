/*
 * Takes the password typed into the keypad opened by SellOrderCallback and resubmits the sell
 * order with the price, volume and order type kept in that callback. The password passes through
 * UtilSystem.encryptPassword first, so submitSellOrder takes its signed route, and the keypad
 * closes after the resubmission.
 */
package com.mellenia.oem.ui.fragment;

import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

final class SellPasswordListener implements OnPasswordInputFinish {
    final SellOrderCallback callback;
    final PopEnterPassword popup;

    SellPasswordListener(SellOrderCallback callback, PopEnterPassword popup) {
        this.callback = callback;
        this.popup = popup;
    }

    @Override
    public void inputFinish(String password) {
        callback.fragment.submitSellOrder(callback.price, callback.volume, callback.orderType, UtilSystem.encryptPassword(password));
        popup.dismiss();
    }
}
