/*
 * Hosts the app's main screen: a ViewPager of tab fragments (market, optional spot, contract,
 * user) kept in step with a bottom navigation bar, where BuildConfig.SPOT_ENABLED moves every page
 * after market down by one index when spot is off. onCreate loads the configuration and the saved
 * server line, registers this activity with the timer, user-state, buy-sell, EventBus and SDK
 * login sources, builds the views and fragments, queries market and contract data, restores the
 * last stored account and opens the sockets. releaseResources undoes those registrations when the
 * activity is destroyed. Login changes arrive through listener callbacks: a new token refreshes
 * the API key and copies the account into SwapSDK, while logout ends socket subscriptions. Timer
 * ticks re-query any global list that is still empty.
 */
package com.mellenia.oem;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.MelleniaUpdater;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.helper.UpdateTokenHelper;
import com.mellenia.oem.ui.activity.CreateAccountActivity;
import com.mellenia.oem.ui.activity.FundsTransferActivity;
import com.mellenia.oem.ui.activity.PermissionsActivity;
import com.mellenia.oem.ui.fragment.TabMarketFragment;
import com.mellenia.oem.ui.fragment.TabSpotFragment;
import com.mellenia.oem.ui.fragment.TabUserFragment;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.mellenia.oem.uilogic.LogicUserState;
import com.mellenia.oem.uilogic.db.AccountInfo;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.mellenia.oem.views.MainBottomNavigationView;
import com.meiqia.core.MQManager;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.dialog.WelcomeDialog;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.PermissionsChecker;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.helper.SwapConfigHelper;
import com.seldenix.common.model.AuthInfo;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.ui.fragment.ContractFragment;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements LogicUserState.IUserStateListener, LogicTimer.ITimerListener,
        LogicBuySell.IBuySellListener, SwapSDK.LoginListener, MainBottomNavigationView.NavigationAtPositionCallback {
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * ends the process.
     */
    private long lastBackPressTime;
    private WelcomeDialog welcomeDialog;
    private PermissionsChecker permissionsChecker;
    /**
     * Request code for PermissionsActivity; onActivityResult checks it before the install request
     * codes 10012 and 2001.
     */
    private static final int REQUEST_PERMISSIONS = 0;
    private boolean initialized = false;
    /**
     * Token of the account restored from the local database at startup; onUserUpdated compares
     * incoming accounts with it to detect a different login. Stays null when nothing was restored.
     */
    private String userToken;

    /**
     * Returns early when the database has no account or its stored JSON gives an empty token,
     * leaving userToken null. Otherwise the account is set in BTAccount before refreshUserMe, so
     * the app has a user while the request is pending.
     */
    private void loadLocalAccount() {
        AccountInfo accountInfo = DBCenter.getInstance().getLatestAccount();
        if (accountInfo == null) {
            return;
        }
        UserAccount account = new UserAccount();
        account.fromLocalJson(accountInfo.getExtra());
        if (TextUtils.isEmpty(account.getToken())) {
            return;
        }
        userToken = account.getToken();
        BTAccount.getInstance().setUserAccount(account);
        BTAccount.getInstance().refreshUserMe(new IResponse<UserAccount>() {
            @Override
            public void onResponse(String topic, String action, UserAccount data) {
                // A refreshed profile, or a null result while the cached account still counts as
                // logged in, both lead to a new API key; only a null result without a login skips
                // it.
                if (data != null || BTAccount.getInstance().isLogined()) {
                    refreshAuthToken();
                }
                if (data == null) {
                    // Refresh failed: fall back to the cached account
                    UserAccount account = BTAccount.getInstance().getUserAccount();
                    if (account != null) {
                        // Both codes are sent so listeners for profile updates and for account
                        // changes each receive the cached account.
                        LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userUpdateCode, account);
                        LogicUserState.getInstance().notifyUserAccountChanged(LogicUserState.userAccountCode, account);
                    }
                }
            }
        });
    }

    /**
     * Set in onCreate and cleared in releaseResources, so getInstance returns null before creation
     * and after destruction.
     */
    private static MainActivity instance;

    /**
     * Intent extra key; its value is one of the PAGE_ constants naming the tab to open, so
     * PAGE_MARKET serves as both key and value.
     */
    private static final String PAGE_MARKET = "page_market";
    private static final String PAGE_SPOT = "page_spot";
    private static final String PAGE_OTC = "page_otc";
    private static final String PAGE_TRADE_CONTRACT = "page_trade_contract";
    private static final String PAGE_USER = "page_user";

    private MainBottomNavigationView bottomNavigation;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * The timer is started before this activity joins its listeners. Each registration here has a
     * matching removal in releaseResources, and EventBus rejects registering the same subscriber
     * twice, so this must run once per instance.
     */
    private void initSdkAndListeners() {
        LogicTimer.getInstance().start(this);
        MelleniaUpdater.instance.init(getApplicationContext());
        LogicTimer.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        LogicBuySell.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        SwapSDK.instance.setLoginListener(this);
    }

    /**
     * The contract page is index 2 with spot enabled and 1 without; selecting it also refreshes
     * the contract fragment, so contractFragment must already exist, which initFragments ensures
     * before its own switchTab calls.
     */
    private void switchTab(int index) {
        viewPager.setCurrentItem(index);
        bottomNavigation.setAtIndex(index);
        if (index == (BuildConfig.SPOT_ENABLED ? 2 : 1)){
            contractFragment.refreshView();
        }
    }


    /**
     * Shown when permission to install unknown apps is refused (request 2001). OK opens the system
     * settings screen for this package with request code 10012, whose result retries installApk in
     * onActivityResult; cancel ends the activity and the process.
     */
    public void showUnknownAppSourcePrompt() {
        final PromptWindow permissionPrompt = new PromptWindow(this);
        permissionPrompt.setTitle(getString(R.string.str_tips));
        permissionPrompt.setContent(getString(R.string.str_install_unknown_app));
        permissionPrompt.centerContent();
        permissionPrompt.setOkText(getString(R.string.str_settings));
        permissionPrompt.setCancelText("");
        permissionPrompt.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
        permissionPrompt.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionPrompt.dismiss();
                Uri packageURI = Uri.parse("package:" + getApplication().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        });
        permissionPrompt.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionPrompt.dismiss();
                finish();
                System.exit(0);
            }
        });
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the main_content view.
     */
    public void setMainContentVisibility(int visibility) {
        findViewById(R.id.main_content).setVisibility(visibility);
    }

    /**
     * The three selection callbacks need no handling on this screen; of the buy-sell callbacks
     * only onAccountChanged acts.
     */
    @Override
    public void onAmountSelected(int position) {

    }

    @Override
    public void onPriceTypeSelected(int position) {

    }

    @Override
    public void onEntrustTypeSelected(int position) {

    }

    /**
     * An account change from the buy-sell logic opens the funds transfer screen.
     */
    @Override
    public void onAccountChanged() {
        Intent intent = new Intent();
        intent.setClass(this, FundsTransferActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of PermissionsActivity
        if (requestCode == REQUEST_PERMISSIONS) {
            // Result 1 ends the activity; result 0 shows the welcome dialog, reusing the one made
            // in onCreate and skipping display when it is already showing, so it never appears
            // twice. Any other result does nothing.
            if (resultCode == 1) {
                finish();
            } else if (resultCode == 0) {
                if (welcomeDialog == null) {
                    welcomeDialog = new WelcomeDialog(this);
                }
                if (!welcomeDialog.isDisplayed()) {
                    welcomeDialog.initContent();
                    welcomeDialog.display();
                }
            }
        } else if (requestCode == 10012){
            MelleniaUpdater.instance.installApk();
        } else if(requestCode == 2001){
            MelleniaUpdater.instance.installApk();
        }
    }


    @Override
    public void onBackPressed() {
        // Example: a first press at t=10000 shows the toast and stores 10000; a press at 11500 is
        // 1500 ms later, not over 2000, so the process is killed; a press at 12500 would instead
        // show the toast again and restart the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(this, R.string.str_exit_tips);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            finish();
        }
    }

    /**
     * Runtime permissions checked in onCreate; any missing one opens PermissionsActivity, whose
     * result comes back under REQUEST_PERMISSIONS.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        permissionsChecker = new PermissionsChecker(this);
        // Setup below continues while the permission screen is open, so it runs whatever the user
        // decides there.
        if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startForResult(this, REQUEST_PERMISSIONS, PERMISSIONS);
        }
        // Config loading and line selection come first because applyUrlByIndex then reads the
        // saved LineType, 0 when unset, and applies the URLs for that index.
        ConfigHelper.loadConfig(this);
        ConfigHelper.selectLine(this);
        int lineType = PreferenceManager.getInstance(this).getInt("LineType", 0);
        SwapConfigHelper.instance.applyUrlByIndex(lineType);
        initSdkAndListeners();
        // Views must exist before initFragments, which sets the adapter on viewPager.
        initViews();
        String market = getIntent().getStringExtra(PAGE_MARKET);
        // Only a launch without a target tab shows the welcome dialog and posts the update check
        // to run 100 ms later on the pager's queue; launches that name a page skip both.
        if (TextUtils.isEmpty(market)) {
            welcomeDialog = new WelcomeDialog(this);
            welcomeDialog.initContent();
            welcomeDialog.display();
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MelleniaUpdater.instance.checkUpdate(MainActivity.this, viewPager, false);
                }
            }, 100);
        }
        initFragments();
        // Startup data queries; onProgress repeats each of them on timer ticks while its result is
        // still empty.
        BTMarket.getInstance().queryGlobal(null);
        // The contract side keeps its own copy (SwapLogicGlobal.globalData), read for the USD prices.
        ReqHelper.instance.queryGlobal((errno, message, data) -> { });
        BTMarket.getInstance().queryContracts("", null);
        BTContract.getInstance().fetchContracts(0, (IResponse) null);
        // Runs after initFragments so refreshAuthToken finds userFragment in place when the key
        // arrives.
        loadLocalAccount();
        BTMarket.firstTickerLoad = true;
        initialized = true;
        // The swap socket always connects; the spot socket opens only when spot is enabled.
        LogicSwapWebSocket.instance.connect();
        if (BuildConfig.SPOT_ENABLED) {
            LogicSpotWebSocket.instance.openSocket();
        }
    }

    private ViewPager viewPager;
    private TabMarketFragment marketFragment;
    private TabSpotFragment spotFragment;
    private ContractFragment contractFragment;
    private TabUserFragment userFragment;

    private FragmentManager fragmentManager;

    /**
     * Page order follows the list: market, spot only when enabled, contract, user, so the count is
     * 4 or 3. The list takes the fragment fields as they are at construction, so initFragments
     * creates the fragments first; nulling the fields later in releaseResources does not change
     * this list.
     */
    public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(marketFragment);
            if (BuildConfig.SPOT_ENABLED){
                fragments.add(spotFragment);
            }
            fragments.add(contractFragment);
            fragments.add(userFragment);
        }

        @Override
        public int getCount() {
            if (fragments == null) {
                return 0;
            }
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners, sockets and dialogs are released after the framework's own teardown.
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // For an activity already running, the PAGE_MARKET extra of the new intent picks the tab,
        // with the same index shift as initFragments; a missing or unknown value leaves the tab
        // unchanged. Example: with spot disabled, page_user selects index 2.
        super.onNewIntent(intent);
        String market = intent.getStringExtra(PAGE_MARKET);
        if (TextUtils.equals(market, PAGE_MARKET)) {
            switchTab(0);
        } else if (TextUtils.equals(market, PAGE_SPOT)){
            switchTab(1);
        } else if (TextUtils.equals(market, PAGE_TRADE_CONTRACT)){
            switchTab(BuildConfig.SPOT_ENABLED ? 2 : 1);
        } else if (TextUtils.equals(market, PAGE_USER)){
            switchTab(BuildConfig.SPOT_ENABLED ? 3 : 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 2001 is handled: a grant installs the update, while a denial or an empty
        // result, as when the request is cancelled, shows the unknown-source prompt.
        switch (requestCode) {
            case 2001:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED){
                    MelleniaUpdater.instance.installApk();
                } else {
                    showUnknownAppSourcePrompt();
                }
                break;
        }
    }

    @Override
    public void initViews() {
        // Bottom item 0 is highlighted at start. An offscreen limit of 3 keeps up to three pages
        // on each side alive, so with at most four pages every fragment stays alive once created.
        // onPageSelected keeps the bar in step with swipes.
        super.initViews();
        bottomNavigation = findViewById(R.id.bottomNavigationView);
        if (bottomNavigation != null) {
            bottomNavigation.setAtIndex(0);
            bottomNavigation.setNavigationAtPositionCallback(this);
        }
        viewPager = findViewById(R.id.vp_list);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPager.setCurrentItem(i);
                bottomNavigation.setAtIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initFragments() {
        // Missing extra or PAGE_MARKET opens index 0. With spot disabled PAGE_SPOT matches no
        // branch, so no switchTab runs and the pager stays on its default first page.
        super.initFragments();
        marketFragment = new TabMarketFragment();
        if (BuildConfig.SPOT_ENABLED){
            spotFragment = new TabSpotFragment();
        }
        contractFragment = new ContractFragment();
        userFragment = new TabUserFragment();
        fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new MainFragmentPagerAdapter(fragmentManager));
        String market = getIntent().getStringExtra(PAGE_MARKET);
        if (BuildConfig.SPOT_ENABLED) {
            if (TextUtils.isEmpty(market) || TextUtils.equals(market, PAGE_MARKET)) {
                switchTab(0);
            } else if (TextUtils.equals(market, PAGE_SPOT)) {
                switchTab(1);
            } else if (TextUtils.equals(market, PAGE_TRADE_CONTRACT)) {
                switchTab(2);
            } else if (TextUtils.equals(market, PAGE_USER)) {
                switchTab(3);
            }
        } else {
            // Without the spot tab the following pages move down by one
            if (TextUtils.isEmpty(market) || TextUtils.equals(market, PAGE_MARKET)) {
                switchTab(0);
            } else if (TextUtils.equals(market, PAGE_TRADE_CONTRACT)) {
                switchTab(1);
            } else if (TextUtils.equals(market, PAGE_USER)) {
                switchTab(2);
            }
        }
    }

    /**
     * Reverses initSdkAndListeners and closes both sockets whether or not spot is enabled. The
     * fragment fields are nulled, which is why refreshAuthToken checks userFragment before use.
     * The welcome dialog is closed only when showing.
     */
    public void releaseResources() {
        LogicTimer.getInstance().removeListener(this);
        LogicTimer.getInstance().stop();
        MelleniaUpdater.instance.release();
        EventBus.getDefault().unregister(this);
        LogicUserState.getInstance().removeListener(this);
        LogicBuySell.getInstance().removeListener(this);
        LogicSwapWebSocket.instance.disconnect();
        LogicSpotWebSocket.instance.closeSocket();
        MQManager.getInstance(this).closeMeiqiaService();
        marketFragment = null;
        spotFragment = null;
        contractFragment = null;
        userFragment = null;
        if (welcomeDialog != null && welcomeDialog.isDisplayed()) {
            welcomeDialog.close();
        }
        // Cleared last so getInstance stops returning this activity once teardown is done.
        instance = null;
    }

    /**
     * A null key result is ignored. On success the current BTAccount user is copied into a SwapSDK
     * Account by a JSON round trip, then the auth info is set, then the user tab reloads its data;
     * with no user only the auth info is set.
     */
    public void refreshAuthToken() {
        UpdateTokenHelper.instance.updateAccountApiKey(new IResponse<AuthInfo>() {
            @Override
            public void onResponse(String topic, String action, AuthInfo data) {
                if (data == null) {
                    return;
                }
                // The contract module reads the user's profile (phone, status) from SwapSDK.account.
                if (BTAccount.getInstance().getUserAccount() != null) {
                    com.seldenix.common.model.Account account = new com.seldenix.common.model.Account();
                    account.fromJson(BTAccount.getInstance().getUserAccount().toJson());
                    SwapSDK.instance.setAccount(account);
                }
                SwapSDK.instance.setAuthInfo(data);
                if (userFragment != null) {
                    userFragment.refreshAccountData();
                }
            }
        }, this);
    }

    @Override
    public void onUserUpdated(UserAccount account) {
        // Acts only when the account is null or its token differs from the one restored at
        // startup: it jumps to the user tab, 3 with spot and 2 without, and refreshes the key.
        // Example: with no saved account userToken is null, so a first login's token differs and
        // the user tab opens. userToken is not updated here, so each later update with another
        // token repeats this.
        if (account == null || !TextUtils.equals(account.getToken(), userToken)) {
            viewPager.setCurrentItem(BuildConfig.SPOT_ENABLED ? 3 : 2);
            bottomNavigation.setAtIndex(BuildConfig.SPOT_ENABLED ? 3 : 2);
            refreshAuthToken();
        }
    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {

    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {

    }

    @Override
    public void onPositionSelected(int position) {
        switchTab(position);
    }

    @Override
    public void onProgress(int progress) {
        // Timer callback whose progress value is unused. Each of the three global lists is
        // re-queried while null or empty, so a failed startup query is retried on every tick until
        // it fills.
        if (LogicGlobal.globalData.getSpot_coins() == null || LogicGlobal.globalData.getSpot_coins().size() <= 0) {
            BTMarket.getInstance().queryGlobal(null);
        }
        List<StockBasic> stocks = LogicGlobal.stockBasics;
        if (stocks == null || stocks.size() <= 0) {
            BTMarket.getInstance().queryContracts("", null);
        }
        List<ContractBasic> contracts = LogicGlobal.contractBasics;
        if (contracts == null || contracts.size() <= 0) {
            BTContract.getInstance().fetchContracts(0, (IResponse) null);
        }
    }

    @Override
    public void onSelectionChanged(int type, String data) {
        // Types 3 and 4 open the contract page with side 0 or 1 and parse data as the contract id,
        // so data must be a decimal integer or parseInt throws NumberFormatException. Side and id
        // are set before refreshView. Type 1 opens the spot page and selects that stock only when
        // spot is enabled; without spot, type 1 is ignored and other types use index 1 instead of
        // 2.
        if (BuildConfig.SPOT_ENABLED) {
            if (type
                    == 1) {
                switchTab(1);
                spotFragment.selectNextPage(0);
                spotFragment.switchStock(data, true);
            } else if (type == 2) {
                switchTab(2);
            } else if (type == 3) {
                switchTab(2);
                contractFragment.setSide(0);
                contractFragment.setContractId(Integer.parseInt(data));
                contractFragment.refreshView();
            } else if (type == 4) {
                switchTab(2);
                contractFragment.setSide(1);
                contractFragment.setContractId(Integer.parseInt(data));
                contractFragment.refreshView();
            } else if (type == 5) {
                switchTab(2);
            }
        } else {
            if (type == 2) {
                switchTab(1);
            } else if (type == 3) {
                switchTab(1);
                contractFragment.setSide(0);
                contractFragment.setContractId(Integer.parseInt(data));
                contractFragment.refreshView();
            } else if (type == 4) {
                switchTab(1);
                contractFragment.setSide(1);
                contractFragment.setContractId(Integer.parseInt(data));
                contractFragment.refreshView();
            } else if (type == 5) {
                switchTab(1);
            }
        }
    }

    @Override
    public void onLogin() {
        // The SDK asks for a login, which starts the create-account screen.
        Intent intent = new Intent();
        intent.setClass(this, CreateAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLogout() {
        // Sends the user to the login screen only when BTAccount is no longer logged in.
        if (!BTAccount.getInstance().isLogined()) {
            BTAccount.getInstance().jumpToLoginByAccount(this, "");
        }
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        // A login needs nothing here; on logout the market tab is shown and the local account is
        // logged out.
        if (login) {
            return;
        }
        viewPager.setCurrentItem(0);
        bottomNavigation.setAtIndex(0);
        BTAccount.getInstance().logout(false, false);
        // On each socket the unicast unsubscribe is sent while still connected, then the socket
        // closes and its status is set to 1; the SDK logs out last.
        LogicSwapWebSocket.instance.sendTopicAction("unsubscribe", "unicast", 0);
        LogicSwapWebSocket.instance.disconnect();
        LogicSwapWebSocket.instance.setStatus(1);
        if (BuildConfig.SPOT_ENABLED) {
            LogicSpotWebSocket.instance.sendTopicAction("unsubscribe", "unicast", null);
            LogicSpotWebSocket.instance.closeSocket();
            LogicSpotWebSocket.instance.setStatus(1);
        }
        SwapSDK.instance.logout();
    }

    /**
     * Delivered on the main thread. Every message resets firstTickerLoad. switch_line reloads
     * config and URLs the same way onCreate does before the socket rebuild; tabAt1 selects index
     * 1, the spot page with spot enabled or the contract page without it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage msg) {
        LogHelper.log("main onMessage=" + msg.getKey());
        BTMarket.firstTickerLoad = true;
        if ("switch_line".equals(msg.getKey())) {
            ConfigHelper.loadConfig(this);
            ConfigHelper.selectLine(this);
            SwapConfigHelper.instance.applyUrlByIndex(PreferenceManager.getInstance(this).getInt("LineType", 0));
            // The contract socket keeps the URI it was built with, so it is rebuilt on the new host.
            LogicWebSocket.INSTANCE.disconnect();
            LogicWebSocket.INSTANCE.initClient();
            LogicWebSocket.INSTANCE.connect();
        } else if ("tabAt1".equals(msg.getKey())) {
            onPositionSelected(1);
        }
    }
}
