/*
 * Shows market tickers in a tabbed pager of child lists: favourites, USDT contract, coin contract,
 * spot and simulation. Which tabs appear depends on the spot build flag, whether a tradable
 * contract exists, and whether favourites are non-empty. Ticker data arrives two ways. REST pulls
 * from BTMarket and BTContract replace the local lists and hand the full list to each child.
 * Websocket pushes patch one entry in both the local list and LogicGlobal's shared list, then
 * forward it with an up/down style. Global progress ticks drive polling, and REST pulls are used
 * while a socket is disconnected.
 */
package com.mellenia.oem.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;
import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.seldenix.common.views.tablayout.SlidingTabLayout;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.NoticeboardConfig;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.LogicContractTicker;
import com.seldenix.common.uilogic.LogicLoadAnimation;
import com.seldenix.common.utils.NetworkUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.AlwaysMarqueeTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一级tab 行情
 */
public class TabMarketFragment
        extends BaseFragment
        implements LogicGlobal.IGlobalUpdateListener,
        LogicSwapWebSocket.IWebSocketListener,
        LogicSpotWebSocket.IWebSocketListener,
        LogicCollects.ICollectsListener {

    /**
     * Inflated layout root; initViews reads the banner and no-network views from it.
     */
    private View rootView;

    /**
     * Banner toggled on each onProgress tick from the network state; tapping it opens Wi-Fi
     * settings.
     */
    private RelativeLayout noNetworkLayout;

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Child pages are created once in initViews and reused by every tab rebuild; the forwarding
     * code null-checks each one.
     */
    private USDTContractFragment usdtContractFragment;//USDT
    private CoinContractFragment coinContractFragment;//币本位
    private CollectsFragment collectsFragment;
    /**
     * Stays null when BuildConfig.SPOT_ENABLED is false, so all spot forwarding is skipped in that
     * build.
     */
    private SpotFragment spotFragment;
    private SimulatorContractFragment simulatorContractFragment;

    /**
     * Local copy filled by loadSpotTickers; updateSpotTicker drops pushes while it is empty, so
     * pushes before the first successful pull are ignored.
     */
    private List<SpotTicker> spotTickers = new ArrayList<>();
    /**
     * Local copy filled by loadContractTickers; updateContractTicker drops pushes while it is
     * empty.
     */
    private List<ContractTicker> contractTickers = new ArrayList<>();

    /**
     * Child fragment manager given to every pager adapter this class builds.
     */
    private FragmentManager fragmentManager;
    /**
     * Same list object for the fragment's life: initViews creates it, and setupTabs clears and
     * refills it before building a new adapter on it.
     */
    private List<Fragment> fragments;

    private RelativeLayout adviseLayout;
    private AlwaysMarqueeTextView adviseText;
    private ImageView adviseCloseButton;
    private ImageView activityImage;

    /**
     * Shown over the pager's parent in initViews and hidden by whichever ticker response arrives
     * first, success or not.
     */
    private LogicLoadAnimation loadAnimation = new LogicLoadAnimation();

    /**
     * Set at the end of initViews; until then setUserVisibleHint returns without loading or
     * subscribing, because the views and child pages are not yet built.
     */
    private boolean initialized = false;

    @Override
    public boolean isTopLogicPage() {
        // True only when the fragment is not hidden, getActivity() is non-null, isVisible() holds and MainActivity
        // is the top activity. This gates polling.
        return !isHiddenInHierarchy() &&
                getActivity() != null &&
                isVisible() && UtilSystem.isTopActivity(LogicGlobal.appContext, "com.mellenia.oem.MainActivity");
    }

    /**
     * Any response hides the loading animation first, so a failed pull still clears it. Caches
     * change only for resultCode "OK", code "Success" and a non-null, non-empty list. An empty
     * list keeps the previous tickers, unlike loadContractTickers, which accepts one.
     */
    public void loadSpotTickers() {
        BTMarket.getInstance().querySpotTickers(new IResponse<List<SpotTicker>>() {
            @Override
            public void onResponse(String resultCode, String code, List<SpotTicker> d) {
                try {
                    if (loadAnimation.isShowing()) {
                        loadAnimation.hide();
                    }

                    if (!TextUtils.equals(resultCode, "OK")) {
                        return;
                    }
                    if (!TextUtils.equals(code, "Success")) {
                        return;
                    }
                    if (d == null) {
                        return;
                    }
                    if (d.size() == 0) {
                        return;
                    }

                    // Clear-then-add keeps the same list object, so updateSpotTicker keeps working
                    // on the one the pushes patch.
                    spotTickers.clear();
                    spotTickers.addAll(d);

                    // 更新现货页面
                    if (spotFragment != null) {
                        // The spot page gets the response list itself, not the local copy.
                        spotFragment.refreshList(d, false);
                    }

                    // 加载行情缓存的收藏
                    if (collectsFragment != null) {
                        collectsFragment.reloadCollects(false);// 不重置cache
                    }
                } catch (Exception e) {
                    // Exceptions from the children are printed and swallowed, so one failing page
                    // does not stop this callback from finishing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same gate as loadSpotTickers except that an empty list is accepted. An empty response clears
     * contractTickers, and pushes are then dropped until a non-empty pull arrives.
     */
    public void loadContractTickers() {
        // 加载永续合约行情
        BTContract.getInstance().fetchTickers(0, new IResponse<List<ContractTicker>>() {
            @Override
            public void onResponse(String resultCode, String code, List<ContractTicker> d) {
                try {
                    if (loadAnimation.isShowing()) {
                        loadAnimation.hide();
                    }

                    if (!TextUtils.equals(resultCode, "OK")) {
                        return;
                    }
                    if (!TextUtils.equals(code, "Success")) {
                        return;
                    }
                    if (null == d) {
                        return;
                    }

                    contractTickers.clear();
                    contractTickers.addAll(d);
                    // The USDT and simulation pages take the full list through setTickers, while
                    // the coin page receives it through filterAndShowTickers.
                    if (usdtContractFragment != null) {
                        usdtContractFragment.setTickers(d);
                    }
                    if (coinContractFragment != null) {
                        coinContractFragment.filterAndShowTickers(d);
                    }
                    if (collectsFragment != null) {
                        collectsFragment.reloadCollects(false);// 不重置cache
                    }
                    if (simulatorContractFragment != null) {
                        simulatorContractFragment.setTickers(d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks one of eight layouts from SPOT_ENABLED, hasTradableContract() and whether favourites
     * are non-empty. Order is always favourites (if any), USDT, coin, spot (if enabled),
     * simulation (if a tradable contract exists). Example: spot enabled, a tradable contract, two
     * favourites gives five tabs. Each branch builds a fresh adapter and keeps every page alive.
     * Called from onUpdateThree, onEmptyChanged and initViews.
     */
    public void setupTabs() {
        // Clearing first matters because the list is shared with the previous adapter and is
        // refilled in place.
        fragments.clear();
        if (BuildConfig.SPOT_ENABLED) {
            if (!LogicGlobal.hasTradableContract()) {
                // A null favourites list is treated the same as an empty one: no favourites tab.
                if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                    String[] mTitles = {getString(R.string.str_optional),
                            getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),
                            getString(R.string.str_spot)
                    };
                    fragments.add(collectsFragment);
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(spotFragment);
                    // A new adapter is built for each rebuild rather than notifying the old one of
                    // the changed list.
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    // 预加载数量
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    // After 500 ms both the tab strip and the pager go back to the first tab, so
                    // any rebuild drops the user's current tab selection.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                } else {
                    // No favourites: the USDT contract tab comes first, so the delayed reset lands
                    // there.
                    String[] mTitles = {getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),
                            getString(R.string.str_spot)
                    };
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(spotFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                }
            } else {
                if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                    // A tradable contract adds the simulation page last, after spot.
                    String[] mTitles = {getString(R.string.str_optional),
                            getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),
                            getString(R.string.str_spot),
                            getString(R.string.str_simulation)
                    };

                    fragments.add(collectsFragment);
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(spotFragment);
                    fragments.add(simulatorContractFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    // 预加载数量
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                } else {
                    String[] mTitles = {getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),
                            getString(R.string.str_spot),
                            getString(R.string.str_simulation)
                    };
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(spotFragment);
                    fragments.add(simulatorContractFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                }
            }
        } else {
            // Without the spot flag, spotFragment is null and is never added to the list in any of
            // these four branches.
            if (!LogicGlobal.hasTradableContract()) {
                if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                    String[] mTitles = {getString(R.string.str_optional),
                            getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract)
                    };

                    fragments.add(collectsFragment);
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                } else {
                    String[] mTitles = {getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract)
                    };
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);

                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                }

            } else {
                // Favourites present and a tradable contract: four tabs ending with simulation.
                if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                    String[] mTitles = {getString(R.string.str_optional),
                            getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),getString(R.string.str_simulation)
                    };
                    fragments.add(collectsFragment);
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(simulatorContractFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    // 预加载数量
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                } else {
                    // Three tabs: USDT, coin, simulation.
                    String[] mTitles = {getString(R.string.str_usdt_contract),
                            getString(R.string.str_coin_contract),
                            getString(R.string.str_simulation)
                    };
                    fragments.add(usdtContractFragment);
                    fragments.add(coinContractFragment);
                    fragments.add(simulatorContractFragment);
                    BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                    viewPager.setAdapter(mAdapter);
                    viewPager.setOffscreenPageLimit(mTitles.length);
                    tabLayout.setViewPager(viewPager);

                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.setCurrentTab(0);
                            viewPager.setCurrentItem(0);
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // This removes exactly the four listeners registered in onCreateView(). Add or remove them in both
        // places together.
        super.onDestroy();
        // 取消注册
        LogicGlobal.getInstance().removeListener(this);
        LogicSwapWebSocket.instance.removeListener(this);
        LogicSpotWebSocket.instance.removeListener(this);
        LogicCollects.getInstance().removeListener(this);
    }

    /**
     * Only calls super; loading and subscribing are driven by setUserVisibleHint and the global
     * update callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs for both true and false visibility, and does nothing until the fragment is added and
     * initViews has finished. It then re-pulls both ticker sets and subscribes to the contract
     * "Ticker" topic and to spot tickers.
     */
    @Override
    public void setUserVisibleHint(boolean bVisible) {
        super.setUserVisibleHint(bVisible);
        if (isAdded()) {
            if (!initialized) {
                return;
            }
            // 加载始终行情
            loadSpotTickers();
            loadContractTickers();

            // 订阅永续合约行情
            LogicSwapWebSocket.instance.sendTopicAction("subscribe",
                    "Ticker",
                    0);

            // Spot subscription ids come from LogicGlobal's shared list, not the local copy, and
            // the subscription is skipped when that list is null or empty.
            if (LogicGlobal.spotTickers != null && LogicGlobal.spotTickers.size() > 0) {
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < LogicGlobal.spotTickers.size(); i++) {
                    // One id per shared ticker, taken from its stock code; duplicates in the
                    // shared list are sent as they are.
                    ids.add(LogicGlobal.spotTickers.get(i).getStockCode());
                }
                LogicSpotWebSocket.instance.sendTopicAction("subscribe",
                        "Ticker",
                        ids);
            }
        }
    }

    /**
     * Registers the same four listeners that onDestroy removes, then builds the views and child
     * pages synchronously before returning the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view.
        rootView = inflater.inflate(R.layout.fragment_market, null);
        LogicGlobal.getInstance().addListener(this);
        LogicSwapWebSocket.instance.addListener(this);
        LogicSpotWebSocket.instance.addListener(this);
        LogicCollects.getInstance().addListener(this);
        initViews(inflater, rootView);
        return rootView;
    }

    /**
     * When a first noticeboard config exists, shows the banner, starts its marquee with the config
     * content and sets a click handler for that config. A null config leaves the banner's
     * visibility unchanged. Both ticker sets are re-pulled either way.
     */
    @Override
    public void onUpdateOne() {
        //更新首页公告
        NoticeboardConfig firstNoticeboardConfig = LogicGlobal.globalData.getFirstNoticeboardConfig();
        if (firstNoticeboardConfig != null) {
            adviseLayout.setVisibility(View.VISIBLE);
            adviseText.initScroll(getActivity().getWindowManager(), firstNoticeboardConfig.getContent(), 1.5f);
            // The text is set to empty after initScroll, and the scrolling content comes from
            // initScroll's argument.
            adviseText.setText("");
            adviseText.startScroll();
            // The listener captures this config, so each update replaces it with a handler for the
            // newest one.
            adviseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(LogicGlobal.appContext, "ss_ct");
                    String url = firstNoticeboardConfig.getLink();
                    // Type 1 opens the link in an in-app web page with the config title; any other
                    // type goes through openLink.
                    if (firstNoticeboardConfig.getType() == 1) {
                        UtilSystem.openWebPage(getActivity(), url, firstNoticeboardConfig.getTitle());
                    } else {
                        UtilSystem.openLink(getActivity(), url);
                    }
                }
            });
        }

        loadSpotTickers();
        loadContractTickers();
    }

    @Override
    public void onUpdateTwo() {

    }


    /**
     * Rebuilds the tab set first, then re-pulls contract tickers so the rebuilt pages receive
     * data.
     */
    @Override
    public void onUpdateThree() {
        setupTabs();
        loadContractTickers();
    }

    /**
     * Re-pulls only spot tickers; the contract list is untouched.
     */
    @Override
    public void onUpdateFour() {
        loadSpotTickers();
    }

    /**
     * Called with a progress counter. While this page is on top, every fourth tick (for example 8,
     * but not 9) calls queryGlobal, and each tick falls back to REST pulls for any disconnected
     * socket. The network banner has a separate, looser visibility check below.
     */
    @Override
    public void onProgress(int nProgress) {
        if (isTopLogicPage()) {
            if (nProgress % 4 == 0) {
                // The response callback is empty; this class does nothing with the result.
                BTMarket.getInstance().queryGlobal(new IResponse<GlobalData>() {
                    @Override
                    public void onResponse(String resultCode, String code, GlobalData d) {

                    }
                });
            }

            // 现货推送未连接时主动拉取行情
            if (!LogicSpotWebSocket.instance.isConnected())
                loadSpotTickers();
            if (!LogicSwapWebSocket.instance.isConnected()) {// 合约推送未连接时主动拉取行情
                loadContractTickers();
            }
        }

        // The network banner is updated on every tick while getActivity() is non-null and isVisible() holds, even
        // when the page is not on top.
        if (getActivity() != null && isVisible()) {
            if (NetworkUtil.isNetworkAvailable(LogicGlobal.appContext)) {
                noNetworkLayout.setVisibility(View.GONE);
            } else {
                noNetworkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds views, creates the child pages once and builds an initial tab layout from SPOT_ENABLED
     * and favourites only, without checking for a tradable contract. It then selects page 0, shows
     * the loading animation, starts both pulls and, if contract basics are already loaded,
     * replaces the layout through setupTabs.
     */
    private void initViews(LayoutInflater inflater, View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_list);//ViewPager

        noNetworkLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_no_network);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network banner passes a Wi-Fi settings intent to startActivity().
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Notice banner views; onUpdateOne fills and shows them.
        adviseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_advise);
        adviseText = (AlwaysMarqueeTextView) rootView.findViewById(R.id.tv_advise);
        adviseCloseButton = (ImageView) rootView.findViewById(R.id.iv_advise_close);
        // Hiding the banner lasts only until the next onUpdateOne call that finds a noticeboard
        // config.
        adviseCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adviseLayout.setVisibility(View.GONE);
            }
        });

        activityImage = (ImageView) rootView.findViewById(R.id.iv_activity);

        // Null checks let an existing instance keep its child pages if its views are built again.
        if (collectsFragment == null) {
            collectsFragment = new CollectsFragment();
        }
        if (usdtContractFragment == null) {
            usdtContractFragment = new USDTContractFragment();
        }
        if (coinContractFragment == null) {
            coinContractFragment = new CoinContractFragment();
        }
        if (spotFragment == null) {
            if (BuildConfig.SPOT_ENABLED) {
                spotFragment = new SpotFragment();
            }
        }
        if (simulatorContractFragment == null) {
            simulatorContractFragment = new SimulatorContractFragment();
        }

        // 初始化行情tab
        fragmentManager = getChildFragmentManager();
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        fragments = new ArrayList<>();
        if (BuildConfig.SPOT_ENABLED) {
            if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                String[] mTitles = {getString(R.string.str_optional),
                        getString(R.string.str_usdt_contract),
                        getString(R.string.str_coin_contract), getString(R.string.str_spot), getString(R.string.str_simulation)
                };
                // Favourites first, then USDT, coin and spot; this initial layout never adds the
                // simulation page, which appears only after setupTabs runs.
                fragments.add(collectsFragment);
                fragments.add(usdtContractFragment);
                fragments.add(coinContractFragment);
                fragments.add(spotFragment);
                BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                viewPager.setAdapter(mAdapter);
                // 预加载数量
                viewPager.setOffscreenPageLimit(fragments.size());
                tabLayout.setViewPager(viewPager);

            } else {
                String[] mTitles = {getString(R.string.str_usdt_contract),
                        getString(R.string.str_coin_contract), getString(R.string.str_spot),
                        getString(R.string.str_simulation)
                };
                fragments.add(usdtContractFragment);
                fragments.add(coinContractFragment);
                fragments.add(spotFragment);
                BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                viewPager.setAdapter(mAdapter);
                viewPager.setOffscreenPageLimit(fragments.size());
                tabLayout.setViewPager(viewPager);
            }

        } else {
            // Without the spot flag, only favourites (if any), USDT and coin pages go into this
            // initial layout.
            if (LogicCollects.getInstance().getCollects() != null && LogicCollects.getInstance().getCollects().size() > 0) {
                String[] mTitles = {getString(R.string.str_optional),
                        getString(R.string.str_usdt_contract),
                        getString(R.string.str_coin_contract), getString(R.string.str_simulation)
                };
                fragments.add(collectsFragment);
                fragments.add(usdtContractFragment);
                fragments.add(coinContractFragment);
                BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                viewPager.setAdapter(mAdapter);
                // 预加载数量
                viewPager.setOffscreenPageLimit(fragments.size());
                tabLayout.setViewPager(viewPager);

            } else {
                String[] mTitles = {getString(R.string.str_usdt_contract),
                        getString(R.string.str_coin_contract), getString(R.string.str_simulation)
                };
                fragments.add(usdtContractFragment);
                fragments.add(coinContractFragment);
                BaseFragmentPagerAdapter mAdapter = new BaseFragmentPagerAdapter(fragmentManager, fragments, mTitles);
                viewPager.setAdapter(mAdapter);
                viewPager.setOffscreenPageLimit(fragments.size());
                tabLayout.setViewPager(viewPager);
            }

        }

        // Unlike the delayed reset in setupTabs, the first page is selected immediately here.
        viewPager.setCurrentItem(0);

        // 加载动画
        loadAnimation.show(getActivity(), (ViewGroup) viewPager.getParent());
        loadSpotTickers();
        loadContractTickers();

        //更新标题
        List<ContractBasic> contracts = LogicGlobal.contractBasics;
        if (contracts != null && contracts.size() > 0)
            setupTabs();
        // The flag is set last, so getChildFragmentManager() only reloads and resubscribes once views, fragments and
        // tabs all exist.
        initialized = true;
    }

    /**
     * Handles spot socket messages. The group must split on ':' into exactly two parts; for
     * example "Ticker:X" gives ["Ticker","X"]. A bare "Ticker" group is dropped here, although
     * onMessage2 accepts that form. Malformed JSON is ignored silently.
     */
    @Override
    public void onMessage(String message) {
        try {
            JSONObject jo = new JSONObject(message);

            String action = jo.optString("action");
            String group = jo.optString("group");

            if (TextUtils.isEmpty(group))
                return;
            String groups[] = group.split(":");
            if (groups.length != 2)
                return;

            // 接收Ticker
            if (TextUtils.equals(groups[0], "Ticker")) {
                // A message whose data is not a JSON object is dropped before any ticker is built.
                JSONObject data = jo.optJSONObject("data");
                if (null == data)
                    return;
                SpotTicker spotTicker = new SpotTicker();
                spotTicker.fromJson(data);

                updateSpotTicker(spotTicker);
                return;
            }
            // 返回订阅的消息
            if (TextUtils.isEmpty(action)) {
                if (isTopLogicPage()) {
                    List<String> ids = new ArrayList<>();
                    ids.add(groups[1]);
                }
            }
        } catch (JSONException e) {
            ;
        }
    }

    /**
     * Patches one spot ticker in place and forwards it. The first local entry with the same stock
     * code is compared on last price: higher gives style 1 and lower gives 2. Equal, or no
     * matching entry, gives 0. Example: cached 100 and pushed 101 gives 1. The entry is then
     * replaced.
     */
    private void updateSpotTicker(SpotTicker spotTicker) {
        if (spotTickers == null)
            return;
        if (spotTickers.size() <= 0)
            return;

        int updateStyle = 0;   // 1:涨  2:跌

        // 更新现货缓存tickers
        for (int i = 0; i < spotTickers.size(); i++) {
            SpotTicker current = spotTickers.get(i);
            if (current == null)
                continue;
            if (spotTicker.getStockCode().equals(current.getStockCode())) {
                // 更新最后的变化趋势
                int compare = spotTicker.getLast_price().compareTo(current.getLast_price());
                if (compare > 0)
                    updateStyle = 1;
                else if (compare < 0)
                    updateStyle = 2;
                spotTickers.set(i, spotTicker);
                break;
            }
        }

        // 更新当前tickers
        for (int i = 0; i < LogicGlobal.spotTickers.size(); i++) {
            SpotTicker current = LogicGlobal.spotTickers.get(i);
            if (current == null)
                continue;
            if (spotTicker.getStockCode().equals(current.getStockCode())) {
                LogicGlobal.spotTickers.set(i, spotTicker);
                break;
            }
        }

        // 刷新主页的ticker
        if (spotFragment != null) {
            // The spot page gets only the ticker; the favourites page also gets the style computed
            // above.
            spotFragment.updateTicker(spotTicker);
        }
        if (collectsFragment != null) {
            collectsFragment.updateSpotTicker(spotTicker, updateStyle);
        }
    }

    /**
     * Handles contract socket messages. Ticker pushes use a one-part group, the bare "Ticker",
     * unlike the two-part spot form. Messages whose group is empty or has more than two parts are
     * dropped, and malformed JSON is ignored.
     */
    @Override
    public void onMessage2(String message) {
        try {
            JSONObject jo = new JSONObject(message);

            String action = jo.optString("action");
            String group = jo.optString("group");

            if (TextUtils.isEmpty(group))
                return;
            String groups[] = group.split(":");

            if (groups.length == 1) {
                // 接收Ticker
                if (TextUtils.equals(groups[0], "Ticker")) {
                    JSONObject data = jo.optJSONObject("data");
                    if (null == data)
                        return;
                    // Built from the data object only; the action field plays no part in ticker
                    // pushes.
                    ContractTicker contractTicker = new ContractTicker();
                    contractTicker.fromJson(data);
                    // 更新合约ticker
                    updateContractTicker(contractTicker);
                    return;
                }
            } else if (groups.length == 2) {
                // 返回订阅的消息
                if (TextUtils.isEmpty(action)) {
                    isTopLogicPage();
                }
                // 2 行情订阅
                // 1 行情推送
            }
        } catch (JSONException e) {
            ;
        }
    }

    /**
     * Patches one contract ticker matched by contract id and forwards it. Style is computed as for
     * spot, and fairChanged is set when the fair price differs. Example: last 200 to 200 and fair
     * 199.5 to 199.6 gives style 0 with fairChanged true, so the notification still fires. With no
     * local match both stay unset, so there is no notification, but all children are still
     * updated.
     */
    private void updateContractTicker(ContractTicker contractTicker) {
        if (contractTickers == null)
            return;
        if (contractTickers.size() <= 0)
            return;

        int updateStyle = 0;   // 1:涨  2:跌
        boolean fairChanged = false;// 标记指数价格是否变化

        // 更新合约缓存tickers
        for (int i = 0; i < contractTickers.size(); i++) {
            ContractTicker current = contractTickers.get(i);
            if (current == null)
                continue;

            if (contractTicker.getContract_id() == current.getContract_id()) {
                // 更新最后的变化趋势
                int compare = contractTicker.getLast_price().compareTo(current.getLast_price());
                if (compare > 0)
                    updateStyle = 1;
                else if (compare < 0)
                    updateStyle = 2;

                // 更新标记价格和指数价格
                if (contractTicker.getFairPrice()
                        .compareTo(current.getFairPrice()) != 0)
                    fairChanged = true;
                contractTickers.set(i, contractTicker);
                break;
            }
        }

        // 更新当前tickers
        for (int i = 0; i < LogicGlobal.contractTickers.size(); i++) {
            ContractTicker current = LogicGlobal.contractTickers.get(i);
            if (current == null)
                continue;
            if (contractTicker.getContract_id() == current.getContract_id()) {
                LogicGlobal.contractTickers.set(i, contractTicker);
                break;
            }
        }

        // 价格有变化时通知ticker更新
        if (updateStyle > 0 || fairChanged)
            LogicContractTicker.getInstance().notifyTickerUpdate(contractTicker);

        // 刷新主页的ticker
        if (usdtContractFragment != null) {
            usdtContractFragment.updateTicker(contractTicker);
        }
        if (coinContractFragment != null) {
            coinContractFragment.updateTicker(contractTicker);
        }
        if (collectsFragment != null) {
            // Only the favourites page receives the up/down style; the other contract pages get
            // the ticker alone.
            collectsFragment.updateContractTicker(contractTicker, updateStyle);
        }
        if (simulatorContractFragment != null) {
            simulatorContractFragment.updateTicker(contractTicker);
        }
    }


    /**
     * Rebuilds the tabs whatever bNowEmpty says, because setupTabs reads the favourites list again
     * to decide whether the favourites tab appears.
     */
    @Override
    public void onEmptyChanged(boolean bNowEmpty) {
            setupTabs();
    }
}
