/*
 * Shows a balance summed from the account's spot_assets and a list of held coins, with entry
 * points to deposit, withdraw, orders, transfer and the funds flow. onCreate reads two saved
 * flags, registers with the timer, global-update and user-state singletons, and builds the views.
 * onDestroy removes the same three registrations. Deposit, withdraw and transfer share one gate on
 * the signed-in account: a missing account ignores the tap, and an account with no phone and a
 * not-active status is sent to BindActivity. Toggles and data callbacks redraw through
 * refreshBalances and refreshCoinList, which read BTAccount and LogicGlobal.globalData directly.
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
import com.mellenia.oem.ui.adapter.HoldSpotCoinsAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserSpotActivity extends SwipeBaseActivity implements LogicTimer.ITimerListener, LogicGlobal.IGlobalUpdateListener,
        LogicUserState.IUserStateListener {


    // back
    private ImageView backButton;

    // balance
    private CheckBox closeEyesCheckBox;
    private TextView balanceText;
    private TextView balanceCnyText;

    // functions
    private RelativeLayout depositLayout;
    private RelativeLayout withdrawLayout;
    private RelativeLayout ordersLayout;
    private RelativeLayout transferLayout;
    private TextView hide0Text;
    private CheckBox hide0CheckBox;

    // hold coin list
    private RelativeLayout holdCoinsLayout;
    private RecyclerView recyclerView;
    /**
     * Built lazily by the first refreshCoinList call and attached to recyclerView only once.
     */
    private HoldSpotCoinsAdapter holdCoinsAdapter;
    /**
     * Last row index on screen, updated by the scroll listener and compared with the item count
     * when scrolling stops.
     */
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    /**
     * One list instance, cleared and refilled in place, that the adapter receives on every
     * refresh.
     */
    private List<SpotCoin> spotCoins = new ArrayList<>();

    /**
     * Restored from "Hide0" and saved back on each toggle. The adapter gets it with every setCoins
     * call.
     */
    private boolean hideZeroBalances;

    /**
     * Restored from and saved to "CloseEye". When true both balance labels read "****".
     */
    private boolean hideBalances;

    /**
     * Formats with "##0.00" and English symbols, so the output has a dot separator, two decimals
     * and no grouping. For example, a spot total of 50 shows as "50.00 USDT" and 7.125 shows as
     * "7.12 USDT" under the format's default half-even rounding.
     */
    private void refreshBalances() {
        if (hideBalances) {
            balanceText.setText("****");
            balanceCnyText.setText("****");
        } else {
            DecimalFormat df = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                double assets = AssetsHelper.totalAvailableBalance(userAccount.getSpot_assets());
                balanceText.setText(df.format(assets) + " USDT");
                assets = AssetsHelper.convertToCny(assets);
                balanceCnyText.setText("\u2248" + df.format(assets) + " CNY");
            } else {
                balanceText.setText(df.format(0));
                balanceCnyText.setText(df.format(0));
            }
        }
    }

    /**
     * A null global coin list leaves spotCoins as it was, so the previously shown coins stay on
     * screen.
     */
    private void refreshCoinList() {
        if (LogicGlobal.globalData.getSpot_coins() != null) {
            spotCoins.clear();
            // Filters by type 2. The otc screen uses type 3 on the same global list.
            List<SpotCoin> coins = AssetUtils.instance.filterByType(LogicGlobal.globalData.getSpot_coins(), 2);
            spotCoins.addAll(coins);
        }

        // The first call attaches a new adapter. Later calls hand over the refreshed list and flag
        // and redraw every row.
        if (holdCoinsAdapter == null) {
            holdCoinsAdapter = new HoldSpotCoinsAdapter(this);
            holdCoinsAdapter.setCoins(spotCoins, hideZeroBalances);
            recyclerView.setAdapter(holdCoinsAdapter);
        } else {
            holdCoinsAdapter.setCoins(spotCoins, hideZeroBalances);
            holdCoinsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlike the otc screen, this always sends account_type 2 regardless of build flags.
     */
    private void startTransfer() {
        Intent intent = new Intent();
        intent.setClass(this, FundsTransferActivity.class);
        intent.putExtra("account_type", 2);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are loaded before initViews, which needs them to set the initial checkbox
        // states and the hide-zero label. They share keys with UserOTCActivity.
        this.hideZeroBalances = PreferenceManager.getInstance(this).getBoolean("Hide0", false);
        this.hideBalances = PreferenceManager.getInstance(this).getBoolean("CloseEye", false);
        // Each registration here is undone in onDestroy.
        LogicTimer.getInstance().addListener((LogicTimer.ITimerListener) this);
        LogicGlobal.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        setContentView(R.layout.fragment_user_spot);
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
     * Views must be assigned here before the final refreshBalances and refreshCoinList calls,
     * which write to balanceText and recyclerView.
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
                // Needs at least one global spot coin. Its name is sent as "coin_code", and with
                // no coin the tap does nothing.
                SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                if (spotCoin != null) {
                    Intent intent = new Intent();
                    intent.setClass(UserSpotActivity.this, SpotFundsFlowActivity.class);
                    intent.putExtra("coin_code", spotCoin.getName());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.iv_hide0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-button popup that explains the hide-zero option; OK only dismisses it.
                PromptWindow promptWindow = new PromptWindow(UserSpotActivity.this);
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
        // The saved state is applied before the listener exists, so restoring it causes no
        // preference write or refresh.
        closeEyesCheckBox.setChecked(hideBalances);
        closeEyesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the balances are redrawn on this toggle.
                hideBalances = isChecked;
                PreferenceManager.getInstance(UserSpotActivity.this).putBoolean("CloseEye", hideBalances);
                refreshBalances();
            }
        });

        balanceText = findViewById(R.id.tv_balance);
        balanceCnyText = findViewById(R.id.tv_balance_cny);
        depositLayout = findViewById(R.id.rl_deposit);
        depositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-phone, not-active case opens BindActivity. Both remaining branches open
                // DepositActivity for the first global spot coin's name, and do nothing when there
                // is no coin. A null account ignores the tap.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(UserSpotActivity.this, BindActivity.class);
                            startActivity(intent);
                        } else {
                            SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (spotCoin != null) {
                                Intent intent = new Intent();
                                intent.putExtra("coin_code", spotCoin.getName());
                                intent.setClass(UserSpotActivity.this, DepositActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                        if (spotCoin != null) {
                            Intent intent = new Intent();
                            intent.putExtra("coin_code", spotCoin.getName());
                            intent.setClass(UserSpotActivity.this, DepositActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        withdrawLayout = findViewById(R.id.rl_withdraw);
        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as deposit, but the destination is WithdrawActivity, again with the
                // first global spot coin's name as "coin_code".
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(UserSpotActivity.this, BindActivity.class);
                            startActivity(intent);
                        } else {
                            SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                            if (spotCoin != null) {
                                Intent intent = new Intent();
                                intent.putExtra("coin_code", spotCoin.getName());
                                intent.setClass(UserSpotActivity.this, WithdrawActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        SpotCoin spotCoin = LogicGlobal.globalData.getFirstSpotCoin();
                        if (spotCoin != null) {
                            Intent intent = new Intent();
                            intent.putExtra("coin_code", spotCoin.getName());
                            intent.setClass(UserSpotActivity.this, WithdrawActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        ordersLayout = findViewById(R.id.rl_orders);
        ordersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 1 and the fixed pair "BTC/USDT" to LogicBuySell's listeners and then
                // closes this screen.
                LogicBuySell.getInstance().notifyListeners(1, "BTC/USDT");
                finish();
            }
        });
        transferLayout = findViewById(R.id.rl_transfer);
        transferLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same account gate as deposit and withdraw. Any account that passes goes to
                // startTransfer.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (userAccount != null) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(UserSpotActivity.this, BindActivity.class);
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

        holdCoinsLayout = findViewById(R.id.rl_hold_coins);

        hide0CheckBox = findViewById(R.id.cb_hide0);
        // Set before the listener, so the listener does not fire during setup while hide0Text is
        // still unassigned.
        hide0CheckBox.setChecked(hideZeroBalances);
        hide0CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hideZeroBalances = true;
                } else {
                    hideZeroBalances = false;
                }

                // Here the list is rebuilt before the label and the saved preference are updated.
                refreshCoinList();
                // The label shows the action a further toggle would take: "show all" while zeros
                // are hidden.
                hide0Text.setText(hideZeroBalances ? R.string.str_show_all : R.string.str_hide_0);
                PreferenceManager.getInstance(UserSpotActivity.this).putBoolean("Hide0", hideZeroBalances);
            }
        });

        hide0Text = findViewById(R.id.tv_hide0);
        // The label is set here from the saved flag, and again on every toggle.
        hide0Text.setText(hideZeroBalances ? R.string.str_show_all : R.string.str_hide_0);
        // Tapping the label flips the checkbox, which routes the change through the checkbox
        // listener above.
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
                // When scrolling stops, the list is at its end if the last visible index plus one
                // equals the item count; for example, with 6 coins the last index is 5. The
                // adapter exists by now because refreshCoinList runs at the end of initViews.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == holdCoinsAdapter.getItemCount()){
                    UserSpotActivity.this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },500);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step, so the idle check uses the final position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // Initial fill once all views are bound. Later refreshes come from the callbacks below.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onProgress(int progress) {
        // poll the account while the spot socket is not delivering updates
        if (!LogicSpotWebSocket.instance.isConnected()) {
            // Only signed-in users trigger the account request, so ticks do nothing when signed
            // out.
            if (BTAccount.getInstance().isLogined()) {
                BTAccount.getInstance().getUserMe(null);
            }
        }
    }

    @Override
    public void onUpdateOne() {
        // A global update redraws both balances and the coin list from current data.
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
        // The passed account is not read; refreshBalances takes the current one from BTAccount.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        // Redraws both parts with whatever account BTAccount holds after the login state changes.
        refreshBalances();
        refreshCoinList();
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {

    }
}
