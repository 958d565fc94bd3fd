/*
 * Shows live market data for one contract: a price header, a candlestick or line chart with
 * interval and indicator tabs, and a pager holding an order book, recent trades and a depth chart.
 * onCreate reads the contract id, registers with the timer and the web socket, builds the views
 * through initViews and fetches REST snapshots through requestMarketData. After that, onMessage
 * routes pushed Ticker, Depth, Trade and QuoteBin frames into the same views. The fields
 * contractId, depth, tradeList, selectedKlineId and subscribedInterval tie these paths together:
 * selectKlineInterval swaps socket subscriptions and reloads bars, and subscribedInterval decides
 * which pushed bars onMessage applies. Rotating to landscape swaps in a full-screen chart layout,
 * and onDestroy must unregister both listeners.
 */
package com.seldenix.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.seldenix.common.R;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.dialog.DropKlineWindow;
import com.seldenix.common.dialog.LoadingDialog;
import com.seldenix.common.dialog.ShareDialog;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractSpot;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.ContractTrade;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.MessageEvent;
import com.seldenix.common.model.SDStockTrade;
import com.seldenix.common.model.chart.DataHelper;
import com.seldenix.common.model.chart.KChartAdapter;
import com.seldenix.common.model.chart.KLineEntity;
import com.seldenix.common.ui.fragment.DepthChartFragment;
import com.seldenix.common.ui.fragment.OrderBookFragment;
import com.seldenix.common.ui.fragment.TradeHistoryFragment;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.LogicContractSpot;
import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.uilogic.SwapLogicGlobal;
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

import java.text.DateFormat;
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
 * Implements three callbacks: onClick for every chart tab, onProgress for timer ticks and
 * onMessage for socket frames. The timer and socket singletons hold this instance from onCreate
 * until onDestroy.
 */
public class ContractTickerOneActivity extends BaseActivity implements View.OnClickListener, LogicTimer.ITimerListener, LogicWebSocket.IWebSocketListener {

    /**
     * Falls back to 1 when the launching intent has no contract_id. requestMarketData does nothing
     * for zero or below, and an id with no matching contract makes initViews return before binding
     * any view.
     */
    private int contractId;
    /**
     * Read once in onCreate; when true, initViews ends by requesting landscape so the screen opens
     * straight into its full-screen chart layout.
     */
    private Boolean fullScreen;

    private CheckBox collectCheckBox;
    private TextView collectText;
    private Button buyButton;
    private Button sellButton;
    private ImageView backIcon;
    private ImageView shareIcon;
    private KChartView klineChart;
    /**
     * Its entity list is replaced wholesale by every load method and by applyQuoteBin; the chart
     * reads bars only through this adapter.
     */
    private KChartAdapter klineAdapter;
    private TextView titleText;
    private TextView stockTypeText;
    private TextView lastPriceText;
    private TextView usdPriceText;
    private TextView riseFallText;
    private TextView highValueText;
    private TextView lowValueText;
    private TextView volumeText;
    private TextView totalValueText;
    private ImageView nextIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Created with the activity rather than by the pager, so REST and socket callbacks can push
     * data into them before their pages are shown; the same instances are handed to the pager in
     * initViews.
     */
    private OrderBookFragment orderBookFragment = new OrderBookFragment();
    private TradeHistoryFragment tradeHistoryFragment = new TradeHistoryFragment();
    private DepthChartFragment depthChartFragment = new DepthChartFragment();

    /**
     * Rebuilt on every showContractDropdown call; its dismiss listener plays the arrow animation
     * back.
     */
    private PopupWindow dropdownPopup;
    private ImageView dropdownArrow;
    private TextView fsTitleText;
    private View dropdownView;
    private ContractDropdownAdapter dropdownAdapter;
    private ListView dropdownList;
    private Animation arrowAnimation;

    private ImageView fsCloseIcon;
    private TextView fsLastPriceText;
    private TextView fsRiseFallText;
    private TextView fsUsdPriceText;
    private TextView fsHighText;
    private TextView fsLowText;
    private TextView fsVolumeText;

    /**
     * Full depth for both sides. The REST snapshot replaces it, then each Depth push replaces one
     * side. The depth chart receives all of it, the order book only the first 10 levels of each
     * side.
     */
    private Depth depth = new Depth();
    /**
     * Newest-first list of at most 10 trades: the REST reply replaces its contents and each Trade
     * push prepends to it and trims it back to 10.
     */
    private List<SDStockTrade> tradeList = new ArrayList<>();

    /**
     * Key for LogicContractSpot's cached bar lists in the load methods; set only in initViews,
     * from the contract found for the starting id.
     */
    private String contractName;

    /**
     * Panel showing one candle's open, close, high, low, change, volume and time; hidden at start
     * and by hideSelectLayout, shown by onCandleSelected.
     */
    private LinearLayout selectLayout;
    private TextView openCloseText;
    private TextView highLowText;
    private TextView changeVolumeText;
    private TextView dateText;

