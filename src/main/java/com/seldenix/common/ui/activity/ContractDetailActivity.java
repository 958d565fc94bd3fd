/*
 * Displays one contract's market details. initView looks up the contract in SwapLogicGlobal using
 * the id taken from the launching intent, binds the header views, builds a three-tab pager and
 * then calls updateContractInfo. updateContractInfo fills the header from the contract's ticker
 * and positions two bars inside measured tracks. The day bar spans open to last within the day's
 * low-high range. The 30-day bar spans the day's low-high within a 30-day range computed from
 * daily spots fetched through ReqHelper. The activity is added as a LogicTimer listener in
 * onCreate and removed in onDestroy.
 */
package com.seldenix.common.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.seldenix.common.R;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractSpot;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.fragment.ContractIntroduceFragment;
import com.seldenix.common.ui.fragment.FundsRateFragment;
import com.seldenix.common.ui.fragment.InsuranceFundFragment;
import com.seldenix.common.uilogic.LogicTimer;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.UtilSystem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows one contract's details: a header with name, type, hold and trade volume and turnover; day
 * and 30-day price-range bars; and three tabs. It registers as a LogicTimer listener, but onProgress
 * does nothing.
 */
public class ContractDetailActivity extends SwipeBaseActivity implements LogicTimer.ITimerListener{

    /**
     * Required by ITimerListener; it is empty, so the timer registration triggers no refresh on
     * this screen.
     */
    @Override
    public void onProgress(int interval) { }

    /**
     * Contract shown on this screen; read from the "contract_id" extra, and 1 when the extra is
     * absent.
     */
    private int contractId;
    /**
     * Tab selected on open, from the "page_index" extra; 0 is contract info, 1 insurance fund, 2
     * funds rate, matching the order in which initView adds the fragments.
     */
    private int pageIndex = 0;

    private ImageView backButton;
    private TextView titleView;
    private TextView stockTypeView;
    private TextView holdValueView;
    private TextView volumeValueView;
    private TextView swapValueView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Marker row holding the latest-price label; its left margin is moved along the day track.
     */
    private RelativeLayout lastDayLayout;
    private TextView lastDayView;
    /**
     * Full-width track of the day bar; its measured width is the scale for every pixel position on
     * it.
     */
    private RelativeLayout bkgDayLayout;
    /**
     * Filled segment laid over the day track and resized to the open-to-last span.
     */
    private RelativeLayout foreDayLayout;
    private TextView highDayView;
    private TextView lowDayView;
    /**
     * Same three roles as the day bar, but scaled to the 30-day high and low.
     */
    private RelativeLayout last30DayLayout;
    private TextView last30DayView;
    private RelativeLayout bkg30DayLayout;
    private RelativeLayout fore30DayLayout;
    private TextView high30DayView;
    private TextView low30DayView;

    /**
     * Tab fragments are created once and reused if initView runs again, so they keep the id they
     * were given at creation.
     */
    private ContractIntroduceFragment contractIntroduceFragment;
    private InsuranceFundFragment insuranceFundFragment;
    private FundsRateFragment fundsRateFragment;
    private List<Fragment> fragments;


