/*
 * Runs the spot trading screen, which holds a one-page ViewPager with a BuySellFragment and a
 * header showing the selected stock code, last price and rise/fall rate. The selected code is kept
 * in stockCode and flows through switchStock. setStockCode subscribes the websocket Depth and
 * Ticker topics, and loadStock issues REST ticker and depth queries whose replies reach
 * BuySellFragment and updatePriceView. Websocket Ticker and Depth messages feed the same two
 * paths. While the socket is down, order events and progress callbacks fall back to REST reloads,
 * and onUpdateTwo switches to the ticker whose stock has the lowest rank.
 */
package com.mellenia.oem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.dialog.DropSpotWindow;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.ui.activity.BindActivity;
import com.mellenia.oem.ui.activity.OrderActivity;
import com.mellenia.oem.ui.activity.SpotTickerOneActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Order;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicOrder;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NetworkUtil;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.UtilSystem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to global data updates, order changes, websocket messages and EventBus events. Each view
 * also gets its own anonymous click listener in initViews rather than going through onClick.
 */
public class TabSpotFragment extends BaseFragment implements LogicGlobal.IGlobalUpdateListener,
        LogicOrder.IOrderListener, LogicSpotWebSocket.IWebSocketListener, View.OnClickListener {

    private View rootView;
    private RelativeLayout noNetworkLayout;
    private RadioButton buyTab;
    private RadioButton sellTab;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private BuySellFragment buySellFragment;
    private TextView stockCodeText;
    private ImageView selectStockIcon;
    private TextView stockPriceText;
    private ImageView arrowIcon;
    private ImageView tradeRecordIcon;
    private TextView stockRateText;
    private RelativeLayout rateLayout;
    /**
     * Holds the selected pair and stays null until the first switchStock. updatePriceView reads
     * the part after "/", so "BTC/USDT" yields "USDT".
     */
    private String stockCode;
    private Animation rotateAnimation;

    // Attached, added and the main activity is in front
    @Override
    public boolean isTopLogicPage() {
        // setStockCode, onMessage and onProgress use this check so that subscribe and unsubscribe
        // traffic and socket-down reloads happen only while this screen is showing.
        return getActivity() != null && isVisible()
                && UtilSystem.isActivityOnTop(LogicGlobal.appContext, "com.mellenia.oem.MainActivity");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initViews looks several views up through rootView rather than
        // through its root parameter.
        rootView = inflater.inflate(R.layout.fragment_trade, null);
        // These three listeners and the EventBus registration are undone in onDestroy(), and the two sets
        // must stay matched.
        if (!EventBus.getDefault().isRegistered(this)) {
            LogicGlobal.getInstance().addListener(this);
            LogicOrder.getInstance().addListener(this);
            LogicSpotWebSocket.INSTANCE.addListener(this);

            EventBus.getDefault().register(this);
        }

        initViews(inflater, rootView);
        return rootView;
    }

    private void initViews(LayoutInflater inflater, View root) {

        viewPager = (ViewPager) root.findViewById(R.id.vp_list);
        // Created once and reused when the view is recreated. It must be set before the adapter is
        // built further down, because the adapter constructor reads this field.
        if (buySellFragment == null) {
            buySellFragment = new BuySellFragment();
        }

        noNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings. onProgress shows this layout only while
                // NetworkUtil reports no network.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        buyTab = (RadioButton) rootView.findViewById(R.id.tab_buy);
        buyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy passes 1 and sell passes 2, and selectPage hands these values to
                // setTradeSide unchanged.
                selectPage(1);
            }
        });

        sellTab = (RadioButton) rootView.findViewById(R.id.tab_sell);
        sellTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(2);
            }
        });

        rotateAnimation = AnimationUtils
                .loadAnimation(getActivity(), R.anim.array_rotate);
        // A linear interpolator makes the rotation run at constant speed instead of easing in and
        // out.
        LinearInterpolator interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);

        stockCodeText = (TextView) root.findViewById(R.id.tv_stock_code);
        stockCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStockDropWindow();
            }
        });
        selectStockIcon = (ImageView) root.findViewById(R.id.iv_sel_stock_code);
        selectStockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStockDropWindow();
            }
        });
        stockPriceText = (TextView) root.findViewById(R.id.tv_stock_price);

        // This id comes from the common library's R class, not the app's R.
        tradeRecordIcon = (ImageView) root.findViewById(com.seldenix.common.R.id.iv_trade_record);
        tradeRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account the user is sent to login. Only an account with no phone and
                // status ACCOUNT_STATUE_NOTACTIVE goes to BindActivity. Every other account opens
                // OrderActivity.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                if (null != userAccount) {
                    if (TextUtils.isEmpty(userAccount.getPhone())) {
                        if (userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                            Intent intent = new Intent(getActivity(), BindActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), OrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
                }
            }
        });

        stockRateText = (TextView) root.findViewById(R.id.tv_stock_rate);
        rateLayout = (RelativeLayout) root.findViewById(R.id.rl_rate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a stock has been chosen. Otherwise the code is passed under
                // the "stock_code" extra.
                if (!TextUtils.isEmpty(stockCode)) {
                    Intent intent = new Intent();
                    intent.putExtra("stock_code", stockCode);
                    intent.setClass(getActivity(), SpotTickerOneActivity.class);
                    startActivity(intent);
                }
            }
        });


        // The child fragment manager ties BuySellFragment to this fragment's lifecycle rather than
        // the activity's.
        fragmentManager = getChildFragmentManager();
        SampleFragmentPagerAdapter fragmentPagerAdapter = new SampleFragmentPagerAdapter(fragmentManager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // The adapter has one page, so the offscreen limit and the start position 0 leave only
        // that single page in play.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void selectPage(int pageIndex) {
        if (buySellFragment != null) {
            // Collapses the app bar first, then passes the side index along with both tabs.
            buySellFragment.collapseAppBar();
            buySellFragment.setTradeSide(pageIndex, buyTab, sellTab);
        }
    }

    /**
     * Adds one before calling setTradeSide, so a zero-based index 0 becomes side 1 (buy) and 1
     * becomes side 2 (sell).
     */
    public void selectNextPage(int pageIndex) {
        if (buySellFragment != null) {
            pageIndex++;
            buySellFragment.setTradeSide(pageIndex, buyTab, sellTab);
        }
    }

    private void showStockDropWindow() {
        // Builds a new window on every click. Its listener can be set after showing because it
        // fires only when the user picks an entry.
        DropSpotWindow dropWindow = new DropSpotWindow(getActivity());
        dropWindow.setFocusable(true);
        // Anchors the window under the code text, offset 0 horizontally and 2 pixels down.
        dropWindow.showAsDropDown(stockCodeText, 0, 2);
        dropWindow.setListener(new DropSpotWindow.OnDropClickedListener() {
            @Override
            public void onDropClicked(String stockCode) {
                if (dropWindow != null) {
                    // Uses showLoading true, so loadStock also reloads open orders and passes the
                    // force flag for ticker and depth.
                    switchStock(stockCode, true);
                    dropWindow.dismiss();
                }
            }
        });
    }

    /**
     * The order matters. setStockCode must update the field first, because loadStock's
     * refreshOpenOrders and updatePriceView read the field stockCode rather than this parameter.
     */
    public void switchStock(String stockCode, boolean showLoading) {
        setStockCode(stockCode);
        loadStock(stockCode, showLoading);
    }

    private void setStockCode(String stockCode) {
        // A repeat of the current code returns here and sends no new subscription. switchStock
        // still goes on to reload data, as when onProgress calls it with the same code. Passing
        // null while the field is null also returns here.
        if (TextUtils.equals(this.stockCode, stockCode)) {
            return;
        }

        this.stockCode = stockCode;
        // Depth and Ticker are subscribed here for the new code.
        if (!TextUtils.isEmpty(stockCode) && isTopLogicPage()) {
            List<String> topicMessages = new ArrayList<>();
            topicMessages.add(this.stockCode);
            LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe",
                    "Depth", topicMessages);
            LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe",
                    "Ticker", topicMessages);
        }
    }

    /**
     * needRefresh is passed to both queries as their force flag. It also decides whether open
     * orders are reloaded.
     */
    private void loadStock(String code, boolean needRefresh) {
        buySellFragment.setStockCode(code);
        loadTicker(code, needRefresh);
        loadDepth(code, needRefresh);

        if (needRefresh && buySellFragment != null) {
            buySellFragment.refreshOpenOrders(stockCode);
        }
    }

    private void loadTicker(String stockCode, final boolean loadForce) {
        BTMarket.getInstance().querySpotTickerOne(stockCode, new IResponse<SpotTicker>() {
            @Override
            public void onResponse(String code, String msg, SpotTicker ticker) {
                // The reply is used only with code "OK" and msg "Success", and only while the
                // fragment is attached and visible. A reply that arrives after the user has left
                // the tab is dropped.
                if (TextUtils.equals(code, "OK") &&
                        TextUtils.equals(msg, "Success") &&
                        getActivity() != null && isVisible() && buySellFragment != null) {
                    buySellFragment.onTickerUpdated(ticker, loadForce);

                    updatePriceView(ticker);
                }
            }
        });
    }

    private void loadDepth(String stockCode, final boolean loadForce) {
        BTMarket.getInstance().queryDepth(stockCode, 36, new IResponse<Depth>() {
            @Override
            public void onResponse(String code, String msg, Depth data) {
                if (TextUtils.equals(code, "OK") &&
                        TextUtils.equals(msg, "Success") &&
                        getActivity() != null && isVisible() && buySellFragment != null) {
                    // A forced load passes 0 as updateDepth's second argument, and a normal one
                    // passes -1.
                    buySellFragment.updateDepth(data, loadForce ? 0 : -1);
                }
            }
        });
    }

    @Override
    public void onUpdateOne() {
    }

    @Override
    public void onUpdateTwo() {
        // Sorting a copy leaves the order of the shared LogicGlobal.spotTickers untouched.
        List<SpotTicker> tickers = new ArrayList<>();
        tickers.addAll(LogicGlobal.spotTickers);
        // Lowest rank comes first. Tickers whose stock is unknown come last, and any ticker before
        // stockBasics is loaded compares as equal.
        Collections.sort(tickers, new Comparator<SpotTicker>() {
            @Override
            public int compare(SpotTicker data1, SpotTicker data2) {
                if (LogicGlobal.stockBasics == null) {
                    return 0;
                }
                Stock stock1 = LogicGlobal.getStockByCode(data1.getStockCode());
                Stock stock2 = LogicGlobal.getStockByCode(data2.getStockCode());
                if (stock1 == null || stock2 == null) {
                    // For example, an unknown stock1 with a known stock2 returns 1, which places
                    // data1 after data2.
                    return stock1 == null ? (stock2 == null ? 0 : 1) : -1;
                }
                // Ranks sort ascending, so rank 1 comes before rank 3.
                return Double.compare(stock1.getRank(), stock2.getRank());
            }
        });

        if (tickers.size() > 0 && tickers.size() > 0) {
            // Reloads the lowest-ranked ticker's stock with showLoading true. If it is already
            // selected, setStockCode skips resubscribing but the data is still reloaded.
            switchStock(tickers.get(0).getStockCode(), true);
        }
    }

    @Override
    public void onUpdateThree() {

    }

    @Override
    public void onUpdateFour() {

    }

    @Override
    public void onOrderComplete(Order order) {
        // Acts only while the websocket is down. While it is connected, depth arrives through
        // Depth messages in onMessage instead.
        if (!LogicSpotWebSocket.INSTANCE.isConnected()) {
            if (buySellFragment != null) {
                buySellFragment.refreshOpenOrders(stockCode);
            }
            // Depth is reloaded only when the completed order belongs to the stock being shown.
            if (stockCode != null && order != null && stockCode.equals(order.getStockCode())) {
                loadDepth(stockCode, false);
            }
        }
    }

    @Override
    public void onOrderUpdate(Order order) {
        if (!LogicSpotWebSocket.INSTANCE.isConnected()) {
            if (buySellFragment != null) {
                buySellFragment.refreshOpenOrders(stockCode);
            }
            // A null order cannot be matched to a stock, so the current code's depth is reloaded
            // regardless.
            if (null == order) {
                loadDepth(stockCode, false);
                return;
            }
            if (stockCode != null && stockCode.equals(order.getStockCode())) {
                loadDepth(stockCode, false);
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        // While the socket is down, each progress callback reloads the current stock with
        // showLoading false. That means no open-order reload and a non-forced depth update.
        if (isTopLogicPage() && !LogicSpotWebSocket.INSTANCE.isConnected()) {
            switchStock(stockCode, false);
        }

        // The network banner is toggled only while the view is visible, since noNetworkLayout
        // belongs to the view.
        if (getActivity() != null && isVisible()) {
            if (NetworkUtil.isNetworkAvailable(LogicGlobal.appContext)) {
                noNetworkLayout.setVisibility(View.GONE);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            // Expects top-level "action", "group" and "data" keys. The group splits on ":" into
            // either one part, such as "SUD", or two, such as "Depth:BTC/USDT", which gives
            // "Depth" and "BTC/USDT".
            JSONObject jsonObject = new JSONObject(message);

            final String action = jsonObject.optString("action");
            String group = jsonObject.optString("group");
            if (TextUtils.isEmpty(group)) {
                return;
            }
            String[] chatCodes = group.split(":");
            if (chatCodes.length == 1) {
                if (TextUtils.equals(chatCodes[0], "SUD")) {
                    LogHelper.log("onSpotMessage=" + message);
                    if (viewPager != null) {
                        // postDelayed runs the label refresh on the main thread after 4000 ms,
                        // checking buySellFragment again at that point.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != buySellFragment) {
                                    buySellFragment.updateAvailableLabel();
                                }
                            }
                        }, 4000);
                    }
                }
            } else if (chatCodes.length == 2) {
                if (TextUtils.equals(chatCodes[0], "Ticker")) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // optString yields "" for a missing code, so a message without one never
                    // equals a selected code and is ignored.
                    if (!data.optString("stock_code").equals(stockCode)) {
                        return;
                    }
                    SpotTicker ticker = new SpotTicker();
                    ticker.fromJson(data);
                    if (buySellFragment != null) {
                        buySellFragment.onTickerUpdated(ticker, false);
                    }

                    updatePriceView(ticker);
                } else if (TextUtils.equals(chatCodes[0], "Depth")) {
                    // Depth of another stock: drop that subscription
                    if (stockCode != null && !stockCode.equals(chatCodes[1])) {
                        if (isTopLogicPage()) {
                            List<String> topicMessages = new ArrayList<>();
                            topicMessages.add(chatCodes[1]);
                            LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe",
                                    chatCodes[0], topicMessages);
                        }
                        return;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // way is passed unchanged to applyDepthData together with the parsed levels. A
                    // missing "way" reads as 0.
                    int way = data.optInt("way");
                    List<DepthData> depths = new ArrayList<>();
                    JSONArray array = data.optJSONArray("depths");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws if an element is not an object. The catch at
                            // the end then drops the whole message, including levels already
                            // parsed.
                            JSONObject jsonItem = array.getJSONObject(i);
                            if (jsonItem != null) {
                                DepthData d = new DepthData();
                                d.fromJson(jsonItem);
                                depths.add(d);
                            }
                        }
                    }
                    if (buySellFragment != null) {
                        buySellFragment.applyDepthData(way, depths);
                    }
                } else {
                    // Any other two-part group is unsubscribed, but only when the message carries
                    // no action and the screen is on top.
                    if (TextUtils.isEmpty(action) && isTopLogicPage()) {
                        List<String> topicMessages = new ArrayList<>();
                        topicMessages.add(chatCodes[1]);
                        LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe",
                                chatCodes[0], topicMessages);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    private void updatePriceView(SpotTicker ticker) {
        // The code text is set before the stock lookup, so it updates even when the stock is
        // unknown.
        stockCodeText.setText(stockCode);

        Stock stock = LogicGlobal.getStockByCode(stockCode);
        // With no Stock for the code, price, colour and rate keep their previous values.
        if (stock == null) {
            return;
        }
        // The stock's price scale sets the decimals for the price, while the rate always uses 2.
        DecimalFormat bidVolumeFormat = NumberUtil.getDecimal(stock.getPriceScale());
        DecimalFormat rateFormat = NumberUtil.getDecimal(2);

        // The rate string is a fraction. For example, "0.01234" becomes 1.234, rounds to 1.23 and
        // shows as "+1.23%".
        double riseFallRate = MathHelper.round(Double.parseDouble(ticker.getRise_fall_rate()) * 100.0, 2);
        double riseFallValue = MathHelper.round(ticker.getRise_fall_value(), 2);
        String stockRate = (riseFallRate >= 0.0
                ? "+" : "") + rateFormat.format(riseFallRate) + "%";

        String stockAmount = riseFallValue >= 0
                ? "+" + bidVolumeFormat.format(riseFallValue)
                : bidVolumeFormat.format(riseFallValue);
        int rateColor;
        // Zero counts as a rise and shows green; only a negative rate turns red.
        if (riseFallRate >= 0.0) {
            rateColor = LogicGlobal.appContext.getResources().getColor(R.color.colorGreen);
        } else {
            rateColor = LogicGlobal.appContext.getResources().getColor(R.color.colorRed);
        }

        // The price is first rounded to 10 places, then shown at the stock's price scale.
        double lastPrice = MathHelper.round(ticker.getLast_price(), 10);
        String[] array = stockCode.split("/");
        double usdtPrice = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(array[1]), 6);
        double cnyPrice = LogicGlobal.primaryRate * usdtPrice;
        double priceUsdt = MathHelper.round(MathHelper.mul(usdtPrice, lastPrice), 2);
        double priceCny = MathHelper.round(MathHelper.mul(cnyPrice, lastPrice), 2);
        String usdtPriceString = "≈$" + rateFormat.format(priceUsdt);
        String priceCnyString = "≈￥" + rateFormat.format(priceCny);

        String stockPrice = bidVolumeFormat.format(lastPrice);
        stockPriceText.setTextColor(rateColor);
        stockPriceText.setText(stockPrice);

        // The background follows the same sign rule as the text colour above.
        rateLayout.setBackgroundResource(riseFallRate >= 0.0
                ? R.drawable.bg_corner_green_small : R.drawable.bg_corner_red_small);
        stockRateText.setText(stockRate);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing these in onDestroy rather than onDestroyView keeps them active while the view
        // is gone. The visibility checks in the callbacks cover that gap.
        LogicGlobal.getInstance().removeListener(this);
        LogicOrder.getInstance().removeListener(this);
        LogicSpotWebSocket.INSTANCE.removeListener(this);

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage msg) {
        // On "switch_line", the shared socket is closed, reinitialised and reopened in that order.
        // The event is delivered on the main thread.
        if ("switch_line".equals(msg.getKey())) {
            LogicSpotWebSocket.INSTANCE.closeSocket();
            LogicSpotWebSocket.INSTANCE.initLogicSpotWebSocket();
            LogicSpotWebSocket.INSTANCE.openSocket();
        }
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
        // Both the Depth and Ticker topics are subscribed again for the current code whenever isAdded()
        // holds.
        if (isAdded() && !TextUtils.isEmpty(stockCode)) {
            // Unlike setStockCode, this path does not check isTopLogicPage. It needs only an added
            // fragment and a non-empty code.
            List<String> topicMessages = new ArrayList<>();
            topicMessages.add(stockCode);
            LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe",
                    "Depth", topicMessages);
            LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe",
                    "Ticker", topicMessages);
        }
    }

    /**
     * Serves only the BuySellFragment, so position 0 is the only valid argument to getItem.
     */
    public class SampleFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public SampleFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Stores buySellFragment as it is when the adapter is built. initViews sets it
            // beforehand, so getCount returns 1.
            fragments.add(buySellFragment);
        }

        @Override
        public int getCount() {
            return null == fragments ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
