/*
 * Shows a full-screen popup of wallet actions for one coin, with deposit, withdraw and transfer
 * rows and the trade row hidden. After construction callers call setCoinCode, which stores the
 * code that the click handlers read and shows or hides the three action rows from the coin's
 * global spot data. Each action click checks the current account, opens either the bind screen or
 * its matching screen with the coin code, and then dismisses the popup. Unlike the spot and OTC
 * windows, this one toggles row visibility rather than enabled state, and it inflates its own
 * wallet layout.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.AssetUtils;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.activity.BindActivity;
import com.mellenia.oem.ui.activity.DepositActivity;
import com.mellenia.oem.ui.activity.FundsTransferActivity;
import com.mellenia.oem.ui.activity.WithdrawActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotCoin;

public class ClickWalletWindow extends PopupWindow {

    private String coinCode;
    private Context context;

    private RelativeLayout rootLayout;
    private TextView coinText;
    private TextView depositText;
    private TextView withdrawText;
    private TextView transferText;
    private TextView tradeText;
    private TextView cancelText;

    public ClickWalletWindow(Context context) {
        super();
        this.context = context;

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor returns before bindViews, so every view field stays
        // null.
        if(mLayoutInflater == null) return;
        View contentView = mLayoutInflater.inflate(R.layout.view_click_wallet, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // The non-null background, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        bindViews(contentView);

    }

    private void bindViews(View contentView) {
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        // The root fills the screen, so a tap outside the action rows closes the popup.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        coinText = (TextView) contentView.findViewById(R.id.tv_coin);
        depositText = (TextView) contentView.findViewById(R.id.tv_deposit);
        depositText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No account means nothing opens, but the popup is still dismissed. An empty phone
                // with the ACCOUNT_STATUE_NOTACTIVE status leads to BindActivity. A non-empty
                // phone or any other status opens DepositActivity with the current coin code.
                UserAccount account = BTAccount.getInstance().getUserAccount();
                if (account != null) {
                    String userName = account.getPhone();
                    if (!TextUtils.isEmpty(userName)) {
                        Intent intent = new Intent();
                        intent.putExtra("coin_code", coinCode);
                        intent.setClass(context,
                                DepositActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (account.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(context, BindActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("coin_code", coinCode);
                            intent.setClass(context,
                                    DepositActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }

                dismiss();
            }
        });
        withdrawText = (TextView) contentView.findViewById(R.id.tv_withdraw);
        withdrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as deposit, but the allowed paths open WithdrawActivity with the coin
                // code.
                UserAccount account = BTAccount.getInstance().getUserAccount();
                if (account != null) {
                    String userName = account.getPhone();
                    if (!TextUtils.isEmpty(userName)) {
                        Intent intent = new Intent();
                        intent.putExtra("coin_code", coinCode);
                        intent.setClass(context,
                                WithdrawActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (account.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(context, BindActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("coin_code", coinCode);
                            intent.setClass(context,
                                    WithdrawActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }

                dismiss();
            }
        });

        transferText = (TextView) contentView.findViewById(R.id.tv_transfer);
        transferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two paths that open funds transfer send different extras. With a phone
                // present the intent carries only coin_code. With an empty phone and a status
                // other than not-active it also carries account_type 0.
                UserAccount account = BTAccount.getInstance().getUserAccount();
                if (account != null) {
                    String userName = account.getPhone();
                    if (!TextUtils.isEmpty(userName)) {
                        Intent intent = new Intent();
                        intent.setClass(context, FundsTransferActivity.class);
                        intent.putExtra("coin_code", coinCode);
                        context.startActivity(intent);
                    } else {
                        if (account.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(context, BindActivity.class);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, FundsTransferActivity.class);
                            intent.putExtra("account_type", 0);
                            intent.putExtra("coin_code", coinCode);
                            context.startActivity(intent);
                        }
                    }
                }
                dismiss();
            }
        });
        tradeText = (TextView)  contentView.findViewById(R.id.tv_trade);
        tradeText.setVisibility(View.GONE);
        cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Needs bindViews to have run. Transfer is shown only when AssetUtils.hasBothFlags holds for
     * the coin. Deposit and withdraw follow cash ability bits: a value of 3 shows both, 1 shows
     * only deposit, 2 shows only withdraw, and 0 hides both.
     */
    public void setCoinCode(String coinCode) {
        this.coinCode = coinCode;
        coinText.setText(coinCode);
        SpotCoin stockCoin = LogicGlobal.globalData.getSpotCoin(this.coinCode);
        if(stockCoin != null) {
            boolean enabled = AssetUtils.instance.hasBothFlags(stockCoin);
            if(enabled) {
                transferText.setVisibility(View.VISIBLE);
            } else {
                transferText.setVisibility(View.GONE);
            }

            // bit 1: deposit allowed, bit 2: withdraw allowed
            int cash_ability = stockCoin.getCashAbility();
            if((cash_ability & 1) == 1) {
                depositText.setVisibility(View.VISIBLE);
            } else {
                depositText.setVisibility(View.GONE);
            }

            if((cash_ability & 2) == 2) {
                withdrawText.setVisibility(View.VISIBLE);
            } else {
                withdrawText.setVisibility(View.GONE);
            }

        } else {
            // With no SpotCoin for the code, only transfer is changed, and it is disabled rather
            // than hidden. All three rows keep whatever visibility they had from the layout or an
            // earlier call.
            transferText.setEnabled(false);
        }
    }


}
