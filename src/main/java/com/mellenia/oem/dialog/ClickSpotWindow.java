/*
 * Shows a full-screen popup of actions for one spot coin, with transfer and trade visible and
 * deposit and withdraw hidden when the views are bound, although withdraw still gets a click
 * handler. After construction callers call setCoinCode, which stores the code that every handler
 * reads and enables transfer and withdraw from the coin's global spot data. Transfer and withdraw
 * clicks check the current account and open either the bind screen or their target screen. Trade
 * sends the coin's USDT pair to the buy/sell logic and finishes the hosting activity. Every row,
 * and the background, dismisses the popup.
 */
package com.mellenia.oem.dialog;

import android.app.Activity;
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
import com.mellenia.oem.ui.activity.WithdrawActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicBuySell;

public class ClickSpotWindow extends PopupWindow {
	private String coinCode;
	private Context context;

	private RelativeLayout rootLayout;
	private TextView coinText;
	private TextView depositText;
	private TextView withdrawText;
	private TextView transferText;
	private TextView tradeText;
	private TextView cancelText;

	public ClickSpotWindow(Context context) {
		super();
		this.context = context;

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an inflater the constructor returns before bindViews, leaving all view fields
		// null.
		if (mLayoutInflater == null)
			return;
		View contentView = mLayoutInflater.inflate(R.layout.view_click_spot, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The non-null background, together with the focus settings above, lets outside touches
		// and the back key close the popup.
		this.setBackgroundDrawable(new BitmapDrawable());
		bindViews(contentView);

	}

	// 初始化成员变量

	private void bindViews(View contentView) {
		rootLayout = (RelativeLayout) contentView.findViewById(R.id.rl_root);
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
		withdrawText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No account means nothing opens. An empty phone with the not-active status goes
				// to binding. Any other case opens WithdrawActivity with the current coin code.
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
				// Same account gate as withdraw, but the allowed paths open funds transfer through
				// openFundsTransfer.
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
		tradeText = (TextView) contentView.findViewById(R.id.tv_trade);
		tradeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pair is built by appending "/USDT", so "ETH" becomes "ETH/USDT". If
				// LogicGlobal has no stock for that pair, listeners get "BTC/USDT" instead. The
				// first argument 1 is passed unchanged in both cases.
				Stock stock = LogicGlobal.getStockByCode(coinCode + "/USDT");
				if(stock == null) {
					LogicBuySell.getInstance().notifyListeners(1, "BTC/USDT");
				} else {
					LogicBuySell.getInstance().notifyListeners(1, coinCode + "/USDT");
				}
				// The popup is dismissed before its host is finished, and only an Activity host is
				// finished; any other context is left as it is.
				dismiss();
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.finish();
				}
			}
		});
		cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

	}

	/**
	 * Unlike the OTC window's launcher, this one tags the transfer with account_type 2 and
	 * otherwise sends only the coin code.
	 */
	private void openFundsTransfer() {
		Intent intent = new Intent();
		intent.setClass(context, FundsTransferActivity.class);
		intent.putExtra("account_type", 2);
		intent.putExtra("coin_code", coinCode);
		context.startActivity(intent);
	}

	/**
	 * Needs bindViews to have run. Transfer and withdraw share one flag from
	 * AssetUtils.hasBothFlags, and an unknown code with no SpotCoin disables both rows.
	 */
	public void setCoinCode(String coinCode) {
		this.coinCode = coinCode;
		coinText.setText(coinCode);
		SpotCoin stockCoin = LogicGlobal.globalData.getSpotCoin(this.coinCode);
		if (stockCoin != null) {
			boolean enabled = AssetUtils.instance.hasBothFlags(stockCoin);
			transferText.setEnabled(enabled ? true : false);
			withdrawText.setEnabled(enabled);
		} else {
			transferText.setEnabled(false);
			withdrawText.setEnabled(false);
		}
	}

}
