/*
 * Shows a full-screen popup of actions for one coin in which transfer is the only row that opens
 * another screen, since deposit, withdraw and trade rows are hidden when the views are bound. The
 * constructor inflates the layout and wires the clicks. Callers then call setCoinCode, which
 * stores the code that the transfer click reads later and enables or disables the row from the
 * coin's global spot data. A transfer click reads the current account, opens either the bind
 * screen or the funds transfer screen, and then closes the popup.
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
import com.mellenia.oem.ui.activity.FundsTransferActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotCoin;

public class ClickOTCWindow extends PopupWindow {

    private String coinCode;
    private Context context;

    private RelativeLayout rootLayout;
    private TextView coinText;
    private TextView depositText;
    private TextView withdrawText;
    private TextView transferText;
    private TextView tradeText;
    private TextView cancelText;

    public ClickOTCWindow(Context context) {
        super();
        this.context = context;

        // When no inflater is returned the constructor stops before bindViews, so no content is
        // set and every view field stays null.
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mLayoutInflater == null) return;
        View contentView = mLayoutInflater.inflate(R.layout.view_click_spot, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A non-null background, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        bindViews(contentView);

    }

    private void bindViews(View contentView) {
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
        // The root layout fills the screen, so a tap that no child row takes closes the popup.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        coinText = (TextView) contentView.findViewById(R.id.tv_coin);
        depositText = (TextView) contentView.findViewById(R.id.tv_deposit);
        depositText.setVisibility(View.GONE);
        withdrawText = (TextView) contentView.findViewById(R.id.tv_withdraw);
        withdrawText.setVisibility(View.GONE);
        transferText = (TextView) contentView.findViewById(R.id.tv_transfer);
        transferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in account nothing opens, but the popup is still dismissed. With
                // an empty phone, only the ACCOUNT_STATUE_NOTACTIVE status leads to the bind
                // screen. A non-empty phone or any other status goes to funds transfer.
                UserAccount account = BTAccount.getInstance().getUserAccount();
                if (account != null) {
                    String userName = account.getPhone();
                    if (!TextUtils.isEmpty(userName)) {
                        openFundsTransfer();
                    } else {
                        if (account.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(context, BindActivity.class);
                            context.startActivity(intent);
                        } else {
                            openFundsTransfer();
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
     * Reads coinCode when the click happens, so the value from the latest setCoinCode call is
     * sent; this window always tags the transfer with account_type 3.
     */
    private void openFundsTransfer() {
        Intent intent = new Intent();
        intent.setClass(context, FundsTransferActivity.class);
        intent.putExtra("account_type", 3);
        intent.putExtra("coin_code", coinCode);
        context.startActivity(intent);
    }

    /**
     * Needs bindViews to have run, since it writes to coinText and the rows. Enablement comes from
     * AssetUtils.hasBothFlags on the coin's SpotCoin, and a code with no SpotCoin disables both
     * rows. The withdraw row is updated as well, even though it stays hidden.
     */
    public void setCoinCode(String coinCode) {
        this.coinCode = coinCode;
        coinText.setText(coinCode);
        SpotCoin stockCoin = LogicGlobal.globalData.getSpotCoin(this.coinCode);
        if(stockCoin != null) {
            boolean enabled = AssetUtils.instance.hasBothFlags(stockCoin);
            transferText.setEnabled(enabled ? true : false);
            withdrawText.setEnabled(enabled);
        } else {
            transferText.setEnabled(false);
            withdrawText.setEnabled(false);
        }
    }


}
