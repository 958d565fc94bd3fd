/*
 * Drives the contract screens from MainActivity against the StandIn server as the seeded trader.
 * Each trading test first calls start, which logs in through BTAccount, selects the contract on
 * MainActivity's contract tab, and picks the first order type. It then finds ContractFragment and
 * its BuySellContractFragment form. Orders go through order(): it types price and volume, taps
 * after a clock advance that gets past the double-tap guard, and confirms the popup. Positions are
 * read from the Positions tab's private list by reflection, because that list follows the socket's
 * pushes.
 */
package com.mellenia.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mellenia.oem.data.CDLogin;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.activity.ContractPositionsActivity;
import com.mellenia.oem.ui.fragment.USDTContractFragment;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.dialog.*;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.chart.KChartAdapter;
import com.seldenix.common.ui.activity.*;
import com.seldenix.common.ui.fragment.*;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.*;
import com.seldenix.common.views.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The contract jobs from MainActivity against the stand-in, logged in (API keys) as the seeded trader (who has a phone). */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest {
    /**
     * These are set by start and used by the order helpers.
     */
    MainActivity main;
    ContractFragment tab;
    BuySellContractFragment trade;
    View form;

    /** Starts, logs in as the login screen does, opens the contract tab on a contract, limit orders. */
    void start(int contractId) throws Exception {
        main = StandIn.launch().get();
        CDLogin login = new CDLogin();
        login.setEmail("trader@example.com");
        // The nonce is milliseconds times 1000. The password is md5(md5(plain) + nonce).
        login.setNonce(System.currentTimeMillis() * 1000);
        login.setPassword(UtilSystem.md5(UtilSystem.md5("Trader12345") + login.getNonce()));
        // The reply is ignored. The wait below on the SDK account takes its place.
        BTAccount.getInstance().login(login, (c, m, a) -> { });
        until(() -> SwapSDK.instance.getAccount() != null);
        StandIn.tap(main.findViewById(R.id.maintab_trade_contract));
        // Selects the given contract on the contract tab.
        main.onSelectionChanged(3, String.valueOf(contractId));
        // If more than one ContractFragment is present, the last one found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ContractFragment) tab = (ContractFragment) f;
        trade = (BuySellContractFragment) tab.getChildFragmentManager().findFragmentById(R.id.fl_buy_sell);
        form = trade.getView();
        // Waits for the available figure in USDT and the cached USDT account, which later steps
        // read.
        until(() -> text(form, R.id.tv_aavl_value).endsWith("USDT") && BTContract.getInstance().getContractAccount("USDT") != null);
        tap(form, R.id.tv_order_type);
        StandIn.tapItem(popup().getContentView().findViewById(R.id.lv_dropdown), 0);
    }

    /**
     * Waits up to 20000, twice AssetJobsTest's limit.
     */
    static void until(BooleanSupplier condition) {
        assertTrue(StandIn.idleUntil(condition, 20000));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
    /** A tap after a pause (the trade buttons drop taps within 500 ms). */
    static void tap(View root, int id) {
        // Moves the clock on and clears the shared last-click time, so the guard does not drop
        // this tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        NoDoubleClickUtils.INSTANCE.resetLastClickTime();
        StandIn.tap(root.findViewById(id));
        StandIn.idleFor(300);
    }

    static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Requires a showing popup. If there is none, the latest toast becomes the failure message.
     * AddMarginWindow exposes its button as getConfirmButton and the others as getOkButton, so the
     * button is looked up by reflection.
     */
    static void ok() throws Exception {
        PopupWindow w = popup();
        assertTrue(ShadowToast.getTextOfLatestToast(), w.isShowing());
        StandIn.tap((View) w.getClass().getMethod(w instanceof AddMarginWindow ? "getConfirmButton" : "getOkButton").invoke(w));
    }

    static View row(RecyclerView list, int index) {
        return StandIn.row(list, index);
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rv_list);
    }

    /**
     * Returns -1 while the fragment has no view yet, so until keeps waiting instead of failing.
     */
    static int count(Fragment f) {
        return f.getView() == null ? -1 : list(f).getAdapter().getItemCount();
    }

    /**
     * getDeclaredField searches only the owner's own class, so the field must be declared there
     * and not in a superclass.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * A null price leaves the price field untouched, for market orders where it is hidden.
     */
    void order(int button, String price, String volume) throws Exception {
        if (price != null) type(form, R.id.et_price, price);
        type(form, R.id.et_volume, volume);
        tap(form, button);
        ok();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /**
     * Requires the next started screen to be of the class given, and builds it from that intent.
     */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Taps the chosen row on the leverage screen. The test then reads the form directly, without
     * returning a result.
     */
    void leverage(int row) {
        tap(form, R.id.rl_leverage);
        StandIn.tap(follow(main, SelectLeverageActivity.class).findViewById(row));
    }

    /** The position as the trade page's Positions tab shows it (kept by the socket's pushes; the BTContract cache is not). */
    ContractPosition position(int id, int side) {
        // Finds the position by contract id and side, or returns null. Reflection errors are
        // rethrown unchecked so this can run inside the BooleanSupplier lambdas.
        try {
            List<ContractPosition> shown = field(field(trade, "holdingsFragment"), "positions");
            for (ContractPosition p : shown) if (p.getContract_id() == id && p.getPositionType() == side) return p;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null vol expects no position. Otherwise the hold volume must match the string exactly.
     */
    boolean held(int id, int side, String vol) {
        ContractPosition p = position(id, side);
        return vol == null ? p == null : p != null && vol.equals(p.getHoldVol());
    }

    @Test
    public void contractTickerDetail() throws Exception {
        main = StandIn.launch().get();
        // Waits until contract 1 is known, so the list swapped out below is the full one.
        until(() -> SwapLogicGlobal.findContract(1) != null);
        List<ContractBasic> known = SwapLogicGlobal.contractList; // opened before the contract list has come: an empty screen that stays up
        SwapLogicGlobal.contractList = new ArrayList<>();
        ActivityController<ContractTickerOneActivity> early = Robolectric.buildActivity(ContractTickerOneActivity.class,
                new Intent(main, ContractTickerOneActivity.class).putExtra("contract_id", 1)).setup();
        // Drops the socket for two seconds while the early screen is up, then waits for it to
        // reconnect.
        LogicWebSocket.INSTANCE.disconnect(); // with the socket down, each tick asks again
        StandIn.idleFor(2000);
        LogicWebSocket.INSTANCE.connect();
        until(LogicWebSocket.INSTANCE::getConnected);
        // The early screen is torn down before the real list comes back.
        early.pause().stop().destroy();
        SwapLogicGlobal.contractList = known;
        USDTContractFragment usdt = null;
        // The USDT list sits one level down, as a child of a top fragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof USDTContractFragment) usdt = (USDTContractFragment) c;
        // The fragment's list is private and is read by reflection.
        RecyclerView rows = field(usdt, "recyclerView");
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        StandIn.tap(row(rows, 0));
        ActivityController<ContractTickerOneActivity> shown = start(main, ContractTickerOneActivity.class);
        ContractTickerOneActivity one = shown.get();
        View r = one.getWindow().getDecorView();
        until(() -> text(r, R.id.tv_last_price).contains("30"));
        // in dollars: the quote coin's USD price (USDT: 1 at the stand-in) from the contract side's global data, times the last price
        until(() -> Math.abs(Double.parseDouble(text(r, R.id.tv_usd_price).substring(2)) - Double.parseDouble(text(r, R.id.tv_last_price))) < 1);
        int[] chart = new int[2]; // portrait: the header with its labels, no full-screen title, the chart inside the window
        r.findViewById(R.id.kchart_view).getLocationOnScreen(chart);
        assertTrue(StandIn.texts(r).toString(), StandIn.texts(r).containsAll(List.of("Funding rate", "24h Vol")) && !StandIn.texts(r).contains("Confirm")
                && !r.findViewById(R.id.rl_title_full_screen).isShown() && chart[1] < r.getHeight());
        SpotJobsTest.periodTabsFit(r);
        KChartAdapter kline = field(one, "klineAdapter");
        // Each period tab is paired with its bar length in seconds. ktab_time uses 60.
        int[] tabs = {R.id.ktab_time, R.id.ktab_15min, R.id.ktab_60min, R.id.ktab_1day, R.id.ktab_5min};
        long[] seconds = {60, 900, 3600, 86400, 300};
        for (int i = 0; i < tabs.length; i++) {
            StandIn.tap(one.findViewById(tabs[i]));
            long len = seconds[i]; // bars of the tab's period
            until(() -> SpotJobsTest.barsApart(kline, len));
        }
        for (Fragment f : one.getSupportFragmentManager().getFragments())
            if (f instanceof OrderBookFragment) until(() -> StandIn.texts(f.getView()).contains("30015"));
        StandIn.tap(one.findViewById(R.id.iv_next));
        ContractDetailActivity detail = follow(one, ContractDetailActivity.class);
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContractIntroduceFragment) until(() -> StandIn.texts(f.getView()).containsAll(List.of("1Cont=0.001BTC", "stub-spot"))); // size, index source
            else until(() -> count(f) >= 2);
        }
        // Ends with SpotJobsTest's full-screen check on this screen's controller.
        SpotJobsTest.fullScreen(shown);
    }

    @Test
    public void openAndClosePositions() throws Exception {
        start(1);
        // With no volume typed, buying is refused with the too-low toast.
        tap(form, R.id.btn_buy);
        assertEquals(main.getString(R.string.str_volume_too_low), ShadowToast.getTextOfLatestToast());
        leverage(R.id.rl_gradually_20);
        // The label joins the margin mode's name and the leverage.
        assertEquals(main.getString(R.string.str_gradually_position) + "20X", text(form, R.id.tv_select_leverage));
        String before = text(form, R.id.tv_aavl_value);
        order(R.id.btn_buy, "30100", "10");
        // A long of 10 opens and the available figure changes.
        until(() -> held(1, 1, "10") && !text(form, R.id.tv_aavl_value).equals(before));
        type(form, R.id.et_volume, "1000000");            // over the available margin
        tap(form, R.id.btn_sell);
        // Only the first four characters of str_volume_max_num are compared, so the rest of the
        // toast may differ.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.str_volume_max_num).substring(0, 4)));

        leverage(R.id.rl_full_100);
        tap(form, R.id.tab_market_price);
        order(R.id.btn_sell, null, "5");
        // Selling at market with a long already open gives a separate short of 5.
        until(() -> held(1, 2, "5"));
        // Opened after choosing the full-100 row, the short's open type is 2.
        assertEquals(2, position(1, 2).getOpenType());
        tap(form, R.id.tab_market_price);

        // The settings button shows a prompt first, and confirming it opens the settings screen.
        tap(form, R.id.tv_order_type);
        StandIn.tapItem(popup().getContentView().findViewById(R.id.lv_dropdown), 1); // plan orders, with their settings button
        tap(form, R.id.iv_setting);
        ok();
        ContractSettingActivity setting = follow(main, ContractSettingActivity.class);
        StandIn.tap(setting.findViewById(R.id.rb_unit_coin));
        // Choosing the coin unit changes the form's volume unit to BTC at once. The contract unit
        // is then restored.
        assertEquals("BTC", text(form, R.id.tv_volume_unit));
        StandIn.tap(setting.findViewById(R.id.rb_unit_contract));
        StandIn.close(setting);
        tap(form, R.id.tv_order_type);
        // Back to order type row 0.
        StandIn.tapItem(popup().getContentView().findViewById(R.id.lv_dropdown), 0);

        assertEquals("[Open, Close, Best bid, Best ask]", List.of(text(tab.getView(), R.id.tab_open), text(tab.getView(), R.id.tab_close), text(form, R.id.tab_buy1), text(form, R.id.tab_sell1)).toString());
        // On the Close tab, a market sell of 10 closes the long of 10 entirely.
        StandIn.tap(tab.getView().findViewById(R.id.tab_close));
        tap(form, R.id.tab_market_price);
        order(R.id.btn_sell, null, "10");
        until(() -> held(1, 1, null));
    }

    @Test
    public void priceTabs() throws Exception {
        start(1);
        int[] tabs = {R.id.tab_market_price, R.id.tab_buy1, R.id.tab_sell1};
        for (int t : tabs) {
            StandIn.tap(form.findViewById(t));
            // Exactly the tapped tab is checked. The resource name is the failure message.
            for (int u : tabs) assertEquals(main.getResources().getResourceName(u), u == t, ((RadioButton) form.findViewById(u)).isChecked());
        }
        // After the last tap (best ask), the price input hides and a label names that price.
        assertTrue(!form.findViewById(R.id.et_price).isShown() && form.findViewById(R.id.tv_market_price).isShown());
        assertEquals(main.getString(R.string.str_sell1_price), text(form, R.id.tv_market_price));
    }

    /** The contract's name opens the picker, whose row switches the tab; the menu button opens the menu's pages. */
    @Test
    public void pickerAndMenu() throws Exception {
        start(1);
        View header = tab.getView();
        StandIn.tap(header.findViewById(R.id.tv_contract_name));
        RecyclerView rows = popup().getContentView().findViewById(R.id.rv_list);
        int eth = 0;
        while (!text(row(rows, eth), R.id.tv_contract_name).startsWith("ETH")) eth++;
        StandIn.tap(row(rows, eth).findViewById(R.id.tv_contract_name));
        until(() -> !popup().isShowing() && text(header, R.id.tv_contract_name).startsWith("ETH") && text(header, R.id.tv_last_price).startsWith("20")
                && StandIn.texts(form).contains("≈0ETH")); // the form's cost in the contract's coin
        StandIn.tap(header.findViewById(R.id.iv_menu));
        assertEquals(List.of("Trades", "Trade settings", "Contract guide", "Network line"), StandIn.texts(popup().getContentView()));
        StandIn.tap(popup().getContentView().findViewById(R.id.tv_contract_setting));
        // Choosing trade settings closes the menu.
        assertTrue(!popup().isShowing());
        // For the ETH contract, the coin unit is labelled ETH.
        assertEquals("ETH", text(follow(main, ContractSettingActivity.class).getWindow().getDecorView(), R.id.rb_unit_coin));
    }

    @Test
    public void planOrders() throws Exception {
        start(2);
        tap(form, R.id.tv_order_type);
        StandIn.tapItem(popup().getContentView().findViewById(R.id.lv_dropdown), 1); // plan orders, with their settings button
        tap(form, R.id.iv_setting);
        ok();
        // Contract 2 is the ETH contract.
        assertEquals("ETH", text(follow(main, ContractSettingActivity.class).getWindow().getDecorView(), R.id.rb_unit_coin));
        // A buy triggered at 2500 and a sell at 1500, each with its own price, making two plan
        // orders.
        type(form, R.id.et_trigger_price, "2500");
        order(R.id.btn_buy, "2510", "3");
        type(form, R.id.et_trigger_price, "1500");
        order(R.id.btn_sell, "1490", "2");
        ContractPlanOrderFragment plans = field(trade, "planOrderFragment");
        // Tab 2 lists the plan orders. Cancelling the first and confirming leaves one.
        StandIn.tap(((TabLayout) form.findViewById(R.id.tabs)).getTabAt(2).view);
        until(() -> count(plans) == 2);
        StandIn.tap(row(list(plans), 0).findViewById(R.id.tv_cancel));
        ok();
        until(() -> count(plans) == 1);
    }

    @Test
    public void positions() throws Exception {
        start(2);
        tap(form, R.id.tab_market_price);
        order(R.id.btn_buy, null, "20");
        HoldContractNowFragment hold = field(trade, "holdingsFragment");
        StandIn.tap(((TabLayout) form.findViewById(R.id.tabs)).getTabAt(3).view); // the Positions tab
        until(() -> held(2, 1, "20") && count(hold) == 1);
        // Kept to compare after the margin changes.
        String im = position(2, 1).getInitialMargin(), liq = position(2, 1).getLiquidatePrice();
        // First adds 5, then on the reduce tab takes 2 away, a net 3 more margin.
        for (String margin : new String[]{"5", "2"}) {
            tap(row(list(hold), 0), R.id.tv_adjust_margins);
            if (margin.equals("2")) StandIn.tap(popup().getContentView().findViewById(R.id.tab_reduce_margin));
            type(popup().getContentView(), R.id.et_price, margin);
            // Taken before confirming, so the wait sees the new value arrive.
            String was = position(2, 1).getInitialMargin();
            ok();
            until(() -> !was.equals(position(2, 1).getInitialMargin()));
        }
        assertEquals(3, Double.parseDouble(position(2, 1).getInitialMargin()) - Double.parseDouble(im), 1e-9);
        // -3 / (20 × 0.01 × 0.9994) is about -15.009.
        assertEquals(-3 / (20 * 0.01 * (1 - 0.0006)), Double.parseDouble(position(2, 1).getLiquidatePrice()) - Double.parseDouble(liq), 0.011); // 3 USDT more margin, over 20 contracts of 0.01 ETH less the taker fee

        // 80 more makes a long of 100. Then the test waits until its unrealised profit is
        // positive.
        order(R.id.btn_buy, null, "80");
        until(() -> Double.parseDouble(position(2, 1).getCurrentUnEarnings()) > 0);
        tap(row(list(hold), 0), R.id.iv_share);
        PNLShareActivity share = follow(main, PNLShareActivity.class); // the card that goes into the picture, and a worded button
        assertTrue(StandIn.texts(share.findViewById(R.id.rl_share_content)).contains("ETH perpetual") && text(share.getWindow().getDecorView(), R.id.btn_share).equals("Share"));
        assertTrue(text(share.getWindow().getDecorView(), R.id.tv_roe).matches("-?\\d+(\\.\\d{1,2})?%")); // the ROE in percent, as the positions row shows it

        tap(row(list(hold), 0), R.id.tv_close_position);
        // Closes 5 at a limit, which freezes 5 of the position.
        type(popup().getContentView(), R.id.et_price, "2100.55");
        type(popup().getContentView(), R.id.et_volume, "5");
        assertEquals("2100.55", text(popup().getContentView(), R.id.et_price)); // both decimals of the 0.01 price unit stay
        ok();
        until(() -> "5".equals(position(2, 1).getFreezeVol()));

        Intent usdt = new Intent(main, ContractPositionsActivity.class).putExtra("coin_code", "USDT");
        // The USDT positions screen lists at least this position.
        RecyclerView all = Robolectric.buildActivity(ContractPositionsActivity.class, usdt).setup().get().findViewById(R.id.rv_list);
        until(() -> all.getAdapter() != null && all.getAdapter().getItemCount() >= 1);

        tap(row(list(hold), 0), R.id.tv_close_position);  // close all at market: cancel the resting order first
        // The prompt's cancel button is looked up by reflection, and the next window is then
        // confirmed.
        StandIn.tap((View) popup().getClass().getMethod("getCancelButton").invoke(popup()));
        ok();
        CloseAllbyMarketPriceWindow closeAll = (CloseAllbyMarketPriceWindow) popup();
        StandIn.tap(closeAll.getContentView().findViewById(R.id.btn_cancel_orders));
        // The close-all button shows only after the resting orders are cancelled.
        until(() -> closeAll.getCloseAllButton().getVisibility() == View.VISIBLE);
        StandIn.tap(closeAll.getCloseAllButton());
        until(() -> held(2, 1, null) && count(hold) == 0);
        StandIn.idleFor(2000);
        assertEquals(0, count(hold)); // the closed position does not come back

        order(R.id.btn_sell, null, "20"); // a short: Adjust margin shows the server's forced-close price, and more margin moves it up
        until(() -> held(2, 2, "20") && count(hold) == 1);
        tap(row(list(hold), 0), R.id.tv_adjust_margins);
        View adjust = popup().getContentView();
        // The split at the first "(" or capital letter drops the suffix and keeps the number.
        double liquidation = Double.parseDouble(text(adjust, R.id.tv_forced_close_price_value).split("[(A-Z]")[0]);
        assertEquals(Double.parseDouble(position(2, 2).getLiquidatePrice()), liquidation, 0.01);
        type(adjust, R.id.et_price, "5");
        // After 5 more margin, the expected price is above the current forced-close price.
        assertTrue(Double.parseDouble(text(adjust, R.id.tv_expect_price_value).split("[(A-Z]")[0]) > liquidation);
    }

    @Test
    public void ordersAndRecords() throws Exception {
        start(1);
        // Two buys below the market rest as open orders, and cancelling one leaves one.
        order(R.id.btn_buy, "29000", "10");
        order(R.id.btn_buy, "28900", "10");
        ContractOpenOrdersFragment open = field(trade, "openOrdersFragment");
        until(() -> count(open) == 2);
        StandIn.tap(row(list(open), 0).findViewById(R.id.tv_cancel));
        ok();
        until(() -> count(open) == 1);
        leverage(R.id.rl_gradually_100);
        tap(form, R.id.tab_market_price);
        order(R.id.btn_buy, null, "10");
        until(() -> held(1, 1, "10"));
        // Selling 700 closes the long of 10 and leaves a short, which the next lines close at its
        // own volume.
        order(R.id.btn_sell, null, "700");
        until(() -> held(1, 1, null));
        StandIn.tap(tab.getView().findViewById(R.id.tab_close));
        order(R.id.btn_buy, null, position(1, 2).getHoldVol());
        until(() -> held(1, 2, null));

        tap(tab.getView(), R.id.iv_orders);
        ContractOrderActivity orders = follow(main, ContractOrderActivity.class);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) orders.findViewById(R.id.vp_list)).getAdapter();
        Fragment openPage = pages.getItem(0); // its trigger tab: the plan orders' list in place of the open orders'
        until(() -> count(openPage) >= 1);
        StandIn.tap(openPage.getView().findViewById(R.id.tab_plan));
        until(() -> openPage.getView().findViewById(R.id.rv_plan).isShown() && !list(openPage).isShown());
        ViewGroup orderTabs = (ViewGroup) ((SlidingTabLayout) orders.findViewById(R.id.tab_layout)).getChildAt(0);
        // The fewest rows expected on each of the six record pages, in tab order.
        int[] least = {1, 3, 0, 0, 3, 2};
        for (int i = 0; i < least.length; i++) {
            StandIn.tap(orderTabs.getChildAt(i));
            Fragment page = pages.getItem(i);
            int n = least[i];
            until(() -> count(page) >= n);
        }
        StandIn.tap(orderTabs.getChildAt(1));
        RecyclerView history = list(pages.getItem(1));
        // Taps every row's detail button that is visible in the history page. The window that
        // opens must explain a 0.5% figure.
        for (int k = 0; k < history.getAdapter().getItemCount(); k++) {
            View forced = row(history, k).findViewById(R.id.tv_detail);
            if (forced.getVisibility() == View.VISIBLE) StandIn.tap(forced);
        }
        until(() -> popup() instanceof WipedOutIntroduceWindow && popup().isShowing());
        assertTrue(StandIn.texts(popup().getContentView()).toString().contains("0.5%"));
        SwapSDK.instance.logout(); // the trade records of the account that left go with it
        // Page 4 empties after the logout.
        until(() -> count(pages.getItem(4)) == 0);
        String[] answer = {null}; // a signed query without keys is answered, not left waiting
        com.seldenix.common.helper.ReqHelper.instance.accounts((c, m, d) -> answer[0] = c);
        until(() -> answer[0] != null);
    }
}
