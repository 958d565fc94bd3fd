/*
 * Shows the user's spot wallet: a total balance in USDT with a CNY estimate, a list of held coins,
 * and entry points to the deposit, withdraw, transfer and account history screens. onCreate reads
 * two saved toggles (masked balance and hidden zero balances) and registers the activity with the
 * timer, global-data and user-state singletons. initView then wires the views and draws the first
 * refresh. After that, refreshBalance and refreshCoinList run again whenever global data, the user
 * account or the login state changes, while timer ticks request the account from the server if the
 * spot socket is down. Both toggles are written back to preferences each time the user changes
 * them.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.AssetUtils;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.HoldWalletCoinsAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserWalletActivity extends SwipeBaseActivity implements LogicTimer.ITimerListener, LogicGlobal.IGlobalUpdateListener, LogicUserState.IUserStateListener {
    private ImageView backButton;
    //账户余额
    private TextView balanceTv;
    //账户余额等值人民币
    private TextView balanceCnyTv;
    //账户余额是否隐藏
    private CheckBox closeEyesCheck;
    /**
     * Mirrors closeEyesCheck. It is loaded from the "CloseEye" preference in onCreate, and
     * refreshBalance reads it to mask both balance texts.
     */
    private boolean closeEyes;
    //存款
    private RelativeLayout depositLayout;
    //提币
    private RelativeLayout withdrawLayout;
    //划转
    private RelativeLayout transferLayout;

    //是否隐藏0币
    private TextView hide0Text;
    private CheckBox hide0Check;
    /**
     * Mirrors hide0Check. It is loaded from the "Hide0" preference in onCreate and passed to the
     * adapter on every refreshCoinList call.
     */
    private boolean hideZeroBalances;

    // 持有的币种
    private RecyclerView recyclerView;
    private HoldWalletCoinsAdapter adapter;
    /**
     * A single list that refreshCoinList refills in place, and the same instance is handed to the
     * adapter on each call.
     */
    private List<SpotCoin> holdCoins = new ArrayList<>();
    /**
     * Written by onScrolled on every scroll and read when scrolling goes idle, to tell whether the
     * last row is on screen.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;

    // 更新币种列表
    private void refreshCoinList() {
        // When the global coin list is not loaded yet, holdCoins keeps its previous contents, and
        // the adapter is still refreshed with that old list.
        if (LogicGlobal.globalData.getSpot_coins() != null) {
            holdCoins.clear();
            // Only the coins that AssetUtils keeps for type 0 end up in the list.
            List<SpotCoin> coins = AssetUtils.INSTANCE.filterByType(LogicGlobal.globalData.getSpot_coins(), 0);
            holdCoins.addAll(coins);
        }
        // The adapter is built on the first call, which initView makes after recyclerView is
        // assigned. Later calls reuse it and redraw the whole list.
        if (adapter == null) {
            adapter = new HoldWalletCoinsAdapter(this);
            adapter.setCoins(holdCoins,hideZeroBalances);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setCoins(holdCoins,hideZeroBalances);
            adapter.notifyDataSetChanged();
        }
    }

    // 更新余额
    private void refreshBalance() {
        // When masked, both texts show asterisks and the account is not read at all.
        if (closeEyes) {
            balanceTv.setText("****");
            balanceCnyTv.setText("****");
        } else {
            // Locale.ENGLISH keeps a dot as the decimal separator on any device locale. The
            // pattern always prints two decimals with no grouping, so 1234.5 becomes "1234.50" and
            // 0.3 becomes "0.30".
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            final UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                double walletBalance = AssetsHelper.totalAvailableBalance(userAccount.getWallet_assets());
                balanceTv.setText(df.format(walletBalance) + " USDT");
                // The CNY line converts the same available USDT total and prefixes it with "≈".
                balanceCnyTv.setText("≈" + df.format(AssetsHelper.convertToCny(walletBalance)) + " CNY");
            } else {
                // With no account, both texts show "0.00" without the unit suffix.
                balanceTv.setText(df.format(0.0));
                balanceCnyTv.setText(df.format(0.0));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both toggles are read before initView, so the checkboxes and the first refresh start
        // from the stored state.
        hideZeroBalances = PreferenceManager.getInstance(this).getBoolean("Hide0", false);
        closeEyes = PreferenceManager.getInstance(this).getBoolean("CloseEye", false);
        // Each of these three registrations has a matching removal in onDestroy.
        LogicTimer.getInstance().addListener((LogicTimer.ITimerListener) this);
        LogicGlobal.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);

        setContentView(R.layout.fragment_user_wallet);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicTimer.getInstance().removeListener(this);
        LogicGlobal.getInstance().removeListener(this);
        LogicUserState.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void initView() {
        super.initView();

        backButton = findViewById(R.id.iv_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserWalletActivity.this.finish();
            }
        });

        //点账户明细跳转账户明细页面
        findViewById(R.id.tv_account_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen opens for the first spot coin in global data. If there is
                // none, the tap does nothing.
                SpotCoin coin = LogicGlobal.globalData.getFirstSpotCoin();
                if (coin != null) {
                    Intent intent = new Intent();
                    intent.setClass(UserWalletActivity.this, WalletFundsFlowActivity.class);
                    intent.putExtra("coin_code", coin.getName());
                    startActivity(intent);
                }
            }
        });

        //隐藏0币提示
        findViewById(R.id.iv_hide0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is a one-button window centered on screen and shown through hide0Text's
                // window. Its OK button only dismisses it.
                PromptWindow promptWindow = new PromptWindow(UserWalletActivity.this);
                promptWindow.setTitle(UserWalletActivity.this.getString(R.string.str_tips));
                promptWindow.setContent(UserWalletActivity.this.getString(R.string.str_hide_0_tips));
                promptWindow.centerContent();
                promptWindow.setOkText(UserWalletActivity.this.getString(R.string.str_confirm));
                promptWindow.showAtLocation(hide0Text, Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
            }
        });

        // 隐藏余额复选框
        closeEyesCheck = findViewById(R.id.cb_close_eyes);
        // The stored value is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor refreshes the balance.
        closeEyesCheck.setChecked(closeEyes);
        closeEyesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                closeEyes = isChecked;
                // Saved under "CloseEye", the same key onCreate reads.
                PreferenceManager.getInstance(UserWalletActivity.this).putBoolean("CloseEye", closeEyes);
                refreshBalance();
            }
        });

        // 余额
        balanceTv = findViewById(R.id.tv_balance);
        // 余额折合 CNY
        balanceCnyTv = findViewById(R.id.tv_balance_cny);
        // 存款
        depositLayout = findViewById(R.id.rl_deposit);
        depositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account, nothing happens. An account with no phone number whose status
                // is ACCOUNT_STATUE_NOTACTIVE is sent to BindActivity. Every other account opens
                // DepositActivity with the first spot coin's name as coin_code, or nothing if
                // there is no coin.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())){
                        if(userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE){
                            Intent intent = new Intent(UserWalletActivity.this,BindActivity.class);
                            startActivity(intent);
                        }
                        else {
                            SpotCoin coin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (coin != null){
                                Intent i = new Intent();
                                i.putExtra("coin_code", coin.getName());
                                i.setClass(UserWalletActivity.this, DepositActivity.class);
                                UserWalletActivity.this.startActivity(i);
                            }
                        }
                    }else{
                        SpotCoin coin = LogicGlobal.globalData.getFirstSpotCoin();
                        if (coin != null){
                            Intent i = new Intent();
                            i.putExtra("coin_code", coin.getName());
                            i.setClass(UserWalletActivity.this, DepositActivity.class);
                            UserWalletActivity.this.startActivity(i);
                        }
                    }
                }
            }
        });

        // 提现
        withdrawLayout = findViewById(R.id.rl_withdraw);
        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating as deposit, except that accounts that pass open WithdrawActivity
                // with the first spot coin's name as coin_code.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                    if(userAccount != null){
                        if (TextUtils.isEmpty(userAccount.getPhone())){
                            if(userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE){
                                Intent intent = new Intent(UserWalletActivity.this,BindActivity.class);
                                startActivity(intent);
                            }
                            else {
                                SpotCoin coin = LogicGlobal.globalData.getFirstSpotCoin();
                                if (coin != null){
                                    Intent i = new Intent();
                                    i.putExtra("coin_code", coin.getName());
                                    i.setClass(UserWalletActivity.this, WithdrawActivity.class);
                                    UserWalletActivity.this.startActivity(i);
                                }
                            }
                        }
                        else {
                            SpotCoin coin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (coin != null) {
                                Intent i = new Intent();
                                i.putExtra("coin_code", coin.getName());
                                i.setClass(UserWalletActivity.this, WithdrawActivity.class);
                                UserWalletActivity.this.startActivity(i);
                            }
                        }
                    }
            }
        });

        // 划转
        transferLayout = findViewById(R.id.rl_transfer);
        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating again, but the transfer screen takes no coin, so it opens for every
                // account that passes.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null){
                    if (TextUtils.isEmpty(userAccount.getPhone())){
                        if(userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE){
                            Intent intent = new Intent(UserWalletActivity.this,BindActivity.class);
                            startActivity(intent);
                        }
                        else {
                            Intent i = new Intent();
                            i.setClass(UserWalletActivity.this, FundsTransferActivity.class);
                            UserWalletActivity.this.startActivity(i);
                        }
                    }
                    else {
                        Intent i = new Intent();
                        i.setClass(UserWalletActivity.this, FundsTransferActivity.class);
                        UserWalletActivity.this.startActivity(i);
                    }
                }
            }
        });


        hide0Check = findViewById(R.id.cb_hide0);
        // As with the eye checkbox, the state is set before the listener is attached. This also
        // keeps the listener from touching hide0Text, which is only looked up after it.
        hide0Check.setChecked(hideZeroBalances);
        hide0Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideZeroBalances = true;
                } else {
                    hideZeroBalances = false;
                }
                // The label switches between the two strings to follow the new state. The list is
                // then rebuilt with the new filter, and the choice is saved under "Hide0".
                hide0Text.setText(hideZeroBalances?R.string.str_show_all : R.string.str_hide_0);
                refreshCoinList();
                PreferenceManager.getInstance(UserWalletActivity.this).putBoolean("Hide0", hideZeroBalances);
            }
        });
        hide0Text = findViewById(R.id.tv_hide0);
        // The label is first chosen from the stored state. The check listener updates it.
        hide0Text.setText(hideZeroBalances?R.string.str_show_all : R.string.str_hide_0);
        hide0Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the checkbox, which fires the check listener above, so
                // the label, list and preference all update through that one path.
                if (hide0Check.isChecked()) {
                    hide0Check.setChecked(false);
                } else {
                    hide0Check.setChecked(true);
                }
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off nested scrolling keeps the list from running its own nested scroll against
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 rows and the last one visible, this records 9.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The test is true when scrolling stops with the last row visible, e.g. 9 + 1 ==
                // 10 for a 10-row adapter, and then a task is posted to run 500 ms later. The
                // adapter is already set here, because initView's closing refreshCoinList runs
                // before any scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    UserWalletActivity.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }
        });

        // The first draw happens only after every view the two refresh methods touch has been
        // found.
        refreshBalance();
        refreshCoinList();
    }

    @Override
    public void onUpdateOne() {
        // A global-data update redraws both the balance and the coin list.
        refreshBalance();
        refreshCoinList();
    }

    @Override
    public void onUpdateTwo() {

    }

    @Override
    public void onUpdateThree() {

    }

    @Override
    public void onUpdateFour() {

    }

    @Override
    public void onProgress(int progress) {
        //websocket未连接时主动获取用户账户信息
        if (!LogicSpotWebSocket.INSTANCE.isConnected()) {
            if (BTAccount.getInstance().isLogined()) {
                BTAccount.getInstance().getUserMe(null);
            }
        }
    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        // An account change redraws the same two views as a global update.
        refreshBalance();
        refreshCoinList();
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {
    }

    @Override
    public void onLoginStateChanged(boolean loginState) {
        // Both refreshes read the account again, so a login or logout is reflected at once.
        refreshBalance();
        refreshCoinList();
    }

    @Override
    public void onUserUpdated(UserAccount userAccount) {
    }
}
