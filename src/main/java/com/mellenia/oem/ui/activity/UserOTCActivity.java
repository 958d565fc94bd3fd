/*
 * Shows a balance summed from the account's otc_assets and a list of coins filtered out of the
 * global spot coin data. onCreate reads two saved flags, registers with the timer, global-update
 * and user-state singletons, and then builds the views. onDestroy removes those same three
 * registrations. Every toggle and data callback ends in refreshBalances and/or refreshCoinList,
 * which redraw from BTAccount's current account and LogicGlobal.globalData rather than from
 * callback arguments. The flags hideBalances and hideZeroBalances are the state the toggles share
 * with the refresh methods, and they are written back to preferences whenever they change.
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

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.AssetUtils;
import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.HoldOTCCoinsAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserOTCActivity extends SwipeBaseActivity implements LogicTimer.ITimerListener, LogicGlobal.IGlobalUpdateListener,
        LogicUserState.IUserStateListener {


    // back
    private ImageView backButton;

    // balance
    private CheckBox closeEyesCheckBox;
    private TextView balanceText;
    private TextView balanceCnyText;

    // functions
    private RelativeLayout ordersLayout;
    private RelativeLayout transferLayout;
    private TextView hide0Text;
    private CheckBox hide0CheckBox;

    // hold coin list
    private RecyclerView recyclerView;
    /**
     * Created lazily by the first refreshCoinList call and attached to recyclerView only once.
     */
    private HoldOTCCoinsAdapter holdCoinsAdapter;
    /**
     * Index of the last row on screen, kept current by the scroll listener so the idle check can
     * compare it with the item count.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    /**
     * A single list instance that is cleared and refilled in place and handed to the adapter on
     * each refresh.
     */
    private List<SpotCoin> spotCoins = new ArrayList<>();

    /**
     * When true the adapter is asked to leave out zero balances; it is restored from "Hide0" and
     * saved back on each toggle.
     */
    private boolean hideZeroBalances;

    /**
     * When true both balance labels are masked; it is restored from and saved to "CloseEye".
     */
    private boolean hideBalances;

    /**
     * The pattern "##0.00" with English symbols always gives a dot separator, exactly two decimals
     * and no grouping. For example, a total of 1234.5 shows as "1234.50 USDT" and 0.004 shows as
     * "0.00 USDT".
     */
    private void refreshBalances() {
        if (hideBalances) {
            balanceText.setText("****");
            balanceCnyText.setText("****");
        } else {
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            // With no account both labels show a bare "0.00", with no unit and no ≈ prefix.
            if (userAccount != null) {
                double assets = AssetsHelper.totalAvailableBalance(userAccount.getOtc_assets());
                balanceText.setText(df.format(assets) + " USDT");
                // The converted value reuses the same formatter, so the CNY line also has two
                // decimals.
                assets = AssetsHelper.convertToCny(assets);
                balanceCnyText.setText("\u2248" + df.format(assets) + " CNY");
            } else {
                balanceText.setText(df.format(0));
                balanceCnyText.setText(df.format(0));
            }
        }
    }

    /**
     * When the global coin list is null, spotCoins keeps its previous contents, so the list goes
     * on showing the last known coins instead of going empty.
     */
    private void refreshCoinList() {
        if (LogicGlobal.globalData.getSpot_coins() != null) {
            spotCoins.clear();
            // Keeps only the coins the helper matches for type 3. The spot screen applies type 2
            // to the same source.
            List<SpotCoin> coins = AssetUtils.instance.filterByType(LogicGlobal.globalData.getSpot_coins(), 3);
            spotCoins.addAll(coins);
        }

        // The first call, made from initViews, builds and attaches the adapter. Later calls pass
        // the current list and hide-zero flag again and force a full redraw.
        if (holdCoinsAdapter == null) {
            holdCoinsAdapter = new HoldOTCCoinsAdapter(this);
            holdCoinsAdapter.setCoins(spotCoins, hideZeroBalances);
            recyclerView.setAdapter(holdCoinsAdapter);
        } else {
            holdCoinsAdapter.setCoins(spotCoins, hideZeroBalances);
            holdCoinsAdapter.notifyDataSetChanged();
        }
    }

    private void startTransfer() {
        Intent intent = new Intent();
        intent.setClass(this, FundsTransferActivity.class);
        // The account_type extra depends only on this build flag: 3 when it is true, 2 otherwise.
        if (BuildConfig.flagEnabled) {
            intent.putExtra("account_type", 3);
        } else {
            intent.putExtra("account_type", 2);
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are read before initViews, because initViews uses them to set the checkboxes
        // and the hide-zero label. UserSpotActivity reads and writes the same two keys.
        this.hideZeroBalances = PreferenceManager.getInstance(this).getBoolean("Hide0", false);
        this.hideBalances = PreferenceManager.getInstance(this).getBoolean("CloseEye", false);
        // Each of these three registrations is matched by a removal in onDestroy.
        LogicTimer.getInstance().addListener((LogicTimer.ITimerListener) this);
        LogicGlobal.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        setContentView(R.layout.fragment_user_otc);
        initViews();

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

    /**
     * Assigns every view the refresh methods use, then fills balances and the list once.
     * Refreshing before this runs would find balanceText and recyclerView unset.
     */
    @Override
    public void initViews() {
        super.initViews();
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_account_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the funds flow for the first global spot coin's name. When there is no
                // coin, the tap does nothing.
                SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                if (spotCoin != null) {
                    Intent intent = new Intent();
                    intent.setClass(UserOTCActivity.this, OTCFundsFlowActivity.class);
                    intent.putExtra("coin_code", spotCoin.getName());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.iv_hide0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An info popup with its cancel button hidden, so OK, which only dismisses it, is
                // the single action.
                PromptWindow promptWindow = new PromptWindow(UserOTCActivity.this);
                promptWindow.setTitle(getString(R.string.str_tips));
                promptWindow.setContent(getString(R.string.str_hide_0_tips));
                promptWindow.getCancelButton().setVisibility(View.GONE);
                promptWindow.setOkText(getString(R.string.str_confirm));
                promptWindow.showAtLocation(hide0Text, Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
            }
        });

        closeEyesCheckBox = findViewById(R.id.cb_close_eyes);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write preferences or trigger a refresh.
        closeEyesCheckBox.setChecked(hideBalances);
        closeEyesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This toggle stores the flag and redraws only the balances; the coin list is not
                // touched.
                hideBalances = isChecked;
                PreferenceManager.getInstance(UserOTCActivity.this).putBoolean("CloseEye", hideBalances);
                refreshBalances();
            }
        });
        balanceText = findViewById(R.id.tv_balance);
        balanceCnyText = findViewById(R.id.tv_balance_cny);

        // orders
        ordersLayout = findViewById(R.id.rl_orders);
        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // transfer
        transferLayout = findViewById(R.id.rl_transfer);
        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account the tap is ignored. An account with no phone and status
                // ACCOUNT_STATUE_NOTACTIVE goes to BindActivity. Every other account goes to
                // startTransfer.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(UserOTCActivity.this, BindActivity.class);
                            startActivity(intent);
                        } else {
                            startTransfer();
                        }
                    } else {
                        startTransfer();
                    }
                }
            }
        });

        hide0CheckBox = findViewById(R.id.cb_hide0);
        // This is set before the listener for the same reason as closeEyesCheckBox. It also keeps
        // the listener from running during setup, when hide0Text is not yet assigned.
        hide0CheckBox.setChecked(hideZeroBalances);
        hide0CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideZeroBalances = true;
                } else {
                    hideZeroBalances = false;
                }

                // The label names the action a further toggle would take: "show all" while zeros
                // are hidden.
                hide0Text.setText(hideZeroBalances ? R.string.str_show_all : R.string.str_hide_0);
                refreshCoinList();
                PreferenceManager.getInstance(UserOTCActivity.this).putBoolean("Hide0", hideZeroBalances);
            }
        });

        hide0Text = findViewById(R.id.tv_hide0);
        // The label starts from the saved flag and follows each toggle.
        hide0Text.setText(hideZeroBalances ? R.string.str_show_all : R.string.str_hide_0);
        // Tapping the label flips the checkbox, which runs the checkbox listener. The flag, label,
        // list and saved preference therefore all change through one path.
        hide0Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hide0CheckBox.isChecked()) {
                    hide0CheckBox.setChecked(false);
                } else {
                    hide0CheckBox.setChecked(true);
                }
            }
        });

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest the list is at its end when the last visible index plus one equals the
                // item count; for example, with 10 coins the last visible index is 9. The adapter
                // is non-null here because refreshCoinList runs at the end of initViews, before
                // any scroll.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == holdCoinsAdapter.getItemCount()){
                    UserOTCActivity.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },500);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll step, so the idle check sees the position where
                // scrolling stopped.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The first fill, made once all views exist. Later fills come from the listener callbacks
        // below.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onProgress(int progress) {
        // poll the account while the spot socket is not delivering updates
        if (!LogicSpotWebSocket.instance.isConnected()) {
            // Signed-out users are skipped, so ticks send no account request for them.
            if (BTAccount.getInstance().isLogined()) {
                BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {

                    @Override
                    public void onResponse(String code, String msg, UserAccount data) {

                    }
                });
            }
        }
    }

    @Override
    public void onUpdateOne() {
        // A global data update rebuilds both the balance and the coin list from the current
        // globals.
        refreshBalances();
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
    public void onUserUpdated(UserAccount userAccount) {

    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        // The argument is not used; refreshBalances reads BTAccount's current account itself.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Redraws with whatever account BTAccount holds after the login state changes.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {

    }
}
