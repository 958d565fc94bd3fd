/*
 * Shows the market detail screen for one spot trading pair, identified by the "stock_code" intent
 * extra in a "BASE/QUOTE" form. On create it registers with the LogicTimer and LogicSpotWebSocket
 * singletons and binds its views once the pair is known. refreshAllData then queries the ticker,
 * depth, trades and coin brief over REST and subscribes the Depth, Trade and Ticker topics.
 * selectKtab moves the chart between periods, swapping the matching QuoteBin topic and loading
 * bars through LogicSpotQuote, while onMessage routes each pushed message to the header, the four
 * pager fragments or applyKlineMessage. Rotating to landscape turns the same layout into a
 * full-screen chart.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CDStockTrade;
import com.mellenia.oem.data.CoinBrief;
import com.mellenia.oem.data.SpotData;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.ui.fragment.CoinIntroduceFragment;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotQuote;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.dialog.DropKlineWindow;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.dialog.ShareDialog;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.ContractTrade;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.model.chart.DataHelper;
import com.seldenix.common.model.chart.KChartAdapter;
import com.seldenix.common.model.chart.KLineEntity;
import com.seldenix.common.ui.fragment.DepthChartFragment;
import com.seldenix.common.ui.fragment.OrderBookFragment;
import com.seldenix.common.ui.fragment.TradeHistoryFragment;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.utils.DeviceUtil;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.kchart.chart.BaseKChartView;
import com.seldenix.common.views.kchart.chart.EntityImpl.CandleImpl;
import com.seldenix.common.views.kchart.chart.KChartView;
import com.seldenix.common.views.kchart.chart.draw.Status;
import com.seldenix.common.views.kchart.chart.formatter.BigDateFormatter;
import com.seldenix.common.views.kchart.chart.formatter.DateFormatter;
import com.seldenix.common.views.kchart.chart.formatter.TimeFormatter;
import com.seldenix.common.views.kchart.chart.formatter.Value6Formatter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Added as a timer and socket listener in onCreate and removed in onDestroy, so both singletons
 * hold this activity only between those two calls.
 */
public class SpotTickerOneActivity extends BaseActivity  implements View.OnClickListener, LogicTimer.ITimerListener, LogicSpotWebSocket.IWebSocketListener {

    private static final String TAG = "SpotTickerOneActivity";
    /**
     * Pair code in "BASE/QUOTE" form. refreshAllData and updateTicker split it on "/", taking
     * index 0 as the coin for the brief and index 1 as the quote coin. It is also the filter every
     * pushed message is matched against, and the dropdown picker and onNewIntent can replace it.
     */
    private String stockCode;
    //已收藏
    private TextView tvCollect;
    /**
     * Its checked state mirrors whether LogicCollects holds a favourite under stockCode; the
     * listener set in initViews keeps tvCollect's text and colour in step with it.
     */
    private CheckBox cbCollect;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button btnTradeBottom;
    //导航栏-返回
    private ImageView ivBack;
    //导航栏-分享
    private ImageView ivShare;
    private TextView tvTitle;
    private TextView tvLastPrice;
    private TextView tvUsdPrice;
    private TextView tvRiseFall;
    private TextView tvVolumeValue;
    private TextView tvTotalValueValue;
    private TextView tvHighValue;
    private TextView tvLowValue;
    private Button btnTradeTop;
    //全屏标题栏
    private ImageView ivFsClose;
    private TextView tvFsTitle;
    private TextView tvFsLastPrice;
    private TextView tvFsUsdPrice;
    private TextView tvFsRiseFall;
    private TextView tvFsHigh;
    private TextView tvFsLow;
    private TextView tvFsVolume;
    //选择模块
    private LinearLayout llSelect;
    private TextView tvOpenClose;
    private TextView tvHighLow;
    private TextView tvChgVol;
    private TextView tvDate;
    //k筛选按钮及状态
    private RadioButton rbKtabTime;
    private RadioButton rbKtab5min;
    private RadioButton rbKtab15min;
    private RadioButton rbKtab60min;
    private RadioButton rbKtab1day;
    private RadioButton rbKtabTimeFullScreen;
    private RadioButton rbKtab5minFullScreen;
    private RadioButton rbKtab15minFullScreen;
    private RadioButton rbKtab60minFullScreen;
    private RadioButton rbKtab1dayFullScreen;
    //k状态按钮
    private RadioButton rbMtabMa;
    private RadioButton rbMtabEma;
    private RadioButton rbMtabBoll;
    private RadioButton rbMtabSar;
    private RadioButton rbMtabVol;
    private RadioButton rbMtabMacd;
    private RadioButton rbMtabKdj;
    private RadioButton rbMtabRsi;
    private RadioButton rbMtabMtm;
    private RadioButton rbMtabWr;
    private RadioButton rbMtabCci;
    //全屏按钮
    private ImageView ivFullScreen;
    //更多按钮
    private TextView tvMore;
    private TextView tvMoreFullScreen;
    //k线控件
    private KChartView kChartView;
    private KChartAdapter kChartAdapter;
    /**
     * Last value passed to selectKtab, kept raw: a normal tab id, a full-screen tab id or a More
     * index 0 to 6. selectKtab reads it to unsubscribe the old QuoteBin topic, and the
     * pull-to-refresh and reconnect paths reload this period. It holds 0 until the first
     * selectKtab call.
     */
    private int selectedPeriod;
    /**
     * The same period with full-screen ids folded onto the normal tab ids, so tapping
     * ktab_5min_full_screen stores R.id.ktab_5min here. onMessage drops QuoteBin pushes that do
     * not match it, and selectKtab compares against it to skip relabelling the tabs when the
     * period has not changed.
     */
    private int currentPeriod;

    /**
     * Pages in tab order: order book, trade history, depth chart, coin introduction. The
     * pagerTitles array in initViews must keep the same order.
     */
    private List<Fragment> pagerFragments;
    /**
     * The four fragments are created with the activity and held in fields, so socket and REST
     * callbacks can push data into them directly at any time.
     */
    private OrderBookFragment orderBookFragment = new OrderBookFragment();
    private TradeHistoryFragment tradeHistoryFragment = new TradeHistoryFragment();
    private DepthChartFragment depthChartFragment = new DepthChartFragment();
    private CoinIntroduceFragment coinIntroduceFragment = new CoinIntroduceFragment();

    //币对下拉框
    private ListView listViewDropdown;
    /**
     * Only one picker popup is kept: showTickerPicker dismisses a showing one before building a
     * new window, and the item click handler acts only when this is not null.
     */
    private PopupWindow popupWindow;
    private SpotTickerAdapter tickerAdapter;
    private View dropdownView;
    /**
     * Loaded in initViews. The picker sets its fill-after flag when the popup opens and clears it
     * on dismiss; the animation is not started in this class.
     */
    private Animation arrowAnimation;

    /**
     * Full depth for the depth chart. The REST reply replaces it whole, while each Depth push
     * overwrites only the buy side (way 1) or the sell side (way 2), so it can combine sides from
     * different messages.
     */
    private Depth depth = new Depth();
    /**
     * Newest trades first, trimmed to 10 by onMessage. The REST trade query replaces its contents,
     * and each Trade push inserts new trades at the front and trims the tail.
     */
    private List<SDStockTrade> tradeList = new ArrayList<>();



