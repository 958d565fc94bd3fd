/*
 * Drives the account tab: it shows a total balance plus spot, contract, wallet and OTC balances,
 * and sends menu taps to other screens after login, binding and KYC checks. Updates reach it
 * through LogicUserState callbacks, contract tickers, SUD messages in onMessage, CUD messages in
 * onMessage2 and EventBus MessageEvents. Most of these paths redraw through updateBalances, which
 * reads the cached account from BTAccount rather than the message. kycStatus is shared state: it
 * stays -1 until getKYC answers, goes back to -1 on any login state change, and is read by the OTC
 * item. The hide-balance flag is stored under the CloseEye preference and read in onCreateView
 * before the views are built.
 */
package com.mellenia.oem.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;
import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.data.KYCData;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.activity.AccountSettingActivity;
import com.mellenia.oem.ui.activity.BindActivity;
import com.mellenia.oem.ui.activity.DepositActivity;
import com.mellenia.oem.ui.activity.FundsTransferActivity;
import com.mellenia.oem.ui.activity.H5Activity;
import com.mellenia.oem.ui.activity.SettingActivity;
import com.mellenia.oem.ui.activity.TradeSettingActivity;
import com.mellenia.oem.ui.activity.UserOTCActivity;
import com.mellenia.oem.ui.activity.UserSpotActivity;
import com.mellenia.oem.ui.activity.UserSwapActivity;
import com.mellenia.oem.ui.activity.UserWalletActivity;
import com.mellenia.oem.ui.activity.WithdrawActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.uilogic.LogicContractTicker;
import com.seldenix.common.utils.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User tab: shows the per-account and total balances and the account menu. It listens to user
 * state, contract tickers and both websocket feeds. All four are registered in onCreateView and
 * dropped in onDestroy.
 */
public class TabUserFragment extends BaseFragment implements LogicUserState.IUserStateListener, View.OnClickListener, LogicContractTicker.IContractTickerListener, LogicSwapWebSocket.IWebSocketListener, LogicSpotWebSocket.IWebSocketListener {

    private TextView welcomeText;
    private View rootView;
    /**
     * KYC status from the last successful getKYC reply; -1 means unknown, and onResume and
     * onUserAccountChanged reload it while it stays -1.
     */
    private int kycStatus = -1;
    private ImageView headImage, settingIcon;
    private RelativeLayout loginLayout;
    private LinearLayout topBar;
    private Button loginButton;


    private TextView balanceText, balanceCnyText;
    private CheckBox hideBalanceCheckBox;
    private TextView bbBalanceText, bbBalanceCnyText;
    private TextView ctBalanceText, ctBalanceCnyText;
    private TextView walletBalanceText, walletBalanceCnyText;
    private TextView otcBalanceText, otcBalanceCnyText;

    /**
     * True when balances are masked; it mirrors the CloseEye preference and is written only by the
     * checkbox listener and onCreateView.
     */
    private boolean closeEyes;
    private View otcItemLayout;

    private final int tickLimit = 100;


