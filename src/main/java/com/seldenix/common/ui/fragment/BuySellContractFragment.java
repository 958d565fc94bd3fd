package com.seldenix.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.seldenix.common.R;
import com.seldenix.common.SwapSDK;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.dialog.ContractPlanConfirmWindow;
import com.seldenix.common.dialog.ContractPriceIntroduceWindow;
import com.seldenix.common.dialog.ContractTradeConfirmWindow;
import com.seldenix.common.dialog.FundsRateWindow;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.helper.LogicWebSocket;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Account;
import com.seldenix.common.model.AdvanceOpenCost;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.ui.activity.ContractSettingActivity;
import com.seldenix.common.ui.activity.SelectLeverageActivity;
import com.seldenix.common.ui.adapter.BuySellContractAdapter;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.uilogic.LogicUserState;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NoDoubleClickUtils;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.LoadingButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is both the click listener for its own depth adapters and a subscriber to the
 * LogicUserState, LogicBuySell and LogicContractSetting singletons, so those callbacks can arrive
 * whenever the fragment's view exists.
 */
public class BuySellContractFragment extends BaseFragment
        implements BuySellContractAdapter.OnBuySellContractClickedListener, LogicUserState.IUserStateListener,
        LogicBuySell.IBuySellListener, LogicContractSetting.IContractSettingListener {
    public static int defaultContractId = -1;
    private View rootView;
    private AppBarLayout appBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    ContractOpenOrdersFragment openOrdersFragment;
    private com.seldenix.common.ui.fragment.ContractEntrustHistoryFragment historyFragment;
    private ContractPlanOrderFragment planOrderFragment;
    private HoldContractNowFragment holdingsFragment;
    private RadioGroup orderTypeGroup;
    private RadioButton marketPriceTab;
    private RadioButton buy1Tab;
    private RadioButton sell1Tab;
    private TextView orderTypeText;
    private ImageView orderTypeArrow;
    private RelativeLayout limitPriceLayout;
    private RelativeLayout marketPriceLayout;
    private TextView marketPriceText;
    private RelativeLayout triggerPriceLayout;
    private ImageView settingIcon;
    private EditText triggerPriceInput;
    private TextView triggerPriceUnit;
    private EditText priceInput;
    private TextView priceUnit;
    private TextView priceToMarketText;
    private TextView priceToLimitText;
    private EditText volumeInput;
    private TextView volumeUnit;
    private TextView priceValue;
    private TextView volumeValue;
    private RelativeLayout leverageLayout;
    private TextView leverageText;
    private TextView availableValue;
    private TextView fundsTransferText;
    private ImageView fundsTransferIcon;
    LoadingButton buyButton;
    LoadingButton sellButton;
    private TextView indexPriceValue;
    private TextView fairPriceValue;
    private ImageView fairPriceIcon;
    private ImageView priceIntroIcon;
    private TextView fundsRateValue;
    private ImageView fundsRateIcon;
    private TextView longIntro1;
    private TextView longValue1;
    private TextView longIntro2;
    private TextView longValue2;
    private TextView shortIntro1;
    private TextView shortValue1;
    private TextView shortIntro2;
    private TextView shortValue2;
    private RecyclerView sellList;
    private RecyclerView buyList;
    private TextView priceLabel;
    private TextView amountLabel;
    private BuySellContractAdapter sellAdapter;
    private BuySellContractAdapter buyAdapter;
    /**
     * 1 means the screen opens positions (buttons read open long / open short) and 2 means it
     * closes them (close short / close long); other values leave most branches untouched.
     */
    private int tradeDirection = 1;
    /**
     * 0 is a sentinel for full-position mode, in which every order uses the contract's maximum
     * leverage; any other value is the leverage sent with opening orders.
     */
    private int leverage = 10;
    /**
     * Upper bounds in contracts, written only by refreshTradeInfo(true) while opening, and checked
     * by submitBuyOrder and submitSellOrder; they stay 0 until an account is loaded, so opening
     * orders are rejected until then.
     */
    private long maxBuyVolume = 0;
    private long maxSellVolume = 0;
    /**
     * Shared order book: setDepth replaces the reference, updateDepthList replaces one side in
     * place, and the confirm and send methods read it for average-fill and buy-1/sell-1 prices.
     */
    private Depth depth = new Depth();
    /**
     * Rows per depth list, 6 when both lists show and 12 when one list takes the full height;
     * applyAskBidLayout sets it before re-rendering.
     */
    private int depthRows = 6;
    /**
     * Active contract; updateTicker and setDepth overwrite it, and most methods return early when
     * the contract lookup fails or the id is 0 or below.
     */
    private int contractId = 1;
    private String fairPrice;
    /**
     * Price strings formatted to the contract's price decimals in updateTicker; they are null
     * until the first ticker arrives.
     */
    private String lastPrice;
    private String indexPrice;
    /**
     * One watcher serves all three inputs and tells them apart by comparing Editable identity. The
     * format methods may call setText on the same field, which fires the watcher again; the second
     * pass finds nothing left to trim, so the recursion stops after one extra call.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s == triggerPriceInput.getEditableText()) {
                formatTriggerPriceInput();
            }
            if (s == priceInput.getEditableText()) {
                formatPriceInput();
            }
            if (s == volumeInput.getEditableText()) {
                formatVolumeInput();
            }
        }
    };

    /**
     * Validates the form for the buy side and hands off to confirmBuy. A logged-out user is sent
     * to login instead, which matches the buy button reading login when logged out.
     */
    private void submitBuyOrder() {
        if (!SwapSDK.instance.isLoggedIn()) {
            SwapSDK.instance.notifyLogin();
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        int type = getOrderType();
        String amount;
        // Blank fields become "0" so the numeric checks below reject them instead of failing to
        // parse.
        if (TextUtils.isEmpty(volumeInput.getText().toString())) {
            amount = "0";
        } else {
            amount = volumeInput.getText().toString();
        }
        String price;
        if (TextUtils.isEmpty(priceInput.getText().toString())) {
            price = "0";
        } else {
            price = priceInput.getText().toString();
        }
        String triggerPrice;
        if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
            triggerPrice = "0";
        } else {
            triggerPrice = triggerPriceInput.getText().toString();
        }
        // A limit order needs a positive price; market, buy-1 and sell-1 orders take their price
        // elsewhere, so a blank price field is allowed for them.
        if (MathHelper.toDouble(price) <= 0 && type == LogicBuySell.ENTRUST_LIMIT) {
            ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
            return;
        }
        // A plan order needs a positive trigger price, and when execution type 0 (execute at limit
        // price) is set it also needs a positive execution price; execution type 1 executes at
        // market, so the price may be blank.
        if (type == LogicBuySell.ENTRUST_PLAN) {
            if (MathHelper.toDouble(triggerPrice) <= 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
                return;
            }
            int executionType = LogicContractSetting.getExecution(getActivity());
            if (MathHelper.toDouble(price) <= 0 && executionType == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
                return;
            }
        }
        // formatAmount turns the typed amount into the order volume, using the price as input, so
        // the volume check below is done in the converted units.
        String volume = ContractCalculate.formatAmount(contract, amount, price);

        if (MathHelper.toDouble(volume) <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.str_volume_too_low));
            return;
        }
        // Only opening is capped here. For example, with maxBuyVolume 120 a converted volume of
        // 150 shows the max-volume toast with 120 and stops; closing orders skip this check.
        if (tradeDirection == 1) {
            long availableVolume = maxBuyVolume;
            long inputVolume = MathHelper.toLong(volume);
            if (inputVolume > availableVolume) {
                ToastUtil.showToast(getActivity(), String.format(getString(R.string.str_volume_max_num), availableVolume + ""));
                return;
            }
        }

        confirmBuy(price, volume, type);
    }

    /**
     * Mirror of submitBuyOrder for the sell button, except that a missing account triggers the
     * register flow, which matches the sell button reading register when logged out.
     */
    private void submitSellOrder() {
        Account account = SwapSDK.instance.getAccount();
        if (account == null) {
            SwapSDK.instance.notifyRegister();
            return;
        }

        // An account with no phone and status 1 stops here silently, with no toast.
        if (TextUtils.isEmpty(account.getPhone()) && account.getStatus() == 1) {
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        int type = getOrderType();
        String amount;
        if (TextUtils.isEmpty(volumeInput.getText().toString())) {
            amount = "0";
        } else {
            amount = volumeInput.getText().toString();
        }
        String price;
        if (TextUtils.isEmpty(priceInput.getText().toString())) {
            price = "0";
        } else {
            price = priceInput.getText().toString();
        }
        String triggerPrice;
        if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
            triggerPrice = "0";
        } else {
            triggerPrice = triggerPriceInput.getText().toString();
        }
        if (MathHelper.toDouble(price) <= 0 && type == LogicBuySell.ENTRUST_LIMIT) {
            ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
            return;
        }
        if (type == LogicBuySell.ENTRUST_PLAN) {
            if (MathHelper.toDouble(triggerPrice) <= 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
                return;
            }
            int executionType = LogicContractSetting.getExecution(getActivity());
            if (MathHelper.toDouble(price) <= 0 && executionType == 0) {
                ToastUtil.showToast(getActivity(), getString(R.string.str_price_too_low));
                return;
            }
        }
        String volume = ContractCalculate.formatAmount(contract, amount, price);

        if (MathHelper.toDouble(volume) <= 0) {
            ToastUtil.showToast(getActivity(), getString(R.string.str_volume_too_low));
            return;
        }

        // Opening short is capped by maxSellVolume, which refreshTradeInfo fills from the
        // short-side calculation.
        if (tradeDirection == 1) {
            long availableVolume = maxSellVolume;
            long inputVolume = MathHelper.toLong(volume);
            if (inputVolume > availableVolume) {
                ToastUtil.showToast(getActivity(), String.format(getString(R.string.str_volume_max_num), availableVolume + ""));
                return;
            }
        }

        confirmSell(price, volume, type);
    }

    /**
     * The persisted "ContractOrderType" preference is the single record of the current order type;
     * applyOrderType writes it and every reader calls this method, with 0 as the default before
     * anything is stored.
     */
    private int getOrderType() {
        return PreferenceManager.getInstance(getActivity()).getInt("ContractOrderType", 0);
    }

    private void openFundsTransfer() {
        SwapSDK.instance.notifyAccountChanged();
    }

    /**
     * Passes the current contract and leverage (0 meaning full position) to the picker screen.
     */
    private void openLeverageSelect() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectLeverageActivity.class);
        intent.putExtra("contractId", contractId);
        intent.putExtra("leverage", leverage);
        startActivity(intent);
    }

    /**
     * Logged-out users see login/register labels regardless of direction; the submit methods route
     * those clicks to the SDK's login and register flows.
     */
    private void updateButtonTexts() {
        if (SwapSDK.instance.isLoggedIn()) {
            buyButton.setText(getString(tradeDirection == 1 ? R.string.str_buy_open_long : R.string.str_buy_close_short));
            sellButton.setText(getString(tradeDirection == 1 ? R.string.str_sell_open_short : R.string.str_sell_close_long));
        } else {
            buyButton.setText(getString(R.string.str_login));
            sellButton.setText(getString(R.string.str_register));
        }
    }

    /**
     * Finds every view and wires listeners. It must run before any method that touches the view
     * fields, and it ends by applying the stored order type and ask/bid layout, which need all
     * views already found.
     */
    private void initViews() {
        // The child fragments are created once and kept across view re-creation; they start with
        // contract id 0 and receive the real id through the tab listener or refreshOrders.
        if (openOrdersFragment == null) {
            openOrdersFragment = new ContractOpenOrdersFragment();
            openOrdersFragment.setViewMode(1);
            openOrdersFragment.setContractId(0);
        }
        if (historyFragment == null) {
            historyFragment = new ContractEntrustHistoryFragment();
            historyFragment.setMode(1);
            historyFragment.setContractId(0);
        }
        if (planOrderFragment == null) {
            planOrderFragment = new ContractPlanOrderFragment();
            planOrderFragment.setOrderType(1);
            planOrderFragment.setContractId(0);
        }
        if (holdingsFragment == null) {
            holdingsFragment = new HoldContractNowFragment();
            holdingsFragment.setPageType(1);
            holdingsFragment.setContractId(0);
        }

        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout = rootView.findViewById(R.id.tabs);
        fragments = new ArrayList<>();
        fragments.add(openOrdersFragment);
        fragments.add(historyFragment);
        fragments.add(planOrderFragment);
        fragments.add(holdingsFragment);

        String[] titles = {getString(R.string.str_open_orders), getString(R.string.str_order_history),
                getString(R.string.str_plan_entrust),
                getString(R.string.str_holdings_now)};
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps all four pages alive, so refreshOrders can update pages that are not
        // on screen.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);
        // On each tab change the selected page gets the current contractId, since the pages were
        // built with 0 and the contract may have changed since.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab选中的操作
                int index = tab.getPosition();
                LogHelper.log("onTabSelected=" + index);
                if (index == 0 && openOrdersFragment != null) {
                    openOrdersFragment.setContractId(contractId);
                }
                if (index == 1 && historyFragment != null) {
                    historyFragment.setContractId(contractId);
                }
                if (index == 2 && planOrderFragment != null) {
                    planOrderFragment.setContractId(contractId);
                }
                if (index == 3 && holdingsFragment != null) {
                    holdingsFragment.reloadContract(contractId, false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        // Posted so it runs after the view is laid out and the CoordinatorLayout has attached the
        // app bar's behavior; the drag callback then lets the app bar be dragged in every state.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return true;
                    }
                });
            }
        });

        orderTypeGroup = rootView.findViewById(R.id.rg_order_type);
        marketPriceTab = rootView.findViewById(R.id.tab_market_price);
        // The market tab works as a toggle: tapping it while market is active returns to limit,
        // otherwise it switches to market.
        marketPriceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.ENTRUST_MARKET) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT, true);
                } else {
                    applyOrderType(LogicBuySell.ENTRUST_MARKET, true);
                }
            }
        });
        buy1Tab = rootView.findViewById(R.id.tab_buy1);
        // Same toggle pattern for the buy-1 price tab, which maps to LogicBuySell.ENTRUST_STOP.
        buy1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.ENTRUST_STOP) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT, true);
                } else {
                    applyOrderType(LogicBuySell.ENTRUST_STOP, true);
                }
            }
        });
        sell1Tab = rootView.findViewById(R.id.tab_sell1);
        // Same toggle pattern for the sell-1 price tab, which uses the LogicBuySell.maxRows value
        // as its order type.
        sell1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.maxRows) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT, true);
                } else {
                    applyOrderType(LogicBuySell.maxRows, true);
                }
            }
        });
        limitPriceLayout = rootView.findViewById(R.id.rl_limit_price);
        marketPriceLayout = rootView.findViewById(R.id.rl_market_price);
        marketPriceText = rootView.findViewById(R.id.tv_market_price);
        triggerPriceLayout = rootView.findViewById(R.id.rl_trigger_price);

        orderTypeText = rootView.findViewById(R.id.tv_order_type);
        // Opens the order-type dropdown; the chosen type is applied when onEntrustTypeSelected is
        // called. The arrow icon below opens the same dropdown.
        orderTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicBuySell.getInstance().showTypeDropdown(getActivity(), orderTypeText, false, true);
            }
        });
        orderTypeArrow = rootView.findViewById(R.id.iv_sel_order_type);
        orderTypeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicBuySell.getInstance().showTypeDropdown(getActivity(), orderTypeText, false, true);
            }
        });
        settingIcon = rootView.findViewById(R.id.iv_setting);
        // Explains plan orders and offers a shortcut to ContractSettingActivity for the current
        // contract, where the plan options read elsewhere in this class are configured.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptWindow dialog = new PromptWindow(getActivity());

                dialog.setTitle(getString(R.string.str_plan_entrust));
                dialog.setContent(getString(R.string.str_plan_entrust_intro));
                dialog.setOkText(getString(R.string.str_go_setting));
                dialog.setCloseText("");
                dialog.setCancelText(getString(R.string.str_cancel));
                // The popup is anchored to fundsRateIcon only to obtain a window; Gravity.CENTER
                // places it in the middle of the screen.
                dialog.showAtLocation(fundsRateIcon, Gravity.CENTER, 0, 0);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), ContractSettingActivity.class);
                        intent.putExtra("contractId", contractId);
                        startActivity(intent);
                    }
                });
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        triggerPriceInput = rootView.findViewById(R.id.et_trigger_price);
        triggerPriceInput.addTextChangedListener(textWatcher);
        triggerPriceUnit = rootView.findViewById(R.id.tv_trigger_price_unit);
        priceInput = rootView.findViewById(R.id.et_price);
        priceInput.addTextChangedListener(textWatcher);
        priceUnit = rootView.findViewById(R.id.tv_price_unit);
        priceToMarketText = rootView.findViewById(R.id.tv_price2market);
        // Switches plan execution to market (1) and re-applies the plan layout with sync off, so
        // any typed execution price is kept while the limit field is hidden.
        priceToMarketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicContractSetting.setExecution(SwapLogicGlobal.appContext, 1);
                applyOrderType(LogicBuySell.ENTRUST_PLAN, false);
            }
        });
        priceToLimitText = rootView.findViewById(R.id.tv_price2limit);
        // Switches plan execution to limit price (0) and re-applies the plan layout, showing the
        // execution price field again.
        priceToLimitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicContractSetting.setExecution(SwapLogicGlobal.appContext, 0);
                applyOrderType(LogicBuySell.ENTRUST_PLAN, false);
            }
        });
        volumeInput = rootView.findViewById(R.id.et_volume);
        volumeInput.setTag(0);
        volumeInput.addTextChangedListener(textWatcher);
        volumeUnit = rootView.findViewById(R.id.tv_volume_unit);
        priceValue = rootView.findViewById(R.id.tv_price_value);
        volumeValue = rootView.findViewById(R.id.tv_volume_value);
        availableValue = rootView.findViewById(R.id.tv_aavl_value);
        leverageText = rootView.findViewById(R.id.tv_select_leverage);
        leverageLayout = rootView.findViewById(R.id.rl_leverage);
        leverageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLeverageSelect();
            }
        });
        fundsTransferText = rootView.findViewById(R.id.tv_funds_transfer);
        fundsTransferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFundsTransfer();
            }
        });
        fundsTransferIcon = rootView.findViewById(R.id.iv_funds_transfer);
        fundsTransferIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFundsTransfer();
            }
        });
        // isFastClick filters rapid repeat taps, so one burst of taps submits at most one order.
        buyButton = rootView.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.INSTANCE.isFastClick()) {
                    submitBuyOrder();
                }
            }
        });
        sellButton = rootView.findViewById(R.id.btn_sell);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.INSTANCE.isFastClick()) {
                    submitSellOrder();
                }
            }
        });
        // Labels are set once here; onLoginChanged and setTradeDirection keep them current
        // afterwards.
        updateButtonTexts();

        indexPriceValue = rootView.findViewById(R.id.tv_index_price_value);
        fairPriceValue = rootView.findViewById(R.id.tv_fair_price_value);
        fairPriceIcon = rootView.findViewById(R.id.iv_fair_price_value);
        // Shows the fair price explanation with the text split at its first space: everything
        // before it in black and the rest in the selector color.
        fairPriceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tipsText = String.format(getString(R.string.str_fair_price_intro));
                SpannableStringBuilder spannableString = new SpannableStringBuilder(tipsText);
                int total = tipsText.length();
                // The text must contain a space; the spans use this index as the boundary between
                // the two colors.
                int spaceIndex = tipsText.indexOf(" ");

                ForegroundColorSpan styleSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBlack));
                spannableString.setSpan(styleSpan, 0, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan styleSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.colorTextSelector));
                spannableString.setSpan(styleSpan2, spaceIndex, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                PromptWindow dialog = new PromptWindow(getActivity());
                dialog.setTitle(getString(R.string.str_fair_price));
                dialog.setContent(spannableString);
                dialog.setOkText(getString(R.string.str_isee));
                dialog.setCloseText("");
                dialog.showAtLocation(fundsRateIcon, Gravity.CENTER, 0, 0);

                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        priceIntroIcon = rootView.findViewById(R.id.iv_price_intro);
        // Shows last price and index/fair price, each formatted to 2 decimals, from the strings
        // that updateTicker stored.
        priceIntroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat formatter = NumberUtil.getDecimalFormat(2);

                ContractPriceIntroduceWindow dialog = new ContractPriceIntroduceWindow(getActivity());
                dialog.setPriceInfo(formatter.format(MathHelper.toDouble(lastPrice)), formatter.format(MathHelper.toDouble(indexPrice)) + "/" + formatter.format(MathHelper.toDouble(fairPrice)));
                dialog.showTitleBar();
                dialog.showAtLocation(buyButton, Gravity.CENTER, 0, 0);

                dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        fundsRateValue = rootView.findViewById(R.id.tv_funds_rate_value);
        fundsRateIcon = rootView.findViewById(R.id.iv_funds_rate_value);
        // The rates window gets the contract id and loads its own data before it is shown.
        fundsRateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FundsRateWindow dialog = new FundsRateWindow(getActivity());

                dialog.setContractId(contractId);
                dialog.loadRates();

                dialog.showAtLocation(fundsRateIcon, Gravity.CENTER, 0, 0);
            }
        });

        longIntro1 = rootView.findViewById(R.id.tv_long_intro1);
        longValue1 = rootView.findViewById(R.id.tv_long_value1);
        longIntro2 = rootView.findViewById(R.id.tv_long_intro2);
        longValue2 = rootView.findViewById(R.id.tv_long_value2);

        shortIntro1 = rootView.findViewById(R.id.tv_short_intro1);
        shortValue1 = rootView.findViewById(R.id.tv_short_value1);
        shortIntro2 = rootView.findViewById(R.id.tv_short_intro2);
        shortValue2 = rootView.findViewById(R.id.tv_short_value2);

        // Each depth list gets its own vertical LinearLayoutManager; the adapters are attached
        // later by setDepth or updateDepthList.
        LinearLayoutManager sellListManager = new LinearLayoutManager(getActivity());
        sellListManager.setOrientation(LinearLayoutManager.VERTICAL);

        sellList = (RecyclerView) rootView.findViewById(R.id.rv_list_sell);
        sellList.setLayoutManager(sellListManager);

        LinearLayoutManager buyListManager = new LinearLayoutManager(getActivity());
        buyListManager.setOrientation(LinearLayoutManager.VERTICAL);

        buyList = (RecyclerView) rootView.findViewById(R.id.rv_list_buy);
        buyList.setLayoutManager(buyListManager);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        priceLabel = rootView.findViewById(R.id.tv_price);
        amountLabel = rootView.findViewById(R.id.tv_amount);

        // Initial state comes from preferences: the stored order type with sync on (prefills the
        // price with lastPrice, which is still null at this point) and the stored ask/bid mode,
        // which renders the current depth.
        applyOrderType(getOrderType(), true);
        applyAskBidLayout(PreferenceManager.getInstance(getActivity()).getInt("AskBid", 0));
    }

    /**
     * Picks the volume unit shown next to the volume input and in the amount header, then
     * recomputes the trade info because the conversion in formatAmount depends on the same
     * setting.
     */
    private void updateUnitLabels() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);
        String vUnit;

        // Unit mode 0 counts in contracts; any other value counts in the contract's base coin.
        if (unitMode == 0) {
            vUnit = getString(R.string.str_contracts_unit);
        } else {
            vUnit = contract.getBaseCoin();
        }

        volumeUnit.setText(vUnit);
        amountLabel.setText(getString(R.string.str_amount) + "(" + vUnit + ")");

        refreshTradeInfo(true);
    }

    /**
     * Loads the saved leverage, clamps it to the contract's allowed range and shows it;
     * updateTicker calls it on every tick.
     */
    private void updateLeverageText() {
        if (contractId <= 0) {
            return;
        }
        // Reads the value that onSettingEvent persists, defaulting to 10.
        leverage = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getInt("ContractLeverage", 10);

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        // The contract's leverage bounds are strings and must parse as integers.
        int minLeverage = Integer.parseInt(contract.getMinLeverage());
        int maxLeverage = Integer.parseInt(contract.getMaxLeverage());

        // A stored 0 (full position) is checked against the range as the contract's maximum, so it
        // always passes the range test.
        int newLeverage = leverage;
        if (newLeverage == 0) {
            newLeverage = maxLeverage;
        }
        // fall back to the largest common leverage the contract allows
        if (newLeverage > maxLeverage || newLeverage < minLeverage) {
            // Out-of-range values fall back to the first of 100, 50, 20, 10, 5 inside the bounds.
            // Example: bounds 1..20 with 50 stored gives 20; when 100 fits, leverage becomes 0,
            // the full-position mode. If none fit, leverage is left as it was.
            if (100 <= maxLeverage && 100 >= minLeverage) {
                this.leverage = 0;
            } else if (50 <= maxLeverage && 50 >= minLeverage) {
                this.leverage = 50;
            } else if (20 <= maxLeverage && 20 >= minLeverage) {
                this.leverage = 20;
            } else if (10 <= maxLeverage && 10 >= minLeverage) {
                this.leverage = 10;
            } else if (5 <= maxLeverage && 5 >= minLeverage) {
                this.leverage = 5;
            }
        }

        // 设置杠杠显示
        if (leverage == 0) {
            // Full position shows the contract's maximum leverage, for example "full position
            // 125X" when leverage is 0 and the maximum is 125.
            leverageText.setText(getString(R.string.str_full_position) + maxLeverage + "X");
        } else {
            leverageText.setText(getString(R.string.str_gradually_position) + leverage + "X");
        }
    }

    /**
     * Normalizes the price input to the contract's price step, shows its converted fiat value
     * under the field, and recomputes the trade info with fetch on, so max volumes follow the
     * typed limit price.
     */
    private void formatPriceInput() {
        if (this.priceInput == null || this.volumeInput == null) {
            return;
        }
        if (priceValue == null) {
            return;
        }

        String price = priceInput.getText().toString();
        // Commas become dots so input from keyboards that use a decimal comma still parses.
        price = price.replace(",", ".");

        // An empty price or contract id 0 shows "0" for the value but does not return; the steps
        // below still run when the contract is found.
        if (TextUtils.isEmpty(price) || contractId == 0) {
            priceValue.setText("0");
        }

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        // The number of decimals in the contract's price unit decides how many fractional digits
        // the input keeps; extra digits are cut off and the cursor moved to the end.
        String priceUnit = contract.getPriceUnit2();
        if (priceUnit.contains(".")) {
            int len = priceUnit.length();
            int point = priceUnit.indexOf(".");
            int num = len - point - 1;

            if (num == 1) {
                num = 0;
            }

            if (price.contains(".")) {
                int lenPrice = price.indexOf(".") + num;
                if (lenPrice < price.length()) {
                    price = price.substring(0, lenPrice);
                    priceInput.setText(price);
                    priceInput.setSelection(price.length());
                }
            }
        } else {
            // A price unit with no decimal point allows no fractional input, so the decimal point
            // is removed from the text.
            if (price.contains(".")) {
                price = price.replace(".", "");
                priceInput.setText(price);
                priceInput.setSelection(price.length());
            }
        }

        // A lone "." or empty text is treated as 0 so the conversion below does not fail.
        if (price.equals(".") || TextUtils.isEmpty(price)) {
            price = "0";
        }
        double priceNumber = MathHelper.parseRound(price, 8);

        // The English symbols force a dot separator, and the pattern has no grouping, so the value
        // never contains thousands separators.
        DecimalFormat format = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));

        // Fiat value = price times the quote coin's USD price (rounded to 6 places), and for CNY
        // also times SwapLogicGlobal.rateC, each rounded to 2 places. Example: price 30000, quote
        // coin at 1 USD, rateC 7 gives "≈$30000" or "≈￥210000".
        double priceUsdt = MathHelper.parseRound(SwapLogicGlobal.globalData.getCoin_price_usd(contract.getQuoteCoin()), 6);
        double priceCny = SwapLogicGlobal.rateC * priceUsdt;
        double valueUsdt = MathHelper.round(MathHelper.multiply(priceUsdt, priceNumber), 2);
        double valueCny = MathHelper.round(MathHelper.multiply(priceCny, priceNumber), 2);
        String toUsdtStr = "≈$" + format.format(valueUsdt);
        String toCnyStr = "≈￥" + format.format(valueCny);

        // Chinese-language users see the CNY value; everyone else sees USD.
        String priceValueText = LogicLanguage.isChineseLanguage(getActivity()) ? toCnyStr : toUsdtStr;

        priceValue.setText(priceValueText);

        if (!TextUtils.isEmpty(volumeInput.getText().toString().replace(",", "."))) {
            int id = contractId;
        }

        refreshTradeInfo(true);
    }

    /**
     * Applies the same price-step trimming as formatPriceInput to the trigger field, but shows no
     * fiat value and does not refresh the trade info.
     */
    private void formatTriggerPriceInput() {
        if (this.priceInput == null && this.volumeInput == null) {
            return;
        }
        if (priceValue == null) {
            return;
        }
        String price = triggerPriceInput.getText().toString();
        price = price.replace(",", ".");
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        String priceUnit = contract.getPriceUnit2();
        if (priceUnit.contains(".")) {
            int len = priceUnit.length();
            int point = priceUnit.indexOf(".");
            int num = len - point - 1;

            if (num == 1) {
                num = 0;
            }

            if (price.contains(".")) {
                int lenPrice = price.indexOf(".") + num;
                if (lenPrice < price.length()) {
                    price = price.substring(0, lenPrice);
                    triggerPriceInput.setText(price);
                    triggerPriceInput.setSelection(price.length());
                }
            }
        } else {
            if (price.contains(".")) {
                price = price.replace(".", "");
                triggerPriceInput.setText(price);
                triggerPriceInput.setSelection(price.length());
            }
        }

    }

    /**
     * Trims the volume input to the current volume step and refreshes the cost line with fetch
     * off, so typing a volume does not recompute the max openable volumes.
     */
    private void formatVolumeInput() {
        if (this.priceInput == null || this.volumeInput == null) {
            return;
        }

        String volume = volumeInput.getText().toString();
        volume = volume.replace(",", ".");

        // Empty input or contract id 0 shows "0" for the value but continues, so the later refresh
        // overwrites it when the contract exists.
        if (TextUtils.isEmpty(volume) || contractId == 0) {
            volumeValue.setText("0");
        }

        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        int contractMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);
        // In contracts mode the step is the contract's own volume unit.
        if (contractMode == 0) {
            String vUnit = contract.getVolUnit();
            if (vUnit.contains(".")) {
                int len = vUnit.length();
                int point = vUnit.indexOf(".");
                // Here the count includes the decimal point itself. Example: unit "0.01" gives len
                // 4, point 1, num 3; input "1.2345" has its dot at 1, so it is cut at 4 to "1.23".
                int num = len - point;

                if (volume.contains(".")) {
                    int lenVolume = volume.indexOf(".") + num;
                    if (lenVolume < volume.length()) {
                        volume = volume.substring(0, lenVolume);
                        volumeInput.setText(volume);
                        volumeInput.setSelection(volume.length());
                    }
                }
            } else {
                if (volume.contains(".")) {
                    volume = volume.replace(".", "");
                    volumeInput.setText(volume);
                    volumeInput.setSelection(volume.length());
                }
            }
        } else {
            // In coin mode the step comes from the base coin's spot settings, with "0.0001" used
            // when the coin is not known.
            SpotCoin coin = SwapLogicGlobal.globalData.getSpotCoin(contract.getBaseCoin());
            String vUnit;
            if (coin != null) {
                vUnit = coin.getVolUnit();
            } else {
                vUnit = "0.0001";
            }

            if (vUnit.contains(".")) {
                int len = vUnit.length();
                int point = vUnit.indexOf(".");
                int num = len - point;

                if (volume.contains(".")) {
                    int lenVolume = volume.indexOf(".") + num;
                    if (lenVolume < volume.length()) {
                        volume = volume.substring(0, lenVolume);
                        volumeInput.setText(volume);
                        volumeInput.setSelection(volume.length());
                    }
                }
            } else {
                if (volume.contains(".")) {
                    volume = volume.replace(".", "");
                    volumeInput.setText(volume);
                    volumeInput.setSelection(volume.length());
                }
            }
        }

        if (volume.equals(".") || TextUtils.isEmpty(volume)) {
            volume = "0";
        }

        String price = priceInput.getText().toString();
        price = price.replace(",", ".");
        if (TextUtils.isEmpty(price) || price.equals(".")) {
            price = "0";
        }

        // Fetch is off, so only the cost and per-side cost values update.
        refreshTradeInfo(false);
    }

    /**
     * Exposed so the host can reach the market tab and the order type label.
     */
    public RadioButton getMarketPriceTab() {
        return marketPriceTab;
    }

    public TextView getOrderTypeText() {
        return orderTypeText;
    }

    /**
     * Returns the app bar to its fully expanded position by zeroing the behavior's offset; it does
     * nothing when the app bar uses a different behavior.
     */
    public void resetAppBarScroll() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (!(behavior instanceof AppBarLayout.Behavior)) {
            return;
        }
        AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
        int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
        if (topAndBottomOffset != 0) {
            appBarLayoutBehavior.setTopAndBottomOffset(0);
        }
    }

    /**
     * Requests contract accounts and then redraws the available balance, which is read from
     * BTContract rather than from the response data.
     */
    public void refreshAccounts() {
        ReqHelper.instance.accounts(new IResponse<List<ContractAccount>>() {
            @Override
            public void onResponse(String resultCode, String resultMessage, List<ContractAccount> data) {
                refreshAvailableValue();
            }
        });
    }

    /**
     * Shows the withdrawable balance of the contract's settle coin, for example "12.5 USDT"; any
     * exception while formatting is printed and swallowed so a tick cannot crash the screen.
     */
    public void refreshAvailableValue() {
        try {
            if (availableValue == null) {
                return;
            }
            if (contractId <= 0) {
                return;
            }
            Contract contract = SwapLogicGlobal.findContract(contractId);
            if (contract == null) {
                return;
            }
            ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
            // No account for the settle coin shows "0" plus the coin code.
            if (account == null) {
                availableValue.setText("0" + " " + contract.getSettleCoin());
                return;
            }
            // The balance is formatted to the contract's value decimals.
            DecimalFormat formatter = NumberUtil.getDecimalFormat(contract.getValueDecimals());
            double value = account.getWithdrawableBalance();
            availableValue.setText(formatter.format(value) + " " + contract.getSettleCoin());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the three registrations from onCreateView so the singletons stop calling into views
     * that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogicBuySell.getInstance().removeListener(this);
        LogicUserState.getInstance().removeListener(this);
        LogicContractSetting.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads all four order lists for the current contract each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshOrders(this.contractId);
    }

    /**
     * Lays out the depth lists for the chosen ask/bid mode, saves the mode under "AskBid" and
     * re-renders the stored depth with the new row count. Values other than the three known modes
     * change nothing.
     */
    private void applyAskBidLayout(int mode) {
        // Both lists visible at 150dp with 6 rows each.
        if (mode == LogicBuySell.pendingSelection) {
            this.sellList.setVisibility(View.VISIBLE);
            this.buyList.setVisibility(View.VISIBLE);
            this.sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            this.buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);

            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.pendingSelection);
            depthRows = 6;
            setDepth(contractId, depth);
        } else if (mode == LogicBuySell.MODE_FIRST) {
            this.sellList.setVisibility(View.VISIBLE);
            this.buyList.setVisibility(View.GONE);
            this.sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 300);
            this.buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);

            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.MODE_FIRST);
            depthRows = 12;
            setDepth(contractId, depth);
        } else if (mode == LogicBuySell.MODE_SECOND) {
            this.sellList.setVisibility(View.GONE);
            this.buyList.setVisibility(View.VISIBLE);
            this.sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            this.buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 300);

            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.MODE_SECOND);
            depthRows = 12;
            setDepth(contractId, depth);
        }
    }

    /**
     * Updates button labels for the direction, reloads orders and balance, and re-authenticates
     * the websocket. It does nothing until a contract id has been set.
     */
    @Override
    public void onLoginChanged(boolean state) {
        if (contractId == 0) {
            return;
        }
        if (tradeDirection == 1) {
            if (SwapSDK.instance.isLoggedIn()) {
                buyButton.setText(getString(R.string.str_buy_open_long));
                sellButton.setText(getString(R.string.str_sell_open_short));
            } else {
                buyButton.setText(getString(R.string.str_login));
                sellButton.setText(getString(R.string.str_register));
            }
        } else if (tradeDirection == 2) {
            if (SwapSDK.instance.isLoggedIn()) {
                buyButton.setText(getString(R.string.str_buy_close_short));
                sellButton.setText(getString(R.string.str_sell_close_long));
            } else {
                buyButton.setText(getString(R.string.str_login));
                sellButton.setText(getString(R.string.str_register));
            }
        }
        refreshOrders(this.contractId);
        refreshAvailableValue();
        // Sends auth on the websocket so the channels that need a login follow the new login
        // state.
        LogicWebSocket.INSTANCE.sendAuth();
    }


    /**
     * Selections from the order-type dropdown arrive here and are applied with sync on, which
     * resets the price field.
     */
    @Override
    public void onEntrustTypeSelected(int index) {
        applyOrderType(index, true);
    }

    /**
     * The remaining LogicBuySell callbacks have no effect on this screen.
     */
    @Override
    public void onAmountSelected(int index) {

    }

    @Override
    public void onPriceTypeSelected(int index) {

    }

    @Override
    public void onTradeChanged(boolean buy) {

    }

    @Override
    public void onSelectionChanged(int side, String pair) {

    }

    /**
     * Points all four child pages at contract id without a forced reload; each page is skipped
     * when it has not been created.
     */
    public void refreshOrders(int id) {
        if (openOrdersFragment != null) {
            openOrdersFragment.switchContract(id, false);
        }
        if (historyFragment != null) {
            historyFragment.reloadForContract(id, false);
        }
        if (planOrderFragment != null) {
            planOrderFragment.reloadForContract(id, false);
        }
        if (holdingsFragment != null) {
            holdingsFragment.reloadContract(id, false);
        }
    }

    public void refreshPlanOrders(int id) {
        if (planOrderFragment != null) {
            planOrderFragment.reloadForContract(id, false);
        }
    }

    /**
     * Recomputes the cost line and per-side figures. When opening, it shows the long and short
     * entrust costs and, with fetch on, the max openable volumes that submit validation uses; when
     * closing, it shows held and closable volumes and enables each button only when something can
     * be closed.
     */
    public void refreshTradeInfo(boolean fetch) {
        try {

            // Any missing view means initViews has not run, so nothing is computed.
            if (this.priceInput == null || this.volumeInput == null) {
                return;
            }
            if (volumeValue == null) {
                return;
            }
            if (longValue1 == null || longValue2 == null) {
                return;
            }
            if (shortValue1 == null || shortValue2 == null) {
                return;
            }

            Contract contract = SwapLogicGlobal.findContract(contractId);
            if (contract == null) {
                return;
            }

            String price = priceInput.getText().toString();
            price = price.replace(",", ".");
            if (TextUtils.isEmpty(price) || price.equals(".")) {
                price = "0";
            }
            String volume = volumeInput.getText().toString();
            volume = volume.replace(",", ".");
            // A blank volume, or contract id 0, is treated as volume "0".
            if (TextUtils.isEmpty(volume) || contractId == 0) {
                volume = "0";
            }

            // The typed amount is converted to volume, then to a cost in the settle coin, and
            // shown as "≈cost".
            String costStr = ContractCalculate.formatAmount(contract, volume, price);

            costStr = ContractCalculate.formatCost(costStr, price, contract);

            volumeValue.setText("≈" + costStr);

            String value = ContractCalculate.formatAmount(contract, volume, price);

            if (tradeDirection == 1) {
                ContractOrder order = new ContractOrder();
                // Full position (leverage 0) is priced with the contract's maximum leverage.
                order.setLeverage(leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage);
                order.setVol(value);
                // Limit orders are costed at the typed price and market orders at lastPrice; other
                // order types leave the order's price unset.
                if (getOrderType() == LogicBuySell.ENTRUST_LIMIT) {
                    order.setPrice(price);
                    order.setCategory(1);
                } else if (getOrderType() == LogicBuySell.ENTRUST_MARKET) {
                    order.setPrice(lastPrice);
                    order.setCategory(2);
                }
                // The same order object is reused: way 1 with the long position and side-1 open
                // orders for the long figure, then way 4 with the short position and side-4 open
                // orders for the short figure.
                order.setWay(1);
                AdvanceOpenCost amountForOpenLong = ContractCalculate.buildAdvanceOpenCost(order, BTContract.getInstance().getPosition(contractId, 1), BTContract.getInstance().getOpenOrders(contractId, 1), SwapLogicGlobal.findContractBasic(contractId));
                order.setWay(4);
                AdvanceOpenCost amountForOpenShort = ContractCalculate.buildAdvanceOpenCost(order, BTContract.getInstance().getPosition(contractId, 2), BTContract.getInstance().getOpenOrders(contractId, 4), SwapLogicGlobal.findContractBasic(contractId));

                // A null cost shows "0" without the coin code.
                String longAmount = amountForOpenLong == null ? "0" : amountForOpenLong.getValue3() + contract.getSettleCoin();
                longValue1.setText(longAmount);
                // The shown text is also kept as the view's tag.
                longValue1.setTag(longValue1.getText());

                String shortAmount = amountForOpenShort == null ? "0" : amountForOpenShort.getValue3() + contract.getSettleCoin();
                shortValue1.setText(shortAmount);
                shortValue1.setTag(shortValue1.getText());

                // With fetch off, the max volumes, and so maxBuyVolume and maxSellVolume, keep
                // their last values.
                if (!fetch) {
                    return;
                }

                ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
                if (account != null) {
                    DecimalFormat formatter = NumberUtil.getDecimalFormat(contract.getValueDecimals());
                    // Max open value per side from the withdrawable balance, effective leverage,
                    // open orders and position; limit orders use the typed price and every other
                    // type uses lastPrice.
                    double longMax = ContractCalculate.calcMaxOpenVolume(formatter.format(account.getWithdrawableBalance()), leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage, BTContract.getInstance().getOpenOrders(contractId, 1), BTContract.getInstance().getPosition(contractId, 1), getOrderType() == LogicBuySell.ENTRUST_LIMIT ? price : lastPrice, 1, SwapLogicGlobal.findContractBasic(contractId));

                    double shortMax = ContractCalculate.calcMaxOpenVolume(formatter.format(account.getWithdrawableBalance()), leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage, BTContract.getInstance().getOpenOrders(contractId, 4), BTContract.getInstance().getPosition(contractId, 2), getOrderType() == LogicBuySell.ENTRUST_LIMIT ? price : lastPrice, 2, SwapLogicGlobal.findContractBasic(contractId));

                    long volumeMax = MathHelper.toLong(contract.getMaxVol());

                    // 开多可以买币数量
                    long longVolume = MathHelper.toLong(ContractCalculate.formatVolume(contract, longMax, MathHelper.toDouble(price)));
                    // The volume is capped at the contract's maximum order volume. Example: a
                    // balance that allows 500 contracts with a maximum of 300 shows 300.
                    longVolume = MathHelper.min(volumeMax, longVolume);
                    longValue2.setText(longVolume + getActivity().getString(R.string.str_contracts_unit));
                    // Saved for the check in submitBuyOrder; the short figure below feeds
                    // submitSellOrder.
                    maxBuyVolume = longVolume;

                    // 开空可以买币数量
                    long shortVolume = MathHelper.toLong(ContractCalculate.formatVolume(contract, shortMax, MathHelper.toDouble(price)));
                    shortVolume = MathHelper.min(volumeMax, shortVolume);
                    shortValue2.setText(shortVolume + getActivity().getString(R.string.str_contracts_unit));
                    maxSellVolume = shortVolume;
                } else {
                    // Without an account both max figures read "0" while maxBuyVolume and
                    // maxSellVolume keep their previous values.
                    longValue2.setText("0");
                    shortValue2.setText("0");
                }
            } else if (tradeDirection == 2) {
                // When closing, the long position (side 1) fills the short-column views and drives
                // the sell button, since selling closes a long.
                ContractPosition position = BTContract.getInstance().getPosition(contractId, 1);
                if (position != null) {
                    // Closable volume = held minus frozen. Example: hold 10 with 3 frozen gives 7,
                    // enabling the button; 0 or less disables it.
                    double value1 = MathHelper.subtractStrings(position.getHoldVol(), position.getFreezeVol());
                    shortValue1.setText(ContractCalculate.formatAmountWithUnit(contract, position.getHoldVol(), price, getActivity()));
                    shortValue2.setText(ContractCalculate.formatVolume(contract, value1, MathHelper.toDouble(price)));
                    sellButton.setEnabled(value1 > 0);
                } else {
                    shortValue1.setText("0");
                    shortValue2.setText("0");
                    // Without a position the button is disabled only for logged-in users; logged
                    // out it stays enabled so the login or register label can still be tapped.
                    if (SwapSDK.instance.isLoggedIn()) {
                        sellButton.setEnabled(false);
                    } else {
                        sellButton.setEnabled(true);
                    }
                }
                // The short position (side 2) fills the long-column views and drives the buy
                // button, since buying closes a short.
                position = BTContract.getInstance().getPosition(contractId, 2);
                if (position != null) {
                    double value1 = MathHelper.subtractStrings(position.getHoldVol(), position.getFreezeVol());
                    longValue1.setText(ContractCalculate.formatAmountWithUnit(contract, position.getHoldVol(), price, getActivity()));
                    longValue2.setText(ContractCalculate.formatVolume(contract, value1, MathHelper.toDouble(price)));
                    buyButton.setEnabled(value1 > 0);
                } else {
                    longValue1.setText("0");
                    longValue2.setText("0");
                    if (SwapSDK.instance.isLoggedIn()) {
                        buyButton.setEnabled(false);
                    } else {
                        buyButton.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides whether a buy needs a confirmation dialog and either shows it or sends the order.
     * Plan orders get a plan summary dialog; all other types get a trade dialog with cost,
     * balance, resulting position and any price-risk warning.
     */
    private void confirmBuy(String price, String volume, int type) {
        final Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
        // Without a contract account for the settle coin, the user gets a toast and nothing is
        // sent.
        if (account == null) {
            String tips = String.format(getString(R.string.str_no_contract_account), contract.getSettleCoin());
            ToastUtil.showToast(SwapLogicGlobal.appContext, tips);
            return;
        }

        // Both preferences default to true; the dialog's "do not remind" checkbox is how they get
        // switched off.
        boolean showRisk = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getBoolean("TradeWarnConfirm", true);
        boolean showConfirm = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getBoolean("TradeConfirm", true);

        // When both preferences are off, the order is sent at once with no calculations.
        if (type != LogicBuySell.ENTRUST_PLAN) {

            if (showConfirm || showRisk) {
                DecimalFormat formatter = NumberUtil.getDecimalFormat(-1);

                boolean isChinese = LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext);

                // Full position (leverage 0) is open type 2 and isolated is 1; the label combines
                // the mode name, the effective leverage and the multiplier suffix.
                int positionType = leverage == 0 ? 2 : 1;
                String maxLeverage = positionType == 1 ? getString(R.string.str_gradually_position) : getString(R.string.str_full_position);
                maxLeverage += leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage;
                maxLeverage += getString(R.string.str_bei);

                ContractOrder pendingOrder = new ContractOrder();
                pendingOrder.setLeverage(leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage);
                pendingOrder.setVol(volume);
                pendingOrder.setOpenType(positionType);
                String orderType = "";
                String tips;
                if (type == LogicBuySell.ENTRUST_LIMIT) {
                    orderType = formatter.format(MathHelper.parseRound(price, contract.getPriceDecimals()));
                    pendingOrder.setPrice(price);
                    pendingOrder.setCategory(1);
                    // warn when the limit price is more than 5% above the last price
                    tips = 0.05 < MathHelper.divide(MathHelper.subtractStrings(price, lastPrice), MathHelper.toDouble(lastPrice))
                            ? (tradeDirection == 1 ? getString(R.string.str_open_risk_tips) : getString(R.string.str_close_risk_tips)) : "";
                } else if (type == LogicBuySell.ENTRUST_MARKET) {
                    // The market warning compares the average fill price for this volume walked
                    // through the sell side of the depth with lastPrice. Example: last 100 and
                    // average 104 give 0.04, above 0.03, so the warning shows.
                    orderType = getString(R.string.str_market_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(2);
                    // warn when the expected fill price is more than 3% above the last price
                    tips = 0.03 < MathHelper.divide(MathHelper.subtract(ContractCalculate.calcAveragePriceFromDepth(volume, depth.getSells(), false), MathHelper.toDouble(lastPrice)), MathHelper.toDouble(lastPrice))
                            ? (tradeDirection == 1 ? getString(R.string.str_open_market_risk_tips) : getString(R.string.str_close_market_risk_tips)) : "";
                } else if (type == LogicBuySell.ENTRUST_STOP) {
                    // Buy-1 and sell-1 orders are previewed at lastPrice as limit-category orders
                    // and never carry a warning; the real price is taken from the depth in
                    // sendBuyOrder.
                    orderType = getString(R.string.str_buy1_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(1);
                    tips = "";
                } else if (type == LogicBuySell.maxRows) {
                    orderType = getString(R.string.str_sell1_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(1);
                    tips = "";
                } else {
                    tips = "";
                }
                // Way 1 opens long and way 2 closes short.
                pendingOrder.setWay(tradeDirection == 1 ? 1 : 2);

                // The trade value is computed from the typed price, even for order types that send
                // another price.
                double fee = ContractCalculate.calcTradeValue(volume, price, contract);

                // Cost is computed against the long position and side-1 open orders when opening,
                // and the short position and side-2 open orders when closing.
                AdvanceOpenCost buyNeed = ContractCalculate.buildAdvanceOpenCost(pendingOrder, BTContract.getInstance().getPosition(contractId, tradeDirection == 1 ? 1 : 2), BTContract.getInstance().getOpenOrders(contractId, tradeDirection == 1 ? 1 : 2), SwapLogicGlobal.findContractBasic(contractId));

                double available = account.getWithdrawableBalance();
                // calcMaxCloseAmount uses the order, the account and the contract basics; the
                // dialog shows it at price decimals.
                double maxBuy = ContractCalculate.calcMaxCloseAmount(pendingOrder, BTContract.getInstance().getContractAccount(contract.getSettleCoin()), SwapLogicGlobal.findContractBasic(contractId));

                // The percentage is the fair price divided by that amount, times 100.
                double changeRate = MathHelper.toDouble(fairPrice);
                changeRate = MathHelper.divide(changeRate, maxBuy) * 100;

                // Current held volume on the side this order affects, or "0" without a position,
                // used for the resulting-position figure.
                ContractPosition position = BTContract.getInstance().getPosition(contractId, tradeDirection == 1 ? 1 : 2);
                String closeSide = "";
                if (position != null) {
                    closeSide = position.getHoldVol();
                } else {
                    closeSide = "0";
                }

                // The dialog shows when confirmation is on, or when a warning exists and warnings
                // are on. Example: confirmation off, warnings on, limit price 6% above last gives
                // a dialog with only the warning shown.
                if ((!TextUtils.isEmpty(tips) && showRisk) || showConfirm) {
                    ContractTradeConfirmWindow dialog = new ContractTradeConfirmWindow(getActivity());

                    dialog.setTitleWithColor(getString(tradeDirection == 1 ? R.string.str_buy_open : R.string.str_buy_close), SwapLogicGlobal.appContext.getResources().getColor(R.color.colorGreen));

                    String name = contract.getName();
                    String priceUnit = getString(R.string.str_price) + "(" + contract.getQuoteCoin() + ")";
                    String amountUnit = getString(R.string.str_amount) + "(" + getString(R.string.str_contracts_unit) + ")";

                    dialog.setContractInfo(name, priceUnit, orderType, amountUnit, volume, maxLeverage);

                    if (!TextUtils.isEmpty(tips) && showRisk) {
                        dialog.showWarning(tips);
                    }

                    // The fourth figure is the position after the trade: opening adds volume to
                    // the held amount, closing subtracts and floors at 0. Example: hold 10 and
                    // close 4 gives 6; close 15 gives 0.
                    dialog.setPositionInfo(
                            formatter.format(MathHelper.round(fee, contract.getValueDecimals())),
                            buyNeed != null ? formatter.format(MathHelper.parseRound(buyNeed.getValue3(), contract.getValueDecimals())) : "0",
                            formatter.format(MathHelper.round(available, contract.getValueDecimals())),
                            formatter.format(Math.max(0, MathHelper.round(tradeDirection == 1 ? MathHelper.addStrings(volume, closeSide) : MathHelper.subtractStrings(closeSide, volume), contract.getVolPrecision()))),
                            formatter.format(MathHelper.parseRound(fairPrice, contract.getPriceDecimals())),
                            formatter.format(MathHelper.round(maxBuy, contract.getPriceDecimals())),
                            formatter.format(MathHelper.round(changeRate, contract.getValueDecimals())) + "%");

                    dialog.setCodeLabels(contract.getSettleCoin(), contract.getSettleCoin(), contract.getSettleCoin());

                    // The dialog adapts its rows to the order type and the trade direction.
                    dialog.applyMarketPriceMode(type);
                    dialog.applyMarketModeWithoutLeverage(tradeDirection);

                    dialog.showOkButton(getActivity().getString(R.string.str_confirm));
                    dialog.showTitleBar();

                    dialog.showAtLocation(buyButton, Gravity.CENTER, 0, 0);

                    // Confirming saves the checkbox into whichever preference caused the dialog,
                    // warning or confirmation, and then sends; closing saves the same preference
                    // but sends nothing.
                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(tips) && showRisk) {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeWarnConfirm", !dialog.isNotRemindChecked());
                            } else {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                            }
                            sendBuyOrder(price, volume, type, "");
                        }
                    });
                    dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (!TextUtils.isEmpty(tips) && showRisk) {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeWarnConfirm", !dialog.isNotRemindChecked());
                            } else {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                            }
                        }
                    });


                } else {
                    // Reached when only warnings are enabled and no warning applies.
                    sendBuyOrder(price, volume, type, "");
                }
            } else {
                sendBuyOrder(price, volume, type, "");
            }

        } else {
            // Plan orders only consult TradeConfirm; the warning preference has no effect on them.
            if (!showConfirm) {
                sendBuyOrder(price, volume, type, "");
                return;
            }
            DecimalFormat formatter = NumberUtil.getDecimalFormat(-1);

            int positionType = leverage == 0 ? 2 : 1;
            String maxLeverage = positionType == 1 ? getString(R.string.str_gradually_position) : getString(R.string.str_full_position);
            maxLeverage += leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage;
            maxLeverage += getString(R.string.str_bei);

            String name = contract.getName();

            // Re-reads the trigger field, with blank treated as "0".
            String triggerPrice = triggerPriceInput.getText().toString();
            if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
                triggerPrice = "0";
            }
            // Trigger price types: 0 latest, 1 fair, 2 index.
            int priceType = LogicContractSetting.getTriggerPriceType(SwapLogicGlobal.appContext);
            String priceTypeText = "";
            if (priceType == 0) {
                priceTypeText = getString(R.string.str_latest_price);
            } else if (priceType == 1) {
                priceTypeText = getString(R.string.str_fair_price);
            } else if (priceType == 2) {
                priceTypeText = getString(R.string.str_index_price);
            }

            // Effective time 0 is shown as 24 hours, any other value as 7 days, matching the 24 or
            // 168 hour life cycle set when sending.
            int effectTime = LogicContractSetting.getStrategyEffectiveTime(SwapLogicGlobal.appContext);

            ContractPlanConfirmWindow dialog = new ContractPlanConfirmWindow(getActivity());

            String title = tradeDirection == 1 ? getString(R.string.str_buy_open) : getString(R.string.str_buy_close);
            dialog.setTitleWithColor(title + getString(R.string.str_plan), SwapLogicGlobal.appContext.getResources().getColor(R.color.colorGreen));
            // With market execution (1) the execution price shows the market label instead of the
            // typed price.
            dialog.setContractInfo(name, formatter.format(MathHelper.parseRound(triggerPrice, contract.getPriceDecimals())), LogicContractSetting.getExecution(SwapLogicGlobal.appContext) == 1 ? getString(R.string.str_market_price_simple) : formatter.format(MathHelper.parseRound(price, contract.getPriceDecimals())), volume);
            dialog.setTriggerInfo(maxLeverage, priceTypeText, effectTime == 0 ? getString(R.string.str_in_24_hours) : getString(R.string.str_in_7_days));

            dialog.showOkButton(getActivity().getString(R.string.str_confirm));
            dialog.showTitleBar();

            dialog.showAtLocation(buyButton, Gravity.CENTER, 0, 0);

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                    sendBuyOrder(price, volume, type, "");
                }
            });
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                }
            });
        }
    }

    /**
     * Redraws the balance when an account arrives and always recomputes max volumes, so validation
     * limits follow balance changes; it does nothing until a contract id exists.
     */
    @Override
    public void onAccountChanged(ContractAccount account) {
        if (contractId == 0) {
            return;
        }
        if (account != null) {
            refreshAvailableValue();
        }

        refreshTradeInfo(true);
    }

    /**
     * Resets the form to its logged-out look and unsubscribes from the position channel on the
     * websocket.
     */
    @Override
    public void onStateChanged(boolean online) {
        volumeInput.setText("");
        availableValue.setText("0");
        buyButton.setText(getString(R.string.str_login));
        sellButton.setText(getString(R.string.str_register));

        // 取消订阅持仓频道信息
        LogicWebSocket.INSTANCE.sendTopic("unsubscribe", "position", 0);
    }

    /**
     * Registers with the three singletons before initViews, matching the removals in
     * onDestroyView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buysell_contract, null);

        LogicBuySell.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        LogicContractSetting.getInstance().addListener(this);

        initViews();
        return rootView;
    }

    /**
     * A changed setting can alter the unit, trigger price type or execution type, so units and the
     * order-type layout are re-applied, with sync off to keep typed prices.
     */
    @Override
    public void onSettingChanged() {
        updateUnitLabels();
        applyOrderType(getOrderType(), false);
    }

    /**
     * Switches between opening (1) and closing (2): sets the radio, button labels and states, the
     * per-side captions, and the leverage row, then clears the volume and refreshes balance and
     * trade info.
     */
    public void setTradeDirection(int direction, RadioButton longRadio, RadioButton shortRadio) {
        // The direction is stored before the null checks, so later refreshes use it even when the
        // views are not ready yet.
        tradeDirection = direction;

        if (longRadio == null || shortRadio == null) {
            return;
        }
        if (buyButton == null || sellButton == null) {
            return;
        }
        if (longIntro1 == null || longIntro2 == null) {
            return;
        }
        if (longValue1 == null || longValue2 == null) {
            return;
        }
        if (shortIntro1 == null || shortIntro2 == null) {
            return;
        }
        if (shortValue1 == null || shortValue2 == null) {
            return;
        }
        if (volumeInput == null || priceInput == null) {
            return;
        }
        if (availableValue == null) {
            return;
        }
        if (volumeValue == null) {
            return;
        }


        // Opening enables both buttons; the "--" placeholders are replaced by refreshTradeInfo
        // below.
        if (direction == 1) {
            longRadio.setChecked(true);

            if (SwapSDK.instance.isLoggedIn()) {
                buyButton.setText(getString(R.string.str_buy_open_long));
                sellButton.setText(getString(R.string.str_sell_open_short));
            } else {
                buyButton.setText(getString(R.string.str_login));
                sellButton.setText(getString(R.string.str_register));
            }
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
            longIntro1.setText(getString(R.string.str_entrust_cost));
            longValue1.setText("--");
            longIntro2.setText(getString(R.string.str_buy_open_up_to));
            longValue2.setText("--");

            shortIntro1.setText(getString(R.string.str_entrust_cost));
            shortValue1.setText("--");
            shortIntro2.setText(getString(R.string.str_sell_open_up_to));
            shortValue2.setText("--");

            leverageLayout.setVisibility(View.VISIBLE);
        } else if (direction == 2) {
            // Closing starts with both buttons disabled; refreshTradeInfo enables each one only
            // when the matching position has closable volume. The leverage row is hidden because
            // closing orders carry no leverage.
            shortRadio.setChecked(true);
            if (SwapSDK.instance.isLoggedIn()) {
                buyButton.setText(getString(R.string.str_buy_close_short));
                sellButton.setText(getString(R.string.str_sell_close_long));
            } else {
                buyButton.setText(getString(R.string.str_login));
                sellButton.setText(getString(R.string.str_register));
            }
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
            longIntro1.setText(getString(R.string.str_short_position));
            longValue1.setText("--");
            longIntro2.setText(getString(R.string.str_sell_close_up_to));
            longValue2.setText("--");

            shortIntro1.setText(getString(R.string.str_long_position));
            shortValue1.setText("--");
            shortIntro2.setText(getString(R.string.str_buy_close_up_to));
            shortValue2.setText("--");
            leverageLayout.setVisibility(View.GONE);
        }
        // Clearing the volume fires the watcher, so the cost line resets before the refresh below.
        volumeInput.setText("");

        refreshAvailableValue();

        refreshTradeInfo(true);
    }

    /**
     * A tapped depth price fills the price field at the contract's price decimals; plan orders
     * ignore the tap because their price fields are trigger and execution prices.
     */
    @Override
    public void onPriceClicked(DepthData value, String position, int type) {
        if (getOrderType() == LogicBuySell.ENTRUST_PLAN) {
            return;
        }
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }

        DecimalFormat formatter = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        double price = MathHelper.toDouble(value.getPrice());
        String priceText = formatter.format(price);

        priceInput.setText(priceText);
    }

    /**
     * Applies a new ticker: stores the contract id and formatted prices, updates the index, fair
     * and funding rate labels, units and leverage, and when refresh is true resets the form for
     * the contract.
     */
    public void updateTicker(final ContractTicker ticker, boolean refresh) {
        int id = ticker.getContract_id();
        // The id is recorded before any view check, so a ticker that arrives before the view
        // exists still selects the contract.
        contractId = id;

        if (indexPriceValue == null || priceInput == null || volumeInput == null || buyButton == null || sellButton == null || availableValue == null) {
            return;
        }
        if (priceLabel == null || amountLabel == null) {
            return;
        }
        final Contract contract = SwapLogicGlobal.findContract(id);
        if (contract == null) {
            return;
        }

        DecimalFormat formatter = NumberUtil.getDecimalFormat(contract.getPriceDecimals());
        // One decimal fewer than the contract's price decimals, used for the price that prefills
        // the input.
        DecimalFormat formatter2 = NumberUtil.getDecimalFormat(contract.getPriceDecimals() - 1);

        // Stored as formatted strings; the risk checks, plan trigger direction and market-order
        // preview parse them back.
        lastPrice = formatter.format(MathHelper.toDouble(ticker.getLast_price()));
        indexPrice = formatter.format(MathHelper.toDouble(ticker.getIndexPrice()));
        fairPrice = formatter.format(MathHelper.toDouble(ticker.getFairPrice()));
        double changeRate = MathHelper.round(MathHelper.parseRound(ticker.getRise_fall_rate(), 8) * 100.0, 2);
        int changeRateColor = SwapLogicGlobal.appContext.getResources().getColor(changeRate >= 0 ? R.color.colorGreen : R.color.colorRed);

        double lastPriceNumer = MathHelper.parseRound(ticker.getLast_price(), contract.getPriceDecimals());
        double indexPriceNumber = MathHelper.parseRound(ticker.getIndexPrice(), contract.getPriceDecimals());
        double fairPriceNumber = MathHelper.parseRound(ticker.getFairPrice(), contract.getPriceDecimals());

        double priceUsdt = MathHelper.parseRound(SwapLogicGlobal.globalData.getCoin_price_usd(contract.getQuoteCoin()), 6);
        double priceCny = SwapLogicGlobal.rateC * priceUsdt;
        double valueUsdt = MathHelper.round(MathHelper.multiply(priceUsdt, lastPriceNumer), 2);
        double valueCny = MathHelper.round(MathHelper.multiply(priceCny, lastPriceNumer), 2);
        String toUsdtStr = "≈$" + formatter.format(valueUsdt);
        String toCnyStr = "≈￥" + formatter.format(valueCny);

        String priceUsd = formatter2.format(lastPriceNumer);
        boolean isChinese = LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext);
        indexPriceValue.setText(formatter.format(indexPriceNumber));
        fairPriceValue.setText(formatter.format(fairPriceNumber));

        priceLabel.setText(getString(R.string.str_price) + "(" + contract.getQuoteCoin() + ")");

        int unitMode = LogicContractSetting.getContractUnit(SwapLogicGlobal.appContext);
        amountLabel.setText(getString(R.string.str_amount) + "(" + (unitMode == 0 ? getString(R.string.str_contracts_unit) : contract.getBaseCoin()) + ")");

        // The funding rate is shown as a percent rounded to 4 places. Example: "0.0001" gives
        // 0.01, shown as "0.01%".
        double rate = MathHelper.multiplyStrings(ticker.getFundingRate(), "100");
        fundsRateValue.setText(NumberUtil.getDecimalFormat(-1).format(MathHelper.round(rate, 4)) + "%");

        priceUnit.setText(contract.getQuoteCoin());
        triggerPriceUnit.setText(contract.getQuoteCoin());

        // Clears the trigger and volume, prefills the price and runs the format methods directly
        // so the fiat value and cost line match the new contract.
        if (refresh) {
            triggerPriceInput.setText("");
            priceInput.setText(priceUsd);
            formatPriceInput();
            volumeInput.setText("");
            formatVolumeInput();
        }

        updateLeverageText();
        refreshAvailableValue();

        int type = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getInt("ContractOrderType", 0);
        // With refresh true this re-applies the order type with sync on, which sets the price
        // field to lastPrice for limit, market, buy-1 and sell-1 types and clears it for plan,
        // replacing the prefill above.
        applyOrderType(type, refresh);

        // Runs last, so the trade info is recomputed once with the new contract, prices and
        // leverage.
        updateUnitLabels();
    }

    /**
     * Stores the contract id and depth, then renders sells (type 2) and buys (type 1) through
     * adapters created on first use. The id and data are stored even when rendering is skipped.
     */
    public void setDepth(int id, Depth data) {
        contractId = id;
        depth = data;
        // An id of 0 or below stores the data but renders nothing.
        if (id <= 0) {
            return;
        }

        Contract contract = SwapLogicGlobal.findContract(id);
        if (contract == null) {
            return;
        }

        if (sellList == null || buyList == null) {
            return;
        }

        // The adapter is re-set after every update so the list rebuilds with the current row
        // count.
        if (sellAdapter == null) {
            sellAdapter = new BuySellContractAdapter(SwapLogicGlobal.appContext, this);
            sellAdapter.updateDepth(depth.getSells(), 2, contract.getPriceDecimals(), depthRows, contractId);
            sellList.setAdapter(sellAdapter);
        } else {
            sellAdapter.updateDepth(depth.getSells(), 2, contract.getPriceDecimals(), depthRows, contractId);
            sellList.setAdapter(sellAdapter);
        }


        if (buyAdapter == null) {
            buyAdapter = new BuySellContractAdapter(SwapLogicGlobal.appContext, this);
            buyAdapter.updateDepth(depth.getBuys(), 1, contract.getPriceDecimals(), depthRows, contractId);
            buyList.setAdapter(buyAdapter);
        } else {
            buyAdapter.updateDepth(depth.getBuys(), 1, contract.getPriceDecimals(), depthRows, contractId);
            buyList.setAdapter(buyAdapter);
        }
    }

    /**
     * A tapped depth volume fills the volume field at the contract's volume precision; ignored for
     * plan orders.
     */
    @Override
    public void onVolumeClicked(DepthData value, String position, int type) {
        if (getOrderType() == LogicBuySell.ENTRUST_PLAN) {
            return;
        }
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        DecimalFormat formatter = NumberUtil.getDecimalFormat(contract.getVolPrecision());
        double volume = MathHelper.toDouble(value.getVol());
        String volumeText = formatter.format(volume);

        volumeInput.setText(volumeText);
    }

    /**
     * Applies a leverage picked elsewhere: the label text comes with the event, the trade info is
     * recomputed, and the value is saved under "ContractLeverage", the key updateLeverageText
     * reads.
     */
    @Override
    public void onSettingEvent(int lev, String data) {
        leverage = lev;
        leverageText.setText(data);
        refreshTradeInfo(true);
        PreferenceManager.getInstance(getActivity()).putInt("ContractLeverage", leverage);
    }

    /**
     * Builds and submits a buy-side order: open long (way 1) or close short (way 2). The button
     * shows loading while the request runs, and its current text goes into the callback. Plan
     * orders go to submitPlanOrder, all others to submitOrder.
     */
    final void sendBuyOrder(final String price, final String amount, final int type, String tips) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        final ContractOrder order = new ContractOrder();
        order.setContract_id(contractId);
        // The nonce is the current Unix time in seconds.
        order.setNonce(System.currentTimeMillis() / 1000);
        order.setVol(amount);
        // Opening sends open type 2 for full position and 1 otherwise, with the effective
        // leverage.
        if (tradeDirection == 1) {
            order.setOpenType(leverage == 0 ? 2 : 1);
            order.setLeverage(leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage);
            order.setWay(1);
        } else {
            // Closing a short attaches the short position's id when one exists; no leverage is
            // sent.
            ContractPosition position = BTContract.getInstance().getPosition(contractId, 2);
            if (position != null) {
                order.setPositionId(position.getPositionId());
            }
            order.setWay(2);
        }

        String buyButtonText = buyButton.getText();
        buyButton.startLoading("");

        final OrderSubmitCallback callback = new OrderSubmitCallback(this, buyButtonText, price, amount, type);

        if (type == LogicBuySell.ENTRUST_LIMIT) {
            order.setPrice(price);
            order.setCategory(1);
        } else if (type == LogicBuySell.maxRows) {
            // Sell-1 orders take the price of the last entry in the sell list, falling back to the
            // passed price when the depth is empty.
            if (depth != null && depth.getSells().size() > 0) {
                order.setPrice(depth.getSells().get(depth.getSells().size() - 1).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (type == LogicBuySell.ENTRUST_STOP) {
            // Buy-1 orders take the price of the first entry in the buy list, with the same
            // fallback.
            if (depth != null && depth.getBuys().size() > 0) {
                order.setPrice(depth.getBuys().get(0).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (type == LogicBuySell.ENTRUST_MARKET) {
            // Market orders are sent with category 2 and no price.
            order.setCategory(2);
        } else if (type == LogicBuySell.ENTRUST_PLAN) {
            String triggerPrice = triggerPriceInput.getText().toString();
            if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
                triggerPrice = "0";
            }

            // A plan order must still have a positive trigger price here.
            if (MathHelper.toDouble(triggerPrice) <= 0) {
                ToastUtil.showToastRes(getActivity(), R.string.str_valid_price);
                return;
            }
            LogicContractSetting.getExecution(getActivity());
            order.setPrice(triggerPrice);
            order.setExecutivePrice(price);
            // Plan orders carry the trigger as price and the typed value as execution price;
            // category is 1 for limit execution (0) and 2 for market execution.
            order.setCategory(LogicContractSetting.getExecution(SwapLogicGlobal.appContext) == 0 ? 1 : 2);

            int priceType = LogicContractSetting.getTriggerPriceType(SwapLogicGlobal.appContext);
            int t = 0;
            if (priceType == 0) {
                t = 1;

                // Price way records which side the trigger lies on: 2 when the reference price is
                // above the trigger, otherwise 1. Example: last price 100 with trigger 95 gives 2.
                if (MathHelper.toDouble(lastPrice) > MathHelper.toDouble(triggerPrice)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            } else if (priceType == 1) {
                t = 2;

                if (MathHelper.toDouble(fairPrice) > MathHelper.toDouble(triggerPrice)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            } else if (priceType == 2) {
                t = 4;

                if (MathHelper.toDouble(indexPrice) > MathHelper.toDouble(triggerPrice)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            }
            // Trigger price types map to API values: latest 0 to 1, fair 1 to 2, index 2 to 4; any
            // other setting sends 0 and no price way.
            order.setPriceType(t);
            // Life cycle in hours: 24 for effective time 0, otherwise 7 days (168).
            order.setLifeCycle(LogicContractSetting.getStrategyEffectiveTime(SwapLogicGlobal.appContext) == 0 ? 24 : 7 * 24);
            ReqHelper.instance.submitPlanOrder(order, callback);
            return;
        }

        ReqHelper.instance.submitOrder(order, callback);
    }

    /**
     * Replaces one side of the stored depth and re-renders only that list: type 1 updates buys and
     * type 2 updates sells. The list parameter holds whichever side the type names.
     */
    public void updateDepthList(int type, List<DepthData> asks) {
        int id = contractId;
        if (id <= 0) {
            return;
        }
        Contract contract = SwapLogicGlobal.findContract(id);
        if (contract == null) {
            return;
        }

        if (sellList == null || buyList == null) {
            return;
        }

        if (type == 1) {
            // The change is made in place on the shared depth object, which setDepth stored by
            // reference, so the caller's object changes too.
            depth.setBuys(asks);

            if (buyAdapter == null) {
                buyAdapter = new BuySellContractAdapter(SwapLogicGlobal.appContext, this);
                buyAdapter.updateDepth(depth.getBuys(), 1, contract.getPriceDecimals(), depthRows, contractId);
                buyList.setAdapter(buyAdapter);
            } else {
                buyAdapter.updateDepth(depth.getBuys(), 1, contract.getPriceDecimals(), depthRows, contractId);
                buyList.setAdapter(buyAdapter);
            }

        } else if (type == 2) {
            depth.setSells(asks);

            if (sellAdapter == null) {
                sellAdapter = new BuySellContractAdapter(SwapLogicGlobal.appContext, this);
                sellAdapter.updateDepth(depth.getSells(), 2, contract.getPriceDecimals(), depthRows, contractId);
                sellList.setAdapter(sellAdapter);
            } else {
                sellAdapter.updateDepth(depth.getSells(), 2, contract.getPriceDecimals(), depthRows, contractId);
                sellList.setAdapter(sellAdapter);
            }
        }
    }

    /**
     * Sell-side counterpart of confirmBuy: same preferences and dialog flow, with a red title, the
     * buy side of the depth for the market warning, and sendSellOrder as the final step.
     */
    private void confirmSell(String price, String volume, int type) {
        final Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        ContractAccount account = BTContract.getInstance().getContractAccount(contract.getSettleCoin());
        if (account == null) {
            String tips = String.format(getString(R.string.str_no_contract_account), contract.getSettleCoin());
            ToastUtil.showToast(SwapLogicGlobal.appContext, tips);
            return;
        }

        boolean showRisk = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getBoolean("TradeWarnConfirm", true);
        boolean showConfirm = PreferenceManager.getInstance(SwapLogicGlobal.appContext).getBoolean("TradeConfirm", true);

        if (type != LogicBuySell.ENTRUST_PLAN) {

            if (showConfirm || showRisk) {
                DecimalFormat formatter = NumberUtil.getDecimalFormat(-1);

                boolean isChinese = LogicLanguage.isChineseLanguage(SwapLogicGlobal.appContext);

                int positionType = leverage == 0 ? 2 : 1;
                String maxLeverage = positionType == 1 ? getString(R.string.str_gradually_position) : getString(R.string.str_full_position);
                maxLeverage += leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage;
                maxLeverage += getString(R.string.str_bei);

                ContractOrder pendingOrder = new ContractOrder();
                pendingOrder.setLeverage(leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage);
                pendingOrder.setVol(volume);
                pendingOrder.setOpenType(positionType);
                String orderType = "";
                String tips;
                if (type == LogicBuySell.ENTRUST_LIMIT) {
                    orderType = formatter.format(MathHelper.parseRound(price, contract.getPriceDecimals()));
                    pendingOrder.setPrice(price);
                    pendingOrder.setCategory(1);
                    // warn when the limit price is more than 5% below the last price
                    tips = 0.05 < MathHelper.divide(MathHelper.subtractStrings(lastPrice, price), MathHelper.toDouble(lastPrice))
                            ? getString(tradeDirection == 1 ? R.string.str_open_risk_tips : R.string.str_close_risk_tips) : "";
                } else if (type == LogicBuySell.ENTRUST_MARKET) {
                    // The average fill price walks the buy side of the depth, and the warning
                    // fires when it is more than 3% below lastPrice. Example: last 100 and average
                    // 96 give 0.04.
                    orderType = getString(R.string.str_market_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(2);
                    double averagePrice = ContractCalculate.calcAveragePriceFromDepth(volume, depth.getBuys(), true);
                    // warn when the expected fill price is more than 3% below the last price
                    tips = 0.03 < MathHelper.divide(MathHelper.subtract(MathHelper.toDouble(lastPrice), averagePrice), MathHelper.toDouble(lastPrice))
                            ? getString(tradeDirection == 1 ? R.string.str_open_market_risk_tips : R.string.str_close_market_risk_tips) : "";
                } else if (type == LogicBuySell.ENTRUST_STOP) {
                    orderType = getString(R.string.str_buy1_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(1);
                    tips = "";
                } else if (type == LogicBuySell.maxRows) {
                    orderType = getString(R.string.str_sell1_price);
                    pendingOrder.setPrice(lastPrice);
                    pendingOrder.setCategory(1);
                    tips = "";
                } else {
                    tips = "";
                }
                // Way 4 opens short and way 3 closes long.
                pendingOrder.setWay(tradeDirection == 1 ? 4 : 3);

                double fee = ContractCalculate.calcTradeValue(volume, price, contract);

                // Cost uses the short position and side-4 open orders when opening, and the long
                // position and side-3 open orders when closing.
                AdvanceOpenCost buyNeed = ContractCalculate.buildAdvanceOpenCost(pendingOrder, BTContract.getInstance().getPosition(contractId, tradeDirection == 1 ? 2 : 1), BTContract.getInstance().getOpenOrders(contractId, tradeDirection == 1 ? 4 : 3), SwapLogicGlobal.findContractBasic(contractId));

                double available = account.getWithdrawableBalance();
                double maxBuy = ContractCalculate.calcMaxCloseAmount(pendingOrder, BTContract.getInstance().getContractAccount(contract.getSettleCoin()), SwapLogicGlobal.findContractBasic(contractId));

                double changeRate = MathHelper.toDouble(fairPrice);
                changeRate = MathHelper.divide(changeRate, maxBuy) * 100;

                // Held volume on the affected side: the short position when opening, the long
                // position when closing.
                ContractPosition position = BTContract.getInstance().getPosition(contractId, tradeDirection == 1 ? 2 : 1);
                String closeSide = "";
                if (position != null) {
                    closeSide = position.getHoldVol();
                } else {
                    closeSide = "0";
                }

                if ((!TextUtils.isEmpty(tips) && showRisk) || showConfirm) {
                    ContractTradeConfirmWindow dialog = new ContractTradeConfirmWindow(getActivity());

                    dialog.setTitleWithColor(getString(tradeDirection == 1 ? R.string.str_sell_open : R.string.str_sell_close), SwapLogicGlobal.appContext.getResources().getColor(R.color.colorRed));

                    String name = contract.getName();
                    String priceUnit = getString(R.string.str_price) + "(" + contract.getQuoteCoin() + ")";
                    String amountUnit = getString(R.string.str_amount) + "(" + getString(R.string.str_contracts_unit) + ")";

                    dialog.setContractInfo(name, priceUnit, orderType, amountUnit, volume, maxLeverage);

                    if (!TextUtils.isEmpty(tips) && showRisk) {
                        dialog.showWarning(tips);
                    }

                    dialog.setPositionInfo(
                            formatter.format(MathHelper.round(fee, contract.getValueDecimals())),
                            buyNeed != null ? formatter.format(MathHelper.parseRound(buyNeed.getValue3(), contract.getValueDecimals())) : "0",
                            formatter.format(MathHelper.round(available, contract.getValueDecimals())),
                            formatter.format(Math.max(0, MathHelper.round(tradeDirection == 1 ? MathHelper.addStrings(volume, closeSide) : MathHelper.subtractStrings(closeSide, volume), contract.getVolPrecision()))),
                            formatter.format(MathHelper.parseRound(fairPrice, contract.getPriceDecimals())),
                            formatter.format(MathHelper.round(maxBuy, contract.getPriceDecimals())),
                            formatter.format(MathHelper.round(changeRate, contract.getValueDecimals())) + "%");

                    dialog.setCodeLabels(contract.getSettleCoin(), contract.getSettleCoin(), contract.getSettleCoin());

                    dialog.applyMarketPriceMode(type);
                    dialog.applyMarketModeWithoutLeverage(tradeDirection);

                    dialog.showOkButton(getActivity().getString(R.string.str_confirm));
                    dialog.showTitleBar();

                    // The trade dialog is centered on the screen; the anchor view only supplies
                    // the window.
                    dialog.showAtLocation(buyButton, Gravity.CENTER, 0, 0);

                    dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (!TextUtils.isEmpty(tips) && showRisk) {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeWarnConfirm", !dialog.isNotRemindChecked());
                            } else {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                            }
                            sendSellOrder(price, volume, type, "");
                        }
                    });
                    dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            if (!TextUtils.isEmpty(tips) && showRisk) {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeWarnConfirm", !dialog.isNotRemindChecked());
                            } else {
                                PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                            }
                        }
                    });


                } else {
                    sendSellOrder(price, volume, type, "");
                }
            } else {
                sendSellOrder(price, volume, type, "");
            }

        } else {
            // As for buys, plan orders consult only TradeConfirm.
            if (!showConfirm) {
                sendSellOrder(price, volume, type, "");
                return;
            }
            DecimalFormat formatter = NumberUtil.getDecimalFormat(-1);

            int positionType = leverage == 0 ? 2 : 1;
            String maxLeverage = positionType == 1 ? getString(R.string.str_gradually_position) : getString(R.string.str_full_position);
            maxLeverage += leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage;
            maxLeverage += getString(R.string.str_bei);

            String name = contract.getName();

            String triggerPrice = triggerPriceInput.getText().toString();
            if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
                triggerPrice = "0";
            }
            int priceType = LogicContractSetting.getTriggerPriceType(SwapLogicGlobal.appContext);
            String priceTypeText = "";
            if (priceType == 0) {
                priceTypeText = getString(R.string.str_latest_price);
            } else if (priceType == 1) {
                priceTypeText = getString(R.string.str_fair_price);
            } else if (priceType == 2) {
                priceTypeText = getString(R.string.str_index_price);
            }

            int effectTime = LogicContractSetting.getStrategyEffectiveTime(SwapLogicGlobal.appContext);

            ContractPlanConfirmWindow dialog = new ContractPlanConfirmWindow(getActivity());

            String title = tradeDirection == 1 ? getString(R.string.str_sell_open) : getString(R.string.str_sell_close);
            dialog.setTitleWithColor(title + getString(R.string.str_plan), SwapLogicGlobal.appContext.getResources().getColor(R.color.colorRed));
            dialog.setContractInfo(name, formatter.format(MathHelper.parseRound(triggerPrice, contract.getPriceDecimals())), LogicContractSetting.getExecution(SwapLogicGlobal.appContext) == 1 ? getString(R.string.str_market_price_simple) : formatter.format(MathHelper.parseRound(price, contract.getPriceDecimals())), volume);
            dialog.setTriggerInfo(maxLeverage, priceTypeText, effectTime == 0 ? getString(R.string.str_in_24_hours) : getString(R.string.str_in_7_days));

            dialog.showOkButton(getActivity().getString(R.string.str_confirm));
            dialog.showTitleBar();

            dialog.showAtLocation(sellButton, Gravity.CENTER, 0, 0);

            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                    sendSellOrder(price, volume, type, "");
                }
            });
            dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceManager.getInstance(SwapLogicGlobal.appContext).putBoolean("TradeConfirm", !dialog.isNotRemindChecked());
                }
            });
        }
    }

    /**
     * Builds and submits a sell-side order: open short (way 4) or close long (way 3), with the
     * same price rules per order type as sendBuyOrder.
     */
    final void sendSellOrder(final String price, final String amount, final int type, String tips) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return;
        }
        final ContractOrder order = new ContractOrder();
        order.setContract_id(contractId);
        order.setNonce(System.currentTimeMillis() / 1000);
        order.setVol(amount);
        if (tradeDirection == 1) {
            order.setOpenType(leverage == 0 ? 2 : 1);
            order.setLeverage(leverage == 0 ? Integer.parseInt(contract.getMaxLeverage()) : leverage);
            order.setWay(4);
        } else {
            // Closing a long attaches the long position's id when one exists.
            ContractPosition position = BTContract.getInstance().getPosition(contractId, 1);
            if (position != null) {
                order.setPositionId(position.getPositionId());
            }
            order.setWay(3);
        }

        String sellButtonText = sellButton.getText();
        sellButton.startLoading("");

        // The sell button's text and the order inputs go to an OrderResubmitCallback.
        final OrderResubmitCallback callback = new OrderResubmitCallback(this, sellButtonText, price, amount, type);
        if (type == LogicBuySell.ENTRUST_LIMIT) {
            order.setPrice(price);
            order.setCategory(1);
        } else if (type == LogicBuySell.maxRows) {
            if (depth != null && depth.getSells().size() > 0) {
                order.setPrice(depth.getSells().get(depth.getSells().size() - 1).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (type == LogicBuySell.ENTRUST_STOP) {
            if (depth != null && depth.getBuys().size() > 0) {
                order.setPrice(depth.getBuys().get(0).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (type == LogicBuySell.ENTRUST_MARKET) {
            order.setCategory(2);
        } else if (type == LogicBuySell.ENTRUST_PLAN) {
            String triggerPriceText = triggerPriceInput.getText().toString();
            if (TextUtils.isEmpty(triggerPriceInput.getText().toString())) {
                triggerPriceText = "0";
            }
            // Trigger and execution prices are set on the order before the trigger check, which
            // still returns without submitting when the trigger is not positive.
            order.setPrice(triggerPriceText);
            order.setExecutivePrice(price);

            if (MathHelper.toDouble(triggerPriceText) <= 0) {
                ToastUtil.showToastRes(getActivity(), R.string.str_valid_price);
                return;
            }
            // Category 1 for limit execution (0), 2 for market execution.
            order.setCategory(LogicContractSetting.getExecution(SwapLogicGlobal.appContext) == 0 ? 1 : 2);

            int priceType = LogicContractSetting.getTriggerPriceType(SwapLogicGlobal.appContext);
            int t = 0;

            // The same reference-price rule and type mapping as the buy side: for example, fair
            // price 50 with trigger 55 gives price way 1 and type 2.
            if (priceType == 0) {
                t = 1;
                if (MathHelper.toDouble(lastPrice) > MathHelper.toDouble(triggerPriceText)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            } else if (priceType == 1) {
                t = 2;
                if (MathHelper.toDouble(fairPrice) > MathHelper.toDouble(triggerPriceText)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            } else if (priceType == 2) {
                t = 4;
                if (MathHelper.toDouble(indexPrice) > MathHelper.toDouble(triggerPriceText)) {
                    order.setPriceWay(2);
                } else {
                    order.setPriceWay(1);
                }
            }
            order.setPriceType(t);
            // Life cycle in hours, 24 or 168.
            order.setLifeCycle(LogicContractSetting.getStrategyEffectiveTime(SwapLogicGlobal.appContext) == 0 ? 24 : 7 * 24);
            ReqHelper.instance.submitPlanOrder(order, callback);
            return;
        }

        ReqHelper.instance.submitOrder(order, callback);
    }

    /**
     * Shows the fields for one order type and persists it as the current type. With sync on, the
     * price field is reset: to lastPrice for limit, market, buy-1 and sell-1, and cleared for
     * plan. Any other type value changes nothing and is not saved.
     */
    private void applyOrderType(int type, boolean sync) {
        // Limit: quick tabs unchecked, limit price field shown, trigger and plan controls hidden.
        if (type == LogicBuySell.ENTRUST_LIMIT) {
            orderTypeText.setText(R.string.str_limit_entrust);
            orderTypeGroup.clearCheck();
            orderTypeGroup.setVisibility(View.VISIBLE);
            priceValue.setVisibility(View.VISIBLE);

            limitPriceLayout.setVisibility(View.VISIBLE);
            marketPriceLayout.setVisibility(View.GONE);

            triggerPriceLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            priceToMarketText.setVisibility(View.GONE);
            priceToLimitText.setVisibility(View.GONE);

            marketPriceText.setGravity(Gravity.CENTER);

            // Setting the text fires the watcher, so the fiat value and cost refresh right away.
            if (sync) {
                priceInput.setText(lastPrice);
                priceInput.setHint(R.string.str_price);
            }

            // Saved last, so getOrderType returns the new type from here on.
            PreferenceManager.getInstance(getActivity()).putInt("ContractOrderType", LogicBuySell.ENTRUST_LIMIT);
        } else if (type == LogicBuySell.ENTRUST_MARKET) {
            // Market, buy-1 and sell-1 are quick tabs under the limit mode label, so the label
            // stays on limit while the price field is replaced by a fixed text.
            orderTypeText.setText(R.string.str_limit_entrust);
            marketPriceTab.setChecked(true);
            marketPriceText.setText(R.string.str_market_price);
            orderTypeGroup.setVisibility(View.VISIBLE);

            priceValue.setVisibility(View.GONE);

            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);

            triggerPriceLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);

            priceToMarketText.setVisibility(View.GONE);
            priceToLimitText.setVisibility(View.GONE);

            marketPriceText.setGravity(Gravity.CENTER);

            if (sync) {
                priceInput.setText(lastPrice);
                priceInput.setHint(R.string.str_price);
            }

            PreferenceManager.getInstance(getActivity()).putInt("ContractOrderType", LogicBuySell.ENTRUST_MARKET);
        } else if (type == LogicBuySell.ENTRUST_PLAN) {
            // Plan: quick tabs hidden, trigger field, settings icon and both execution links
            // shown, and the price hint changed to execution price.
            orderTypeText.setText(R.string.str_plan_entrust);
            orderTypeGroup.clearCheck();
            orderTypeGroup.setVisibility(View.GONE);

            priceValue.setVisibility(View.VISIBLE);

            marketPriceText.setText(R.string.str_market_price);

            triggerPriceLayout.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
            priceToMarketText.setVisibility(View.VISIBLE);
            priceToLimitText.setVisibility(View.VISIBLE);

            marketPriceText.setGravity(Gravity.CENTER_VERTICAL);

            if (sync) {
                priceInput.setText("");
                priceInput.setHint(R.string.str_execution_price);
            }

            // The trigger field's hint names the reference price chosen in the contract settings.
            int priceType = LogicContractSetting.getTriggerPriceType(SwapLogicGlobal.appContext);
            String priceTypeText = "";
            if (priceType == 0) {
                priceTypeText = getString(R.string.str_latest_price_simple);
            } else if (priceType == 1) {
                priceTypeText = getString(R.string.str_fair_price_simple);
            } else if (priceType == 2) {
                priceTypeText = getString(R.string.str_index_price_simple);
            }

            triggerPriceInput.setHint(getString(R.string.str_trigger_price) + "(" + priceTypeText + ")");

            // Execution type 0 shows the limit price field, 1 shows the market text; any other
            // value leaves both layouts as they were.
            int executionType = LogicContractSetting.getExecution(SwapLogicGlobal.appContext);
            if (executionType == 0) {
                limitPriceLayout.setVisibility(View.VISIBLE);
                marketPriceLayout.setVisibility(View.GONE);
            } else if (executionType == 1) {
                limitPriceLayout.setVisibility(View.GONE);
                marketPriceLayout.setVisibility(View.VISIBLE);
            }

            PreferenceManager.getInstance(getActivity()).putInt("ContractOrderType", LogicBuySell.ENTRUST_PLAN);

        } else if (type == LogicBuySell.ENTRUST_STOP) {
            // Buy-1 price mode, stored under the ENTRUST_STOP value.
            orderTypeText.setText(R.string.str_limit_entrust);
            buy1Tab.setChecked(true);
            marketPriceText.setText(R.string.str_buy1_price);
            orderTypeGroup.setVisibility(View.VISIBLE);

            priceValue.setVisibility(View.GONE);

            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);

            triggerPriceLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);

            priceToMarketText.setVisibility(View.GONE);
            priceToLimitText.setVisibility(View.GONE);

            marketPriceText.setGravity(Gravity.CENTER);

            if (sync) {
                priceInput.setText(lastPrice);
                priceInput.setHint(R.string.str_price);
            }

            PreferenceManager.getInstance(getActivity()).putInt("ContractOrderType", LogicBuySell.ENTRUST_STOP);

        } else if (type == LogicBuySell.maxRows) {
            // Sell-1 price mode, stored under the LogicBuySell.maxRows value.
            orderTypeText.setText(R.string.str_limit_entrust);
            sell1Tab.setChecked(true);
            marketPriceText.setText(R.string.str_sell1_price);
            orderTypeGroup.setVisibility(View.VISIBLE);

            priceValue.setVisibility(View.GONE);

            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);

            triggerPriceLayout.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            priceToMarketText.setVisibility(View.GONE);
            priceToLimitText.setVisibility(View.GONE);

            marketPriceText.setGravity(Gravity.CENTER);

            if (sync) {
                priceInput.setText(lastPrice);
                priceInput.setHint(R.string.str_price);
            }

            PreferenceManager.getInstance(getActivity()).putInt("ContractOrderType", LogicBuySell.maxRows);
        }
    }

}