    /**
     * In landscape the back key rotates the screen back to portrait instead of closing, and
     * onConfigurationChanged then restores the portrait layout. Only a back press in portrait
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        // An indicator tap only switches the chart's drawing and leaves the period and its topic
        // as they are.
        int id = v.getId();
        if (id == R.id.mtab_ma || id == R.id.mtab_ema || id == R.id.mtab_boll || id == R.id.mtab_sar
                || id == R.id.mtab_vol || id == R.id.mtab_macd || id == R.id.mtab_kdj || id == R.id.mtab_rsi
                || id == R.id.mtab_mtm || id == R.id.mtab_wr || id == R.id.mtab_cci) {
            loadKlineByPeriod(id, true);
        } else {
            // Everything else that reaches here is a period button, normal or full-screen; the
            // More menus call selectKtab directly with an index.
            selectKtab(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs on each rotation this activity handles itself, whether started by the full-screen
        // button, the close icon, the back key or the full_screen extra. The landscape branch
        // hides the header, toolbar, pager tabs, pager and trade bar, and shows the full-screen
        // title and tab rows.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向全屏
            findViewById(R.id.ll_spot_ticker).setVisibility(View.GONE);
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            findViewById(R.id.ll_buy_sell).setVisibility(View.GONE);

            findViewById(R.id.ll_tab).setVisibility(View.GONE);
            findViewById(R.id.rl_title).setVisibility(View.GONE);


            findViewById(R.id.rl_index).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tab_full_screen).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title_full_screen).setVisibility(View.VISIBLE);

            CollapsingToolbarLayout collapsibleToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
            AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) collapsibleToolbar.getLayoutParams();
            // Clearing the scroll flags stops the collapsing toolbar from scrolling away while the
            // chart fills the screen; the portrait branch puts them back.
            toolbarParams.setScrollFlags(0);
            collapsibleToolbar.setLayoutParams(toolbarParams);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kChartView.getLayoutParams();
            // The chart fills the screen except for a 136dp strip for the full-screen title's two
            // rows and the period and indicator tabs (130dp in English, 134dp in Chinese). For
            // example, at 2.75 density that strip is 374 px.
            params.height= DeviceUtil.getScreenHeight(this)-dp(136);
            kChartView.setLayoutParams(params);

            LoadingDialog progressDialog = new LoadingDialog(this);
            // Tells the chart view which layout it is in; what it redraws for that is decided
            // inside KChartView.
            kChartView.setLandscapeMode();
            // setChecked only marks the VOL button; it does not run onClick, so loadKlineByPeriod
            // is not called from here.
            rbMtabVol.setChecked(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏显示
            findViewById(R.id.ll_spot_ticker).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_buy_sell).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_tab).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);


            findViewById(R.id.rl_index).setVisibility(View.GONE);
            findViewById(R.id.ll_tab_full_screen).setVisibility(View.GONE);
            findViewById(R.id.rl_title_full_screen).setVisibility(View.GONE);

            CollapsingToolbarLayout collapsibleToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
            AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) collapsibleToolbar.getLayoutParams();
            // Restores the collapse behaviour: the toolbar scrolls with the content and exits
            // until collapsed.
            toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            collapsibleToolbar.setLayoutParams(toolbarParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) kChartView.getLayoutParams();
            // Fixed portrait height of 340dp, for example 1020 px at density 3.0; dp truncates any
            // fractional pixel.
            params.height= dp(340);
            kChartView.setLayoutParams(params);

            LoadingDialog progressDialog = new LoadingDialog(this);
            kChartView.setPortraitMode();

            // Unmarks VOL in portrait, the counterpart of the landscape branch; again only the
            // button state changes.
            rbMtabVol.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spot_ticker_one);
        // Listeners are added before the views are bound, so a timer tick or socket message can
        // arrive early; onProgress and onMessage both return unless LogicGlobal finds a stock for
        // stockCode.
        LogicTimer.getInstance().addListener((LogicTimer.ITimerListener) this);
        LogicSpotWebSocket.INSTANCE.addListener(this);
        // A failure reading the extras is swallowed, leaving stockCode and fullScreen unassigned.
        try {
            stockCode = getIntent().getStringExtra("stock_code");
            fullScreen = getIntent().getBooleanExtra("full_screen", false);
        } catch (Exception ex) {
        }
        // initViews needs stockCode already read, because it looks up the stock and returns early
        // when it is unknown. Nothing is then fetched, as the replies would write to unbound views.
        this.initViews();
        // The same lookup as the guard in initViews, so data is requested only when the views were
        // bound.
        if (LogicGlobal.getStockByCode(stockCode) != null) {
            refreshAllData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate so neither singleton calls into a destroyed
        // activity.
        LogicTimer.getInstance().removeListener(this);
        LogicSpotWebSocket.INSTANCE.removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Only stockCode is replaced; views, loaded data and socket subscriptions keep what
            // the previous code set up.
            stockCode = intent.getStringExtra("stock_code");
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the candle detail panel that showCandleInfo makes visible.
     */
    public void hideSelectLayout() {
        llSelect.setVisibility(View.GONE);
    }