    /**
     * In landscape a back press first returns to portrait, which onConfigurationChanged turns back
     * into the normal layout; only a back press in portrait closes the screen.
     */
    @Override
    public void onBackPressed() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            finish();
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        // Interval tabs and indicator tabs all arrive here. An indicator tap only switches the
        // chart's drawing and leaves selectedKlineId and the interval's topic as they are.
        int id = v.getId();
        if (id == R.id.mtab_ma || id == R.id.mtab_ema || id == R.id.mtab_boll || id == R.id.mtab_sar
                || id == R.id.mtab_vol || id == R.id.mtab_macd || id == R.id.mtab_kdj || id == R.id.mtab_rsi
                || id == R.id.mtab_mtm || id == R.id.mtab_wr || id == R.id.mtab_cci) {
            dispatchKlineType(id, true);
        }
        else {
            // Any other id goes to selectKlineInterval, which handles both the portrait and the
            // full-screen interval rows, because each pair of ids maps to the same topic and
            // loader.
            selectKlineInterval(id);
        }
    }

    /**
     * Switches between two layouts when the orientation changes: landscape hides the header,
     * toolbar, pager, buy/sell bar and portrait tab row and shows the full-screen title, index and
     * tab rows; portrait reverses each of those visibility changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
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

            CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapse_toolbar);

            // Clearing the scroll flags stops the collapsing header from scrolling away, so the
            // full-screen chart stays fixed in place.
            AppBarLayout.LayoutParams titleBarLayoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            titleBarLayoutParams.setScrollFlags(0);
            toolbarLayout.setLayoutParams(titleBarLayoutParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) klineChart.getLayoutParams();
            // The chart fills the screen height minus 140dp, room for the full-screen title's two
            // rows and the indicator and period tabs above it (133dp in English, 139dp in Chinese).
            // For example, a 1080 px screen at density 3.0 gives 1080 - 420 = 660 px.
            params.height = DeviceUtil.getScreenHeight(this) - dpToPx(140);
            klineChart.setLayoutParams(params);
            LoadingDialog dlg = new LoadingDialog(this);
            klineChart.setLandscapeMode();
            // setChecked does not run the OnClickListener set in initViews, so this only marks the
            // VOL tab as checked and does not call dispatchKlineType.
            volTab.setChecked(true);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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

            CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapse_toolbar);

            AppBarLayout.LayoutParams titleBarLayoutParams = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            // Restores scrolling, so the header collapses while the pager content scrolls and
            // stops once it is fully collapsed.
            titleBarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            toolbarLayout.setLayoutParams(titleBarLayoutParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) klineChart.getLayoutParams();
            // Portrait uses a fixed 340 dp chart; at density 3.0 that is 1020 px.
            params.height = dpToPx(340);
            klineChart.setLayoutParams(params);
            LoadingDialog dlg = new LoadingDialog(this);
            klineChart.setPortraitMode();
            // As in landscape, this changes only the tab's checked state and leaves the chart's
            // lower panel as it is.
            volTab.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_ticker_one);

        // The singletons keep a reference to this activity until onDestroy removes it, so these
        // two calls must stay paired with the removals there.
        LogicTimer.getInstance().addListener(this);
        LogicWebSocket.INSTANCE.addListener(this);

        try {
            // Must be set before initViews, which looks the contract up by this id.
            contractId = getIntent().getIntExtra("contract_id", 1);
            fullScreen = getIntent().getBooleanExtra("full_screen", false);
        } catch (Exception ex) {
        }
        initViews();

        // Snapshots are requested only after initViews, because their callbacks write into the
        // views and fragments it binds.
        requestMarketData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals the timer and socket singletons would keep calling into a
        // destroyed activity.
        LogicTimer.getInstance().removeListener(this);
        LogicWebSocket.INSTANCE.removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            contractId = intent.getIntExtra("contract_id", 1);
        } catch (Exception ex) {
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the candle detail panel that onCandleSelected makes visible.
     */
    public void hideSelectLayout() {
        selectLayout.setVisibility(View.GONE);
    }

    /**
     * Page order here fixes the tab order (order book, trade history, depth chart) and must match
     * the titles array built in initViews.
     */
    private List<Fragment> fragments;

    /**
     * Binds every view and listener for the contract found from contractId, then selects the
     * 5-minute interval, which loads the first bars and subscribes their topic. For an unknown
     * contract it returns at once and leaves all view fields null; updateTicker, onMessage and
     * onProgress each check findContract before touching them.
     */
    @Override
    public void initViews() {
        super.initViews();

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        contractName = contract.getName();

        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.collapse_toolbar);
        toolbarLayout.setTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        collectText = (TextView) findViewById(R.id.tv_collect);
        collectCheckBox = (CheckBox) findViewById(R.id.cb_collect);

        // Favourites are keyed by contract name. The box is set before its listener is attached,
        // so this initial setChecked neither adds nor removes a favourite nor shows a toast.
        if (LogicCollects.getInstance().getCollect(contract.getName()) != null) {
            collectText.setText(R.string.str_added);
            collectText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
            collectCheckBox.setChecked(true);
        }
        else {
            collectText.setText(R.string.str_optional);
            collectText.setTextColor(getResources().getColor(R.color.whiteText));
            collectCheckBox.setChecked(false);
        }
        collectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Looked up again on every change, because the contract dropdown can switch
                // contractId after this listener was created.
                Contract contract = SwapLogicGlobal.findContract(contractId);
                if (contract == null) {
                    return;
                }

                if (isChecked) {
                    Collect collect = new Collect();
                    collect.setName(contract.getName());
                    collect.setTime(System.currentTimeMillis());
                    LogicCollects.getInstance().addCollect(collect);
                    collectText.setText(R.string.str_added);
                    collectText.setTextColor(getResources().getColor(R.color.colorYellowNormal));
                    ToastUtil.showToast(SwapLogicGlobal.appContext, getString(R.string.str_add_favorites_succeed));
                    // Other screens listing favourites are told to reload through the event bus;
                    // adding and removing post the same event.
                    EventBus.getDefault().post((new MessageEvent("refresh_collection")));
                }
                else {
                    LogicCollects.getInstance().removeCollect(contract.getName());
                    collectText.setText(R.string.str_optional);
                    collectText.setTextColor(getResources().getColor(R.color.whiteText));
                    ToastUtil.showToast(SwapLogicGlobal.appContext, getString(R.string.str_cancel_favorites_succeed));
                    EventBus.getDefault().post((new MessageEvent("refresh_collection")));
                }
            }
        });

        buyButton = (Button)findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Buy and sell send the same arguments, code 3 and the contract id as text, to the
                // LogicBuySell listeners and then close this screen.
                LogicBuySell.getInstance().notifyListeners(3, Integer.toString(contractId));
                finish();
            }
        });
        sellButton = (Button)findViewById(R.id.btn_sell);
        sellButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LogicBuySell.getInstance().notifyListeners(3, Integer.toString(contractId));
                finish();
            }
        });

        backIcon = (ImageView)findViewById(R.id.iv_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        shareIcon = (ImageView)findViewById(R.id.iv_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Turning the drawing cache off and on again forces it to be rebuilt, so the
                // shared image shows the window as it looks now, chart included.
                View content = getWindow().getDecorView();
                content.setDrawingCacheEnabled(false);
                content.setDrawingCacheEnabled(true);
                Bitmap bmp = Bitmap.createBitmap(content.getDrawingCache());
                if (bmp != null) {
                    ShareDialog dlg = new ShareDialog(ContractTickerOneActivity.this, "");
                    dlg.setShareType(1);
                    dlg.setShareImage(bmp);
                    dlg.show();
                }
            }
        });

        titleText = findViewById(R.id.tv_title);
        stockTypeText = findViewById(R.id.tv_stock_type);
        lastPriceText = findViewById(R.id.tv_last_price);
        usdPriceText = findViewById(R.id.tv_usd_price);
        riseFallText = findViewById(R.id.tv_rise_fall);
        highValueText = findViewById(R.id.tv_high_value);
        lowValueText = findViewById(R.id.tv_low_value);
        volumeText = findViewById(R.id.tv_volume_value);
        totalValueText = findViewById(R.id.tv_total_value_value);

        nextIcon = (ImageView)findViewById(R.id.iv_next);
        nextIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The arrow and the whole ticker row both open ContractDetailActivity for whatever
                // contractId holds at the time of the tap.
                Intent intent = new Intent(ContractTickerOneActivity.this, ContractDetailActivity.class);
                intent.putExtra("contract_id", contractId);
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_spot_ticker).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ContractTickerOneActivity.this, ContractDetailActivity.class);
                    intent.putExtra("contract_id", contractId);
                    startActivity(intent);
                }
        });

        fsCloseIcon = (ImageView)findViewById(R.id.iv_fs_close);
        fsCloseIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only requests the orientation; onConfigurationChanged then restores the portrait
                // layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });

        fsTitleText = findViewById(R.id.tv_fs_title);
        fsLastPriceText = findViewById(R.id.tv_fs_last_price);
        fsRiseFallText = findViewById(R.id.tv_fs_rise_fall);
        fsUsdPriceText = findViewById(R.id.tv_fs_usd_price);

        fsHighText = findViewById(R.id.tv_fs_high);
        fsLowText = findViewById(R.id.tv_fs_low);
        fsVolumeText = findViewById(R.id.tv_fs_volum);

        // Loaded once and reused. showContractDropdown plays it with fill-after on, so the arrow
        // stays turned while the list is open. The dismiss listener plays it again with fill-after
        // off, so the arrow ends at its resting angle.
        arrowAnimation = AnimationUtils.loadAnimation(ContractTickerOneActivity.this, R.anim.array_rotate);
        arrowAnimation.setInterpolator(new LinearInterpolator());

        selectLayout = (LinearLayout)findViewById(R.id.ll_select);
        // Stays hidden until a candle is picked on the chart.
        selectLayout.setVisibility(View.GONE);
        openCloseText = (TextView)findViewById(R.id.tv_open_close);
        highLowText = (TextView)findViewById(R.id.tv_high_low);
        changeVolumeText = (TextView)findViewById(R.id.tv_chg_vol);
        dateText = (TextView)findViewById(R.id.tv_date);

        moreText = (TextView)findViewById(R.id.tv_more);
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new window is built on each tap. It is dismissed before selectKlineInterval
                // runs, so the reported interval loads with the window already gone, and a choice
                // is handled exactly like a tab id.
                DropKlineWindow dropKlineWindow = new DropKlineWindow(ContractTickerOneActivity.this);
                dropKlineWindow.setFocusable(true);
                dropKlineWindow.showAsDropDown(findViewById(R.id.ll_tab), 0, 2);
                dropKlineWindow.setOnDropKlineClickedListener(new DropKlineWindow.OnDropKlineClickedListener() {
                    @Override
                    public void onTabSelected(int id) {
                        dropKlineWindow.dismiss();
                        selectKlineInterval(id);
                    }
                });
            }
        });
        moreFullScreenText = (TextView)findViewById(R.id.tv_more_full_screen);
        moreFullScreenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DropKlineWindow dropKlineWindow = new DropKlineWindow(ContractTickerOneActivity.this);
                dropKlineWindow.setFocusable(true);
                // A negative offset of twice the row height plus 2 px moves the popup from below
                // the bottom tab row to above it. With a 120 px row the offset is -242, so the
                // popup's top starts 122 px above the row's top.
                dropKlineWindow.showAsDropDown(findViewById(R.id.ll_tab_full_screen), 0, -2 - 2 * findViewById(R.id.ll_tab_full_screen).getHeight());
                dropKlineWindow.setOnDropKlineClickedListener(new DropKlineWindow.OnDropKlineClickedListener() {
                    @Override
                    public void onTabSelected(int id) {
                        dropKlineWindow.dismiss();
                        selectKlineInterval(id);
                    }
                });
            }
        });
        fullScreenIcon = (ImageView)findViewById(R.id.iv_full_screen);
        fullScreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same icon toggles both ways. It only requests an orientation; the layout
                // change itself happens in onConfigurationChanged.
                boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                if (portrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });

        // Each fixed interval has a portrait tab and a full-screen twin; selectKlineInterval
        // checks both, so the two rows agree after a rotation.
        timeTab = (RadioButton) findViewById(R.id.ktab_time);
        min5Tab = (RadioButton) findViewById(R.id.ktab_5min);
        min15Tab = (RadioButton) findViewById(R.id.ktab_15min);

        hour1Tab = (RadioButton) findViewById(R.id.ktab_60min);
        day1Tab = (RadioButton) findViewById(R.id.ktab_1day);

        timeFullTab = (RadioButton) findViewById(R.id.ktab_time_full_screen);
        min5FullTab = (RadioButton) findViewById(R.id.ktab_5min_full_screen);
        min15FullTab = (RadioButton) findViewById(R.id.ktab_15min_full_screen);
        hour1FullTab = (RadioButton) findViewById(R.id.ktab_60min_full_screen);
        day1FullTab = (RadioButton) findViewById(R.id.ktab_1day_full_screen);

        maTab = (RadioButton) findViewById(R.id.mtab_ma);
        emaTab = (RadioButton) findViewById(R.id.mtab_ema);
        bollTab = (RadioButton) findViewById(R.id.mtab_boll);
        sarTab = (RadioButton) findViewById(R.id.mtab_sar);

        volTab = (RadioButton) findViewById(R.id.mtab_vol);
        macdTab = (RadioButton) findViewById(R.id.mtab_macd);
        kdjTab = (RadioButton) findViewById(R.id.mtab_kdj);
        rsiTab = (RadioButton) findViewById(R.id.mtab_rsi);
        mtmTab = (RadioButton) findViewById(R.id.mtab_mtm);
        wrTab = (RadioButton) findViewById(R.id.mtab_wr);
        cciTab = (RadioButton) findViewById(R.id.mtab_cci);

        // Every tab shares this activity as click listener; onClick tells indicator ids from
        // interval ids.
        timeTab.setOnClickListener(this);
        min5Tab.setOnClickListener(this);
        min15Tab.setOnClickListener(this);
        hour1Tab.setOnClickListener(this);
        day1Tab.setOnClickListener(this);

        timeFullTab.setOnClickListener(this);
        min5FullTab.setOnClickListener(this);
        min15FullTab.setOnClickListener(this);
        hour1FullTab.setOnClickListener(this);
        day1FullTab.setOnClickListener(this);

        maTab.setOnClickListener(this);
        emaTab.setOnClickListener(this);
        bollTab.setOnClickListener(this);
        sarTab.setOnClickListener(this);

        volTab.setOnClickListener(this);
        macdTab.setOnClickListener(this);
        kdjTab.setOnClickListener(this);
        rsiTab.setOnClickListener(this);
        mtmTab.setOnClickListener(this);
        wrTab.setOnClickListener(this);
        cciTab.setOnClickListener(this);

        LoadingDialog dlg = new LoadingDialog(this);
        klineChart = (KChartView) findViewById(R.id.kchart_view);
        klineChart.setProgressDlg(dlg.getDialog(), 300);

        //设置k线图的数据适配器
        klineAdapter = new KChartAdapter();
        klineChart.setAdapter(klineAdapter);

        // Starts in line mode with child draw 1, the same lower panel the MACD tab selects; the
        // first load's callback then sets the drawing mode for the chosen interval.
        klineChart.setMainDrawLine(true);
        klineChart.setChildDraw(1);
        // Axis values are formatted with the price decimals of the contract found here, and they
        // are not updated when the dropdown switches contractId.
        klineChart.setValueFormatter(new Value6Formatter(contract.getPriceDecimals()));
        klineChart.setDateTimeFormatter(new TimeFormatter());
        //网格
        klineChart.setGridRows(2);
        klineChart.setGridColumns(4);

        klineChart.setRefreshListener(new KChartView.KChartRefreshListener() {
            @Override
            public void onRefresh(KChartView chart) {
                // Reloads the current interval with top false. The scroll position is kept, and
                // the loading overlay shows only when the cached list holds fewer than 1000 bars.
                dispatchKlineType(selectedKlineId, false);
            }
        });
        // The chart has already switched its own drawing; this only checks the matching tab. Row 0
        // maps columns 0-3 to the main overlay tabs and row 1 maps columns 0-6 to the lower chart
        // tabs. The order must match the chart's own labels. Other cells are ignored.
        klineChart.setOnClickViewListener(new BaseKChartView.OnClickViewListener() {
            @Override
            public void onClickView(int row, int col) {
                if (row == 0) {
                    if (col == 0) maTab.setChecked(true);
                    else if (col == 1) emaTab.setChecked(true);
                    else if (col == 2) bollTab.setChecked(true);
                    else if (col == 3) sarTab.setChecked(true);
                }
                else if (row == 1) {
                    if (col == 0) volTab.setChecked(true);
                    else if (col == 1) macdTab.setChecked(true);
                    else if (col == 2) kdjTab.setChecked(true);
                    else if (col == 3) rsiTab.setChecked(true);
                    else if (col == 4) mtmTab.setChecked(true);
                    else if (col == 5) wrTab.setChecked(true);
                    else if (col == 6) cciTab.setChecked(true);
                }
            }
        });

        fragments = new ArrayList<>();
        fragments.add(orderBookFragment);
        fragments.add(tradeHistoryFragment);
        fragments.add(depthChartFragment);

        String[] titles = {
                getString(R.string.str_order_book),
                getString(R.string.str_trade_history),
                getString(R.string.str_depth_chart)
        };
        // Titles are matched to fragments by index, so both arrays must keep the same order.
        BaseFragmentPagerAdapter pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is above the three pages, so no page is destroyed when the user swipes
        // away, and each fragment keeps the data pushed into it.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);

        // selectedKlineId is still 0 here, the same value the drop-down uses for one minute. So
        // this first call also sends an unsubscribe for QuoteBin1m before subscribing QuoteBin5m.
        selectKlineInterval(R.id.ktab_5min);

        if (fullScreen) {
            // onConfigurationChanged then swaps in the full-screen layout, just as a tap on the
            // full-screen icon would.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Interval whose tab state was last applied, stored as the portrait tab id or a drop-down
     * number 0-6, never a full-screen id. onMessage drops QuoteBin frames for any other interval.
     */
    private int subscribedInterval;
    /**
     * Raw id last passed to selectKlineInterval, which may be a full-screen twin. Used to pick the
     * topic to unsubscribe and the loader for refreshes and timer reloads.
     */
    private int selectedKlineId;

    private RadioButton timeTab;
    private RadioButton min5Tab;
    private RadioButton min15Tab;
    private RadioButton hour1Tab;
    private RadioButton day1Tab;

    private RadioButton timeFullTab;
    private RadioButton min5FullTab;
    private RadioButton min15FullTab;
    private RadioButton hour1FullTab;
    private RadioButton day1FullTab;

    /**
     * Label of the drop-down for further intervals; setMoreLabel either shows the chosen interval
     * on it or resets it.
     */
    private TextView moreText;
    private TextView moreFullScreenText;

    /**
     * Main overlay tabs; their order matches row 0 of the chart's own click mapping.
     */
    private RadioButton maTab;
    private RadioButton emaTab;
    private RadioButton bollTab;
    private RadioButton sarTab;

    /**
     * Lower panel tabs; their order matches child draw indices 0-6.
     */
    private RadioButton volTab;
    private RadioButton macdTab;
    private RadioButton kdjTab;
    private RadioButton rsiTab;
    private RadioButton mtmTab;
    private RadioButton wrTab;
    private RadioButton cciTab;

    private ImageView fullScreenIcon;

    /**
     * Lists the active contracts in a popup under the full-screen title. Picking one switches
     * contractId and requests fresh snapshots for it. It returns without showing anything when
     * there are no contracts.
     */
    private void showContractDropdown() {
        List<ContractBasic> contracts = SwapLogicGlobal.getActiveContracts();
        if (contracts == null || contracts.size() <= 0) {
            return;
        }
        // Sorts ascending by contract_id so the list order stays stable between openings.
        Collections.sort(contracts, new Comparator<ContractBasic>() {
            @Override
            public int compare(ContractBasic contract1, ContractBasic contract2) {
                Contract contract_1 = contract1.getContract();
                Contract contract_2 = contract2.getContract();

                if (contract_1.getContract_id() > contract_2.getContract_id()) {
                    return 1;
                }
                else {
                    return -1;
                }
            }
        });

        // A popup still on screen is dismissed before the new one replaces the field, so only one
        // is ever open.
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }

        dropdownAdapter = new ContractDropdownAdapter(this, R.layout.item_drop_text, contracts);

        dropdownView = LayoutInflater.from(this).inflate(R.layout.view_dropdown, null);

        dropdownList = (ListView) dropdownView.findViewById(R.id.lv_dropdown);
        dropdownList.setAdapter(dropdownAdapter);
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dropdownPopup != null) {
                    // Indexes the sorted list, the same list the adapter shows, so the position
                    // maps to the row tapped.
                    ContractBasic contract = contracts.get(position);
                    contractId = contract.getContract().getContract_id();
                    // Only the market snapshots and subscriptions follow the new id; the chart,
                    // title and contractName keep what initViews set.
                    requestMarketData();
                    dropdownPopup.dismiss();
                }
            }
        });

        // Height is one 40 dp row per contract plus 5 dp padding at top and bottom, capped at ten
        // rows. At density 2.0 three contracts give 3 * 80 + 20 = 260 px, and twelve give 980 px,
        // cut to 800.
        int space = UtilSystem.dip2px(this, 5f);
        int itemSize = UtilSystem.dip2px(this, 40f);
        int totalSize = contracts.size() * itemSize + 2 * space;
        int minSize = 2 * space + itemSize;
        int maxSize = 10 * itemSize;
        if (totalSize > maxSize) totalSize = maxSize;
        else if (totalSize < minSize) totalSize = minSize;

        // Twice as wide as the full-screen title, so it is measured after the title has been laid
        // out.
        dropdownPopup = new PopupWindow(dropdownView, 2 * fsTitleText.getWidth(), totalSize);
        dropdownPopup.setOutsideTouchable(true);
        // Setting a background together with outside touchable lets a tap outside the list dismiss
        // the popup.
        dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                arrowAnimation.setFillAfter(false);
                dropdownArrow.startAnimation(arrowAnimation);
            }
        });

        arrowAnimation.setFillAfter(true);
        dropdownArrow.startAnimation(arrowAnimation);

        dropdownPopup.setFocusable(true);
        dropdownPopup.showAsDropDown(fsTitleText, 0, 2);
    }

    /**
     * Subscribes this contract's socket topics and fetches three REST snapshots: ticker, depth and
     * recent trades. A reply is applied only when its code is "OK" and its message "Success".
     * onProgress calls this on every tick while the socket is down, so the subscribes are resent
     * each time.
     */
    private void requestMarketData() {
        if (contractId <= 0) {
            return;
        }
        LogicWebSocket.INSTANCE.sendTopic("subscribe", "Depth", contractId);
        LogicWebSocket.INSTANCE.sendTopic("subscribe", "Trade", contractId);
        // Ticker is subscribed with 0 rather than a contract id; onMessage filters its frames by
        // the contract_id inside the data instead.
        LogicWebSocket.INSTANCE.sendTopic("subscribe", "Ticker", 0);

        ReqHelper.instance.tickers(contractId, new IResponse<List<ContractTicker>>() {
            @Override
            public void onResponse(String success, String msg, List<ContractTicker> data) {
                if (TextUtils.equals(success, "OK") && TextUtils.equals(msg, "Success")) {
                    if (data != null && data.size() > 0) {
                        // Only the first ticker in the reply is used.
                        updateTicker(data.get(0));
                    }
                }
            }
        });

        // Asks for 20 levels per side, the same cap onMessage applies to Depth pushes.
        ReqHelper.instance.queryDepth(contractId, 20, new IResponse<Depth>() {
            @Override
            public void onResponse(String success, String msg, Depth data) {
                if (TextUtils.equals(success, "OK") && TextUtils.equals(msg, "Success")) {
                    // The full reply is kept so later Depth pushes, which replace one side at a
                    // time, have the other side to pair with.
                    depth = data;
                    Depth tempDepth = new Depth();
                    if (data != null) {
                        if (data.getBuys().size() > 0) {
                            // subList is a view of the reply's list, so the order book receives
                            // its first 10 levels without a copy.
                            tempDepth.setBuys(data.getBuys().subList(0, Math.min(10, data.getBuys().size())));
                        }
                        else {
                            tempDepth.setBuys(data.getBuys());
                        }
                        if (data.getSells().size() > 0) {
                            tempDepth.setSells(data.getSells().subList(0, Math.min(10, data.getSells().size())));
                        }
                        else {
                            tempDepth.setSells(data.getSells());
                        }
                    }
                    // Passes way 0 for a snapshot covering both sides, where socket pushes pass 1
                    // or 2 for a single side.
                    orderBookFragment.updateDepth(tempDepth, "", contractId, 0);
                    depthChartFragment.updateDepth(data, "", contractId);
                }
            }
        });

        ReqHelper.instance.trades(contractId, new IResponse<List<ContractTrade>>() {
            @Override
            public void onResponse(String code, String msg, List<ContractTrade> data) {
                if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                    List<SDStockTrade> tradeList = new ArrayList<>();
                    if (data != null && data.size() > 0) {
                        // Converts at most the first 10 trades, matching the cap onMessage keeps
                        // on the shared list.
                        for (int ii = 0; ii < Math.min(10, data.size()); ii++) {
                            ContractTrade trade = data.get(ii);
                            if (trade != null) {
                                SDStockTrade t = new SDStockTrade();

                                t.setCreatedAt(trade.getCreated_at());
                                t.setDealPrice(trade.getDealPrice());
                                t.setDealVolume(trade.getDealVol());
                                t.setFee(trade.getTakeFee());
                                // A raw way above 4 becomes 2 and anything else 1; onMessage maps
                                // pushed trades the same way, so both sources render alike.
                                t.setWay(trade.getWay() > 4 ? 2 : 1);
                                t.setTradeCount(trade.getContract_id());

                                tradeList.add(t);
                            }
                        }
                    }
                    // Replaces the shared list's contents in place rather than the reference, so
                    // later Trade pushes prepend to this snapshot.
                    ContractTickerOneActivity.this.tradeList.clear();
                    ContractTickerOneActivity.this.tradeList.addAll(tradeList);
                    tradeHistoryFragment.setTrades(tradeList);
                }
            }
        });
    }

    /**
     * Each timer tick while the socket is down re-queries the snapshot and reloads the chart with
     * top set. That also scrolls the chart back to getMinScrollX on every tick. A contract that
     * initViews did not find has no chart, so nothing is reloaded.
     */
    @Override
    public void onProgress(int progress) {
        // A disconnected socket delivers no pushes, so each tick polls the snapshots and reloads
        // the current interval instead.
        if (!LogicWebSocket.INSTANCE.getConnected() && SwapLogicGlobal.findContract(contractId) != null) {
            requestMarketData();
            dispatchKlineType(selectedKlineId, true);
        }
    }

    // ids 0-6 come from the drop-down of further intervals, the others are tab view ids
    private void selectKlineInterval(int id) {
        // Moves the chart to a new interval in three steps: unsubscribe the previous topic when
        // the id changes, reload bars with top set, then subscribe the new topic and update the
        // tabs. Choosing the same id again skips the unsubscribe but still reloads and resends the
        // subscribe.
        if (selectedKlineId != id) {
            if (selectedKlineId == R.id.ktab_time || selectedKlineId == R.id.ktab_time_full_screen) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin1m", contractId);
            }
            else if (selectedKlineId == R.id.ktab_5min || selectedKlineId == R.id.ktab_5min_full_screen) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin5m", contractId);
            }
            else if (selectedKlineId == R.id.ktab_15min || selectedKlineId == R.id.ktab_15min_full_screen) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin15m", contractId);
            }
            else if (selectedKlineId == R.id.ktab_60min || selectedKlineId == R.id.ktab_60min_full_screen) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin1h", contractId);
            }
            else if (selectedKlineId == R.id.ktab_1day || selectedKlineId == R.id.ktab_1day_full_screen) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin1d", contractId);
            }
            else if (selectedKlineId == 0) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin1m", contractId);
            }
            else if (selectedKlineId == 1) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin30m", contractId);
            }
            else if (selectedKlineId == 2) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin2h", contractId);
            }
            else if (selectedKlineId == 3) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin4h", contractId);
            }
            else if (selectedKlineId == 4) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin6h", contractId);
            }
            else if (selectedKlineId == 5) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin12h", contractId);
            }
            else if (selectedKlineId == 6) {
                LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "QuoteBin1w", contractId);
            }
        }

        // Stored before loading, so a pull refresh started during the load already uses the new
        // interval.
        selectedKlineId = id;

        dispatchKlineType(selectedKlineId, true);

        if (selectedKlineId == R.id.ktab_time || selectedKlineId == R.id.ktab_time_full_screen) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin1m", contractId);
            // Portrait and full-screen ids fold into one stored value, and this return skips the
            // tab updates when the interval is unchanged. The subscribe above is sent either way.
            if (subscribedInterval == R.id.ktab_time) return;
            subscribedInterval = R.id.ktab_time;

            setMoreLabel(false, "");
            timeTab.setChecked(true);
            timeFullTab.setChecked(true);
        }
        else if (selectedKlineId == R.id.ktab_5min || selectedKlineId == R.id.ktab_5min_full_screen) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin5m", contractId);
            // Example: with ktab_5min selected, tapping ktab_5min_full_screen unsubscribes
            // QuoteBin5m, reloads with top set, subscribes QuoteBin5m again and returns here,
            // because subscribedInterval already holds ktab_5min.
            if (subscribedInterval == R.id.ktab_5min) return;
            subscribedInterval = R.id.ktab_5min;

            setMoreLabel(false, "");
            min5Tab.setChecked(true);
            min5FullTab.setChecked(true);
        }
        else if (selectedKlineId == R.id.ktab_15min || selectedKlineId == R.id.ktab_15min_full_screen) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin15m", contractId);
            if (subscribedInterval == R.id.ktab_15min) return;
            subscribedInterval = R.id.ktab_15min;

            setMoreLabel(false, "");
            min15Tab.setChecked(true);
            min15FullTab.setChecked(true);
        }
        else if (selectedKlineId == R.id.ktab_60min || selectedKlineId == R.id.ktab_60min_full_screen) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin1h", contractId);
            if (subscribedInterval == R.id.ktab_60min) return;
            subscribedInterval = R.id.ktab_60min;

            setMoreLabel(false, "");
            hour1Tab.setChecked(true);
            hour1FullTab.setChecked(true);
        }
        else if (selectedKlineId == R.id.ktab_1day || selectedKlineId == R.id.ktab_1day_full_screen) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin1d", contractId);
            if (subscribedInterval == R.id.ktab_1day) return;
            subscribedInterval = R.id.ktab_1day;

            setMoreLabel(false, "");
            day1Tab.setChecked(true);
            day1FullTab.setChecked(true);
        }
        else if (selectedKlineId == 0) {
            // Shares the QuoteBin1m topic with the line chart but stores 0 instead of ktab_time,
            // so switching between the two still updates the labels; onMessage accepts QuoteBin1m
            // frames for both.
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin1m", contractId);
            if (subscribedInterval == 0) return;
            subscribedInterval = 0;

            // Drop-down intervals have no tab, so the interval's name is shown on the more label
            // instead.
            setMoreLabel(true, getString(R.string.str_1min));
        }
        else if (selectedKlineId == 1) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin30m", contractId);
            if (subscribedInterval == 1) return;
            subscribedInterval = 1;

            setMoreLabel(true, getString(R.string.str_30min));
        }
        else if (selectedKlineId == 2) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin2h", contractId);
            if (subscribedInterval == 2) return;
            subscribedInterval = 2;

            setMoreLabel(true, getString(R.string.str_2hour));
        }
        else if (selectedKlineId == 3) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin4h", contractId);
            if (subscribedInterval == 3) return;
            subscribedInterval = 3;

            setMoreLabel(true, getString(R.string.str_4hour));
        }
        else if (selectedKlineId == 4) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin6h", contractId);
            if (subscribedInterval == 4) return;
            subscribedInterval = 4;

            setMoreLabel(true, getString(R.string.str_6hour));
        }
        else if (selectedKlineId == 5) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin12h", contractId);
            if (subscribedInterval == 5) return;
            subscribedInterval = 5;

            setMoreLabel(true, getString(R.string.str_12hour));
        }
        else if (selectedKlineId == 6) {
            LogicWebSocket.INSTANCE.sendTopic("subscribe", "QuoteBin1w", contractId);
            if (subscribedInterval == 6) return;
            subscribedInterval = 6;

            setMoreLabel(true, getString(R.string.str_1week));
        }
    }

    /**
     * Routes an id to its bar loader or to a chart drawing switch. Interval ids pass top through
     * to the loader, while indicator ids ignore it. An id matching nothing does nothing.
     */
    private void dispatchKlineType(int id, boolean top) {
        if (id == R.id.ktab_time || id == R.id.ktab_time_full_screen) {
            loadTime(top);
        }
        else if (id == R.id.ktab_5min || id == R.id.ktab_5min_full_screen) {
            loadMinute5(top);
        }
        else if (id == R.id.ktab_15min || id == R.id.ktab_15min_full_screen) {
            loadMinute15(top);
        }
        else if (id == R.id.ktab_30min || id == R.id.ktab_30min_full_screen) {
            // Handles 30-minute tab ids as well as drop-down id 1; both end in loadMinute30.
            loadMinute30(top);
        }
        else if (id == R.id.ktab_60min || id == R.id.ktab_60min_full_screen) {
            loadHour1(top);
        }
        else if (id == R.id.ktab_1day || id == R.id.ktab_1day_full_screen) {
            loadDay1(top);
        }
        else if (id == 0) {
            loadMinute1(top);
        }
        else if (id == 1) {
            loadMinute30(top);
        }
        else if (id == 2) {
            loadHour2(top);
        }
        else if (id == 3) {
            loadHour4(top);
        }
        else if (id == 4) {
            loadHour6(top);
        }
        else if (id == 5) {
            loadHour12(top);
        }
        else if (id == 6) {
            loadWeek1(top);
        }
        else if (id == R.id.mtab_ma) {
            // Indicator ids change only what the chart draws; no bars are loaded or subscribed.
            klineChart.setMainStatus(Status.MA);
        }
        else if (id == R.id.mtab_ema) {
            klineChart.setMainStatus(Status.EMA);
        }
        else if (id == R.id.mtab_boll) {
            klineChart.setMainStatus(Status.BOLL);
        }
        else if (id == R.id.mtab_sar) {
            klineChart.setMainStatus(Status.SAR);
        }
        else if (id == R.id.mtab_vol) {
            // Child draw indices 0-6 must keep the column order of row 1 in onClickView, so that
            // tapping the chart checks the tab matching what it draws.
            klineChart.setChildDraw(0);
        }
        else if (id == R.id.mtab_macd) {
            klineChart.setChildDraw(1);
        }
        else if (id == R.id.mtab_kdj) {
            klineChart.setChildDraw(2);
        }
        else if (id == R.id.mtab_rsi) {
            klineChart.setChildDraw(3);
        }
        else if (id == R.id.mtab_mtm) {
            klineChart.setChildDraw(4);
        }
        else if (id == R.id.mtab_wr) {
            klineChart.setChildDraw(5);
        }
        else if (id == R.id.mtab_cci) {
            klineChart.setChildDraw(6);
        }
    }

    /**
     * With selected true, marks a drop-down interval as active: every fixed tab in both rows is
     * unchecked, and both more labels show the text in the highlight colour and underline. With
     * false, both labels return to the plain "more" text and icon, and the text argument is
     * ignored.
     */
    public void setMoreLabel(boolean selected, String text) {
        if (selected) {
            // Every fixed tab is unchecked because a drop-down interval has no tab of its own to
            // check.
            timeTab.setChecked(false);
            min5Tab.setChecked(false);
            min15Tab.setChecked(false);
            hour1Tab.setChecked(false);
            day1Tab.setChecked(false);

            timeFullTab.setChecked(false);
            min5FullTab.setChecked(false);
            min15FullTab.setChecked(false);
            hour1FullTab.setChecked(false);
            day1FullTab.setChecked(false);

            // Both rows get the same text, so the label stays correct after a rotation.
            moreText.setText(text);
            moreFullScreenText.setText(text);

            moreText.setTextColor(getResources().getColor(R.color.colorTextSelector));
            moreText.setBackgroundResource(R.drawable.border_underline_blue_more);

            moreFullScreenText.setTextColor(getResources().getColor(R.color.colorTextSelector));
            moreFullScreenText.setBackgroundResource(R.drawable.border_underline_blue_more);
        }
        else {
            moreText.setText(R.string.str_more);
            moreFullScreenText.setText(R.string.str_more);

            moreText.setTextColor(getResources().getColor(R.color.grayText));
            moreText.setBackgroundResource(R.drawable.icon_more);

            moreFullScreenText.setTextColor(getResources().getColor(R.color.grayText));
            moreFullScreenText.setBackgroundResource(R.drawable.icon_more);
        }
    }

    /**
     * Loads one-minute bars and shows them as candles. The same pattern repeats in every load
     * method below, which differ only in the cache they read and the date formatter they set.
     */
    private void loadMinute1(boolean top) {
        // The overlay shows on a forced reload, or when the cache holds fewer than 1000 bars. For
        // example, a pull refresh with 1200 cached bars reloads quietly, while one with 300 shows
        // the overlay.
        if (top || LogicContractSpot.getInstance().getMinute1Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        // The cache is read by contractName but loaded by contractId. The callback ignores the
        // code and message and shows whatever list it receives.
        LogicContractSpot.getInstance().loadMinute1Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> data) {
                // Candle mode; only loadTime turns line mode on.
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new TimeFormatter());
                klineAdapter.replaceEntities(data);
                // Ends the loading state started by showLoading; loadTime uses the line variant
                // instead.
                klineChart.refreshComplete();
                if (top) {
                    // With top set the view jumps to the minimum scroll position after the swap; a
                    // pull refresh leaves the scroll where it was.
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same steps as loadMinute1, run against the 5-minute cache.
     */
    private void loadMinute5(boolean top) {
        if (top || LogicContractSpot.getInstance().getMinute5Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadMinute5Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new TimeFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same steps as loadMinute1, run against the 15-minute cache.
     */
    private void loadMinute15(boolean top) {
        if (top || LogicContractSpot.getInstance().getMinute15Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadMinute15Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new TimeFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Serves both the 30-minute tab ids and drop-down id 1.
     */
    private void loadMinute30(boolean top) {
        if (top || LogicContractSpot.getInstance().getMinute30Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadMinute30Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new TimeFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    private void loadHour1(boolean top) {
        if (top || LogicContractSpot.getInstance().getHour1Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadHour1Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                // Hour intervals label the time axis with BigDateFormatter instead of the
                // TimeFormatter used for minute intervals.
                klineChart.setDateTimeFormatter(new BigDateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same as loadHour1, run against the 2-hour cache; reached only through drop-down id 2.
     */
    private void loadHour2(boolean top) {
        if (top || LogicContractSpot.getInstance().getHour2Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadHour2Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new BigDateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same as loadHour1, run against the 4-hour cache; reached only through drop-down id 3.
     */
    private void loadHour4(boolean top) {
        if (top || LogicContractSpot.getInstance().getHour4Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadHour4Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new BigDateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same as loadHour1, run against the 6-hour cache; reached only through drop-down id 4.
     */
    private void loadHour6(boolean top) {
        if (top || LogicContractSpot.getInstance().getHour6Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadHour6Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new BigDateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Same as loadHour1, run against the 12-hour cache; reached only through drop-down id 5.
     */
    private void loadHour12(boolean top) {
        if (top || LogicContractSpot.getInstance().getHour12Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadHour12Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new BigDateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    private void loadDay1(boolean top) {
        if (top || LogicContractSpot.getInstance().getDay1Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadDay1Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                // Daily bars label the axis with DateFormatter; loadWeek1 does the same.
                klineChart.setDateTimeFormatter(new DateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * The weekly interval reads and loads the Day7 lists, the same list onMessage extends from
     * QuoteBin1w frames.
     */
    private void loadWeek1(boolean top) {
        if (top || LogicContractSpot.getInstance().getDay7Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadDay7Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(false);
                klineChart.setDateTimeFormatter(new DateFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });
    }

    /**
     * Draws the same one-minute bars as loadMinute1, but as a line: it turns line mode on and ends
     * with refreshLineComplete.
     */
    private void loadTime(boolean top) {
        if (top || LogicContractSpot.getInstance().getMinute1Bars(contractName).size() < 1000) {
            klineChart.showLoading();
        }
        LogicContractSpot.getInstance().loadMinute1Bars(contractId, top, new IResponse<List<KLineEntity>>() {
            public void onResponse(String success, String msg, List<KLineEntity> result) {
                klineChart.setMainDrawLine(true);
                klineChart.setDateTimeFormatter(new TimeFormatter());
                klineAdapter.replaceEntities(result);
                klineChart.refreshLineComplete();
                if (top) {
                    klineChart.setScrollX(klineChart.getMinScrollX());
                }
            }
        });

    }

    /**
     * Fills the portrait header and the full-screen title from one ticker, formatting every number
     * with the contract's own decimal settings. It returns without changes for an unknown
     * contract, a null ticker or any unbound view, which covers calls arriving before initViews
     * has bound the views.
     */
    private void updateTicker(ContractTicker t) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        if (t == null || titleText == null || fsTitleText == null ||
                lastPriceText == null || fsLastPriceText == null ||
                usdPriceText == null || fsUsdPriceText == null ||
                riseFallText == null || fsRiseFallText == null ||
                fsHighText == null || fsLowText == null || fsVolumeText == null ||
                highValueText == null || lowValueText == null || volumeText == null || totalValueText == null) {
            return;
        }
        String name = t.getSymbol();
        // Anything from the first bracket on is dropped, so "XYZ[1]" shows as "XYZ".
        if (name.contains("[")) {
            name = name.substring(0, name.indexOf("["));
        }
        titleText.setText(name);
        // Block 1 shows a fixed "USDT" label, 4 the simulation string, and 2 or 3 the inverse
        // string; any other block keeps the text already shown.
        if (contract.getBlock() == 1) {
            stockTypeText.setText("USDT");
        }
        else if (contract.getBlock() == 4) {
            stockTypeText.setText(R.string.str_simulation);
        }
        else if (contract.getBlock() == 3 || contract.getBlock() == 2) {
            stockTypeText.setText(R.string.str_inverse);
        }
        fsTitleText.setText(name);

        DecimalFormat valueDecimalFormat = NumberUtil.getDecimalFormat(contract.getValueDecimals());
        DecimalFormat volumeDecimalFormat = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        DecimalFormat priceDecimalFormat = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        DecimalFormat percentDecimalFormat = NumberUtil.getDecimalFormat(2);

        // The rate arrives as a fraction in text. "0.012345" becomes 1.2345, rounded to 1.23 and
        // shown with a leading plus and a percent sign.
        double rise_fall_rate = MathHelper.round(Double.parseDouble(t.getRise_fall_rate()) * 100, 2);
        double rise_fall_value = MathHelper.round(t.getRise_fall_value(), contract.getPriceDecimals());

        String riseFall = rise_fall_rate >= 0 ?
                "+" + percentDecimalFormat.format(rise_fall_rate) + "%" :
                percentDecimalFormat.format(rise_fall_rate) + "%";
        // Zero gets a plus sign too, the same as the rate.
        String value = rise_fall_value >= 0 ?
                "+" + priceDecimalFormat.format(rise_fall_value) :
                priceDecimalFormat.format(rise_fall_value);

        // Colour follows the rate alone, and a rate of exactly zero counts as a rise.
        int riseFallColor = rise_fall_rate >= 0 ? getResources().getColor(R.color.colorGreen) : getResources().getColor(R.color.colorRed);

        double last_price = MathHelper.round(t.getLast_price(), contract.getPriceDecimals());
        double high = MathHelper.round(t.getHigh(), contract.getPriceDecimals());
        double low = MathHelper.round(t.getLow(), contract.getPriceDecimals());

        // The last price uses getPriceDecimals() - 1 in its format, while high and low below use
        // getPriceDecimals().
        lastPriceText.setText(NumberUtil.getDecimalFormat(contract.getPriceDecimals() - 1).format(last_price));
        lastPriceText.setTextColor(riseFallColor);
        fsLastPriceText.setText(NumberUtil.getDecimalFormat(contract.getPriceDecimals() - 1).format(last_price));
        fsLastPriceText.setTextColor(riseFallColor);
        // The quote coin's USD price times the last price gives the fiat value. With a coin price
        // of 1.0 and a last price of 25000.5, usd is 25000.5, and with rateC 7.2 cny is 180003.6.
        double usdRateForCoin = MathHelper.round(SwapLogicGlobal.globalData.getCoin_price_usd(contract.getQuoteCoin()), 6);
        double cnyRate = SwapLogicGlobal.rateC;
        double usd = MathHelper.round(MathHelper.multiply(usdRateForCoin, last_price), 2);
        double cny = MathHelper.round(MathHelper.multiply(usdRateForCoin * cnyRate, last_price), 2);
        String usdText = "≈$" +percentDecimalFormat.format(usd);
        String cnyText = "≈￥" +percentDecimalFormat.format(cny);
        // Chinese-language devices see the CNY estimate and all others the USD one, in both
        // headers.
        usdText = LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext) ? cnyText : usdText;
        usdPriceText.setText(usdText);
        fsUsdPriceText.setText(usdText);

        // The portrait header shows the price change and the percentage; the full-screen header
        // shows only the percentage.
        riseFallText.setText(value + "   " + riseFall);
        riseFallText.setTextColor(riseFallColor);
        fsRiseFallText.setText(riseFall);
        fsRiseFallText.setTextColor(riseFallColor);

        double volume = MathHelper.round(t.getVolume(), contract.getVolPrecision());
        double turnover = MathHelper.round(t.getAmount24(), contract.getValueDecimals());

        fsHighText.setText(priceDecimalFormat.format(high));
        fsLowText.setText(priceDecimalFormat.format(low));
        fsVolumeText.setText(volumeDecimalFormat.format(volume));

        highValueText.setText(priceDecimalFormat.format(high));
        lowValueText.setText(priceDecimalFormat.format(low));
        // Funding rate text is scaled to percent: "0.0001" becomes 0.01 and is shown with a
        // percent sign in volumeText.
        double fundingRate = MathHelper.multiplyStrings(t.getFundingRate(), "100");
        volumeText.setText(NumberUtil.getDecimalFormat(-1).format(MathHelper.round(fundingRate, 4)) + "%");
        // totalValueText shows the rounded volume, formatted with the volume precision.
        totalValueText.setText(volumeDecimalFormat.format(volume));
    }

    /**
     * Shows the detail panel for a candle the user picked. The argument must be a KLineEntity,
     * because the cast fails for any other CandleImpl. Colour follows the sign of turnover, which
     * applyQuoteBin fills with the bar's rise/fall percentage.
     */
    public void onCandleSelected(CandleImpl candle) {
        KLineEntity kLineEntity = (KLineEntity) candle;
        selectLayout.setVisibility(View.VISIBLE);
        int color = kLineEntity.getTurnover() >= 0 ? getResources().getColor(R.color.colorGreen) : getResources().getColor(R.color.colorRed);
        openCloseText.setTextColor(color);
        highLowText.setTextColor(color);
        changeVolumeText.setTextColor(color);

        // Fixed eight decimals with English symbols and a leading space, whatever the contract's
        // precision: 1.5 shows as " 1.50000000".
        DecimalFormat format = new DecimalFormat(" ##0.00000000",
                new DecimalFormatSymbols(Locale.ENGLISH));
        openCloseText.setText(getString(R.string.str_o) + format.format(kLineEntity.getOpen()) + "\n"
                + getString(R.string.str_c) + format.format(kLineEntity.getClose()));
        highLowText.setText(getString(R.string.str_h) + format.format(kLineEntity.getHigh()) + "\n"
                + getString(R.string.str_l) + format.format(kLineEntity.getLow()));
        // Change and volume are appended unformatted, as Java prints floats.
        changeVolumeText.setText(getString(R.string.str_ch) + " " + kLineEntity.getTurnover() + "%\n"
                + getString(R.string.str_v) + " " + kLineEntity.getVolume());
        // Uses the device's default locale and time zone, and splits date and time onto two lines.
        DateFormat descriptionFormat = new SimpleDateFormat("yyyy-MM-dd \nHH:mm");
        String date = descriptionFormat.format(kLineEntity.getDate());
        dateText.setText(date);
    }

    /**
     * Dispatches a socket frame by its "group" field. A bare "Ticker" group refreshes the header.
     * A group such as "Depth:5" or "Trade:5" is applied only when the number after the colon
     * equals contractId. QuoteBin groups also need subscribedInterval to match. Malformed JSON is
     * swallowed.
     */
    @Override
    public void onMessage(String text) {
        try {
            JSONObject obj = new JSONObject(text);
            Contract contract = SwapLogicGlobal.findContract(contractId);
            if (contract == null) {
                return;
            }
            String name = contract.getName();

            String subject = obj.optString("group");
            if (TextUtils.isEmpty(subject)) {
                return;
            }
            // "Depth:5" splits into "Depth" and "5"; groups with more than one colon match neither
            // branch and are ignored.
            String[] groupString = subject.split(":");
            if (groupString.length == 1) {
                if (!TextUtils.equals(groupString[0], "Ticker")) {
                    return;
                }
                JSONObject jsonData = obj.optJSONObject("data");
                if (jsonData == null) {
                    return;
                }
                // optInt gives 0 for a missing field, so such frames never match a positive
                // contractId.
                int contract_id = jsonData.optInt("contract_id");
                if (contractId != contract_id) {
                    return;
                }
                ContractTicker data = new ContractTicker();
                data.fromJson(jsonData);
                updateTicker(data);
            }
            else if (groupString.length == 2) {
                if (TextUtils.equals(groupString[0], "Depth")) {
                    if (contractId != Integer.parseInt(groupString[1])) {
                        return;
                    }
                    JSONObject jsonData = obj.optJSONObject("data");
                    if (jsonData == null) {
                        return;
                    }
                    int way = jsonData.optInt("way");
                    List<DepthData> dataList = new ArrayList<>();
                    JSONArray jsonArray = jsonData.optJSONArray("depths");
                    if (jsonArray != null) {
                        // Keeps at most 20 levels, each tagged with its position; with 25 levels
                        // pushed, indexes 0-19 are kept, and the order book later gets 0-9.
                        for (int ii = 0; ii < Math.min(20, jsonArray.length()); ii++) {
                            JSONObject json = jsonArray.getJSONObject(ii);
                            if (json != null) {
                                DepthData depthData = new DepthData();
                                depthData.fromJson(json);
                                depthData.setDepthIndex(ii);
                                dataList.add(depthData);
                            }
                        }
                    }

                    Depth tempDepth = new Depth();
                    // Way 1 replaces the buy side and way 2 the sell side of the stored depth; any
                    // other way is ignored.
                    if (way == 1) {
                        depth.setBuys(dataList);
                        if (dataList.size() > 0) {
                            tempDepth.setBuys(dataList.subList(0, Math.min(10, dataList.size())));
                        }
                        else {
                            tempDepth.setBuys(dataList);
                        }
                        // Fragments receive pushes only while isTopLogicPage is true; the next
                        // push after they come back brings them up to date.
                        if (orderBookFragment.isTopLogicPage()) {
                            orderBookFragment.updateDepth(tempDepth, "", contractId, way);
                        }
                        if (depthChartFragment.isTopLogicPage()) {
                            depthChartFragment.updateDepth(depth, "", contractId);
                        }
                    }
                    else if (way == 2) {
                        depth.setSells(dataList);
                        if (dataList.size() > 0) {
                            tempDepth.setSells(dataList.subList(0, Math.min(10, dataList.size())));
                        }
                        else {
                            tempDepth.setSells(dataList);
                        }
                        if (orderBookFragment.isTopLogicPage()) {
                            orderBookFragment.updateDepth(tempDepth, "", contractId, way);
                        }
                        if (depthChartFragment.isTopLogicPage()) {
                            depthChartFragment.updateDepth(depth, "", contractId);
                        }
                    }
                }
                else if (TextUtils.equals(groupString[0], "Trade")) {
                    if (contractId != Integer.parseInt(groupString[1])) {
                        return;
                    }
                    List<SDStockTrade> tradeList = new ArrayList<>();
                    JSONArray jsonArray = obj.optJSONArray("data");
                    if (jsonArray != null) {
                        for (int ii = 0; ii < jsonArray.length(); ii++) {
                            JSONObject json = jsonArray.getJSONObject(ii);
                            if (json != null) {
                                ContractTrade contractTrade = new ContractTrade();
                                contractTrade.fromJson(json);
                                SDStockTrade item = new SDStockTrade();
                                item.setCreatedAt(contractTrade.getCreated_at());
                                item.setDealPrice(contractTrade.getDealPrice());
                                item.setDealVolume(contractTrade.getDealVol());
                                item.setFee(contractTrade.getTakeFee());
                                item.setWay(contractTrade.getWay() > 4 ? 2 : 1);
                                item.setTradeCount(contractTrade.getContract_id());

                                tradeList.add(item);
                            }
                        }
                    }
                    // New trades go in front and the list is cut back to 10. With 8 stored and 5
                    // pushed, the list grows to 13 and entries 10-12 are cleared, leaving the 5
                    // new trades first.
                    this.tradeList.addAll(0, tradeList);
                    if (this.tradeList.size() > 0) {
                        this.tradeList.subList(Math.min(10, this.tradeList.size()), this.tradeList.size()).clear();
                    }
                    tradeHistoryFragment.setTrades(this.tradeList);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin1m")) {
                    // QuoteBin1m is accepted both for the line chart and for drop-down id 0. At
                    // startup, before any interval is stored, the field's initial 0 lets it
                    // through as well.
                    if (subscribedInterval != 0 && subscribedInterval != R.id.ktab_time) return;
                    // The contract id parsed from the group is passed on, and applyQuoteBin
                    // compares it with the current contractId.
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getMinute1Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin5m")) {
                    if (subscribedInterval != R.id.ktab_5min) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getMinute5Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin15m")) {
                    if (subscribedInterval != R.id.ktab_15min) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getMinute15Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin30m")) {
                    if (subscribedInterval != 1) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getMinute30Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin1h")) {
                    if (subscribedInterval != R.id.ktab_60min) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getHour1Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin2h")) {
                    if (subscribedInterval != 2) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getHour2Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin4h")) {
                    if (subscribedInterval != 3) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getHour4Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin6h")) {
                    if (subscribedInterval != 4) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getHour6Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin12h")) {
                    if (subscribedInterval != 5) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getHour12Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin1d")) {
                    if (subscribedInterval != R.id.ktab_1day) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getDay1Bars(name), klineAdapter, klineChart);
                }
                else if (TextUtils.equals(groupString[0], "QuoteBin1w")) {
                    if (subscribedInterval != 6) return;
                    applyQuoteBin(obj, Integer.parseInt(groupString[1]), LogicContractSpot.getInstance().getDay7Bars(name), klineAdapter, klineChart);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Appends pushed bars to the cached list of the interval and redraws the chart from that list.
     * The contractId parameter hides the field, so the check reads this.contractId. A missing
     * cache or a missing data array changes nothing.
     */
    private void applyQuoteBin(JSONObject messageObject, int contractId, List<KLineEntity> bars, KChartAdapter klineAdapter, KChartView kLineChart) {
        if (this.contractId != contractId) {
            return;
        }
        if (bars == null) {
            return;
        }
        try {
            JSONArray jsonArray = messageObject.optJSONArray("data");
            if (jsonArray == null) {
                return;
            }

            List<KLineEntity> items = new ArrayList<>();
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject json = jsonArray.getJSONObject(ii);
                if (json != null) {
                    ContractSpot data = new ContractSpot();
                    data.fromJson(json);

                    KLineEntity item = new KLineEntity();
                    // Timestamps arrive in seconds; a timestamp of 60 becomes 60000 ms.
                    item.date = new Date(data.getTimestamp() * 1000L);
                    // Prices are rounded to 8 decimals and then narrowed to float, as KLineEntity
                    // stores them.
                    item.open = (float) MathHelper.round(data.getOpen(), 8);
                    item.close = (float) MathHelper.round(data.getClose(), 8);
                    item.high = (float) MathHelper.round(data.getHigh(), 8);
                    item.low = (float) MathHelper.round(data.getLow(), 8);
                    item.volume = (float) MathHelper.round(data.getVolume(), 2);
                    // turnover carries the bar's rise/fall rate in percent, which onCandleSelected
                    // reads for its colour and change text.
                    item.turnover = (float) MathHelper.round(Double.parseDouble(data.getRise_fall_rate()) * 100, 2);

                    items.add(item);
                }
            }

            // the first new bar replaces the last cached one when both have the same time
            if (items.size() > 0 && bars.size() > 0) {
                // Example: cache ends at 10:05 and the frame holds 10:05 and 10:10; the cached
                // 10:05 bar is removed and both new bars are appended.
                if (items.get(0).getDate().getTime() ==
                        bars.get(bars.size() - 1).getDate().getTime()) {
                    bars.remove(bars.size() - 1);
                }
            }

            bars.addAll(items);

            // Indicators are recalculated over the whole list, because a replaced or added bar
            // changes the values of the bars after it.
            DataHelper.calculate(bars);

            // The adapter receives the cache list itself, so the cache and the chart hold the same
            // bars.
            klineAdapter.replaceEntities(bars);

            // Uses the candle refresh even while loadTime has the line mode on.
            kLineChart.refreshComplete();

        } catch (JSONException ignored) {
        }
    }

    /**
     * Shows one contract name per row of the contract dropdown, reusing row views through a
     * ViewHolder kept in each view's tag.
     */
    class ContractDropdownAdapter extends ArrayAdapter<ContractBasic> {
        private int layoutRes;
        private List<ContractBasic> contracts;
        private Context context;

        public ContractDropdownAdapter(Context context, int layoutRes, List<ContractBasic> contracts) {
            super(context, layoutRes, contracts);
            this.context = context;
            this.layoutRes = layoutRes;
            this.contracts = contracts;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated and tagged only when no recycled view is passed; the tag is
            // read back the same way either way.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();

            ContractBasic contract = getItem(position);
            // A row whose ContractBasic has no contract keeps whatever text its recycled view had.
            if (contract.getContract() != null) {
                holder.nameText.setText(getItem(position).getContract().getName());
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }

    /**
     * Truncates toward zero: 140 dp at density 2.625 is 367.5, giving 367 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * this.getResources().getDisplayMetrics().density);
    }
}