    @Override
    public void onBackPressed() {
        // Back only closes the screen in portrait; in any other orientation the press is consumed
        // and nothing happens.
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            finish();
        }
    }

    //模板方法初始化onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_detail);
        // Paired with removeListener in onDestroy so the timer singleton does not keep this
        // activity after it is destroyed.
        LogicTimer.getInstance().addListener((LogicTimer.ITimerListener) this);
        try {
            contractId = getIntent().getIntExtra("contract_id", 1);
            pageIndex = getIntent().getIntExtra("page_index", 0);
        } catch (Exception e) {
        }

        // initView reads contractId and pageIndex, so the extras must be read first.
        initView();
    }

    //模板方法onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogicTimer.getInstance().removeListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // Only the fields change here; the views and fragments built by initView are not
            // rebuilt, so the screen keeps its earlier contract unless initView or
            // updateContractInfo runs again.
            contractId = intent.getIntExtra("contract_id", 1);
            pageIndex = intent.getIntExtra("page_index", 0);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    //模板方法onStart
    @Override
    protected void onStart() {
        super.onStart();


    }

    //模板方法：初始化视图
    @Override
    public void initView() {
        super.initView();

        // With no matching contract the method returns before any view is bound, so every view
        // field stays null and updateContractInfo is never called.
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        //顶部
        CollapsingToolbarLayout mCollapsingToolbarLayout =
                this.findViewById(R.id.collapse_toolbar);
            // The collapsing toolbar draws no title of its own; the name goes into tv_title
            // instead.
            mCollapsingToolbarLayout.setTitleEnabled(false);
        backButton = this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = this.findViewById(R.id.tv_title);
        stockTypeView = this.findViewById(R.id.tv_stock_type);
        holdValueView = this.findViewById(R.id.tv_hold_value);
        volumeValueView = this.findViewById(R.id.tv_volume_value);
        swapValueView = this.findViewById(R.id.tv_swap_value);
        viewPager = this.findViewById(R.id.viewpager);
        tabLayout = this.findViewById(R.id.tabs);
        lastDayLayout = this.findViewById(R.id.rl_last_day);
        lastDayView = this.findViewById(R.id.tv_last_day);
        bkgDayLayout = this.findViewById(R.id.rl_bkg_day);
        foreDayLayout = this.findViewById(R.id.rl_fore_day);
        highDayView = this.findViewById(R.id.tv_high_day);
        lowDayView = this.findViewById(R.id.tv_low_day);
        last30DayLayout = this.findViewById(R.id.rl_last_30day);
        last30DayView = this.findViewById(R.id.tv_last_30day);
        bkg30DayLayout = this.findViewById(R.id.rl_bkg_30day);
        fore30DayLayout = this.findViewById(R.id.rl_fore_30day);
        high30DayView = this.findViewById(R.id.tv_high_30day);
        low30DayView = this.findViewById(R.id.tv_low_30day);

        //合约介绍
        if (contractIntroduceFragment == null) {
            contractIntroduceFragment = new ContractIntroduceFragment();
            // Each fragment receives contractId through its own setter, and only when it is first
            // created.
            contractIntroduceFragment.setContractId(contractId);

        }
        //保险基金
        if (insuranceFundFragment == null) {
            insuranceFundFragment = new InsuranceFundFragment();
            insuranceFundFragment.setFundId(contractId);
        }
        // 资金费率
        if (fundsRateFragment == null) {
            fundsRateFragment = new FundsRateFragment();
            // The funds-rate fragment takes the contract id through setPageType.
            fundsRateFragment.setPageType(contractId);
        }

        //创建自定义的适配器
        fragments = new ArrayList<>();
        fragments.add(contractIntroduceFragment);
        fragments.add(insuranceFundFragment);
        fragments.add(fundsRateFragment);
        String[] titles = new String[] {
                getString(R.string.str_contract_info),
                getString(R.string.str_insurance_fund),
                getString(R.string.str_funds_rate)};
        BaseFragmentPagerAdapter adapter =
                new BaseFragmentPagerAdapter(
                        getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(adapter);
        // A limit of 3 keeps all three pages alive once they are created, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Selected after setupWithViewPager so the tab strip follows the pager; ViewPager clamps
        // an index beyond 2 to the last page.
        viewPager.setCurrentItem(pageIndex);

        updateContractInfo();
    }

    @SuppressLint("SetTextI18n")
    public void updateContractInfo() {

        // Both the contract (type and price unit) and its ticker are needed; if either is missing,
        // nothing is updated and no 30-day request is sent.
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        ContractTicker contractTicker = SwapLogicGlobal.findContractTicker(contractId);
        if (contractTicker == null) {
            return;
        }
        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(-1);

        //标题信息
        String contractName = contractTicker.getSymbol();
        // Strips a bracketed suffix, so "ABC[X]" becomes "ABC"; a name without "[" is used whole.
        if (contractName.contains("[")) {
            contractName = contractName.substring(0, contractName.indexOf("["));
        }
        titleView.setText(contractName);
        // Type 1 shows USDT, 4 shows the simulation label and 2 or 3 the inverse label; any other
        // type leaves the label's previous text.
        if (contract.getContractType() == 1) {
            stockTypeView.setText("USDT");
        } else if (contract.getContractType() == 4) {
            stockTypeView.setText(R.string.str_simulation);
        } else if (contract.getContractType() == 3 || contract.getContractType() == 2) {
            stockTypeView.setText(R.string.str_inverse);
        }
        //行情三部曲1：刷新交易量，持仓量，交易额
        holdValueView.setText(contractTicker.getPositionSize() + getString(R.string.str_contracts_unit));
        // Position size and day volume are concatenated as returned, unformatted, with the
        // contracts unit appended.
        volumeValueView.setText(contractTicker.getVolumeDay() + getString(R.string.str_contracts_unit));
        //换手率 = 交易量 / 持仓量
        swapValueView.setText(decimalFormat.format(MathHelper.divide(
                        contractTicker.getVolumeDay(), contractTicker.getPositionSize(), 4)));

        //行情三部曲2：当日最新价、最低价、最高价
        lastDayView.setText(getString(R.string.str_last) + decimalFormat.format(
                MathHelper.parseAndRound(contractTicker.getLast_price(),
                        contract.getPriceUnit())));
        // Low and high are rounded to the contract's price unit before formatting, as the last
        // price is.
        lowDayView.setText(getString(R.string.str_lowp) + decimalFormat.format(MathHelper.parseAndRound(contractTicker.getLow(),
                contract.getPriceUnit())));
        highDayView.setText(getString(R.string.str_highp) + decimalFormat.format(
                MathHelper.parseAndRound(contractTicker.getHigh(),
                        contract.getPriceUnit())));
        //行情三部曲3：最高最低价之间的层次关系
        bkgDayLayout.post(new Runnable() {
            // Runs after the next layout pass, so getMeasuredWidth returns the real track and
            // marker widths rather than 0.
            @Override
            public void run() {
                //当日最高最低：开盘价与最新价之间的区间
                double high = MathHelper.toDouble(contractTicker.getHigh());
                double low = MathHelper.toDouble(contractTicker.getLow());
                double open = MathHelper.toDouble(contractTicker.getOpen());
                double last = MathHelper.toDouble(contractTicker.getLast_price());
                // Segment width is the open-to-last distance as a share of the day range; e.g. a
                // 300 px track with low 90, high 110, open 95 and last 105 gives 300*10/20 = 150
                // px.
                int bkgDayWidth = (int) (bkgDayLayout.getMeasuredWidth() * Math.abs(open - last) / (high - low));
                // The segment starts at whichever of open and last is lower; with the numbers
                // above open 95 is lower, so the margin is 300*(95-90)/20 = 75 px.
                int bkgDayMarginLeft = open < last ? (int) (bkgDayLayout.getMeasuredWidth() * (open - low) / (high - low)) :
                        (int) (bkgDayLayout.getMeasuredWidth() * (last - low) / (high - low));
                // Centres the marker on the last price; with a 60 px marker that is
                // 300*(105-90)/20 - 30 = 195 px.
                int lastDayMarginLeft = (int) (bkgDayLayout.getMeasuredWidth() * (last - low) / (high - low)
                        - lastDayLayout.getMeasuredWidth() / 2);
                RelativeLayout.LayoutParams lastDayMarginParam = (RelativeLayout.LayoutParams)
                        lastDayLayout.getLayoutParams();

                // Clamps the marker between 0 and track width minus marker width so it never
                // overhangs either end; 195 stays as it is, while a last price at the high would
                // give 270 and be clamped to 240.
                lastDayMarginParam.setMargins(Math.min(bkgDayLayout.getMeasuredWidth() - lastDayLayout.getMeasuredWidth()
                                , Math.max(lastDayMarginLeft, 0)), 0, 0,
                        UtilSystem.dip2px(ContractDetailActivity.this, 3.0F));
                lastDayLayout.setLayoutParams(lastDayMarginParam);

                // A new LayoutParams replaces the old one, so the BELOW rule has to be added again
                // to keep the segment under the marker row.
                RelativeLayout.LayoutParams layoutParam =
                        new RelativeLayout.LayoutParams(bkgDayWidth, UtilSystem.dip2px(ContractDetailActivity.this, 20.0F));
                layoutParam.setMargins(bkgDayMarginLeft, 0, 0, 0);
                layoutParam.addRule(RelativeLayout.BELOW, R.id.rl_last_day);
                foreDayLayout.setLayoutParams(layoutParam);

                foreDayLayout.setBackgroundColor(getResources().getColor(R.color.colorTextSelector));
            }
        });
        // The request window is the last 30 days up to now, in epoch seconds; the 1 and "D"
        // arguments are passed to queryContractSpot unchanged.
        Date currentDate = new Date();
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(currentDate);
        calendar1.add(Calendar.DAY_OF_YEAR, -30);
        Date date = calendar1.getTime();
        ReqHelper.INSTANCE.queryContractSpot(contractId, date.getTime() / 1000,
                currentDate.getTime() / 1000, 1, "D",
                new IResponse<List<ContractSpot>>() {
                    @Override
                    public void onResponse(String responseTime, String responseMsg, List<ContractSpot> resp) {
                        // A reply is used only when responseTime is "OK" and the message is
                        // "Success"; any other reply leaves the 30-day views untouched.
                        if (TextUtils.equals(responseTime, "OK")
                                && TextUtils.equals(responseMsg, "Success")) {
                            if (resp != null) {
                                // The high starts at 0 and the low at Integer.MAX_VALUE, so the
                                // first spot sets both; an empty or all-null list leaves them at
                                // these seeds.
                                double high30day = 0;
                                double low30day = Integer.MAX_VALUE;
                                for (int i = 0; i < resp.size(); i++) {
                                    ContractSpot contractSpot = resp.get(i);
                                    // Null spots are skipped and do not affect the range.
                                    if (contractSpot != null) {
                                        double high1day = MathHelper.toDouble(contractSpot.getHigh());
                                        double low1day = MathHelper.toDouble(contractSpot.getLow());
                                        if (high1day > high30day) {
                                            high30day = high1day;
                                        }
                                        if (low1day < low30day) {
                                            low30day = low1day;
                                        }
                                    }
                                }
                                // The last price shown is the ticker's, not a spot value, so it
                                // matches the day bar's label.
                                DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(-1);
                                last30DayView.setText(getString(R.string.str_last) + decimalFormat.format(
                                        MathHelper.parseAndRound(contractTicker.getLast_price(), contract.getPriceUnit())));
                                low30DayView.setText(getString(R.string.str_lowp) + decimalFormat.format(
                                        MathHelper.roundToUnit(low30day, contract.getPriceUnit())));
                                high30DayView.setText(getString(R.string.str_highp) + decimalFormat.format(
                                        MathHelper.roundToUnit(high30day, contract.getPriceUnit())));
                                //30日最高最低：上下阴影
                                double high = MathHelper.toDouble(contractTicker.getHigh());
                                double low = MathHelper.toDouble(contractTicker.getLow());
                                double last = MathHelper.toDouble(contractTicker.getLast_price());
                                // Copied into new locals because the runnable needs effectively
                                // final values, and high30day and low30day are reassigned in the
                                // loop.
                                double highValue = high30day;
                                double lowValue = low30day;
                                bkg30DayLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On this bar the segment is today's low-high span within
                                        // the 30-day range; e.g. a 300 px track with a 30-day
                                        // range of 80..120 and today's range of 90..110 gives a
                                        // width of 300*20/40 = 150 and a margin of 300*10/40 = 75.
                                        int bkg30DayWidth = (int) (bkg30DayLayout.getMeasuredWidth()
                                                * Math.abs(high - low) / (highValue - lowValue));
                                        int bkg30DayMarginLeft = (int) (bkg30DayLayout.getMeasuredWidth()
                                                * (low - lowValue) / (highValue - lowValue));

                                        // With last 105 and a 60 px marker: 300*25/40 - 30 = 157
                                        // px after int truncation.
                                        int last30DayMarginLeft = (int) (bkg30DayLayout.getMeasuredWidth()
                                                * (last - lowValue) / (highValue - lowValue)
                                                - last30DayLayout.getMeasuredWidth() / 2);

                                        RelativeLayout.LayoutParams last30DayMarginParam = (RelativeLayout.LayoutParams)
                                                last30DayLayout.getLayoutParams();

                                        // Uses the same clamp as the day marker, keeping the label
                                        // inside the 30-day track.
                                        last30DayMarginParam.setMargins(Math.min(bkg30DayLayout.getMeasuredWidth() - last30DayLayout.getMeasuredWidth()
                                                        , Math.max(last30DayMarginLeft, 0)), 0, 0,
                                                UtilSystem.dip2px(ContractDetailActivity.this, 3.0F));
                                        last30DayLayout.setLayoutParams(last30DayMarginParam);

                                        // Rebuilt params again need the BELOW rule so the segment
                                        // stays under the 30-day marker row.
                                        RelativeLayout.LayoutParams bkgLayoutParam =
                                                new RelativeLayout.LayoutParams(bkg30DayWidth, UtilSystem.dip2px(ContractDetailActivity.this, 20.0F));
                                        bkgLayoutParam.setMargins(bkg30DayMarginLeft, 0, 0, 0);
                                        bkgLayoutParam.addRule(RelativeLayout.BELOW, R.id.rl_last_30day);
                                        fore30DayLayout.setLayoutParams(bkgLayoutParam);

                                        fore30DayLayout.setBackgroundColor(getResources().getColor(R.color.colorTextSelector));
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