    private void showTickerPicker() {
        final List<SpotTicker> tickers = new ArrayList<>();
        // Without a global ticker list there is nothing to offer, so no popup is built and any
        // open one stays as it is.
        if (LogicGlobal.spotTickers == null) {
            return;
        }
        tickers.addAll(LogicGlobal.spotTickers);
        // Sorted by the stock's rank in ascending order. Stocks missing from
        // LogicGlobal.stockBasics come last.
        Collections.sort(tickers, new Comparator<SpotTicker>() {
            @Override
            public int compare(SpotTicker o1, SpotTicker o2) {
                // With no stock list loaded every pair compares equal; Collections.sort is stable,
                // so the global ticker order is kept.
                if (LogicGlobal.stockBasics == null) {
                    return 0;
                }
                Stock stock1 = LogicGlobal.getStockByCode(o1.getStockCode());
                Stock stock2 = LogicGlobal.getStockByCode(o2.getStockCode());
                // Pairs LogicGlobal cannot find sort after known ones: a null on the left returns
                // 1, a null only on the right returns -1, and two nulls tie.
                if (stock1 == null || stock2 == null) {
                    return stock1 == null ? (stock2 == null ? 0 : 1) : -1;
                }
                return Integer.compare(stock1.getRank(), stock2.getRank());
            }
        });

        // Dismissing first keeps one popup on screen; its dismiss listener still clears the
        // arrow's fill-after flag.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        tickerAdapter = new SpotTickerAdapter(this, R.layout.item_drop_text, tickers);
        // The dropdown content is inflated fresh on each call without a parent, so the popup's
        // size comes from the width and height passed to its constructor below.
        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);
        listViewDropdown = (ListView) dropdownView.findViewById(R.id.lv_dropdown);
        listViewDropdown.setAdapter(tickerAdapter);
        listViewDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    // The chosen pair is read from the sorted local list, which matches the
                    // adapter's positions. refreshAllData then subscribes and queries the new
                    // code; the chart period and its QuoteBin subscription are not touched here.
                    stockCode = tickers.get(position).getStockCode();
                    refreshAllData();
                }
            }
        });

        // Sizes in pixels: 40dp per row and 5dp of padding at top and bottom.
        int log_height = UtilSystem.dip2px(this, 5);
        int ele_height = UtilSystem.dip2px(this, 40);
        // Kept between one row and ten rows. With 3 pairs it is 3*40+10 = 130dp and stays; with 12
        // pairs 490dp is capped to 400dp, a cap without the padding; with none, 10dp is raised to
        // 50dp, one row plus padding.
        int pop_height = tickers.size() * ele_height + 2 * log_height;
        if (pop_height > ele_height + 2 * log_height) {
            if (pop_height > ele_height * 10) {
                pop_height = ele_height * 10;
            }
        } else {
            pop_height = ele_height + 2 * log_height;
        }
        // Twice the width of the full-screen title it hangs from, shown 2 px below it.
        popupWindow = new PopupWindow(dropdownView, tvFsTitle.getWidth() * 2, pop_height);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a PopupWindow closes on outside touches only when it has a
        // background, hence the empty BitmapDrawable; setFocusable(true) below also gives it key
        // focus.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
            }
        });
        // Holds the arrow at its animation's end state while the popup is open; onDismiss undoes
        // it.
        arrowAnimation.setFillAfter(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(tvFsTitle, 0, 2);
    }

    /**
     * Row adapter for the picker; each row shows only the pair code of the SpotTicker at its
     * position.
     */
    class SpotTickerAdapter extends ArrayAdapter<SpotTicker> {

        private Context context;
        private int itemLayout;
        private List<SpotTicker> items;

        public SpotTickerAdapter(Context context, int layout, List<SpotTicker> datas) {
            super(context, layout, datas);
            this.context = context;
            this.itemLayout = layout;
            this.items = datas;
        }


        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            // Reuses the recycled row and its tagged holder when the list passes one back,
            // inflating and tagging a new row only when it does not.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SpotTicker entity = getItem(position);
            holder.textView.setText(entity.getStockCode());
            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        // Every binding below depends on a known stock, including its price scale for the chart
        // formatter; when LogicGlobal has none the method returns with all view fields still null.
        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock == null) {
            return;
        }

        CollapsingToolbarLayout collapsibleToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_toolbar);
        // The collapsing layout's own title is turned off; updateTicker writes the pair code into
        // tv_title instead.
        collapsibleToolbar.setTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        tvCollect = (TextView) findViewById(R.id.tv_collect);
        cbCollect = (CheckBox) findViewById(R.id.cb_collect);

        // The stored favourite state is applied before the listener is attached, so restoring it
        // does not add a favourite, toast or post an event.
        if (LogicCollects.getInstance().getCollect(stockCode) != null) {
            tvCollect.setText(R.string.str_added);
            tvCollect.setTextColor(getResources().getColor(R.color.colorYellowNormal));
            cbCollect.setChecked(true);
        } else {
            tvCollect.setText(R.string.str_optional);
            tvCollect.setTextColor(getResources().getColor(R.color.whiteText));
            cbCollect.setChecked(false);
        }
        cbCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    // Logs an analytics event through MobclickAgent, then saves the favourite
                    // under the code with the current time in milliseconds.
                    MobclickAgent.onEvent(LogicGlobal.appContext, "ss_ce");
                    Collect collect = new Collect();
                    collect.setName(stockCode);
                    collect.setTime(System.currentTimeMillis());
                    LogicCollects.getInstance().addCollect(collect);

                    tvCollect.setText(R.string.str_added);
                    tvCollect.setTextColor(getResources().getColor(R.color.colorYellowNormal));

                    ToastUtil.showShort(LogicGlobal.appContext, getString(R.string.str_add_favorites_succeed));
                    // "refresh_collection" is posted on the default EventBus after both add and
                    // remove, so any subscriber can reload its favourites.
                    EventBus.getDefault().post(new MessageEvent("refresh_collection"));
                } else {
                    //取消收藏
                    LogicCollects.getInstance().removeCollect(stockCode);

                    tvCollect.setText(R.string.str_optional);
                    tvCollect.setTextColor(getResources().getColor(R.color.whiteText));

                    ToastUtil.showShort(LogicGlobal.appContext, getString(R.string.str_cancel_favorites_succeed));
                    EventBus.getDefault().post(new MessageEvent("refresh_collection"));
                }
            }
        });

        btnTradeTop = (Button) findViewById(R.id.btn_trade_top);
        btnTradeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both trade buttons do the same thing: notify LogicBuySell listeners with 1 and
                // the current code, then close this screen.
                LogicBuySell.getInstance().notifyListeners(1, stockCode);
                finish();
            }
        });
        btnTradeBottom = (Button) findViewById(R.id.btn_trade_bottom);
        btnTradeBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicBuySell.getInstance().notifyListeners(1, stockCode);
                finish();
            }
        });

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Captures the whole window as a bitmap. Switching the drawing cache off discards
                // any older cache and switching it on again makes getDrawingCache build it from
                // the current frame; createBitmap then copies it for sharing.
                View dialog = getWindow().getDecorView();
                dialog.setDrawingCacheEnabled(false);
                //设置缓存
                dialog.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(dialog.getDrawingCache());
                if (bitmap != null) {
                    // Share type 1 and the captured image are handed to ShareDialog, which is
                    // shown only when a bitmap was made.
                    ShareDialog shareDialog = new ShareDialog(SpotTickerOneActivity.this, "");
                    shareDialog.setShareType(1);
                    shareDialog.setShareImage(bitmap);
                    shareDialog.show();
                }
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLastPrice = (TextView) findViewById(R.id.tv_last_price);
        tvUsdPrice = (TextView) findViewById(R.id.tv_usd_price);
        tvRiseFall = (TextView) findViewById(R.id.tv_rise_fall);
        tvHighValue = (TextView) findViewById(R.id.tv_high_value);
        tvLowValue = (TextView) findViewById(R.id.tv_low_value);
        tvVolumeValue = (TextView) findViewById(R.id.tv_volume_value);
        tvTotalValueValue = (TextView) findViewById(R.id.tv_total_value_value);

        ivFsClose = (ImageView) findViewById(R.id.iv_fs_close);
        ivFsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to portrait; the layout switch itself happens in onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });
        tvFsTitle = (TextView) findViewById(R.id.tv_fs_title);
        tvFsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvFsLastPrice = (TextView) findViewById(R.id.tv_fs_last_price);
        tvFsRiseFall = (TextView) findViewById(R.id.tv_fs_rise_fall);
        tvFsUsdPrice = (TextView) findViewById(R.id.tv_fs_usd_price);
        tvFsHigh = (TextView) findViewById(R.id.tv_fs_high);
        tvFsLow = (TextView) findViewById(R.id.tv_fs_low);
        tvFsVolume = (TextView) findViewById(R.id.tv_fs_volum);

        // Rotation animation for the picker's arrow, run at a constant rate by the
        // LinearInterpolator.
        arrowAnimation = AnimationUtils.loadAnimation(this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());

        llSelect = (LinearLayout) findViewById(R.id.ll_select);
        // The candle panel starts hidden; showCandleInfo shows it and hideSelectLayout hides it
        // again.
        llSelect.setVisibility(View.GONE);
        tvOpenClose = (TextView) findViewById(R.id.tv_open_close);
        tvHighLow = (TextView) findViewById(R.id.tv_high_low);
        tvChgVol = (TextView) findViewById(R.id.tv_chg_vol);
        tvDate = (TextView) findViewById(R.id.tv_date);

        tvMore = (TextView) findViewById(R.id.tv_more);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The More menu drops 2 px below the portrait tab row; the index it reports goes
                // to selectKtab, which handles 0 to 6 as More periods.
                final DropKlineWindow dropKlineWindow = new DropKlineWindow(SpotTickerOneActivity.this);
                dropKlineWindow.setFocusable(true);
                dropKlineWindow.showAsDropDown(findViewById(R.id.ll_tab),0,2);
                dropKlineWindow.setOnDropKlineClickedListener(new DropKlineWindow.OnDropKlineClickedListener() {
                    @Override
                    public void onTabSelected(int period) {
                        dropKlineWindow.dismiss();
                        selectKtab(period);
                    }
                });
            }
        });

        tvMoreFullScreen = (TextView) findViewById(R.id.tv_more_full_screen);
        tvMoreFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DropKlineWindow dropKlineWindow = new DropKlineWindow(SpotTickerOneActivity.this);
                dropKlineWindow.setFocusable(true);
                // In full screen the menu opens upward: showAsDropDown puts the window's top at
                // the anchor's bottom plus the offset, so -2 - 2h places it h + 2 px above the
                // row's top. With a 120 px row the offset is -242.
                dropKlineWindow.showAsDropDown(findViewById(R.id.ll_tab_full_screen),0,-2- 2 * findViewById(R.id.ll_tab_full_screen).getHeight());
                dropKlineWindow.setOnDropKlineClickedListener(new DropKlineWindow.OnDropKlineClickedListener() {
                    @Override
                    public void onTabSelected(int period) {
                        dropKlineWindow.dismiss();
                        selectKtab(period);
                    }
                });
            }
        });

        ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current orientation: landscape is fixed, while portrait follows
                // the sensor.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });


        rbKtabTime = (RadioButton) findViewById(R.id.ktab_time);
        rbKtab5min = (RadioButton) findViewById(R.id.ktab_5min);
        rbKtab15min = (RadioButton) findViewById(R.id.ktab_15min);
        rbKtab60min = (RadioButton) findViewById(R.id.ktab_60min);
        rbKtab1day = (RadioButton) findViewById(R.id.ktab_1day);
        rbKtabTimeFullScreen = (RadioButton) findViewById(R.id.ktab_time_full_screen);
        rbKtab5minFullScreen = (RadioButton) findViewById(R.id.ktab_5min_full_screen);
        rbKtab15minFullScreen = (RadioButton) findViewById(R.id.ktab_15min_full_screen);
        rbKtab60minFullScreen = (RadioButton) findViewById(R.id.ktab_60min_full_screen);
        rbKtab1dayFullScreen = (RadioButton) findViewById(R.id.ktab_1day_full_screen);
        rbMtabMa = (RadioButton) findViewById(R.id.mtab_ma);
        rbMtabEma = (RadioButton) findViewById(R.id.mtab_ema);
        rbMtabBoll = (RadioButton) findViewById(R.id.mtab_boll);
        rbMtabSar = (RadioButton) findViewById(R.id.mtab_sar);
        rbMtabVol = (RadioButton) findViewById(R.id.mtab_vol);
        rbMtabMacd = (RadioButton) findViewById(R.id.mtab_macd);
        rbMtabKdj = (RadioButton) findViewById(R.id.mtab_kdj);
        rbMtabRsi = (RadioButton) findViewById(R.id.mtab_rsi);
        rbMtabMtm = (RadioButton) findViewById(R.id.mtab_mtm);
        rbMtabWr = (RadioButton) findViewById(R.id.mtab_wr);
        rbMtabCci = (RadioButton) findViewById(R.id.mtab_cci);
        // Every period and indicator button shares this activity's onClick, which separates
        // indicator ids from period ids.
        rbKtabTime.setOnClickListener(this);
        rbKtab5min.setOnClickListener(this);
        rbKtab15min.setOnClickListener(this);
        rbKtab60min.setOnClickListener(this);
        rbKtab1day.setOnClickListener(this);
        rbKtabTimeFullScreen.setOnClickListener(this);
        rbKtab5minFullScreen.setOnClickListener(this);
        rbKtab15minFullScreen.setOnClickListener(this);
        rbKtab60minFullScreen.setOnClickListener(this);
        rbKtab1dayFullScreen.setOnClickListener(this);
        rbMtabMa.setOnClickListener(this);
        rbMtabEma.setOnClickListener(this);
        rbMtabBoll.setOnClickListener(this);
        rbMtabSar.setOnClickListener(this);
        rbMtabVol.setOnClickListener(this);
        rbMtabMacd.setOnClickListener(this);
        rbMtabKdj.setOnClickListener(this);
        rbMtabRsi.setOnClickListener(this);
        rbMtabMtm.setOnClickListener(this);
        rbMtabWr.setOnClickListener(this);
        rbMtabCci.setOnClickListener(this);

        LoadingDialog progressDialog = new LoadingDialog(this);
        kChartView = (KChartView) findViewById(R.id.kchart_view);
        // The value 300 is passed along with the loading dialog; KChartView decides how it is
        // used.
        kChartView.setProgressDlg(progressDialog.getDialog(), 300);
        kChartAdapter = new KChartAdapter();
        kChartView.setAdapter(kChartAdapter);
        // This first line mode lasts only until a loader reply arrives, since each reply sets the
        // drawing mode for its period.
        kChartView.setMainDrawLine(true);
        // The child chart starts on index 1, which the mapping in loadKlineByPeriod ties to the
        // MACD button.
        kChartView.setChildDraw(1);

        // Axis values use the pair's price scale from the stock record.
        kChartView.setValueFormatter(new Value6Formatter(stock.getPriceScale()));
        kChartView.setDateTimeFormatter(new TimeFormatter());
        kChartView.setGridRows(2);
        kChartView.setGridColumns(4);
        kChartView.setRefreshListener(new KChartView.KChartRefreshListener() {
            @Override
            public void onRefresh(final KChartView view) {
                // Pull to refresh reloads the current period with clear false, so the loaders keep
                // the scroll position and show the spinner only while fewer than 1000 bars are
                // cached.
                loadKlineByPeriod(selectedPeriod, false);
            }
        });
        kChartView.setOnClickViewListener(new BaseKChartView.OnClickViewListener() {
            @Override
            public void onClickView(int type, int index) {
                // type 0 is the main chart: 0 MA, 1 EMA, 2 BOLL, 3 SAR. type 1 is the child chart:
                // 0 VOL to 6 CCI. The chart has already switched its own drawing, so only the
                // buttons are checked here.
                if (type == 0) {
                    if (index == 0) {
                        rbMtabMa.setChecked(true);
                    } else if (index == 1) {
                        rbMtabEma.setChecked(true);
                    } else if (index == 2) {
                        rbMtabBoll.setChecked(true);
                    } else if (index == 3) {
                        rbMtabSar.setChecked(true);
                    }
                } else if (type == 1) {
                    if (index == 0) {
                        rbMtabVol.setChecked(true);
                    } else if (index == 1) {
                        rbMtabMacd.setChecked(true);
                    } else if (index == 2) {
                        rbMtabKdj.setChecked(true);
                    } else if (index == 3) {
                        rbMtabRsi.setChecked(true);
                    } else if (index == 4) {
                        rbMtabMtm.setChecked(true);
                    } else if (index == 5) {
                        rbMtabWr.setChecked(true);
                    } else if (index == 6) {
                        rbMtabCci.setChecked(true);
                    }
                }
            }
        });

        pagerFragments = new ArrayList<>();
        pagerFragments.add(orderBookFragment);
        pagerFragments.add(tradeHistoryFragment);
        pagerFragments.add(depthChartFragment);
        pagerFragments.add(coinIntroduceFragment);

        String[] pagerTitles = new String[]{
                getString(R.string.str_order_book),
                getString(R.string.str_trade_history),
                getString(R.string.str_depth_chart),
                getString(R.string.str_coin_introduce)
        };
        // Titles are matched to pagerFragments by index.
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(),
                pagerFragments, pagerTitles);
        viewPager.setAdapter(adapter);
        // With four pages a limit of 4 keeps every page's fragment attached instead of destroying
        // off-screen ones.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        // Five minutes is the starting period. Because selectedPeriod is still 0, this first call
        // also sends an unsubscribe for QuoteBin1m before subscribing QuoteBin5m.
        selectKtab(R.id.ktab_5min);

        // Requested last, after the chart and tabs are bound, so onConfigurationChanged finds
        // every view it resizes.
        if(fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Set in onCreate from the "full_screen" extra and read once, at the end of initViews.
     */
    private Boolean fullScreen;

    /**
     * 12-hour bars for More index 5. Like every loader, it asks LogicSpotQuote for bars and
     * replaces the chart's entities in the reply.
     */
    private void loadKline12h(final boolean clear) {
        // The spinner shows on a fresh load, or on a refresh while fewer than 1000 twelve-hour
        // bars are cached; a refresh with 1200 cached bars loads without it.
        if (clear || LogicSpotQuote.getInstance().getTwelveHourKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadTwelveHourKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                // Candles rather than a line, with BigDateFormatter axis labels, as the 1h, 2h, 4h
                // and 6h loaders also use.
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new BigDateFormatter());
                // The reply's list replaces the adapter's entities whole rather than being
                // appended.
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    // Only a fresh load moves the horizontal scroll to the chart's minimum; a
                    // refresh keeps where the user had scrolled.
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * 15-minute bars, labelled with TimeFormatter as are the 1, 5 and 30-minute periods.
     */
    private void loadKline15min(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getFifteenMinuteKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadFifteenMinuteKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new TimeFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * One-minute bars as candles for More index 0; it shares the minute cache with the time tab,
     * which draws the same bars as a line.
     */
    private void loadKline1min(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getMinuteKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadMinuteKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new TimeFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * 2-hour bars for More index 2.
     */
    private void loadKline2h(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getTwoHourKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadTwoHourKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new BigDateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * 30-minute bars, reached through More index 1 and the ktab_30min ids.
     */
    private void loadKline30min(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getThirtyMinuteKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadThirtyMinuteKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new TimeFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * 4-hour bars for More index 3.
     */
    private void loadKline4h(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getFourHourKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadFourHourKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new BigDateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * 5-minute bars, the period initViews starts on.
     */
    private void loadKline5min(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getFiveMinuteKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadFiveMinuteKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new TimeFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * Converts dp to pixels with the display density, truncating: 5dp at density 2.625 is 13.125
     * and becomes 13.
     */
    private int dp(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        int px = (int) (dp * scale);
        return px;
    }

    /**
     * 6-hour bars for More index 4.
     */
    private void loadKline6h(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getSixHourKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadSixHourKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new BigDateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * Daily bars with DateFormatter labels, which the weekly loader uses too.
     */
    private void loadKline1day(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getDailyKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadDailyKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new DateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * The time tab uses the 1-minute bars drawn as a line rather than candles, so it ends with
     * refreshLineComplete.
     */
    private void loadKlineTime(final boolean clear) {
        // Same 1000-bar spinner rule as the candle loaders, checked on the shared minute cache.
        if (clear || LogicSpotQuote.getInstance().getMinuteKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadMinuteKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                // Line mode is turned on here, and every candle loader turns it back off in its
                // own reply.
                kChartView.setMainDrawLine(true);
                kChartView.setDateTimeFormatter(new TimeFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshLineComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * Weekly bars for More index 6.
     */
    private void loadKline1week(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getSevenDayKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadSevenDayKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new DateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * Hourly bars for the 60min tabs.
     */
    private void loadKline60min(final boolean clear) {
        if (clear || LogicSpotQuote.getInstance().getHourKLines(stockCode).size() < 1000) {
            kChartView.showLoading();
        }
        LogicSpotQuote.getInstance().loadHourKLines(stockCode, clear, new IResponse<List<KLineEntity>>() {
            @Override
            public void onResponse(String code, String msg, List<KLineEntity> data) {
                kChartView.setMainDrawLine(false);
                kChartView.setDateTimeFormatter(new BigDateFormatter());
                kChartAdapter.replaceEntities(data);
                kChartView.refreshComplete();
                if (clear) {
                    kChartView.setScrollX(kChartView.getMinScrollX());
                }
            }
        });
    }

    /**
     * Switches the chart to a period. selectId is a tab view id (normal or full-screen) or a More
     * menu index 0 to 6.
     */
    private void selectKtab(int selectId) {

        //取消上一个画面的k线订阅
        List<String> symbols = new ArrayList<>();
        // Every topic action from this screen carries a one-element list holding the current pair.
        symbols.add(stockCode);
        // Re-selecting the same period skips the unsubscribe, but still reloads with clear and
        // sends the subscribe again.
        if (selectedPeriod != selectId) {
            // selectedPeriod may be a tab id or a More index, so two switches run: this one for
            // the tab ids, the next for 0 to 6. As long as a tab id is none of 0 to 6, only one of
            // them matches.
            switch (selectedPeriod) {
                case R.id.ktab_time:
                case R.id.ktab_time_full_screen:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin1m", symbols);
                    break;
                case R.id.ktab_5min:
                case R.id.ktab_5min_full_screen:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin5m", symbols);
                    break;
                case R.id.ktab_15min:
                case R.id.ktab_15min_full_screen:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin15m", symbols);
                    break;
                case R.id.ktab_60min:
                case R.id.ktab_60min_full_screen:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin1h", symbols);
                    break;
                case R.id.ktab_1day:
                case R.id.ktab_1day_full_screen:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin1d", symbols);
                    break;
                default:
                    break;
            }
            // Example: moving from the 5min tab to More index 3, the first switch unsubscribes
            // QuoteBin5m and this one falls to default; QuoteBin4h is then subscribed below.
            switch (selectedPeriod) {
                case 0:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin1m", symbols);
                    break;
                case 1:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin30m", symbols);
                    break;
                case 2:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin2h", symbols);
                    break;
                case 3:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin4h", symbols);
                    break;
                case 4:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin6h", symbols);
                    break;
                case 5:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin12h", symbols);
                    break;
                case 6:
                    LogicSpotWebSocket.INSTANCE.sendTopicAction("unsubscribe","QuoteBin1w", symbols);
                    break;
                default:
                    break;
            }
        }
        // Stored before loading, so a refresh or reconnect started during the load targets the new
        // period.
        selectedPeriod = selectId;
        // The load is started before the subscribe is sent.
        loadKlineByPeriod(selectId, true);
        switch (selectId) {
            case R.id.ktab_time:
            case R.id.ktab_time_full_screen:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin1m", symbols);
                // The buttons and More label change only when the folded period changes; normal
                // and full-screen ids fold onto the normal id, so switching between the two tab
                // rows for one period leaves them alone.
                if (currentPeriod != R.id.ktab_time) {
                    currentPeriod = R.id.ktab_time;
                    updateMoreLabel(false, "");
                    // Both rows are checked together so the portrait and full-screen tabs agree
                    // after rotation.
                    rbKtabTime.setChecked(true);
                    rbKtabTimeFullScreen.setChecked(true);
                }
                break;
            case R.id.ktab_5min:
            case R.id.ktab_5min_full_screen:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin5m", symbols);
                if (currentPeriod != R.id.ktab_5min) {
                    currentPeriod = R.id.ktab_5min;
                    updateMoreLabel(false, "");
                    rbKtab5min.setChecked(true);
                    rbKtab5minFullScreen.setChecked(true);
                }
                break;
            case R.id.ktab_15min:
            case R.id.ktab_15min_full_screen:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin15m", symbols);
                if (currentPeriod != R.id.ktab_15min) {
                    currentPeriod = R.id.ktab_15min;
                    updateMoreLabel(false, "");
                    rbKtab15min.setChecked(true);
                    rbKtab15minFullScreen.setChecked(true);
                }
                break;
            case R.id.ktab_60min:
            case R.id.ktab_60min_full_screen:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin1h", symbols);
                if (currentPeriod != R.id.ktab_60min) {
                    currentPeriod = R.id.ktab_60min;
                    updateMoreLabel(false, "");
                    rbKtab60min.setChecked(true);
                    rbKtab60minFullScreen.setChecked(true);
                }
                break;
            case R.id.ktab_1day:
            case R.id.ktab_1day_full_screen:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin1d", symbols);
                if (currentPeriod != R.id.ktab_1day) {
                    currentPeriod = R.id.ktab_1day;
                    updateMoreLabel(false, "");
                    rbKtab1day.setChecked(true);
                    rbKtab1dayFullScreen.setChecked(true);
                }
                break;
            // More periods store the index itself as currentPeriod; updateMoreLabel(true, ...)
            // unchecks all ten period buttons and writes the period name into both More labels.
            case 0:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin1m", symbols);
                if (currentPeriod != 0) {
                    currentPeriod = 0;
                    updateMoreLabel(true, this.getString(R.string.str_1min));
                }
                break;
            case 1:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin30m", symbols);
                if (currentPeriod != 1) {
                    currentPeriod = 1;
                    updateMoreLabel(true, this.getString(R.string.str_30min));
                }
                break;
            case 2:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin2h", symbols);
                if (currentPeriod != 2) {
                    currentPeriod = 2;
                    updateMoreLabel(true, this.getString(R.string.str_2hour));
                }
                break;
            case 3:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin4h", symbols);
                if (currentPeriod != 3) {
                    currentPeriod = 3;
                    updateMoreLabel(true, this.getString(R.string.str_4hour));
                }
                break;
            case 4:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin6h", symbols);
                if (currentPeriod != 4) {
                    currentPeriod = 4;
                    updateMoreLabel(true, this.getString(R.string.str_6hour));
                }
                break;
            case 5:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin12h", symbols);
                if (currentPeriod != 5) {
                    currentPeriod = 5;
                    updateMoreLabel(true, this.getString(R.string.str_12hour));
                }
                break;
            case 6:
                LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","QuoteBin1w", symbols);
                if (currentPeriod != 6) {
                    currentPeriod = 6;
                    updateMoreLabel(true, this.getString(R.string.str_1week));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps a period id or More index to its loader, and an indicator id to a chart drawing change;
     * clear is passed through to the loaders and has no effect for indicators.
     */
    private void loadKlineByPeriod(int period, boolean clear) {
        switch (period) {
            case R.id.ktab_time:
            case R.id.ktab_time_full_screen:
                loadKlineTime(clear);
                break;
            case R.id.ktab_5min:
            case R.id.ktab_5min_full_screen:
                loadKline5min(clear);
                break;
            case R.id.ktab_15min:
            case R.id.ktab_15min_full_screen:
                loadKline15min(clear);
                break;
            // Both the ktab_30min ids and More index 1 load 30-minute bars.
            case R.id.ktab_30min:
            case R.id.ktab_30min_full_screen:
                loadKline30min(clear);
                break;
            case R.id.ktab_60min:
            case R.id.ktab_60min_full_screen:
                loadKline60min(clear);
                break;
            case R.id.ktab_1day:
            case R.id.ktab_1day_full_screen:
                loadKline1day(clear);
                break;
            // More indices: 0 one minute, 1 thirty minutes, 2 two hours, 3 four hours, 4 six
            // hours, 5 twelve hours, 6 one week. selectKtab and onMessage use the same numbering.
            case 0:
                loadKline1min(clear);
                break;
            case 1:
                loadKline30min(clear);
                break;
            case 2:
                loadKline2h(clear);
                break;
            case 3:
                loadKline4h(clear);
                break;
            case 4:
                loadKline6h(clear);
                break;
            case 5:
                loadKline12h(clear);
                break;
            case 6:
                loadKline1week(clear);
                break;

            // Main-chart overlays go through setMainStatus; the child-chart indicators below go
            // through setChildDraw with 0 VOL up to 6 CCI, the same numbers onClickView reports.
            case R.id.mtab_ma:
                kChartView.setMainStatus(Status.MA);
                break;
            case R.id.mtab_ema:
                kChartView.setMainStatus(Status.EMA);
                break;
            case R.id.mtab_boll:
                kChartView.setMainStatus(Status.BOLL);
                break;
            case R.id.mtab_sar:
                kChartView.setMainStatus(Status.SAR);
                break;
            case R.id.mtab_vol:
                kChartView.setChildDraw(0);
                break;
            case R.id.mtab_macd:
                kChartView.setChildDraw(1);
                break;
            case R.id.mtab_kdj:
                kChartView.setChildDraw(2);
                break;
            case R.id.mtab_rsi:
                kChartView.setChildDraw(3);
                break;
            case R.id.mtab_mtm:
                kChartView.setChildDraw(4);
                break;
            case R.id.mtab_wr:
                kChartView.setChildDraw(5);
                break;
            case R.id.mtab_cci:
                kChartView.setChildDraw(6);
                break;
            default:
                break;
        }
    }

    /**
     * flag true marks a More period as chosen with text as its label; false returns both More
     * entries to the plain label after a tab period is chosen.
     */
    public void updateMoreLabel(boolean flag, String text) {
        if (flag) {
            // All ten tab buttons are unchecked so no tab looks selected while a More period is
            // shown.
            rbKtabTime.setChecked(false);
            rbKtab5min.setChecked(false);
            rbKtab15min.setChecked(false);
            rbKtab60min.setChecked(false);
            rbKtab1day.setChecked(false);
            rbKtabTimeFullScreen.setChecked(false);
            rbKtab5minFullScreen.setChecked(false);
            rbKtab15minFullScreen.setChecked(false);
            rbKtab60minFullScreen.setChecked(false);
            rbKtab1dayFullScreen.setChecked(false);

            tvMore.setText(text);
            tvMoreFullScreen.setText(text);
            tvMore.setTextColor(getResources().getColor(R.color.colorTextSelector));
            tvMore.setBackgroundResource(R.drawable.border_underline_blue_more);
            tvMoreFullScreen.setTextColor(getResources().getColor(R.color.colorTextSelector));
            tvMoreFullScreen.setBackgroundResource(R.drawable.border_underline_blue_more);
        } else {
            // Restores the default text, gray colour and icon background on both More entries.
            tvMore.setText(R.string.str_more);
            tvMoreFullScreen.setText(R.string.str_more);
            tvMore.setTextColor(getResources().getColor(R.color.grayText));
            tvMore.setBackgroundResource(R.drawable.icon_more);
            tvMoreFullScreen.setTextColor(getResources().getColor(R.color.grayText));
            tvMoreFullScreen.setBackgroundResource(R.drawable.icon_more);
        }
    }

    @Override
    public void onMessage(@NonNull String msg) {
        Log.d(TAG, "onSpotMessage111: " + msg);
        try {
            // Parse errors, including a non-object entry in a data array, end in the empty catch
            // at the bottom, so a malformed message is dropped whole.
            JSONObject obj = new JSONObject(msg);
            // Nothing was bound when the stock is unknown, so every message is ignored then.
            if (LogicGlobal.getStockByCode(stockCode) == null) {
                return;
            }
            String group = obj.optString("group");
            if (TextUtils.isEmpty(group)) {
                return;
            }
            // The group must be exactly "Type:code", for example "Depth:AAA/BBB"; a missing or
            // extra colon drops the message.
            String[] groupParts = group.split(":");
            if (groupParts.length != 2) {
                return;
            }
            if (TextUtils.equals(groupParts[0], "Ticker")) {
                JSONObject data = obj.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // Ticker pushes name their pair inside data rather than in the group, and one for
                // another pair is skipped.
                String stockCode = data.optString("stock_code");
                if (!this.stockCode.equals(stockCode)) {
                    return;
                }
                SpotTicker entity = new SpotTicker();
                entity.fromJson(data);
                updateTicker(entity);
            } else if (TextUtils.equals(groupParts[0], "Depth")) {
                // For Depth and Trade the pair is taken from the group's second part.
                String stockCode = groupParts[1];
                if (!this.stockCode.equals(stockCode)) {
                    return;
                }
                JSONObject data = obj.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // way 1 carries buy levels and way 2 sell levels; any other value is parsed and
                // then discarded.
                int way = data.optInt("way");
                List<DepthData> depths = new ArrayList<>();
                JSONArray list = data.optJSONArray("depths");
                if (list != null) {
                    // At most the first 20 levels are read; with 35 levels sent, indices 0 to 19
                    // are kept and each is tagged with its position.
                    for (int i = 0; i < Math.min(20, list.length()); ++i) {
                        JSONObject o1 = list.getJSONObject(i);
                        if (o1 == null) {
                            continue;
                        }
                        DepthData entity = new DepthData();
                        entity.fromJson(o1);
                        entity.setDepthIndex(i);
                        depths.add(entity);
                    }
                }
                // The order book gets at most 10 levels of the updated side only, with the same
                // way value; the depth chart gets the whole stored depth with both sides.
                Depth depth2 = new Depth();
                if (way == 1) {
                    // The stored depth takes the new buy side whole, up to 20 levels, leaving the
                    // sell side as it was.
                    depth.setBuys(depths);
                    if (depths.size() > 0) {
                        depth2.setBuys(depths.subList(0, Math.min(10, depths.size())));
                    } else {
                        depth2.setBuys(depths);
                    }
                    // Each fragment is updated only when its isTopLogicPage returns true.
                    if (orderBookFragment.isTopLogicPage()) {
                        orderBookFragment.updateDepth(depth2, stockCode, 0, way);
                    }
                    if (depthChartFragment.isTopLogicPage()) {
                        depthChartFragment.updateDepth(depth, stockCode, 0);
                    }
                } else if (way == 2) {
                    // Same as the buy branch, for the sell side.
                    depth.setSells(depths);
                    if (depths.size() > 0) {
                        depth2.setSells(depths.subList(0, Math.min(10, depths.size())));
                    } else {
                        depth2.setSells(depths);
                    }
                    if (orderBookFragment.isTopLogicPage()) {
                        orderBookFragment.updateDepth(depth2, stockCode, 0, way);
                    }
                    if (depthChartFragment.isTopLogicPage()) {
                        depthChartFragment.updateDepth(depth, stockCode, 0);
                    }
                }
            } else if (TextUtils.equals(groupParts[0], "Trade")) {
                String stockCode = groupParts[1];
                if (!this.stockCode.equals(stockCode)) {
                    return;
                }
                // Each entry is parsed into an SDStockTrade, keeping the order within one push.
                List<SDStockTrade> trades = new ArrayList<>();
                JSONArray list = obj.optJSONArray("data");
                if (list != null) {
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject o1 = list.getJSONObject(i);
                        if (o1 == null) {
                            continue;
                        }
                        ContractTrade entity2 = new ContractTrade();
                        entity2.fromJson(o1);
                        SDStockTrade entity = new SDStockTrade();
                        entity.fromJson(o1);
                        trades.add(entity);
                    }
                }
                // New trades go in front; with 10 held and 3 arriving the list reaches 13, and the
                // clear below cuts positions 10 to 12.
                tradeList.addAll(0, trades);
                if (tradeList.size() > 0) {
                    tradeList.subList(Math.min(10, tradeList.size()), tradeList.size()).clear();
                }
                // The fragment receives the shared list itself after trimming.
                tradeHistoryFragment.setTrades(tradeList);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin1m")) {
                // Each QuoteBin topic is applied only while its period is shown: 1m for the time
                // tab or More index 0; 5m, 15m, 1h and 1d for their tabs; 30m, 2h, 4h, 6h, 12h and
                // 1w for More indices 1 to 6. The pair check happens inside applyKlineMessage.
                if (currentPeriod != 0 && currentPeriod != R.id.ktab_time) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getMinuteKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin5m")) {
                if (currentPeriod != R.id.ktab_5min) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getFiveMinuteKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin15m")) {
                if (currentPeriod != R.id.ktab_15min) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getFifteenMinuteKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin30m")) {
                if (currentPeriod != 1) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getThirtyMinuteKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin1h")) {
                if (currentPeriod != R.id.ktab_60min) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getHourKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin2h")) {
                if (currentPeriod != 2) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getTwoHourKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin4h")) {
                if (currentPeriod != 3) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getFourHourKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin6h")) {
                if (currentPeriod != 4) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getSixHourKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin12h")) {
                if (currentPeriod != 5) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getTwelveHourKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin1d")) {
                if (currentPeriod != R.id.ktab_1day) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getDailyKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            } else if (TextUtils.equals(groupParts[0], "QuoteBin1w")) {
                if (currentPeriod != 6) return;
                applyKlineMessage(obj, groupParts[1],
                        LogicSpotQuote.getInstance().getSevenDayKLines(stockCode),
                        kChartAdapter,
                        kChartView);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onProgress(int progress) {
        // Each timer tick while the socket reports no connection re-runs the REST queries and
        // topic subscriptions and reloads the current period from scratch; connected ticks do
        // nothing. The progress value is not used.
        if (!LogicSpotWebSocket.INSTANCE.isConnected() && LogicGlobal.getStockByCode(stockCode) != null) {
            refreshAllData();
            loadKlineByPeriod(selectedPeriod, true);
        }
    }

    private void refreshAllData() {

        //订阅深度、成交和行情
        List<String> symbols = new ArrayList<>();
        symbols.add(stockCode);
        // Depth, Trade and Ticker are subscribed with the code at call time; the chart's QuoteBin
        // topic is handled separately by selectKtab.
        LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","Depth", symbols);
        LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","Trade", symbols);
        LogicSpotWebSocket.INSTANCE.sendTopicAction("subscribe","Ticker", symbols);

        // Each REST reply is applied only when code is "OK" and msg is "Success"; any other reply
        // is ignored without a message.
        BTMarket.getInstance().querySpotTickerOne(stockCode, new IResponse<SpotTicker>() {
            @Override
            public void onResponse(String code, String msg, SpotTicker data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg,"Success")) {
                    updateTicker(data);
                }
            }
        });

        // Asks for 20 levels, the same cap onMessage applies to pushed depth.
        BTMarket.getInstance().queryDepth(this.stockCode, 20, new IResponse<Depth>() {
            @Override
            public void onResponse(String code, String msg, final Depth data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg,"Success")) {
                    // The whole reply becomes the stored depth used by the depth chart, while the
                    // order book gets at most 10 levels per side with way 0.
                    depth = data;
                    Depth depth1 = new Depth();
                    if (data != null) {
                        if (data.getBuys().size() > 0) {
                            depth1.setBuys(data.getBuys().subList(0, Math.min(10, data.getBuys().size())));
                        } else {
                            depth1.setBuys(data.getBuys());
                        }
                        if (data.getSells().size() > 0) {
                            depth1.setSells(data.getSells().subList(0, Math.min(10, data.getSells().size())));
                        } else {
                            depth1.setSells(data.getSells());
                        }
                    }
                    // A null reply still reaches both fragments: the order book with an empty
                    // Depth and the depth chart with null.
                    orderBookFragment.updateDepth(depth1, stockCode, 0, 0);
                    depthChartFragment.updateDepth(data, stockCode, 0);
                }
            }
        });

        // First page of 10 trades, the same count onMessage trims tradeList to.
        CDStockTrade entity = new CDStockTrade();
        entity.setOffset(0);
        entity.setSize(10);
        entity.setStock_code(stockCode);
        BTMarket.getInstance().queryStockTrades(entity, new IResponse<List<SDStockTrade>>() {
            @Override
            public void onResponse(String code, String msg, List<SDStockTrade> data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg,"Success")) {
                    // Replaces the held trades, so later pushes are prepended to this page.
                    tradeList.clear();
                    tradeList.addAll(data);
                    tradeHistoryFragment.setTrades(data);
                }
            }
        });

        // The base coin is the part before "/"; a code without "/" passes the whole code.
        String[] codeSplits = stockCode.split("/");
        BTMarket.getInstance().queryCoinBrief(codeSplits[0], new IResponse<CoinBrief>() {
            @Override
            public void onResponse(String code, String msg, final CoinBrief entity) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg,"Success")) {
                    coinIntroduceFragment.bindBrief(entity);
                }
            }
        });
    }

    private void updateTicker(SpotTicker entity) {
        tvTitle.setText(entity.getStockCode());
        tvFsTitle.setText(entity.getStockCode());
        // Looks up by the ticker's own code. Without a stock, price and volume use the scale-0
        // formats and values are rounded to 6 places.
        Stock stock = LogicGlobal.getStockByCode(entity.getStockCode());
        DecimalFormat volFormat = stock == null ? NumberUtil.getDecimalFormat(0) :
                NumberUtil.getDecimalFormat(stock.getVolScale());
        DecimalFormat percentFormat = NumberUtil.getDecimalFormat(2);
        DecimalFormat priceFormat = stock == null ? NumberUtil.getDecimalFormat(0) :
                NumberUtil.getDecimalFormat(stock.getPriceScale());
        // rise_fall_rate arrives as a fraction string, multiplied by 100 and rounded to two
        // places: "0.01234" gives 1.23 and shows "+1.23%". Double.parseDouble throws on a missing
        // or non-numeric string, and nothing here catches it.
        double rate = MathHelper.round(Double.parseDouble(entity.getRise_fall_rate()) * 100, 2);
        double value = MathHelper.round(entity.getRise_fall_value(), stock == null ? 6 : stock.getPriceScale());
        String rateStr = rate >= 0 ? "+" + percentFormat.format(rate) + "%" : percentFormat.format(rate) + "%";
        // Zero and positive values get an explicit "+". Negative values already carry "-".
        String valueStr = value >= 0 ? "+" + priceFormat.format(value) : "" + priceFormat.format(value);
        // Green for zero or rising, red for falling, decided by the rounded rate; it colours the
        // price and change on both header rows.
        int color = getResources().getColor(rate >= 0 ? R.color.colorGreen : R.color.colorRed);
        double spotPrice = MathHelper.round(entity.getLast_price(), stock == null ? 6 : stock.getPriceScale());
        // The quote coin comes from this.stockCode, not the ticker's code; index 1 requires the
        // code to contain "/".
        String quote = stockCode.split("/")[1];
        // The quote coin's USD price from LogicGlobal.globalData, rounded to 6 places.
        double quoteUsdPrice = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(quote), 6);
        double usdCnyRate = LogicGlobal.primaryRate;
        // Both values are last price times the quote coin's USD price, the CNY one also times
        // LogicGlobal.primaryRate, each rounded to 2 places. With a last price of 2.5, a USD price
        // of 1.0 and a rate of 7.0 they show ≈$2.50 and ≈￥17.50.
        double usdPrice = MathHelper.round(MathHelper.multiply(quoteUsdPrice, spotPrice), 2);
        double cnyPrice = MathHelper.round(MathHelper.multiply(quoteUsdPrice * usdCnyRate, spotPrice), 2);
        String usdPriceStr = "≈$" + percentFormat.format(usdPrice);
        String rmbPriceStr = "≈￥" + percentFormat.format(cnyPrice);

        tvLastPrice.setText(priceFormat.format(spotPrice));
        tvLastPrice.setTextColor(color);
        tvFsLastPrice.setText(priceFormat.format(spotPrice));
        tvFsLastPrice.setTextColor(color);
        // Chinese locales see the CNY value and others the USD value, on both header rows.
        tvUsdPrice.setText(LanguageHelper.INSTANCE.isChinese(this)?rmbPriceStr:usdPriceStr);
        tvFsUsdPrice.setText(LanguageHelper.INSTANCE.isChinese(this)?rmbPriceStr:usdPriceStr);
        tvRiseFall.setText(valueStr + " " + rateStr);
        tvRiseFall.setTextColor(color);
        // The full-screen row shows only the percentage; the portrait row shows value and
        // percentage, for example "+0.05 +1.23%".
        tvFsRiseFall.setText(rateStr);
        tvFsRiseFall.setTextColor(color);
        double highValue = MathHelper.round(entity.getHigh(), stock == null ? 6 : stock.getPriceScale());
        double lowValue = MathHelper.round(entity.getLow(), stock == null ? 6 : stock.getPriceScale());
        // 24-hour volume uses the stock's volume scale, or 2 when the stock is unknown.
        double volumeValue = MathHelper.round(entity.getVolumeDay(), stock == null ? 2 : stock.getVolScale());
        SpotCoin spotCoin = LogicGlobal.globalData.getSpotCoin(quote);
        DecimalFormat valueFormat = NumberUtil.getDecimalFormat(0);
        // Turnover is amount24 when present, otherwise daily volume times average price, rounded
        // to the quote coin's volume scale or 2 when unknown. A volume of 120.5 at an average of
        // 100 gives 12050.
        double turnValue = TextUtils.isEmpty(entity.getAmount24()) ?
                MathHelper.round(MathHelper.mul(entity.getVolumeDay(), entity.getAvg_price()),
                        spotCoin == null ? 2 : spotCoin.getVolScale()) :
                MathHelper.round(entity.getAmount24(), spotCoin == null ? 2 : spotCoin.getVolScale());

        TextView tvVolume = (TextView) findViewById(R.id.tv_volume);
        tvVolume.setText(getString(R.string.str_24h_vol));
        TextView tvTotalValue = (TextView) findViewById(R.id.tv_total_value);
        // The total's label gets the quote coin in brackets, for example "(BBB)".
        tvTotalValue.setText(getString(R.string.str_totalp)+"("+quote+")");
        tvFsHigh.setText(priceFormat.format(highValue));
        tvFsLow.setText(priceFormat.format(lowValue));
        tvFsVolume.setText(volFormat.format(volumeValue));
        tvHighValue.setText(priceFormat.format(highValue));
        tvLowValue.setText(priceFormat.format(lowValue));
        tvVolumeValue.setText(volFormat.format(volumeValue));
        tvTotalValueValue.setText(valueFormat.format(turnValue));
    }

    /**
     * Appends pushed bars to the cached list for one period and redraws the chart; obj is the
     * whole message and stockCode is the group's pair part.
     */
    private void applyKlineMessage(JSONObject obj, String stockCode,
                                   List<KLineEntity> klines, KChartAdapter adapter,
                                   KChartView view) {
        // Bars for another pair are dropped.
        if (!this.stockCode.equals(stockCode)) {
            return;
        }

        // Nothing is done when LogicSpotQuote has no list for the pair.
        if (klines == null) {
            return;
        }
        try {
            JSONArray list = obj.optJSONArray("data");
            if (list == null) return;

            List<KLineEntity> newKlines = new ArrayList<>();
            for (int i = 0; i < list.length(); ++i) {
                JSONObject o1 = list.getJSONObject(i);
                if (o1 == null) {
                    continue;
                }
                SpotData entity = new SpotData();
                entity.fromJson(o1);
                KLineEntity kLineEntity = new KLineEntity();
                // Timestamps arrive in seconds; the L suffix makes the multiplication long
                // arithmetic, so millisecond values do not overflow int.
                kLineEntity.date = new Date(entity.getTimestamp() * 1000L);
                kLineEntity.open = (float) MathHelper.round(entity.getOpen(), 8);
                kLineEntity.close = (float) MathHelper.round(entity.getClose(), 8);
                kLineEntity.high = (float) MathHelper.round(entity.getHigh(), 8);
                kLineEntity.low = (float) MathHelper.round(entity.getLow(), 8);
                kLineEntity.volume = (float) MathHelper.round(entity.getVolume(), 2);
                // The bar's turnover field carries the rise/fall rate as a percentage, as in the
                // header; showCandleInfo reads it back for the colour and change line.
                kLineEntity.turnover = (float) MathHelper.round(Double.parseDouble(entity.getRise_fall_rate()) * 100,2);
                newKlines.add(kLineEntity);
            }
            // 同一时间的K线以最新推送为准
            if (newKlines.size() > 0 && klines.size() > 0)
                if (newKlines.get(0).getDate().getTime() == klines.get(klines.size() - 1).getDate().getTime()) {
                    // Only the first pushed bar is compared with the last cached one; when their
                    // times are equal the cached bar is dropped, so a push for the same minute
                    // replaces it instead of adding a second bar.
                    klines.remove(klines.size() - 1);
                }
            klines.addAll(newKlines);
            // DataHelper.calculate runs over the full merged list before the adapter receives it.
            DataHelper.calculate(klines);
            adapter.replaceEntities(klines);
            // refreshComplete is called here for every period, including the time tab's line view.
            view.refreshComplete();
        } catch (JSONException e) {

        }
    }

    /**
     * Fills the candle detail panel for a selected bar; the entity must be a KLineEntity or the
     * cast throws.
     */
    public void showCandleInfo(CandleImpl entity) {
        KLineEntity en = (KLineEntity) entity;
        llSelect.setVisibility(View.VISIBLE);
        // Green when the bar's change percentage is zero or above, red below, the same rule as the
        // header.
        int color = en.getTurnover() >= 0 ? getResources().getColor(R.color.colorGreen) :
                getResources().getColor(R.color.colorRed);
        tvOpenClose.setTextColor(color);
        tvHighLow.setTextColor(color);
        tvChgVol.setTextColor(color);
        // Eight decimals with a leading space and English symbols, so the point is "." on any
        // device locale: 0.5 shows " 0.50000000".
        DecimalFormat df = new DecimalFormat(" ##0.00000000", new DecimalFormatSymbols(Locale.ENGLISH));
        tvOpenClose.setText(getString(R.string.str_o) + df.format(en.getOpen()) + "\n"
                + getString(R.string.str_c) + df.format(en.getClose()));
        tvHighLow.setText(getString(R.string.str_h) + df.format(en.getHigh()) + "\n"
                + getString(R.string.str_l) + df.format(en.getLow()));
        // Change and volume are printed with Java's default float text, not through df.
        tvChgVol.setText(getString(R.string.str_ch) + " " + en.getTurnover() + "%\n"
                + getString(R.string.str_v) + " " + en.getVolume());
        // Date and time on two lines, using the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd \nHH:mm");
        tvDate.setText(format.format(en.getDate()));
    }
}
