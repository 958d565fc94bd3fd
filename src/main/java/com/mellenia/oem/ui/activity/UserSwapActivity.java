/*
 * Shows the total contract balance and one row per contract account. The two balance lines come
 * from the account helper and the rows from the contract helper's stored list. loadAccounts asks
 * the server to refresh those helpers and then redraws both parts. Timer ticks repeat that request
 * only while the swap socket is disconnected. User-state events redraw from the stored data
 * without a request.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.adapter.HoldSwapCoinsAdapter;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screen for the contract balance and the contract account of each coin; tapping an account opens
 * its positions. The accounts are reloaded on timer ticks while the swap socket is not delivering
 * updates. Every listener added in onCreate is removed in onDestroy.
 */
public class UserSwapActivity extends SwipeBaseActivity implements LogicTimer.ITimerListener,
        LogicUserState.IUserStateListener {

    /**
     * Filled in initViews, which onCreate calls after setContentView.
     */
    private TextView balanceText;
    private TextView balanceUsdText;
    private RecyclerView recyclerView;
    private HoldSwapCoinsAdapter adapter;

    /**
     * The "CloseEye" preference is shared with the other asset screens.
     */
    private boolean hideBalances;

    /**
     * While hidden, both lines show "****" and no account data is read.
     */
    private void refreshBalances() {
        if (hideBalances) {
            balanceText.setText("****");
            balanceUsdText.setText("****");
            return;
        }
        // English symbols force '.' as the decimal point in any locale. For example, 1234.5 is
        // shown as "1234.50 USDT".
        DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        // When no user account is held, the code shows 0.00 rather than failing.
        double assets = userAccount == null ? 0 : AssetsHelper.totalUsdValue(userAccount.getContract_assets());
        balanceText.setText(df.format(assets) + " USDT");
        balanceUsdText.setText("\u2248" + df.format(AssetsHelper.convertToUsd(assets)) + " USD");
    }

    /**
     * The adapter sorts the list it gets in place, so it gets a copy of the stored accounts.
     */
    private void refreshAccounts() {
        adapter.setAccounts(new ArrayList<>(BTContract.getInstance().getAccounts()));
        adapter.notifyDataSetChanged();
    }

    private void loadAccounts() {
        // Without a login no request is made, and the screen keeps what initViews drew.
        if (!BTAccount.getInstance().isLogined()) {
            return;
        }
        // The callback ignores the code and the accounts argument and redraws from the helpers'
        // stored state. A failed request therefore just redraws the old values.
        SwapAPIHelper.INSTANCE.accounts(0, new IResponse<List<ContractAccount>>() {
            @Override
            public void onResponse(String code, String message, List<ContractAccount> accounts) {
                refreshBalances();
                refreshAccounts();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which sets the checkbox from this value.
        hideBalances = PreferenceManager.getInstance(this).getBoolean("CloseEye", false);
        LogicTimer.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        setContentView(R.layout.activity_user_swap);
        initViews();
        loadAccounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicTimer.getInstance().removeListener(this);
        LogicUserState.getInstance().removeListener(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        balanceText = findViewById(R.id.tv_balance);
        balanceUsdText = findViewById(R.id.tv_balance_cny);
        CheckBox closeEyesCheckBox = findViewById(R.id.cb_close_eyes);
        // Set before the listener is attached, so this initial value is not written back to
        // preferences.
        closeEyesCheckBox.setChecked(hideBalances);
        closeEyesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideBalances = isChecked;
                PreferenceManager.getInstance(UserSwapActivity.this).putBoolean("CloseEye", hideBalances);
                refreshBalances();
            }
        });

        // The contract funds flow, like the records link of the other asset screens.
        findViewById(R.id.tv_account_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserSwapActivity.this, SwapFundsFlowActivity.class));
            }
        });

        // account_type 1 is the contract account in FundsTransferActivity.
        findViewById(R.id.rl_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSwapActivity.this, FundsTransferActivity.class);
                // Opens the transfer screen with the contract account preselected.
                intent.putExtra("account_type", 1);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HoldSwapCoinsAdapter(this);
        recyclerView.setAdapter(adapter);

        // First drawing comes from the data already held, before loadAccounts replies.
        refreshBalances();
        refreshAccounts();
    }

    @Override
    public void onProgress(int progress) {
        // Requests the accounts again on each tick only while the socket is disconnected. A
        // connected socket delivers updates through the state listener instead.
        if (!LogicSwapWebSocket.INSTANCE.isConnected()) {
            loadAccounts();
        }
    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        refreshBalances();
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {
        refreshAccounts();
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        refreshBalances();
        refreshAccounts();
    }

    /**
     * This event is ignored here. Balances follow onUserAccountChanged instead.
     */
    @Override
    public void onUserUpdated(UserAccount userAccount) {
    }
}