    /**
     * Redraws all ten balance texts from the cached BTAccount user account, so callers need not
     * pass data in; it must run after initViews has bound the TextViews, or they are still null.
     */
    @SuppressLint("SetTextI18n")
    private void updateBalances() {
        // Masking wins over login state, so a logged-out user with the eye closed also sees the
        // mask rather than zeros.
        if (closeEyes) {
            balanceText.setText("****");
            balanceCnyText.setText("****");
            bbBalanceText.setText("****");
            bbBalanceCnyText.setText("****");
            ctBalanceText.setText("****");
            ctBalanceCnyText.setText("****");
            otcBalanceText.setText("****");
            otcBalanceCnyText.setText("****");
            walletBalanceText.setText("****");
            walletBalanceCnyText.setText("****");
        } else {
            // Locale.ENGLISH keeps '.' as the decimal sign on any device locale; the pattern has
            // no grouping and always two decimals, so 1234.5 shows as "1234.50" and 0.5 as "0.50".
            DecimalFormat decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                // Spot, wallet and OTC totals use totalAvailableBalance, but the contract total
                // uses totalUsdValue, so the four figures come from two different AssetsHelper
                // sums.
                double spotBalance = AssetsHelper.totalAvailableBalance(userAccount.getSpot_assets());
                double spotBalanceUsd = AssetsHelper.convertToUsd(spotBalance);
                bbBalanceText.setText(decimalFormat.format(spotBalance) + " USDT");
                bbBalanceCnyText.setText("≈" + decimalFormat.format(spotBalanceUsd) + " USD");

                double contractBalance = AssetsHelper.totalUsdValue(userAccount.getContract_assets());
                double contractBalanceUsd = AssetsHelper.convertToUsd(contractBalance);
                ctBalanceText.setText(decimalFormat.format(contractBalance) + " USDT");
                ctBalanceCnyText.setText("≈" +  decimalFormat.format(contractBalanceUsd) + " USD");

                double walletBalance = AssetsHelper.totalAvailableBalance(userAccount.getWallet_assets());
                double walletBalanceUsd = AssetsHelper.convertToUsd(walletBalance);
                walletBalanceText.setText(decimalFormat.format(walletBalance) + " USDT");
                walletBalanceCnyText.setText("≈" + decimalFormat.format(walletBalanceUsd) + " USD");

                double otcBalance = AssetsHelper.totalAvailableBalance(userAccount.getOtc_assets());
                double otcBalanceUsd = AssetsHelper.convertToUsd(otcBalance);
                otcBalanceText.setText(decimalFormat.format(otcBalance) + " USDT");
                otcBalanceCnyText.setText("≈" + decimalFormat.format(otcBalanceUsd) + " USD");


                // The USD total adds the four converted values instead of converting the summed
                // total; with spot 10 and contract 5 the USDT line shows 15.00 and the USD line
                // the sum of both conversions.
                double totalBalance = spotBalance + contractBalance + walletBalance + otcBalance;
                double totalBalanceUsd = spotBalanceUsd + contractBalanceUsd + walletBalanceUsd + otcBalanceUsd;

                balanceText.setText(decimalFormat.format(totalBalance) + " USDT");
                balanceCnyText.setText("≈" + decimalFormat.format(totalBalanceUsd) + " USD");
            } else {
                balanceText.setText(decimalFormat.format(0.0) + " USDT");
                balanceCnyText.setText("≈" + decimalFormat.format(0.0) + " USD");

                bbBalanceText.setText(decimalFormat.format(0.0) + " USDT");
                bbBalanceCnyText.setText("≈" + decimalFormat.format(0.0) + " USD");

                ctBalanceText.setText(decimalFormat.format(0.0) + " USDT");
                ctBalanceCnyText.setText("≈" + decimalFormat.format(0.0) + " USD");

                otcBalanceText.setText(decimalFormat.format(0.0) + " USDT");
                otcBalanceCnyText.setText("≈" + decimalFormat.format(0.0) + " USD");

                walletBalanceText.setText(decimalFormat.format(0.0) + " USDT");
                walletBalanceCnyText.setText("≈" + decimalFormat.format(0.0) + " USD");
            }
        }
    }

    /**
     * Anchors the prompt on loginButton only to get a window for showAtLocation; the button's own
     * visibility does not matter.
     */
    private void showKycPrompt() {
        PromptWindow promptWindow = new PromptWindow(getActivity());
        promptWindow.setTitle(getString(R.string.str_kyc_verification));
        promptWindow.setContent(getString(R.string.str_please_verify_kyc));
        promptWindow.centerContent();
        promptWindow.setOkText(getString(R.string.str_confirm));
        promptWindow.showAtLocation(loginButton, Gravity.CENTER, 0, 0);
        promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the settings screen starts, so returning to this
                // tab does not show the old prompt.
                promptWindow.dismiss();
                Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                ContextCompat.startActivity(getActivity(), intent, null);
            }
        });
        promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptWindow.dismiss();

            }
        });

        // The dismiss listener does nothing; both buttons close the window themselves.
        promptWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Index 0 opens the spot account screen and 1 the swap account screen; any other value is
     * ignored.
     */
    private void openTradeByIndex(int index) {
        switch (index) {
            case 0:
                Intent intent0 = new Intent(getActivity(), UserSpotActivity.class);
                startActivity(intent0);
                break;
            case 1:
                Intent intent1 = new Intent(getActivity(), UserSwapActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Redraws at once from cached data, then, only when logged in, starts three requests whose
     * replies may each redraw again.
     */
    public void refreshAccountData() {
        updateBalances();
        if (!BTAccount.getInstance().isLogined()) return;
        // The reply is not used here; the redraw relies on the other two requests and on later
        // listener callbacks.
        BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
            @Override
            public void onResponse(String code, String error, UserAccount data) {
            }
        });
        SwapAPIHelper.INSTANCE.accounts(0, new IResponse<List<ContractAccount>>() {
            @Override
            public void onResponse(String code, String error, List<ContractAccount> data) {
                // Redraws on any reply, failure included, since it only re-reads whatever
                // BTAccount has cached.
                updateBalances();
            }
        });
        BTContract.getInstance().fetchUserPositions(0, 1, 0, 0, new IResponse<List<ContractPosition>>() {
            @Override
            public void onResponse(String code, String error, List<ContractPosition> data) {
                // Positions trigger a redraw only on a reply with both "OK" and "Success".
                if (TextUtils.equals(code, "OK") && TextUtils.equals(error, "Success")) {
                    updateBalances();
                }
            }
        });
    }


    /**
     * Removes the listeners added in onCreateView so the singletons stop calling a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicUserState.getInstance().removeListener(this);
        LogicSwapWebSocket.INSTANCE.removeListener(this);
        LogicContractTicker.getInstance().removeListener(this);
        LogicSpotWebSocket.INSTANCE.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Config is reloaded on every resume; KYC only while it is still unknown, so a known status is
     * kept across resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConfigHelper.loadConfig(getActivity());
        if (kycStatus == -1) {
            loadKycStatus(null);
        }
    }

    /**
     * The clicked view's id is used as the trade index, so only ids equal to 0 or 1 open a screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        openTradeByIndex(id);
    }

    /**
     * Binds every view and click handler once per created view; the balance TextViews must be
     * bound here before any updateBalances call.
     */
    private void initViews(View rootView) {
        welcomeText = rootView.findViewById(R.id.tv_welcome);
        welcomeText.setText(String.format(getString(R.string.str_welcome_bbx), getString(R.string.app_name)));

        otcItemLayout = rootView.findViewById(R.id.rl_otc_item);
        otcItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTAccount.getInstance().isLogined()) {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                    return;
                }
                // Only status 5 opens the OTC page; any other value, including -1 while the reply
                // is pending, shows the KYC prompt.
                if (kycStatus != 5) {
                    showKycPrompt();
                    return;
                }
                Intent intent1 = new Intent(getActivity(), H5Activity.class);
                startActivity(intent1);
            }
        });

        rootView.findViewById(R.id.rl_funds_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null cached account means logged out and goes to login; an account with no
                // phone whose status is ACCOUNT_STATUE_NOTACTIVE goes to BindActivity; any other
                // account opens FundsTransferActivity.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(getActivity(), BindActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent0 = new Intent();
                            intent0.setClass(getActivity(), FundsTransferActivity.class);
                            startActivity(intent0);
                        }
                    } else {
                        Intent intent0 = new Intent();
                        intent0.setClass(getActivity(), FundsTransferActivity.class);
                        startActivity(intent0);
                    }
                } else {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                }
            }
        });

        // Each tap only raises envTapCount; nothing in this class reads it.
        rootView.findViewById(R.id.changeEnv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                envTapCount++;
            }
        });
        headImage = rootView.findViewById(R.id.iv_head);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTAccount.getInstance().isLogined()) {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                    return;
                }
                Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(intent);
            }
        });

        settingIcon = rootView.findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        hideBalanceCheckBox = rootView.findViewById(R.id.cb_close_eyes);
        // The saved state is applied before the listener is set, so restoring it does not write
        // the preference back or redraw.
        hideBalanceCheckBox.setChecked(closeEyes);
        hideBalanceCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                closeEyes = isChecked;
                // Saving here lets onCreateView restore the choice the next time the view is
                // built.
                PreferenceManager.getInstance(getActivity()).putBoolean("CloseEye", closeEyes);
                updateBalances(); // 根据状态更新显示
            }
        });
        loginLayout = rootView.findViewById(R.id.rl_login);
        topBar = rootView.findViewById(R.id.ll_topbar);

        loginButton = rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
            }
        });

        balanceText = rootView.findViewById(R.id.tv_balance);
        balanceCnyText = rootView.findViewById(R.id.tv_balance_cny);

        bbBalanceText = rootView.findViewById(R.id.tv_bb_balance);
        bbBalanceCnyText = rootView.findViewById(R.id.tv_bb_balance_cny);

        ctBalanceText = rootView.findViewById(R.id.tv_ct_balance);
        ctBalanceCnyText = rootView.findViewById(R.id.tv_ct_balance_cny);

        walletBalanceText = rootView.findViewById(R.id.tv_wallet_balance);
        walletBalanceCnyText = rootView.findViewById(R.id.tv_wallet_balance_cny);

        otcBalanceText = rootView.findViewById(R.id.tv_otc_balance);
        otcBalanceCnyText = rootView.findViewById(R.id.tv_otc_balance_cny);

        // With spot turned off the row is INVISIBLE rather than GONE, so it keeps its space in the
        // layout and gets no click handler.
        final View bbLayout = rootView.findViewById(R.id.rl_bb);
        if (BuildConfig.SPOT_ENABLED) {
            bbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserSpotActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            bbLayout.setVisibility(View.INVISIBLE);
        }

        rootView.findViewById(R.id.rl_ct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserSwapActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rl_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserWalletActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rl_otc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserOTCActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.rl_deposit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login and binding gate as funds transfer; after it, the first spot coin's
                // name is passed as coin_code, and if no spot coin is loaded the tap does nothing.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(getActivity(), BindActivity.class);
                            startActivity(intent);
                        } else {
                            SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (spotCoin != null) {
                                Intent intent0 = new Intent();
                                intent0.putExtra("coin_code", spotCoin.getName());
                                intent0.setClass(getActivity(), DepositActivity.class);
                                startActivity(intent0);
                            }
                        }
                    } else {
                        SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                        if (spotCoin != null) {
                            Intent intent0 = new Intent();
                            intent0.putExtra("coin_code", spotCoin.getName());
                            intent0.setClass(getActivity(), DepositActivity.class);
                            startActivity(intent0);
                        }
                    }
                } else {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                }

            }
        });


        rootView.findViewById(R.id.rl_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate and coin choice as deposit, but opens WithdrawActivity.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(getActivity(), BindActivity.class);
                            startActivity(intent);
                        } else {
                            SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (spotCoin != null) {
                                Intent intent0 = new Intent();
                                intent0.putExtra("coin_code", spotCoin.getName());
                                intent0.setClass(getActivity(), WithdrawActivity.class);
                                startActivity(intent0);
                            }
                        }
                    } else {
                        SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                        if (spotCoin != null) {
                            Intent intent0 = new Intent();
                            intent0.putExtra("coin_code", spotCoin.getName());
                            intent0.setClass(getActivity(), WithdrawActivity.class);
                            startActivity(intent0);
                        }
                    }
                } else {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                }
            }
        });

        rootView.findViewById(R.id.rl_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other menu rows, this one checks for a cached account rather than
                // isLogined.
                if (BTAccount.getInstance().getUserAccount() != null) {
                    Intent intent0 = new Intent(getActivity(), H5Activity.class);
                    intent0.putExtra("html_url", "https://www.exchange.example/usercenter/friends");
                    intent0.putExtra("title", getString(R.string.str_invitation_reward));
                    startActivity(intent0);
                } else {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                }
            }
        });

        rootView.findViewById(R.id.rl_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide and help rows need no login; each passes a URL from BTConstants and a
                // localized title to HtmlActivity.
                Intent intent0 = new Intent(getActivity(), HtmlActivity.class);
                intent0.putExtra("url", BTConstants.INSTANCE.getContractGuideUrl());
                intent0.putExtra("title", getString(R.string.str_contract_guide));
                startActivity(intent0);
            }
        });
        rootView.findViewById(R.id.rl_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTAccount.getInstance().isLogined()) {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                    return;
                }
                Intent intent = new Intent(getActivity(), TradeSettingActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.rl_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(getActivity(), HtmlActivity.class);
                intent0.putExtra("url", BTConstants.INSTANCE.getHelpCenterUrl());
                intent0.putExtra("title", getString(R.string.str_help_center));
                startActivity(intent0);
            }
        });
    }

    /**
     * Called when a logged-in user is known: it swaps the login layout for the top bar, reloads
     * KYC and global data, and redraws balances.
     */
    @Override
    public void onUserUpdated(UserAccount userAccount) {
        loginLayout.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        loadKycStatus(null);
        // The config and contract replies are ignored here; only the requests are started.
        BTMarket.getInstance().refreshUserConfigs(new IResponse<GlobalData>() {
            @Override
            public void onResponse(String code, String error, GlobalData data) {

            }
        });


        BTMarket.getInstance().queryContracts("", new IResponse<List<StockBasic>>() {
            @Override
            public void onResponse(String code, String error, List<StockBasic> data) {
            }
        });
        refreshAccountData();
        // Both sockets are authenticated after the account refresh has started, so the private SUD
        // and CUD pushes can then reach onMessage and onMessage2.
        LogicSwapWebSocket.INSTANCE.authenticate();
        LogicSpotWebSocket.INSTANCE.sendAuth();
    }

    /**
     * Counter raised by taps on the changeEnv view.
     */
    private int envTapCount = 0;

    /**
     * Boxed Boolean, so an implementation can receive null as well as true or false.
     */
    public interface KycCallback {
        void onResult(Boolean hasPassedKyc);
    }

    /**
     * The listeners and the Ticker subscription are set up each time the view is created. They are
     * torn down in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView and onDestroy; a fragment whose view
        // is rebuilt registers again on each onCreateView.
        EventBus.getDefault().register(this);
        // Inflating with a null parent means layout params on the root of fragment_user are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_user, null);
        // Must be read before initViews, which sets the checkbox from closeEyes.
        closeEyes = PreferenceManager.getInstance(getActivity()).getBoolean("CloseEye", false);
        LogicUserState.getInstance().addListener(this);
        LogicSwapWebSocket.INSTANCE.addListener(this);
        LogicContractTicker.getInstance().addListener(this);
        LogicSpotWebSocket.INSTANCE.addListener(this);
        // Subscribes the swap socket to the Ticker topic each time the view is created.
        LogicSwapWebSocket.INSTANCE.sendTopicAction("subscribe", "Ticker", 0);
        initViews(rootView);
        return rootView;
    }


    /**
     * Handles only messages whose group is exactly "SUD": "SUD" passes, but "SUD:1" splits into
     * two parts and is dropped, as are messages with no group.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.optString("action");
            String group = jsonObject.optString("group");
            if (TextUtils.isEmpty(group)) {
                return;
            }
            String[] groups = group.split(":");
            if (groups.length != 1) {
                return;
            }
            if (TextUtils.equals(groups[0], "SUD")) {
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount == null) return;
                // getJSONArray throws when "data" is missing, so such a message ends in the catch
                // block and is ignored silently.
                JSONArray dataArray = jsonObject.getJSONArray("data");
                if (dataArray == null) return;
                // Only the last element is used, so a batch of three updates applies just the
                // third one's s_assets; an empty array changes nothing.
                int lastItem = dataArray.length() - 1;
                if (lastItem >= 0) {
                    JSONObject lastObj = dataArray.getJSONObject(lastItem);
                    if (lastObj != null) {
                        JSONObject assetObj = lastObj.getJSONObject("s_assets");
                        if (assetObj != null) {
                            UserAsset userAsset = new UserAsset();
                            userAsset.fromJson(assetObj);
                            // Changes the cached account in place, then tells LogicUserState
                            // listeners about it.
                            userAccount.setUserAsset(userAsset);
                            LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userAccountCode, userAccount);
                        }
                    }
                }


            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only a reply with "OK" and "Success" and non-null data sets the status. Any failure leaves
     * -1, so onResume or onUserAccountChanged will ask again.
     */
    private void loadKycStatus(KycCallback kycCallback) {
        // Runs asynchronously; kycStatus changes only when the reply arrives, so an OTC tap before
        // then still sees the old value.
        BTAccount.getInstance().getKYC(new IResponse<KYCData>() {
            @Override
            public void onResponse(String code, String error, KYCData data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(error, "Success")) {
                    if (data != null) {
                        kycStatus = data.getKyc_status();
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread, so refreshAccountData may touch views; every event leads to a
     * refresh whatever its message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("me_mine_refresh".equals(event.getMessage())) {
            refreshAccountData();
        } else {
            refreshAccountData();
        }
    }

    /**
     * An account with account_status 1 is set to 2 and saved once to DBCenter; because the status
     * is changed first, a later call with the same object skips the save.
     */
    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        if (userAccount != null && userAccount.getAccount_status() == 1) {
            userAccount.setAccount_status(2);
            String aid;
            // The stored id is the email when there is one, otherwise the phone, which may itself
            // be empty.
            if (!TextUtils.isEmpty(userAccount.getEmail())) {
                aid = userAccount.getEmail();
            } else {
                aid = userAccount.getPhone();
            }
            // The saved record carries status 2, the current time in milliseconds and the
            // account's local JSON as extra.
            AccountInfo accountInfo = new AccountInfo(aid, userAccount.getAccount_status(), System.currentTimeMillis());
            accountInfo.setExtra(userAccount.toLocalJson());
            DBCenter.getInstance().saveAccount(accountInfo);
        }
        updateBalances();
        if (kycStatus == -1) {
            loadKycStatus(null);
        }
    }

    // Replaces or removes a cached position with the same id, or appends it when none matches and
    // it is open.
    private void updatePosition(ContractPosition newPosition) {
        // Positions are looked up by the settle coin of the position's contract; an unknown
        // contract or no cached list for that coin drops the update.
        Contract stable = LogicGlobal.getContractById(newPosition.getContract_id());
        if (stable == null) {
            return;
        }
        List<ContractPosition> positionList = BTContract.getInstance().getPositions(stable.getSettleCoin());
        if (positionList == null) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < positionList.size(); i++) {
            ContractPosition item = positionList.get(i);
            if (newPosition != null && item.getPositionId() == newPosition.getPositionId()) {
                // Status 1 keeps or replaces the cached entry; any other status removes it.
                if (newPosition.getStatus() == 1) {
                    positionList.set(i, newPosition);
                } else {
                    // The loop stops right after the removal, so the shifted indices are never
                    // read.
                    positionList.remove(i);
                }
                found = true;
                break;
            }
        }
        // An unmatched position is appended only when its status is 1, so an update for an unknown
        // position with any other status is dropped.
        if (!found && newPosition.getStatus() == 1) {
            positionList.add(newPosition);
        }
    }

    /**
     * Any login state change, whatever isLogin is, shows the login layout and forgets the KYC
     * status; onUserUpdated later shows the top bar again.
     */
    @Override
    public void onLoginStateChanged(boolean isLogin) {
        loginLayout.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.GONE);
        kycStatus = -1;
    }

    /**
     * The ticker itself is not stored here; it only triggers a redraw when the ticker's contract
     * is known and positions are cached for its settle coin.
     */
    @Override
    public void onTickerUpdated(ContractTicker ticker) {
        if (ticker == null) return;
        Contract stable = LogicGlobal.getContractById(ticker.getContract_id());
        if (stable == null) return;
        List<ContractPosition> positionList = BTContract.getInstance().getPositions(stable.getSettleCoin());
        if (positionList != null) {
            updateBalances();
        }
    }

    /**
     * Handles only messages whose group is exactly "CUD"; every element's position is applied, but
     * contract assets come only from the last element.
     */
    @Override
    public void onMessage2(String message) {


        try {
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.optString("action");
            String group = jsonObject.optString("group");
            if (TextUtils.isEmpty(group)) {
                return;
            }
            String[] groups = group.split(":");
            if (groups.length != 1) {
                return;
            }
            if (TextUtils.equals(groups[0], "CUD")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if (dataArray == null) return;
                boolean needRefresh = false;
                // Null elements are skipped, so one bad entry does not stop the remaining
                // positions from being applied.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.optJSONObject(i);
                    if (object == null) continue;
                    JSONObject positionObj = object.optJSONObject("position");
                    if (positionObj != null) {
                        ContractPosition position = new ContractPosition();
                        position.fromJson(positionObj);
                        updatePosition(position);
                        needRefresh = true;
                    }
                }

                // With elements [{position}, {c_assets}], the first updates a position and the
                // second the contract account; needRefresh is then true and the balances are
                // redrawn once.
                int lastItem = dataArray.length() - 1;
                if (lastItem >= 0) {
                    JSONObject lastObj = dataArray.optJSONObject(lastItem);
                    if (lastObj != null) {
                        JSONObject assetObj = lastObj.optJSONObject("c_assets");
                        if (assetObj != null) {
                            ContractAccount contractAccount = new ContractAccount();
                            contractAccount.fromJson(assetObj);
                            // The account goes into BTContract's cache before listeners are told,
                            // so readers of that cache see the new values.
                            BTContract.getInstance().updateAccount(contractAccount);
                            LogicUserState.getInstance().notifyContractAccountChanged(LogicUserState.contractAccountCode, contractAccount);
                            needRefresh = true;
                        }
                    }
                }

                if (needRefresh) {
                    updateBalances();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


    }

    /**
     * Left empty; contract account pushes are already handled by onMessage2, which redraws itself.
     */
    @Override
    public void onContractAccountChanged(ContractAccount account) {
    }
}
