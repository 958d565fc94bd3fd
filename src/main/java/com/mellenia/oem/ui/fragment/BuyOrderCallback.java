/*
 * Handles the server's reply to a buy order sent by BuySellFragment.submitBuyOrder. It first ends
 * the buy button's loading state. A reply code of ASSERT_PERMISSION_DENIED opens a password
 * keypad; any other reply shows a toast. The stored order values let BuyPasswordListener resubmit
 * the same order with the password.
 */
package com.mellenia.oem.ui.fragment;

import android.text.TextUtils;
import android.view.Gravity;

import com.mellenia.oem.R;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

final class BuyOrderCallback implements IResponse<String> {
    final BuySellFragment fragment;
    final String buttonText;
    /**
     * Price, volume and order type of the order that was sent, kept so the password retry
     * resubmits exactly the same order.
     */
    final String price;
    final String volume;
    final int orderType;

    BuyOrderCallback(BuySellFragment fragment, String buttonText, String price, String volume, int orderType) {
        this.fragment = fragment;
        this.buttonText = buttonText;
        this.price = price;
        this.volume = volume;
        this.orderType = orderType;
    }

    @Override
    public void onResponse(String code, String msg, String data) {
        // Runs for every reply, so the button returns to the saved label whatever the outcome.
        fragment.buyButton.stopLoading(buttonText);

        if (TextUtils.equals(code, "ASSERT_PERMISSION_DENIED")) {
            final PopEnterPassword popupWindow = new PopEnterPassword(fragment.getActivity());
            // sellButton only supplies the window for showAtLocation; the gravity places the
            // keypad at the bottom centre.
            popupWindow.showAtLocation(fragment.sellButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            popupWindow.setOnPasswordInputFinish(new BuyPasswordListener(this, popupWindow));
        } else {
            // Success needs both the code OK and the message Success; any other pair shows the
            // server's message as the toast and schedules no refresh.
            if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                ToastUtil.showShort(fragment.getActivity(), fragment.getString(R.string.str_order_submit_success));
                fragment.refreshAccountDelayed();
            } else {
                ToastUtil.showShort(fragment.getActivity(), msg);
            }
        }
    }
}
