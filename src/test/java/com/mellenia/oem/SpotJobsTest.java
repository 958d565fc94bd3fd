package com.mellenia.oem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.activity.LoginActivity;
import com.mellenia.oem.ui.activity.OrderActivity;
import com.mellenia.oem.ui.activity.SpotTickerOneActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.model.Order;
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.model.chart.KChartAdapter;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.*;

/**
 * Markets, spot ticker detail, favourites, spot trading and spot orders, through the app's screens;
 * text is measured as on a phone, so a view that does not fit the 320dp screen lies out of reach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotJobsTest {

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static boolean shows(View root, String text) { return find(root, text) != null; }

    /** The view with the text that a finger finds: shown, and on the page that each pager holding it shows. */
    static View seen(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getParent() instanceof ViewPager && root.getLeft() != ((ViewPager) root.getParent()).getScrollX()) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = seen(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void click(View root, String text) {
        View v = seen(root, text);
        assertTrue("no " + text + " in sight: " + StandIn.texts(root), v != null);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); // a tab may click without a listener
        StandIn.tap(v);
        StandIn.idleFor(300);
    }

    MainActivity launch() throws Exception {
        return StandIn.launch().get();
    }

    static <T extends Activity> T follow(Class<T> type) {
        return start(type).get();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** The intent of the next activity of the type that the app started. */
    static Intent started(Class<? extends Activity> type) {
        Intent next;
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(type.getName()));
        assertTrue(type.getName(), next != null);
        return next;
    }

    static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    static void type(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }

    /** Presses a button after the app's double-tap guard (500 ms) has passed. */
    static void press(View root, int id) {
        StandIn.idleFor(600);
        StandIn.tap(root.findViewById(id));
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The chart's period tabs on the 320dp-wide screen: each shown whole on one line, and no 30-minute tab beside "More". */
    static void periodTabsFit(View root) {
        for (int id : new int[]{R.id.ktab_time, R.id.ktab_5min, R.id.ktab_15min, R.id.ktab_60min, R.id.ktab_1day, R.id.tv_more}) {
            TextView tab = root.findViewById(id);
            int[] at = new int[2];
            tab.getLocationOnScreen(at);
            assertTrue(tab.getText() + " fits", tab.getWidth() > 0 && at[0] + tab.getWidth() <= root.getWidth() && tab.getLineCount() == 1);
        }
        assertNull(root.findViewById(R.id.ktab_30min));
    }

    /** The full-screen button as the phone turns: the activity lays out its full-screen rows and indicator tabs itself. */
    static void fullScreen(ActivityController<? extends Activity> detail) {
        StandIn.tap(detail.get().findViewById(R.id.iv_full_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        View r = detail.configurationChange().get().getWindow().getDecorView();
        StandIn.idleFor(300);
        for (int id : new int[]{R.id.rl_title_full_screen, R.id.kchart_view, R.id.rl_index}) assertTrue(id + " in " + StandIn.texts(r), r.findViewById(id).isShown());
    }

    /** The chart holds bars of that period (seconds between its first two). */
    static boolean barsApart(KChartAdapter chart, long seconds) {
        return chart.getCount() > 2 && chart.getDate(1).getTime() - chart.getDate(0).getTime() == seconds * 1000;
    }

    /** Taps the chart's own label that follows the named ones, in its top row or in the lower chart's row. */
    static void tapLabel(View chart, boolean lower, String... before) {
        Paint paint = ReflectionHelpers.getField(chart, "textPaint");
        float x = 8, y = lower ? chart.getHeight() * 0.7f + 4 : 4;
        for (String name : before) x += paint.measureText(name) + 8;
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) chart.dispatchTouchEvent(MotionEvent.obtain(0, a, a, x, y, 0));
    }

    static View market(MainActivity main, String row) {
        View root = main.getWindow().getDecorView();
        assertTrue(StandIn.idleUntil(() -> shows(root, row), 20000));
        return root;
    }

    /** Taps the market's Spot tab, where a user finds the spot pairs, and waits until its page has slid in. */
    static void spotTab(View root) {
        SlidingTabLayout tabs = root.findViewById(R.id.tab_layout);
        assertTrue(StandIn.idleUntil(() -> StandIn.texts(tabs).contains("Simulated"), 20000)); // rebuilt on the contracts' arrival
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // setupTabs turns back to the first tab 500 ms after a rebuild
        click(tabs, "Spot");
        StandIn.settle(ReflectionHelpers.getField(tabs, "viewPager"));
    }

    static SpotTickerOneActivity detail(View root, String row) {
        spotTab(root);
        click(root, row);
        SpotTickerOneActivity one = follow(SpotTickerOneActivity.class);
        StandIn.idleFor(3000);
        return one;
    }

    /** Logs in on LoginActivity, reached from the spot tab's button, and waits for the API keys. */
    static void login(View root) {
        click(root, "Log in");
        View r = follow(LoginActivity.class).getWindow().getDecorView();
        type(r, R.id.et_account_alias, "spot@example.com");
        type(r, R.id.et_password, "Spot12345");
        StandIn.tap(r.findViewById(R.id.btn_login));
        assertTrue(StandIn.idleUntil(() -> SwapSDK.instance.getAuthInfo() != null && BTAccount.getInstance().getUserAccount() != null, 20000));
        StandIn.idleFor(2000);
        StandIn.tap(root.findViewById(R.id.maintab_trade)); // the login lands on the user page: back to the spot tab
    }

    /** Fills the order form, presses buy or sell and confirms. */
    static void order(View root, boolean buy, String price, String volume) {
        StandIn.tap(root.findViewById(buy ? R.id.tab_buy : R.id.tab_sell));
        StandIn.idleFor(500);
        if ((price != null) != "Limit order".equals(((TextView) root.findViewById(R.id.tv_order_type)).getText().toString())) {
            StandIn.tap(root.findViewById(R.id.tab_market_price));
        }
        if (price != null) type(root, R.id.et_price, price);
        send(root, buy, volume);
    }

    /** Enters the amount, presses buy or sell and confirms; enters the fund password if the pad comes up. */
    static void send(View root, boolean buy, String volume) {
        type(root, R.id.et_volume, volume);
        press(root, buy ? R.id.btn_buy : R.id.btn_sell);
        StandIn.idleFor(300);
        assertTrue("no confirmation: " + toast(), popup() != null);
        StandIn.tap(popup().findViewById(R.id.btn_ok));
        StandIn.idleUntil(() -> popup() != null || "Order submitted".equals(toast()), 10000);
        if (popup() != null) {
            for (String digit : "123456".split("")) click(popup(), digit);
        }
        assertTrue(toast(), StandIn.idleUntil(() -> "Order submitted".equals(toast()), 10000));
        ShadowToast.reset();
    }

    /** Logs the user in on the stand-in, as another phone would; answers the session's token. */
    static String token(String email, String password) throws Exception {
        long nonce = System.currentTimeMillis() * 1000;
        String pwd = UtilSystem.md5(UtilSystem.md5(password) + nonce);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://127.0.0.1:" + StandIn.PORT + "/ifaccount/login").post(RequestBody.create(
                "{\"email\":\"" + email + "\",\"password\":\"" + pwd + "\",\"nonce\":" + nonce + "}", MediaType.get("application/json"))).build()).execute()) {
            return r.header("X-Token");
        }
    }

    /** Another user of the exchange buys at market on the stand-in; answers the pair's new last price. */
    static String otherUserBuys(String stock, String quoteAmount) throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.get("application/json");
        String url = "https://127.0.0.1:" + StandIn.PORT;
        String token = token("demo@example.com", "Demo12345");
        String order = "{\"stock_code\":\"" + stock + "\",\"way\":1,\"category\":2,\"vol\":\"" + quoteAmount + "\"}";
        try (Response r = http.newCall(new Request.Builder().url(url + "/ifmarket/submitOrder").header("X-Token", token)
                .post(RequestBody.create(order, json)).build()).execute()) {
            assertTrue(r.body().string().contains("\"OK\""));
        }
        try (Response r = http.newCall(new Request.Builder().url(url + "/ifmarket/spotTickerOne?stockCode=" + stock).build()).execute()) {
            String last = new org.json.JSONObject(r.body().string()).getJSONObject("data").getJSONObject("realtime_ticker").getString("last_price");
            return new BigDecimal(last).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        }
    }

    @Test
    public void browseMarketsFollowsTickerPushes() throws Exception {
        MainActivity main = launch();
        View root = market(main, "ETH / BTC");
        assertTrue(shows(root, "Spot") && shows(root, "USDT-M") && shows(root, "BTC / USDT") && shows(root, "ETH / USDT"));
        assertTrue(StandIn.idleUntil(LogicSpotWebSocket.INSTANCE::isConnected, 10000));
        String moved = otherUserBuys("ETH/USDT", "3000");
        assertTrue(moved, StandIn.idleUntil(() -> shows(root, moved), 10000));
    }

    @Test
    public void spotTickerDetailShowsEveryPart() throws Exception {
        otherUserBuys("BTC/USDT", "1000");
        View root = market(launch(), "BTC / USDT");
        List<StockBasic> stocks = LogicGlobal.stockBasics; // opened before the stock list has come: an empty screen that stays up
        LogicGlobal.stockBasics = new ArrayList<>();
        ActivityController<SpotTickerOneActivity> early = Robolectric.buildActivity(SpotTickerOneActivity.class,
                new Intent(root.getContext(), SpotTickerOneActivity.class).putExtra("stock_code", "BTC/USDT")).setup();
        StandIn.idleFor(2000);
        early.pause().stop().destroy();
        LogicGlobal.stockBasics = stocks;
        spotTab(root);
        click(root, "BTC / USDT");
        ActivityController<SpotTickerOneActivity> detail = start(SpotTickerOneActivity.class);
        SpotTickerOneActivity one = detail.get();
        View r = one.getWindow().getDecorView();
        assertTrue(StandIn.texts(r).toString(), StandIn.idleUntil(() -> shows(r, "Bitcoin"), 10000));
        assertTrue(StandIn.texts(r).toString(), shows(r, "BTC/USDT") && shows(r, "21000000") && shows(r, "Buy"));
        assertEquals("2009-01-03", ((TextView) r.findViewById(R.id.tv_publish_time_value)).getText().toString()); // Introduction's Issue time: the stand-in's date of BTC
        assertTrue(shows(r, "Order book") && shows(r, "Trades") && shows(r, "Depth") && shows(r, "Introduction"));
        periodTabsFit(r);
        View trades = ((androidx.fragment.app.Fragment) ReflectionHelpers.getField(one, "tradeHistoryFragment")).getView();
        assertTrue(StandIn.texts(trades).toString(), StandIn.idleUntil(() -> shows(trades, "Amount(BTC)") && shows(trades, "Buy"), 10000));
        List<SDStockTrade> listed = ReflectionHelpers.getField(one, "tradeList"); // each trade once
        assertEquals(listed.size(), listed.stream().map(t -> t.getCreatedAt() + t.getDealPrice() + t.getDealVolume()).distinct().count());
        View book = ((androidx.fragment.app.Fragment) ReflectionHelpers.getField(one, "orderBookFragment")).getView();
        StandIn.idleFor(1000);
        String before = StandIn.texts(book).toString();
        otherUserBuys("BTC/USDT", "300"); // takes asks: the order book follows the depth push
        assertTrue(before, StandIn.idleUntil(() -> !StandIn.texts(book).toString().equals(before), 10000));
        KChartAdapter chart = ReflectionHelpers.getField(one, "kChartAdapter");
        int[] tabs = {0, R.id.ktab_60min, R.id.ktab_1day, R.id.ktab_time};
        long[] seconds = {300, 3600, 86400, 60};
        for (int i = 0; i < tabs.length; i++) {
            if (i > 0) press(r, tabs[i]);
            long len = seconds[i];
            assertTrue("period " + len, StandIn.idleUntil(() -> barsApart(chart, len), 10000));
        }
        View k = r.findViewById(R.id.kchart_view);
        tapLabel(k, false, "MA", "EMA"); // BOLL over the candles
        tapLabel(k, true, "VOL", "MACD"); // KDJ (2) below them
        assertEquals("BOLL 2", ReflectionHelpers.getField(k, "mainStatus") + " " + ReflectionHelpers.getField(k, "childDraw"));
        StandIn.tap(r.findViewById(R.id.tv_more)); // the More drop-down names its periods
        assertEquals(List.of("1min", "30min", "2H", "4H", "6H", "12H", "1W"), StandIn.texts(popup()));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        fullScreen(detail);
    }

    @Test
    public void favouriteIsStarredShownKeptAndRemoved() throws Exception {
        MainActivity main = launch();
        View root = market(main, "ETH / USDT");
        assertFalse(shows(root, "Favorites"));
        SpotTickerOneActivity one = detail(root, "ETH / USDT");
        StandIn.tap(one.findViewById(R.id.cb_collect));
        assertEquals("Added to favorites", toast());
        one.finish();
        assertTrue(StandIn.idleUntil(() -> shows(root, "Favorites"), 5000));
        assertTrue(PreferenceManager.getInstance(main).getString("Collects", "").contains("ETH\\/USDT"));
        main.finish();
        StandIn.close(main);
        LogicCollects restarted = new LogicCollects();
        restarted.init(RuntimeEnvironment.getApplication());
        assertEquals("ETH/USDT", restarted.getCollects().get(0).getName());
        View again = market(launch(), "Favorites");
        one = detail(again, "ETH / USDT");
        StandIn.tap(one.findViewById(R.id.cb_collect));
        assertEquals("Removed from favorites", toast());
        assertNull(LogicCollects.getInstance().getCollect("ETH/USDT"));
        assertTrue(StandIn.idleUntil(() -> !shows(again, "Favorites"), 5000));
    }

    @Test
    public void favouritesSortByPrice() throws Exception {
        View root = market(launch(), "ETH / BTC");
        for (String pair : new String[]{"ETH / BTC", "BTC / USDT"}) {
            SpotTickerOneActivity one = detail(root, pair);
            StandIn.tap(one.findViewById(R.id.cb_collect));
            one.finish();
        }
        assertTrue(StandIn.idleUntil(() -> shows(root, "Favorites"), 5000));
        click(root, "Favorites");
        StandIn.settle(ReflectionHelpers.getField(root.findViewById(R.id.tab_layout), "viewPager"));
        View page = seen(root, "Latest price");
        while (page.findViewById(R.id.rv_list) == null) page = (View) page.getParent();
        for (List<String> order : List.of(List.of("BTC / USDT", "ETH / BTC"), List.of("ETH / BTC", "BTC / USDT"))) { // high to low, then low to high
            click(root, "Latest price");
            List<String> rows = StandIn.texts(page);
            rows.retainAll(order);
            assertEquals(order, rows);
        }
    }

    @Test
    public void depthPageShowsTheDepthThatCameFirst() throws Exception {
        View root = market(launch(), "ETH / BTC");
        spotTab(root);
        click(root, "ETH / BTC");
        ActivityController<SpotTickerOneActivity> detail = Robolectric.buildActivity(SpotTickerOneActivity.class, started(SpotTickerOneActivity.class)).create();
        androidx.fragment.app.Fragment depth = ReflectionHelpers.getField(detail.get(), "depthChartFragment");
        assertTrue(StandIn.idleUntil(() -> ReflectionHelpers.getField(depth, "adapter") != null, 10000)); // the first depth came
        assertFalse(depth.isAdded()); // before the pager attached the Depth page, which it does once the detail shows
        click(detail.start().postCreate(null).resume().visible().get().getWindow().getDecorView(), "Depth");
        List<String> extremes = List.of("0.0655", "0.0666", "0.0668", "0.0679"); // lowest and highest bid, lowest and highest ask
        assertTrue(StandIn.texts(depth.getView()).toString(), StandIn.idleUntil(() -> StandIn.texts(depth.getView()).equals(extremes), 5000));
        View shown = detail.get().getWindow().getDecorView();
        StandIn.settle(shown.findViewById(R.id.viewpager));
        for (String price : extremes) assertTrue(price, seen(shown, price) != null); // on the page the pager shows
    }

    /** BTC/USDT's spot form, reached through its detail's trade button from the Markets list, logged in. */
    View loggedInForm() throws Exception {
        View root = market(launch(), "BTC / USDT");
        StandIn.tap(detail(root, "BTC / USDT").findViewById(R.id.btn_trade_top));
        StandIn.settle(root.findViewById(R.id.vp_list)); // the spot tab slides in
        login(root);
        return root;
    }

    @Test
    public void spotBuyAndSellLimitAndMarket() throws Exception {
        View root = loggedInForm();
        String usdt = ((TextView) root.findViewById(R.id.tv_aavl_value)).getText().toString();
        type(root, R.id.et_price, "");
        type(root, R.id.et_volume, "0.01");
        press(root, R.id.btn_buy);
        assertEquals("Price is too low", toast());
        assertNull(popup());
        type(root, R.id.et_price, "29000");
        type(root, R.id.et_volume, "0.00001");
        press(root, R.id.btn_buy);
        assertEquals("Amount is too low", toast());
        assertNull(popup());
        order(root, true, "29000", "0.01");
        assertTrue(StandIn.idleUntil(() -> !usdt.equals(((TextView) root.findViewById(R.id.tv_aavl_value)).getText().toString()), 10000));
        assertEquals("--", ((TextView) root.findViewById(R.id.tv_trade_balance)).getText().toString()); // the balance update clears the total with the amount
        order(root, true, null, "300");
        order(root, false, null, "0.01");
    }

    /** The stand-in's lowest ask or highest bid of BTC/USDT, once the form's order book shows it. */
    static String best(View root, boolean ask) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://127.0.0.1:" + StandIn.PORT + "/ifmarket/queryDepth?stockCode=BTC/USDT&count=1").build()).execute()) {
            String level = new org.json.JSONObject(r.body().string()).getJSONObject("data").getJSONArray(ask ? "sells" : "buys").getJSONObject(0).getString("price");
            String shown = new BigDecimal(level).setScale(2).toPlainString();
            View book = root.findViewById(ask ? R.id.rv_list_sell : R.id.rv_list_buy);
            assertTrue(shown + " in " + StandIn.texts(book), StandIn.idleUntil(() -> shows(book, shown), 10000));
            return shown;
        }
    }

    /** The side, kind (1 limit, 2 market) and price of the user's orders that the stand-in holds, newest first. */
    static String heldOrders(String email, String password) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://127.0.0.1:" + StandIn.PORT + "/ifmarket/getOrders?stockCode=BTC/USDT")
                .header("X-Token", token(email, password)).build()).execute()) {
            org.json.JSONArray orders = new org.json.JSONObject(r.body().string()).getJSONObject("data").getJSONArray("orders");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < orders.length(); i++) {
                org.json.JSONObject o = orders.getJSONObject(i);
                out.append(o.getInt("way") == 1 ? "buy " : "sell ").append(o.getInt("category") == 1 ? "limit " : "market ")
                        .append(new BigDecimal(o.getString("price")).setScale(2).toPlainString()).append("; ");
            }
            return out.toString();
        }
    }

    @Test
    public void spotBestAskBuyAndBestBidSell() throws Exception {
        View root = loggedInForm();
        StandIn.tap(root.findViewById(R.id.tab_buy));
        String ask = best(root, true);
        StandIn.tap(root.findViewById(R.id.tab_sell1)); // Best ask
        send(root, true, "0.01");
        StandIn.tap(root.findViewById(R.id.tab_sell));
        String bid = best(root, false); // the buy took the lowest ask: the book moved
        StandIn.tap(root.findViewById(R.id.tab_buy1)); // Best bid
        send(root, false, "0.01");
        String held = heldOrders("spot@example.com", "Spot12345");
        assertTrue(held, held.startsWith("sell limit " + bid + "; buy limit " + ask + "; "));
    }

    @Test
    public void spotOpenOrdersCancelAndHistory() throws Exception {
        View root = loggedInForm();
        order(root, true, null, "300"); // filled: the history is not empty when the page opens
        order(root, true, "25100", "0.01");
        order(root, true, "25200", "0.01");
        order(root, true, "25000", "0.01"); // two stay open after one is cancelled, so Cancel all shows
        StandIn.tap(root.findViewById(com.seldenix.common.R.id.iv_trade_record));
        OrderActivity orderActivity = follow(OrderActivity.class);
        View orders = orderActivity.getWindow().getDecorView();
        assertTrue(StandIn.idleUntil(() -> shows(orders, "25100") && shows(orders, "25200"), 10000));
        View open = orders.findViewById(R.id.rv_list);
        View row = find(open, "25200");
        while (row.findViewById(R.id.tv_cancel) == null) row = (View) row.getParent();
        StandIn.tap(row.findViewById(R.id.tv_cancel));
        click(popup(), "Confirm");
        assertTrue(StandIn.idleUntil(() -> !shows(open, "25200") && shows(open, "25100"), 10000));
        press(orders, R.id.btn_cancel_all);
        click(popup(), "Confirm");
        assertTrue(StandIn.idleUntil(() -> !shows(open, "25100") && !shows(open, "25000"), 10000));
        click(orders, "Order history"); // the history reloaded on the cancels while the page stayed open
        assertTrue(StandIn.idleUntil(() -> shows(orders, "25200") && shows(orders, "Canceled"), 10000));
        StandIn.idleFor(2000);
        androidx.fragment.app.Fragment history = ReflectionHelpers.getField(orderActivity, "orderHistoryFragment");
        List<Order> listed = ReflectionHelpers.getField(history, "orders"); // each order once, no "None" or "Cancel all" over them
        assertEquals(listed.size(), listed.stream().mapToLong(Order::getOrder_id).distinct().count());
        assertFalse(history.getView().findViewById(R.id.tv_noresult).isShown() || history.getView().findViewById(R.id.ll_cancel_all).isShown());
        StandIn.tap(root.findViewById(com.seldenix.common.R.id.iv_trade_record));
        View again = follow(OrderActivity.class).getWindow().getDecorView();
        click(again, "Order history");
        assertTrue(StandIn.idleUntil(() -> shows(again, "25200") && shows(again, "Canceled"), 10000));
    }
}
