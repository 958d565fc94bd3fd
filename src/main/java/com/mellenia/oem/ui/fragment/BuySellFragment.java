/*
 * Drives a spot trading screen: a price and volume form, a percentage seek bar, an order book
 * split into buy and sell lists, and a pager holding open orders. Ticker, depth and account
 * updates arrive through the public update methods and the LogicBuySell and LogicUserState
 * listener callbacks, which write into the shared stockCode, lastPrice, depth and decimals fields.
 * A buy or sell press runs placeBuyOrder or placeSellOrder for checks, then confirmBuyTrade or
 * confirmSellTrade for the dialog, then submitBuyOrder or submitSellOrder, whose replies go to
 * BuyOrderCallback or SellOrderCallback. Order type and book layout are saved in preferences and
 * reapplied when the views are built.
 */
package com.mellenia.oem.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.dialog.TradeConfirmWindow;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.SwapAPIHelper;
import com.mellenia.oem.ui.activity.BindActivity;
import com.mellenia.oem.ui.adapter.BuySellAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.LogicUserState;
import com.google.android.material.appbar.AppBarLayout;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.base.BaseFragmentPagerAdapter;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.model.CoinFeeConfig;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.DepthData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.model.Order;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.model.TextWatcherImpl;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.uilogic.LogicBuySell;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NoDoubleClickUtils;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.LoadingButton;
import com.seldenix.common.views.bubble.BubbleSeekBar;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterSetPassword;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuySellFragment extends BaseFragment implements
        BuySellAdapter.OnBuySellClickedListener,
        LogicUserState.IUserStateListener,
        LogicBuySell.IBuySellListener {
    private final static String TAG = "BuySellFragment";

    private List<Fragment> fragments;
    /**
     * 1 means buy and 2 means sell; it picks the visible order button, whose balance is read (the
     * quote coin after the slash when buying, the base coin before it when selling) and which
     * branch of the volume maths runs.
     */
    private int tradeSide = 1;
    private AppBarLayout appBar;
    private RadioGroup orderTypeGroup;
    private RadioButton marketPriceTab;
    private RadioButton buy1Tab;
    private RadioButton sell1Tab;
    private TextView orderTypeText;
    private ImageView orderTypeIcon;
    private View rootView;
    private ViewPager viewPager;
    private RelativeLayout limitPriceLayout;
    private RelativeLayout marketPriceLayout;
    private RelativeLayout balanceLayout;
    private TextView priceTypeText;
    private EditText priceInput;
    private TextView priceMinusButton;
    private TextView priceAddButton;
    private EditText volumeInput;
    private TextView usdValueText;
    private TextView volumeMinusButton;
    private TextView volumeAddButton;
    private TextView tradeBalanceText;
    private TextView availableText;
    private BubbleSeekBar percentSeekBar;
    /**
     * Package-private so BuyOrderCallback and SellOrderCallback can end the loading state and
     * anchor their keypads on them.
     */
    LoadingButton buyButton;
    LoadingButton sellButton;
    private TextView currentPriceText;
    private RecyclerView sellList;
    private BuySellAdapter sellAdapter;
    private RecyclerView buyList;
    private BuySellAdapter buyAdapter;
    private LinearLayout decimalsLayout;
    private TextView decimalsText;
    private LinearLayout defaultLayout;
    private TextView defaultText;
    private TextView priceHeaderText;
    private TextView amountHeaderText;
    private OpenOrdersFragment openOrdersFragment;
    private CheckBox showOtherCheck;
    private Animation animation;
    /**
     * Pair written as BASE/QUOTE: methods take the text before the slash as the base coin and the
     * text after it as the quote coin. While it is empty most methods return at once.
     */
    private String stockCode;
    /**
     * Last trade price from the ticker; placeBuyOrder and placeSellOrder measure a typed limit
     * price against it.
     */
    private String lastPrice;

    /**
     * Shared order book, replaced whole by updateDepth and one side at a time by applyDepthData,
     * and read by the submit methods to price the ENTRUST_STOP and maxRows order types.
     */
    private Depth depth = new Depth();
    /**
     * Price decimals used to draw the book and to round a tapped book price; 0 means none chosen
     * yet, and the first depth update sets it to the pair's price scale.
     */
    private int decimals = 0;
    /**
     * Row count handed to both book adapters; applyAskBidLayout sets it to 6 or 12.
     */
    private int depthRows = 5;

    /**
     * One watcher serves both inputs, so editing either the price or the volume recomputes the
     * fiat hint, the total and the seek bar. Both helpers may call setText on the field they trim,
     * which re-enters this watcher with the trimmed text; that inner pass finds nothing left to
     * trim.
     */
    private TextWatcher textWatcher = new TextWatcherImpl() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateFiatPriceHint();
            updateVolumeAndProgress();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogicBuySell.getInstance().removeListener(this);
        LogicUserState.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs when a row of the order book is tapped. The row's price, rounded to the current
     * decimals, always goes into the price field. The volume is filled only when the row is on the
     * side opposite the current trade side and the order type is ENTRUST_LIMIT. Nothing happens
     * before a pair is set.
     */
    @Override
    public void onBuySellClicked(DepthData depthData, String volume, int side) {
        if (!TextUtils.isEmpty(stockCode)) {
            // ENGLISH symbols and no grouping give a dot separator and up to 11 fraction digits
            // whatever the device locale.
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                    new DecimalFormatSymbols(Locale.ENGLISH));

            double _price = MathHelper.parseRound(depthData.getPrice(), decimals);
            // Setting the text runs the shared watcher, which may trim the price to the pair's
            // price unit and refreshes the fiat hint before the volume is computed.
            priceInput.setText(decimalFormat.format(_price));

            // Tapping an ask while buying: the volume is what the quote balance buys at the tapped
            // price after the buy fee, capped at the volume resting on that row.
            if (side == 2 && tradeSide == 1 && getOrderType() == LogicBuySell.ENTRUST_LIMIT) {
                // 点选卖盘价格时按可用余额计算可买数量
                String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                // Without an account, or without an asset for the quote coin, the price is still
                // filled but the volume field is left as it was.
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {
                    // The fee lowers the spendable amount only when the buy fee config names the
                    // quote coin and bit 1 of its type is set; in every other case the ratio stays
                    // 0.
                    CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 1);
                    double _feeRatio = 0;
                    if (feeConfig != null) {
                        if (feeConfig.getCoin_code().equals(_code)) {
                            if ((feeConfig.getType() & 1) != 0) {
                                _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);
                            }
                        }
                    }

                    String pricestring = priceInput.getText().toString();
                    double _maxPurchaseRatio = 1 - _feeRatio;
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    // The ×100 and ÷100 steps repeat fillVolumeByPercent at 100 percent. Example:
                    // an available 1000, a fee ratio of 0.001 and a tapped price of 50 give 1000 ×
                    // 0.999 = 999 and 999 / 50 = 19.98; a row holding 10 fills 10, a row holding
                    // 30 fills 19.98.
                    double _value = MathHelper.multiply(_availabelValue, 100); // 可购买价值
                    _value = MathHelper.divideScale(_value, 100, 8);
                    _value = MathHelper.multiply(_value, _maxPurchaseRatio); // 扣除手续费比例
                    _value = MathHelper.round(_value, 8);
                    double _amountValue = MathHelper.divideScale(_value, _price, 5); // Value / 点选价格
                    if (_amountValue >= MathHelper.parseRound(volume, 6)) {    // 不超过该档挂单量
                        volumeInput.setText(volume);
                    } else {
                        volumeInput.setText(decimalFormat.format(_amountValue));
                    }
                }
            }

            // Tapping a bid while selling: the volume is the base balance less the sell fee,
            // rounded to 5 places and capped at the row's volume; the price plays no part.
            // Example: an available 3 with no fee fills 3 against a row of 5 and fills 2 against a
            // row of 2.
            if (side == 1 && this.tradeSide == 2 && getOrderType() == LogicBuySell.ENTRUST_LIMIT) {
                String _code = stockCode.substring(0, stockCode.indexOf("/"));
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {
                    // Same rule as the buy branch, using the sell config: it must name the base
                    // coin and have bit 2 of its type set.
                    CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 2);
                    double _feeRatio = 0;
                    if (feeConfig != null) {
                        if (feeConfig.getCoin_code().equals(_code)) {
                            if ((feeConfig.getType() & 2) != 0) {
                                _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);
                            }
                        }
                    }

                    String pricestring = priceInput.getText().toString();
                    double _maxPurchaseRatio = 1 - _feeRatio;
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    _availabelValue = MathHelper.multiply(_availabelValue, 100);
                    _availabelValue = MathHelper.divideScale(_availabelValue, 100, 6);
                    _availabelValue = MathHelper.multiply(_availabelValue, _maxPurchaseRatio); // 扣除手续费比例
                    // Rounding to 8 and then to 5 places leaves the filled volume with at most 5
                    // decimals.
                    _availabelValue = MathHelper.round(_availabelValue, 8);
                    _availabelValue = MathHelper.round(_availabelValue, 5);
                    if (_availabelValue >= MathHelper.parseRound(volume, 6)) {    // 不超过该档挂单量
                        volumeInput.setText(volume);
                    } else {
                        volumeInput.setText(decimalFormat.format(_availabelValue));
                    }
                }
            }
        }
    }

    /**
     * Buy button handler: checks the account, the quote balance and the form, then goes to
     * confirmBuyTrade, either at once or after a price-deviation prompt. Each failed check shows a
     * toast and stops; without a logged-in account it opens the login flow instead.
     */
    @SuppressLint("StringFormatInvalid")
    private void placeBuyOrder() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            // 手机号为空且需要绑定手机则跳转到绑定手机页面
            if (TextUtils.isEmpty(userAccount.getPhone()) && userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                Intent intent = new Intent(getActivity(), BindActivity.class);
                startActivity(intent);
                return;
            }

            // 检查余额
            UserAsset _userAsset = null;
            // Only a positive available balance is required here; the order's cost is not compared
            // with it.
            if (userAccount != null) {
                String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                _userAsset = userAccount.getUserAsset(_code);
                if (_userAsset != null) {
                    double _balance = Double.parseDouble(_userAsset.getAvailableVol());
                    if (_balance <= 0) {
                        ToastUtil.showShortRes(getActivity(), R.string.str_insufficient);
                        return;
                    }
                } else {
                    ToastUtil.showShortRes(getActivity(), R.string.str_insufficient);
                    return;
                }
            }

            String volume;
            String price;
            String _lastPrice;
            int _orderType;

            _orderType = getOrderType();

            // Empty fields become "0" so the numeric checks below run on a number, which then
            // rejects a zero limit price or a volume under the minimum.
            if (TextUtils.isEmpty(volumeInput.getText().toString())) {
                volume = "0";
            } else {
                volume = volumeInput.getText().toString();
            }

            if (TextUtils.isEmpty(priceInput.getText().toString())) {
                price = "0";
            } else {
                price = priceInput.getText().toString();
            }

            if (TextUtils.isEmpty(lastPrice)) {
                _lastPrice = "0";
            } else {
                _lastPrice = lastPrice;
            }

            // 下单前检查上下限
            String _minVolString, _tipLimitString = null;
            double _tipLimit;
            boolean _hasLimit = false;
            // For a pair with no Stock entry none of the checks below run and the buy goes
            // straight on to confirmation.
            Stock stock = LogicGlobal.getStockByCode(stockCode);
            if (stock != null) {

                // 检查价格为 0
                double _price = MathHelper.parseRound(price, 8);
                // Only ENTRUST_LIMIT needs a price; market and book-priced types pass here even
                // with an empty price field.
                if (_price <= 0 && _orderType == LogicBuySell.ENTRUST_LIMIT) {
                    ToastUtil.showShort(getActivity(), getString(R.string.str_price_too_low));
                    return;
                }

                // 检查最小下单量
                _minVolString = stock.getMinAmount();
                double _volume = MathHelper.parseRound(volume, 8);
                // The minimum volume applies to every order type. Example: a minimum of 0.01
                // rejects 0.005 and accepts 0.01.
                if (_volume < MathHelper.parseRound(_minVolString, 8)) {
                    ToastUtil.showShort(getActivity(), getString(R.string.str_volume_too_low));
                    return;
                }

                if (_orderType == LogicBuySell.ENTRUST_LIMIT) {
                    // 交易价格与最新价的差 / 最新价 > 限制值
                    _tipLimit = MathHelper.subtractString(price, _lastPrice);
                    double _percent = MathHelper.parseRound(_lastPrice, 8);
                    _tipLimit = MathHelper.divide(_tipLimit, _percent);
                    _tipLimitString = stock.getTipLimit();
                    if (MathHelper.parseRound(_tipLimitString, 8) < _tipLimit) {
                        _hasLimit = true;
                    }
                }
            }

            // 弹出风险提示框
            if (_hasLimit) {
                // 百分之多少
                double _percent = MathHelper.multiplyString(_tipLimitString, "100");
                DecimalFormat decimalFormat = new DecimalFormat("###", new DecimalFormatSymbols(Locale.ENGLISH));
                String percentString = decimalFormat.format(_percent);

                final PromptWindow promptWindow = new PromptWindow(getActivity());
                promptWindow.setTitle(getActivity().getString(R.string.str_tips));
                String _hintTemp = getActivity().getString(R.string.str_submit_order_warn);
                promptWindow.setContent(String.format(_hintTemp, percentString));
                promptWindow.setOkText(getActivity().getString(R.string.str_confirm));
                promptWindow.setCancelText(getActivity().getString(R.string.str_cancel));
                promptWindow.showAtLocation(buyButton, Gravity.CENTER, 0, 0);
                // OK goes on to the normal confirmation with the same values; cancel only closes
                // the prompt, and no order is sent.
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmBuyTrade(price, volume, _orderType);
                        promptWindow.dismiss();
                    }
                });

                promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
                // Returns so confirmBuyTrade runs only from the prompt's OK button, not a second
                // time here.
                return;
            }

            // 下单确认框
            confirmBuyTrade(price, volume, _orderType);

        } else {
            // An empty string is passed to the login jump along with the activity.
            BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
        }
    }

    /**
     * The decimals picked in the dropdown become the book's display decimals through updateDepth.
     */
    @Override
    public void onAmountSelected(int amount) {
        refreshDepthView(amount);
    }

    /**
     * Applies a ticker. The pair and last price are stored first, so later calls see them even
     * when this method returns early for an unknown pair or before the views exist. It then
     * colours and labels the current price and renames the headers and buttons. Only when
     * fillPrice is true does it load the last price into the price field and clear the volume and
     * total. It ends by refreshing the balance label and reapplying the saved order type.
     */
    public void onTickerUpdated(SpotTicker ticker, boolean fillPrice) {
        stockCode = ticker.getStockCode();
        lastPrice = ticker.getLast_price();

        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock == null) {
            return;
        }

        if (currentPriceText == null || priceInput == null || volumeInput == null ||
                buyButton == null || sellButton == null || availableText == null ||
                priceHeaderText == null || amountHeaderText == null) {
            return;
        }

        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(stock.getPriceScale());
        DecimalFormat usdDecimalFormat = NumberUtil.getDecimalFormat(2);

        // The rise/fall rate scaled to percent and rounded to 2 places only picks the colour: zero
        // or above is green, below zero red.
        double last_price_zoom = MathHelper.parseRound(ticker.getRise_fall_rate(), 8);
        last_price_zoom = last_price_zoom * 100;
        last_price_zoom = MathHelper.round(last_price_zoom, 2);

        int color;
        if (last_price_zoom >= 0.0D) {
            color = this.getResources().getColor(R.color.colorGreen);
        } else {
            color = this.getResources().getColor(R.color.colorRed);
        }

        double last_price = MathHelper.parseRound(ticker.getLast_price(), 10);

        String tempFiatText;
        String usdstring, rmbstring;
        double usdPrice, usdrmb, usdValue, cnyValue;

        String[] split = stockCode.split("/");
        // USD price of the quote coin, the part after the slash; multiplying by primaryRate gives
        // the local-currency rate. Example: a quote coin at 2 USD and a last price of 0.05 give a
        // value of 0.10 USD.
        usdPrice = MathHelper.parseRound(LogicGlobal.globalData.getCoin_price_usd(split[1]), 6);
        usdrmb = LogicGlobal.primaryRate * usdPrice;

        usdValue = MathHelper.multiply(usdPrice, last_price);
        cnyValue = MathHelper.multiply(usdrmb, last_price);

        usdValue = MathHelper.round(usdValue, 2);
        cnyValue = MathHelper.round(cnyValue, 2);

        usdstring = "≈$" + usdDecimalFormat.format(usdValue);
        rmbstring = "≈￥" + usdDecimalFormat.format(cnyValue);

        tempFiatText = LanguageHelper.INSTANCE.isChinese(getActivity()) ? rmbstring : usdstring; // 跟随语言显示法币价格

        String temp = decimalFormat.format(last_price);
        currentPriceText.setTextColor(color);
        currentPriceText.setText(temp + tempFiatText); // 最新价格
        priceHeaderText.setText(getString(R.string.str_price) + "(" + split[1] + ")");  // 价格（计价币）
        amountHeaderText.setText(getString(R.string.str_amount) + "(" + split[0] + ")");// 数量（交易币）

        // Writing the price fires the shared watcher, which trims it to the price unit;
        // updateFiatPriceHint is then called directly as well.
        if (fillPrice) {
            priceInput.setText(temp);
            updateFiatPriceHint();   // 输入框模拟法币显示文字
        }

        if (fillPrice) {
            volumeInput.setText("");

            updateVolumeAndProgress();
        }

        if (fillPrice) {
            tradeBalanceText.setText("--");
        }

        // Without an account both buttons read Login; submit saves and restores whatever label is
        // shown here.
        if (BTAccount.getInstance().getUserAccount() != null) {  //按钮的文字
            buyButton.setText(getString(R.string.str_buy) + "(" + split[0] + ")");
            sellButton.setText(getString(R.string.str_sell) + "(" + split[0] + ")");
        } else {
            buyButton.setText(getString(R.string.str_login));
            sellButton.setText(getString(R.string.str_login));
        }

        updateAvailableLabel();
        // Reapplying the saved order type also re-checks market-order support, so the market tab
        // matches the newly loaded pair.
        int val = PreferenceManager.getInstance(LogicGlobal.appContext).getInt("OrderType", 0);
        applyOrderType(val);
    }

    /**
     * Called by both order callbacks after a successful submit. A new background thread waits 2
     * seconds and then requests the user profile; the response callback here does nothing. An
     * interrupted sleep prints its stack trace and the request is not made.
     */
    final void refreshAccountDelayed() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    // 账户的直接请求
                    BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
                        @Override
                        public void onResponse(String code, String msg, UserAccount data) {
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Sell counterpart of placeBuyOrder: it checks the base coin balance, prompts when the price
     * is below the last price by more than the tip limit, and confirms through confirmSellTrade.
     */
    private void placeSellOrder() {

        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            // 手机号为空且需要绑定手机则跳转到绑定手机页面
            if (TextUtils.isEmpty(userAccount.getPhone()) && userAccount.getStatus() == UserAccount.ACCOUNT_STATUE_NOTACTIVE) {
                Intent intent = new Intent(getActivity(), BindActivity.class);
                startActivity(intent);
                return;
            }

            // 检查余额
            UserAsset _userAsset = null;
            if (userAccount != null) {
                // The base coin, before the slash, is the coin being sold.
                String _code = stockCode.substring(0, stockCode.indexOf("/"));
                _userAsset = userAccount.getUserAsset(_code);
                if (_userAsset != null) {
                    double _balance = Double.parseDouble(_userAsset.getAvailableVol());
                    if (_balance <= 0) {
                        ToastUtil.showShortRes(getActivity(), R.string.str_insufficient);
                        return;
                    }
                } else {
                    ToastUtil.showShortRes(getActivity(), R.string.str_insufficient);
                    return;
                }
            }

            String volume;
            String price;
            String _lastPrice;
            int _orderType;

            _orderType = getOrderType();

            if (TextUtils.isEmpty(volumeInput.getText().toString())) {
                volume = "0";
            } else {
                volume = volumeInput.getText().toString();
            }

            if (TextUtils.isEmpty(priceInput.getText().toString())) {
                price = "0";
            } else {
                price = priceInput.getText().toString();
            }

            if (TextUtils.isEmpty(lastPrice)) {
                _lastPrice = "0";
            } else {
                _lastPrice = lastPrice;
            }

            String _minVolString, _tipLimitString = null;
            double _tipLimit;
            boolean _hasLimit = false;

            // 下单前检查上下限
            Stock stock = LogicGlobal.getStockByCode(stockCode);
            if (stock != null) {

                // 检查价格为 0
                double _price = MathHelper.parseRound(price, 8);
                if (_price <= 0 && _orderType == LogicBuySell.ENTRUST_LIMIT) {
                    ToastUtil.showShort(getActivity(), getString(R.string.str_price_too_low));
                    return;
                }

                // 检查最小下单量
                _minVolString = stock.getMinAmount();
                double _volume = MathHelper.parseRound(volume, 8);
                if (_volume < MathHelper.parseRound(_minVolString, 8)) {
                    ToastUtil.showShort(getActivity(), getString(R.string.str_volume_too_low));
                    return;
                }

                if (_orderType == LogicBuySell.ENTRUST_LIMIT) {
                    // 最新价与交易价格的差 / 最新价 > 限制值
                    _tipLimit = MathHelper.subtractString(_lastPrice, price);
                    double _percent = MathHelper.parseRound(_lastPrice, 8);
                    _tipLimit = MathHelper.divide(_tipLimit, _percent);
                    _tipLimitString = stock.getTipLimit();
                    if (MathHelper.parseRound(_tipLimitString, 8) < _tipLimit) {
                        _hasLimit = true;
                    }
                }
            } else {
                // On the sell path a pair with no Stock entry ends here, without a toast.
                return;
            }

            // 弹出风险提示框
            if (_hasLimit) {
                // 百分之多少
                double _percent = MathHelper.multiplyString(_tipLimitString, "100");
                DecimalFormat decimalFormat = new DecimalFormat("###", new DecimalFormatSymbols(Locale.ENGLISH));
                String percentString = decimalFormat.format(_percent);

                final PromptWindow promptWindow = new PromptWindow(getActivity());

                promptWindow.setTitle(getActivity().getString(R.string.str_tips));
                promptWindow.setContent(String.format(getActivity().getString(R.string.str_submit_order_warn_sell), percentString));
                promptWindow.setOkText(getActivity().getString(R.string.str_confirm));
                promptWindow.setCancelText(getActivity().getString(R.string.str_cancel));

                promptWindow.showAtLocation(sellButton, Gravity.CENTER, 0, 0);
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSellTrade(price, volume, _orderType);
                        promptWindow.dismiss();
                    }
                });

                promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptWindow.dismiss();
                    }
                });
                // Returns so confirmSellTrade runs only from the prompt's OK button.
                return;
            }

            // 弹出确认框
            confirmSellTrade(price, volume, _orderType);

        } else {
            BTAccount.getInstance().jumpToLoginByAccount(getActivity(), "");
        }

    }

    /**
     * Shows the buy confirmation window while the TradeConfirm preference is on, which it is by
     * default; when it is off the order is submitted at once. Submissions from here always pass an
     * empty password, so submitBuyOrder first tries its unsigned route.
     */
    private void confirmBuyTrade(final String price, final String volume, final int orderType) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        boolean tradeConfirm = PreferenceManager.getInstance(LogicGlobal.appContext).getBoolean("TradeConfirm", true);
        if (tradeConfirm) {
            String _baseCoinCode = stockCode.substring(0, stockCode.indexOf("/"));
            String _quoteCoinCode = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
            double _volume, _quoteVol;
            // Order total in the quote coin, rounded to 8 places. Example: volume 2 at price 50
            // gives 100.
            _quoteVol = MathHelper.multiplyString(volume, price);
            _quoteVol = MathHelper.round(_quoteVol, 8);

            // 计算手续费信息
            double _fee = 0;
            String _feeCoinCode = "";
            double _feeRatio;
            // Fee preview: with bit 1 of the buy config's type set, a quote-coin fee is total ×
            // ratio and a base-coin fee is volume × ratio. Example: total 100 and ratio 0.001 in
            // the quote coin preview 0.1. Any other case previews 0 with an empty coin label.
            CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 1);
            if (feeConfig != null) {
                if ((feeConfig.getType() & 1) != 0) {
                    _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);

                    if (feeConfig.getCoin_code().equals(_quoteCoinCode)) {
                        _fee = MathHelper.multiply(_quoteVol, _feeRatio);
                        _fee = MathHelper.round(_fee, 8);
                        _feeCoinCode = _quoteCoinCode;
                    } else if (feeConfig.getCoin_code().equals(_baseCoinCode)) {
                        _volume = MathHelper.parseRound(volume, 8);
                        _fee = MathHelper.multiply(_volume, _feeRatio);
                        _fee = MathHelper.round(_fee, 8);
                        _feeCoinCode = _baseCoinCode;
                    }
                }
            }

            // Same locale-fixed pattern as elsewhere, so the total and fee print with a dot and
            // without grouping.
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                    new DecimalFormatSymbols(Locale.ENGLISH));

            final TradeConfirmWindow tradeConfirmWindow = new TradeConfirmWindow(getActivity());
            String operation = getActivity().getString(R.string.str_buy);
            operation = operation + " " + stockCode;
            // The title pairs the buy text with the pair code and is drawn in green; the sell
            // window uses red.
            tradeConfirmWindow.showTitle(operation, getResources().getColor(R.color.colorGreen));
            tradeConfirmWindow.setOrderDetails(price, volume, decimalFormat.format(_quoteVol), decimalFormat.format(_fee));
            tradeConfirmWindow.setCodeTexts(_quoteCoinCode, _baseCoinCode, _quoteCoinCode, _feeCoinCode);

            tradeConfirmWindow.updatePriceLabel(orderType);
            tradeConfirmWindow.showOkButton(getActivity().getString(R.string.str_confirm));
            tradeConfirmWindow.showTitleBar();
            tradeConfirmWindow.showAtLocation(buyButton, Gravity.CENTER, 0, 0);

            // OK and close both store the inverse of the don't-remind box, so ticking it turns
            // TradeConfirm off and later orders skip this window. Close does not submit.
            tradeConfirmWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeConfirmWindow.dismiss();
                    PreferenceManager.getInstance(LogicGlobal.appContext).putBoolean("TradeConfirm", !tradeConfirmWindow.isNotRemindChecked());

                    String _userInputPsw = "";
                    submitBuyOrder(price, volume, orderType, _userInputPsw);
                }
            });

            tradeConfirmWindow.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeConfirmWindow.dismiss();
                    PreferenceManager.getInstance(LogicGlobal.appContext).putBoolean("TradeConfirm", !tradeConfirmWindow.isNotRemindChecked());
                }
            });

        } else {
            String _userInputPsw = "";
            submitBuyOrder(price, volume, orderType, _userInputPsw);
        }
    }

    /**
     * Builds the buy Order and sends it. BuyPasswordListener also calls it, with an encrypted
     * password, after the server asked for one. The buy button stays in its loading state until
     * BuyOrderCallback restores the saved label.
     */
    final void submitBuyOrder(final String price, final String volume, final int orderType, final String userInputPsw) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        // Records an analytics event before the order is built.
        MobclickAgent.onEvent(getActivity(), "ss_by");

        String feeCode;
        String _quoteCoinCode = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
        // With no buy fee config the fee coin is the quote coin.
        CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 1);
        if (feeConfig != null) {
            feeCode = feeConfig.getCoin_code();
        } else {
            feeCode = _quoteCoinCode;
        }

        Order order = new Order();
        // The nonce is the current time in milliseconds.
        order.setNonce(System.currentTimeMillis());
        order.setStockCode(stockCode);
        order.setFeeCoinCode(feeCode);
        order.setVol(volume);
        // Way 1 marks a buy; submitSellOrder uses 2.
        order.setWay(1);

        // Category 1 orders carry a price and category 2 (ENTRUST_MARKET) carries none.
        // ENTRUST_LIMIT uses the typed price; maxRows takes the last entry of the depth's sells
        // and ENTRUST_STOP the first entry of its buys, each falling back to the typed price when
        // that side is empty. Any other type leaves price and category unset.
        if (orderType == LogicBuySell.ENTRUST_LIMIT) {
            order.setPrice(price);
            order.setCategory(1);
        } else if (orderType == LogicBuySell.ENTRUST_MARKET) {
            order.setCategory(2);
        } else if (orderType == LogicBuySell.maxRows) {
            if (depth != null && depth.getSells().size() > 0) {
                order.setPrice(depth.getSells().get(depth.getSells().size() - 1).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (orderType == LogicBuySell.ENTRUST_STOP) {
            if (depth != null && depth.getBuys().size() > 0) {
                order.setPrice(depth.getBuys().get(0).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        }

        // The label is read before startLoading replaces it, so the callback can put it back.
        final String buttonText = buyButton.getText();
        buyButton.startLoading("");

        IResponse<String> orderCallback = new BuyOrderCallback(this, buttonText, price, volume, orderType);

        // An empty password selects SwapAPIHelper.submitOrder; a non-empty one, which only comes
        // from the password keypad, selects BTMarket.submitOrderWithSign.
        if (TextUtils.isEmpty(userInputPsw)) {
            SwapAPIHelper.INSTANCE.submitOrder(order, orderCallback);
        } else {
            BTMarket.getInstance().submitOrderWithSign(order, userInputPsw, orderCallback);
        }
    }

    /**
     * Sell version of confirmBuyTrade. It uses the sell fee config and bit 2 of its type, and
     * tests the fee coin against the base coin first. The window is titled in red, anchored on the
     * sell button, and its OK button submits through submitSellOrder.
     */
    private void confirmSellTrade(final String price, final String volume, final int orderType) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        boolean tradeConfirm = PreferenceManager.getInstance(LogicGlobal.appContext).getBoolean("TradeConfirm", true);
        if (tradeConfirm) {
            String _baseCoinCode = stockCode.substring(0, stockCode.indexOf("/"));
            String _quoteCoinCode = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
            double _volume, _quoteVol;
            _quoteVol = MathHelper.multiplyString(volume, price);
            _quoteVol = MathHelper.round(_quoteVol, 8);

            // 计算手续费信息
            double _fee = 0;
            String _feeCoinCode = "";
            double _feeRatio;
            CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 2);
            if (feeConfig != null) {
                if ((feeConfig.getType() & 2) != 0) {
                    _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);

                    // Example: selling 3 with a ratio of 0.002 charged in the base coin previews a
                    // fee of 0.006 in that coin.
                    if (feeConfig.getCoin_code().equals(_baseCoinCode)) {
                        _volume = MathHelper.parseRound(volume, 8);
                        _fee = MathHelper.multiply(_volume, _feeRatio);
                        _fee = MathHelper.round(_fee, 8);
                        _feeCoinCode = _baseCoinCode;
                    } else if (feeConfig.getCoin_code().equals(_quoteCoinCode)) {
                        _fee = MathHelper.multiply(_quoteVol, _feeRatio);
                        _fee = MathHelper.round(_fee, 8);
                        _feeCoinCode = _quoteCoinCode;
                    }
                }
            }

            // These copies feed setOrderDetails and setCodeTexts in the same order the buy window
            // receives its values.
            final String _privateBaseValueText;
            String _privateQuoteVolText, _privateQuoteVolCode, _privateFeeText, _privateFeeCode;
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                    new DecimalFormatSymbols(Locale.ENGLISH));

            _privateBaseValueText = volume;
            _privateQuoteVolText = decimalFormat.format(_quoteVol);
            _privateQuoteVolCode = _quoteCoinCode;
            _privateFeeText = decimalFormat.format(_fee);
            _privateFeeCode = _feeCoinCode;

            final TradeConfirmWindow tradeConfirmWindow = new TradeConfirmWindow(getActivity());
            String operation = getActivity().getString(R.string.str_sell);
            operation = operation + " " + stockCode;
            tradeConfirmWindow.showTitle(operation, getResources().getColor(R.color.colorRed));
            tradeConfirmWindow.setOrderDetails(price, _privateBaseValueText, _privateQuoteVolText, _privateFeeText);
            tradeConfirmWindow.setCodeTexts(_privateQuoteVolCode,_baseCoinCode,_privateQuoteVolCode,_privateFeeCode);

            tradeConfirmWindow.updatePriceLabel(orderType);
            tradeConfirmWindow.showOkButton(getActivity().getString(R.string.str_confirm));
            tradeConfirmWindow.showTitleBar();
            tradeConfirmWindow.showAtLocation(sellButton, Gravity.CENTER, 0, 0);

            tradeConfirmWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeConfirmWindow.dismiss();
                    // Same rule as the buy window: ticking don't-remind here also turns off
                    // confirmation for buys, since both read TradeConfirm.
                    PreferenceManager.getInstance(LogicGlobal.appContext).putBoolean("TradeConfirm", !tradeConfirmWindow.isNotRemindChecked());

                    String _userInputPsw = "";
                    submitSellOrder(price, volume, orderType, _userInputPsw);
                }
            });

            tradeConfirmWindow.getCloseButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tradeConfirmWindow.dismiss();
                    PreferenceManager.getInstance(LogicGlobal.appContext).putBoolean("TradeConfirm", !tradeConfirmWindow.isNotRemindChecked());
                }
            });

        } else {
            String _userInputPsw = "";
            submitSellOrder(price, volume, orderType, _userInputPsw);
        }
    }

    /**
     * Builds and sends the sell Order in the same way as submitBuyOrder, with way 2, the sell fee
     * config, the sell button's loading state and SellOrderCallback for the reply.
     */
    final void submitSellOrder(final String price, final String volume, final int orderType, final String userInputPsw) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        MobclickAgent.onEvent(LogicGlobal.appContext, "ss_sl");

        String feeCode;
        String _quoteCoinCode = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
        CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 2);
        if (feeConfig != null) {
            feeCode = feeConfig.getCoin_code();
        } else {
            feeCode = _quoteCoinCode;
        }

        Order order = new Order();
        order.setNonce(System.currentTimeMillis());
        order.setStockCode(stockCode);
        order.setFeeCoinCode(feeCode);
        order.setVol(volume);
        order.setWay(2);

        if (orderType == LogicBuySell.ENTRUST_LIMIT) {
            order.setPrice(price);
            order.setCategory(1);
        } else if (orderType == LogicBuySell.ENTRUST_MARKET) {
            order.setCategory(2);
        } else if (orderType == LogicBuySell.maxRows) {
            if (depth != null && depth.getSells().size() > 0) {
                order.setPrice(depth.getSells().get(depth.getSells().size() - 1).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        } else if (orderType == LogicBuySell.ENTRUST_STOP) {
            if (depth != null && depth.getBuys().size() > 0) {
                order.setPrice(depth.getBuys().get(0).getPrice());
            } else {
                order.setPrice(price);
            }
            order.setCategory(1);
        }

        final String buttonText = sellButton.getText();
        sellButton.startLoading("");

        IResponse<String> orderCallback = new SellOrderCallback(this, buttonText, price, volume, orderType);

        if (TextUtils.isEmpty(userInputPsw)) {
            SwapAPIHelper.INSTANCE.submitOrder(order, orderCallback);
        } else {
            BTMarket.getInstance().submitOrderWithSign(order, userInputPsw, orderCallback);
        }
    }

    /**
     * Opens the set-password keypad only when there is no account or the account reports -2. The
     * soft keyboard on the volume field is hidden first. Confirm encrypts the entry, sends it
     * through addAssetPassword and closes the keypad at once, before any reply arrives; success
     * toasts the server message and reloads the user profile, failure toasts the message only.
     */
    private void showSetPasswordDialog() {
        UserAccount userAccount = BTAccount.getInstance().getUserAccount();
        if (userAccount != null) {
            if (userAccount.getAsset_password_effective_time() != -2) {  // -2 代表没有密码
                return;
            }
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(volumeInput.getWindowToken(), 0);
        }

        final PopEnterSetPassword popup = new PopEnterSetPassword(getActivity());
        popup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetPasswordData assetPasswordData = new AssetPasswordData();
                assetPasswordData.setAssetPassword(UtilSystem.encryptPassword(popup.getPassword()));
                BTAccount.getInstance().addAssetPassword(assetPasswordData, new IResponse<Void>() {
                    @Override
                    public void onResponse(String code, String msg, Void data) {
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                            ToastUtil.showShort(LogicGlobal.appContext, msg);

                            BTAccount.getInstance().getUserMe(new IResponse<UserAccount>() {
                                @Override
                                public void onResponse(String code, String msg, UserAccount data) {

                                }
                            });
                        } else {
                            ToastUtil.showShort(LogicGlobal.appContext, msg);
                        }
                    }
                });

                popup.dismiss();
            }
        });

    }

    /**
     * Current order type from the OrderType preference, 0 when never stored. For a pair that does
     * not support market orders ENTRUST_MARKET is reported as ENTRUST_LIMIT, without rewriting the
     * preference. Every other value, and every value for an unknown pair, is returned as stored.
     */
    private int getOrderType() {
        int orderType;
        orderType = PreferenceManager.getInstance(getActivity()).getInt("OrderType", 0);
        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock != null) {
            if (!stock.isSupportMarketOrder()) {
                if (orderType == LogicBuySell.ENTRUST_MARKET) {
                    orderType = LogicBuySell.ENTRUST_LIMIT;
                }
            }
        }
        return orderType;
    }

    /**
     * Binds every view and listener, then restores the saved order type and book layout. It runs
     * from onCreateView, so it runs again whenever the view is rebuilt. openOrdersFragment is
     * created only on the first run and reused afterwards. Several public update methods return
     * early while these views are still null.
     */
    private void initViews() {
        if (openOrdersFragment == null) {
            openOrdersFragment = new OpenOrdersFragment();
            // Starts in mode 1 with an empty symbol; the show-other checkbox and refreshOpenOrders
            // later narrow it with filterBySymbol.
            openOrdersFragment.setMode(1);
            openOrdersFragment.setSymbol("");
        }
        viewPager = rootView.findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        fragments.add(openOrdersFragment);

        // A single page holding the open-orders list.
        BaseFragmentPagerAdapter pageAdapter = new BaseFragmentPagerAdapter(this.getChildFragmentManager(), this.fragments, null);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(1);

        limitPriceLayout = rootView.findViewById(R.id.rl_limit_price);
        marketPriceLayout = rootView.findViewById(R.id.rl_market_price);
        balanceLayout = rootView.findViewById(R.id.rl_trade_balance);
        priceTypeText = rootView.findViewById(R.id.tv_market_price);

        appBar = rootView.findViewById(R.id.appbar);
        // Posted so it runs after layout, once the CoordinatorLayout has attached the
        // AppBarLayout's behavior; a drag callback that always returns true lets the bar be
        // dragged by touch.
        appBar.post(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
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
        // Each of the three tabs toggles: tapping the tab of the active type returns to
        // ENTRUST_LIMIT, tapping it otherwise switches to its own type. applyOrderType saves the
        // choice.
        marketPriceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.ENTRUST_MARKET) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT);
                } else {
                    applyOrderType(LogicBuySell.ENTRUST_MARKET);
                }
            }
        });
        buy1Tab = rootView.findViewById(R.id.tab_buy1);
        buy1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.ENTRUST_STOP) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT);
                } else {
                    applyOrderType(LogicBuySell.ENTRUST_STOP);
                }
            }
        });
        sell1Tab = rootView.findViewById(R.id.tab_sell1);
        sell1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOrderType() == LogicBuySell.maxRows) {
                    applyOrderType(LogicBuySell.ENTRUST_LIMIT);
                } else {
                    applyOrderType(LogicBuySell.maxRows);
                }
            }
        });

        orderTypeText = rootView.findViewById(R.id.tv_order_type);
        // The third argument is false only for a pair whose Stock reports no market-order support,
        // and true otherwise, including when the pair is unknown.
        orderTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stock stock = LogicGlobal.getStockByCode(stockCode);
                if (stock != null) {
                    if (!stock.isSupportMarketOrder()) {
                        LogicBuySell.getInstance().showTypeDropdown(LogicGlobal.appContext, orderTypeText, false, false);
                        return;
                    }
                }
                LogicBuySell.getInstance().showTypeDropdown(LogicGlobal.appContext, orderTypeText, true, false);
            }
        });
        orderTypeIcon = rootView.findViewById(R.id.iv_sel_order_type);
        // Opens the same dropdown as the label, anchored on the label rather than on this icon.
        orderTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stock stock = LogicGlobal.getStockByCode(stockCode);
                if (stock != null) {
                    if (!stock.isSupportMarketOrder()) {
                        LogicBuySell.getInstance().showTypeDropdown(LogicGlobal.appContext, orderTypeText, false, false);
                        return;
                    }
                }
                LogicBuySell.getInstance().showTypeDropdown(LogicGlobal.appContext, orderTypeText, true, false);
            }
        });
        // 价格输入初始化
        priceInput = rootView.findViewById(R.id.et_price);
        priceInput.addTextChangedListener(textWatcher);
        priceMinusButton = rootView.findViewById(R.id.tv_price_minus);
        priceMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NumberUtil steps the current text down or up; the new text then passes through
                // the watcher like typed input.
                String _minusedPrice = NumberUtil.decrease(priceInput.getText().toString());
                priceInput.setText(_minusedPrice);
            }
        });
        priceAddButton = rootView.findViewById(R.id.tv_price_add);
        priceAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _addedPrice = NumberUtil.increase(priceInput.getText().toString());
                priceInput.setText(_addedPrice);
            }
        });
        // 数量输入初始化
        volumeInput = rootView.findViewById(R.id.et_volume);
        // Tag 0 must be in place before the watcher can fire, because updateVolumeAndProgress
        // unboxes the tag as an int and a null tag would throw. Tag 1 marks text written by the
        // seek bar.
        volumeInput.setTag(0);
        volumeInput.addTextChangedListener(textWatcher);

        volumeMinusButton = rootView.findViewById(R.id.tv_volume_minus);
        volumeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _minusedVolume = NumberUtil.decrease(volumeInput.getText().toString());
                volumeInput.setText(_minusedVolume);
            }
        });
        volumeAddButton = rootView.findViewById(R.id.tv_volume_add);
        volumeAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _addedVolume = NumberUtil.increase(volumeInput.getText().toString());
                volumeInput.setText(_addedVolume);
            }
        });
        // 基础信息
        usdValueText = rootView.findViewById(R.id.tv_value_usd);
        tradeBalanceText = rootView.findViewById(R.id.tv_trade_balance); // 交易额
        availableText = rootView.findViewById(R.id.tv_aavl_value);
        // seekbar 选点
        percentSeekBar = rootView.findViewById(R.id.sb_seekbar);
        // Dragging only clears the seek-bar mark; the volume is computed once, when the finger
        // lifts, by fillVolumeByPercent with the integer progress.
        percentSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v) {
                volumeInput.setTag(0);
            }

            @Override
            public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void onProgressActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {  // seekbar, progress, offset
                fillVolumeByPercent(i);
            }
        });

        // 深度价格小数位选择
        decimalsText = rootView.findViewById(R.id.tv_decimals);
        decimalsLayout = rootView.findViewById(R.id.ll_decimals);
        // Needs a known pair, since the dropdown is built from its price scale.
        decimalsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View targetView = rootView.findViewById(R.id.iv_decimals);

                Stock stock = LogicGlobal.getStockByCode(stockCode);
                if (stock == null) {
                    return;
                }

                LogicBuySell.getInstance().showAmountDropdown(getActivity(), stock.getPriceScale(), decimalsLayout, targetView);
            }
        });
        // 深度选择
        defaultText = rootView.findViewById(R.id.tv_default);
        defaultLayout = rootView.findViewById(R.id.ll_default);
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View targetView = rootView.findViewById(R.id.iv_default);
                LogicBuySell.getInstance().showPriceDropdown(getActivity(), defaultLayout, targetView);
            }
        });
        buyButton = rootView.findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses that NoDoubleClickUtils reports as fast clicks are ignored.
                if (!NoDoubleClickUtils.INSTANCE.isFastClick()) {
                    placeBuyOrder();
                }
            }
        });
        sellButton = rootView.findViewById(R.id.btn_sell);
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.INSTANCE.isFastClick()) {
                    placeSellOrder();
                }
            }
        });

        currentPriceText = rootView.findViewById(R.id.tv_current_price);

        LinearLayoutManager sellListLayoutManager = new LinearLayoutManager(getActivity());
        sellListLayoutManager.setOrientation(RecyclerView.VERTICAL);
        sellList = rootView.findViewById(R.id.rv_list_sell);
        sellList.setLayoutManager(sellListLayoutManager);

        LinearLayoutManager buyListLayoutManager = new LinearLayoutManager(getActivity());
        buyListLayoutManager.setOrientation(RecyclerView.VERTICAL);
        buyList = rootView.findViewById(R.id.rv_list_buy);
        buyList.setLayoutManager(buyListLayoutManager);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(RecyclerView.VERTICAL);

        priceHeaderText = rootView.findViewById(R.id.tv_price);
        amountHeaderText = rootView.findViewById(R.id.tv_amount);

        showOtherCheck = rootView.findViewById(R.id.cb_show_other);
        // ShowAllOpenOrder saves the checkbox: checked shows every pair with an empty symbol,
        // unchecked filters to the current stockCode. The listener is attached after setChecked,
        // so restoring the saved value does not refilter.
        boolean showAll = PreferenceManager.getInstance(getActivity()).getBoolean("ShowAllOpenOrder", false);
        showOtherCheck.setChecked(showAll);
        showOtherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceManager.getInstance(getActivity()).putBoolean("ShowAllOpenOrder", true);
                    openOrdersFragment.filterBySymbol("", true);
                } else {
                    PreferenceManager.getInstance(getActivity()).putBoolean("ShowAllOpenOrder", false);
                    openOrdersFragment.filterBySymbol(stockCode, true);
                }
            }
        });

        final View showOtherView = rootView.findViewById(R.id.tv_show_other);
        // Tapping the label flips the checkbox, which then runs the listener above.
        showOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showOtherCheck.isChecked()) {
                    showOtherCheck.setChecked(false);
                } else {
                    showOtherCheck.setChecked(true);
                }
            }
        });

        // Restores the saved order type and book layout; each apply method writes the same value
        // back to its preference.
        int _orderType = PreferenceManager.getInstance(getActivity()).getInt("OrderType", 0);
        applyOrderType(_orderType);

        int _askBid = PreferenceManager.getInstance(getActivity()).getInt("AskBid", 0);
        applyAskBidLayout(_askBid);
    }

    /**
     * Trims the price text to the decimals of the pair's price unit, turns a lone dot into 0, and
     * shows the price's value in USD, or in the local currency when the app language is Chinese. A
     * comma is read as a dot. Nothing happens for an empty price or before a pair is set.
     */
    private void updateFiatPriceHint() {
        String pricestring = priceInput.getText().toString().replace(",", ".");
        if (!TextUtils.isEmpty(pricestring) && !TextUtils.isEmpty(stockCode)) {
            Stock stock = LogicGlobal.getStockByCode(stockCode);
            if (stock != null) {
                // 限制保留小数点位数，跟priceUnit的小数点精度对齐
                String _priceUnit = stock.getPriceUnit();
                if (pricestring.contains(".")) {
                    // The precision counts the dot, so it equals the decimals plus one. Example:
                    // price unit 0.01 gives 4 − 1 = 3; typing 12.3456 puts the cut at 2 + 3 = 5
                    // and the field becomes 12.34, which re-enters the watcher and then passes
                    // unchanged.
                    int _precision = _priceUnit.length() - _priceUnit.indexOf(".");
                    int _offset = pricestring.indexOf(".") + _precision;
                    if (_offset < pricestring.length()) {
                        String sub = pricestring.substring(0, _offset);
                        pricestring = sub;
                        priceInput.setText(pricestring);
                    }
                }

                // 只输入小数点时改为 0
                if (pricestring.equals(".")) {
                    pricestring = "0";
                    priceInput.setText(pricestring);
                }
            }
            // Keeps the cursor at the end after any rewrite.
            priceInput.setSelection(pricestring.length());
            double price = MathHelper.parseRound(pricestring, 10);
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                    new DecimalFormatSymbols(Locale.ENGLISH));
            String hintUsd;

            String[] split = stockCode.split("/");
            // Same conversion as onTickerUpdated, applied to the typed price. Example: price 0.05
            // with a quote coin at 2 USD shows ≈$0.1 under this pattern.
            double usdPrice = MathHelper.parseRound(LogicGlobal.globalData.getCoin_price_usd(split[1]), 6);
            double usdrmb = LogicGlobal.primaryRate * usdPrice;

            double usdValue = MathHelper.multiply(usdPrice, price);
            double cnyValue = MathHelper.multiply(usdrmb, price);
            usdValue = MathHelper.round(usdValue, 2);
            cnyValue = MathHelper.round(cnyValue, 2);

            String tempprice = "≈$" + decimalFormat.format(usdValue);
            String cnyPrice = "≈￥" + decimalFormat.format(cnyValue);

            hintUsd = LanguageHelper.INSTANCE.isChinese(getActivity()) ? cnyPrice : tempprice;

            usdValueText.setText(hintUsd);
        }
    }

    /**
     * Trims the volume text to the decimals of the pair's volume unit. Then, for ENTRUST_LIMIT
     * only, it moves the seek bar and the total to match the typed volume. It stops after trimming
     * while fillVolumeByPercent is writing the field, so a seek-bar value is not fed back into the
     * seek bar.
     */
    private void updateVolumeAndProgress() {
        String volumeString = volumeInput.getText().toString().replace(",", ".");

        // Empty text or no pair skips everything, so clearing the volume leaves the seek bar and
        // total as they were.
        if (!TextUtils.isEmpty(volumeString) && !TextUtils.isEmpty(stockCode)) {
            Stock stock = LogicGlobal.getStockByCode(stockCode);
            if (stock != null) {
                // 限制保留小数点位数，跟volUnit的小数点精度对齐
                String _volUnit = stock.getVolUnit();
                if (volumeString.contains(".")) {
                    // Same cut as for the price, using the volume unit: unit 0.001 keeps 3
                    // decimals, so 1.23456 becomes 1.234.
                    int _precision = _volUnit.length() - _volUnit.indexOf(".");
                    int _offset = volumeString.indexOf(".") + _precision;
                    if (_offset < volumeString.length()) {
                        String sub = volumeString.substring(0, _offset);
                        volumeString = sub;
                        volumeInput.setText(volumeString);
                    }
                }
            }
            volumeInput.setSelection(volumeString.length());

            // 由进度条填入的数量不反向更新进度
            int _volumeTag = (int) volumeInput.getTag();
            if (_volumeTag == 1) {
                return;
            }

            DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                    new DecimalFormatSymbols(Locale.ENGLISH));

            int _orderType = getOrderType();
            // Other order types leave the seek bar and total untouched.
            if (_orderType == LogicBuySell.ENTRUST_LIMIT) {
                if (tradeSide == 1) {
                    String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                    UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                    UserAsset userAsset;
                    if (userAccount != null) {
                        userAsset = userAccount.getUserAsset(_code);
                    } else {
                        userAsset = null;
                    }

                    // No account or no quote-coin asset leaves the seek bar and total unchanged.
                    if (userAsset != null) {
                        String priceString = priceInput.getText().toString();
                        double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                        double _price = MathHelper.parseRound(!TextUtils.isEmpty(priceString) ? priceString : "0", 8);
                        double _volume = MathHelper.parseRound(volumeString, 5);

                        // Buying measures the cost against the quote balance. Example: price 50,
                        // volume 4 and an available 1000 give a total of 200 and progress 200 ×
                        // 100 / 1000 = 20; anything beyond the balance stops at 100.
                        double _value = MathHelper.multiply(_price, _volume);
                        _value = MathHelper.round(_value, 8);
                        float _progress = (float) (_value * 100 / _availabelValue);  // 0-100 / Max
                        _progress = (float) Math.min(_progress, 100);
                        percentSeekBar.setProgress(_progress);
                        tradeBalanceText.setText(decimalFormat.format(_value));
                    }
                } else if (tradeSide == 2) {
                    String _code = stockCode.substring(0, stockCode.indexOf("/"));
                    UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                    UserAsset userAsset;
                    if (userAccount != null) {
                        userAsset = userAccount.getUserAsset(_code);
                    } else {
                        userAsset = null;
                    }

                    if (userAsset != null) {
                        String priceString = priceInput.getText().toString();
                        double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                        double _price = MathHelper.parseRound(!TextUtils.isEmpty(priceString) ? priceString : "0", 8);
                        double _volume = MathHelper.parseRound(volumeString, 5);
                        double _value = MathHelper.multiply(_price, _volume);

                        _value = MathHelper.round(_value, 8);
                        // Selling measures the volume itself against the base balance: volume 4 of
                        // an available 10 gives 40, while the total shown is still price × volume.
                        float _progress = (float) (_volume * 100 / _availabelValue);  // 0-100 / Max
                        _progress = (float) Math.min(_progress, 100);
                        percentSeekBar.setProgress(_progress);
                        tradeBalanceText.setText(decimalFormat.format(_value));
                    }
                }
            }
        }
    }

    /**
     * Turns a seek-bar percentage into a volume. Each write to the field sits between setTag(1)
     * and setTag(0), so the watcher's pass through updateVolumeAndProgress trims the text but does
     * not move the seek bar back. Limit orders also write the total; the other order types leave
     * it.
     */
    private void fillVolumeByPercent(int progress) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        // 从余额比例 -> volume
        // 从 progress + balance + price -> volume
        // margin: balance 总共余额， value 成交价值， volume 成交量

        DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                new DecimalFormatSymbols(Locale.ENGLISH));

        int _orderType = getOrderType();
        // Buy limit: spend the chosen percent of the quote balance less the buy fee, divided by
        // the typed price. Example: an available 1000, 25 percent and a ratio of 0.001 give 250 ×
        // 0.999 = 249.75; at price 50 that is a volume of 4.995 and a total of 249.75.
        if (tradeSide == 1) {
            if (_orderType == LogicBuySell.ENTRUST_LIMIT) {
                // 从可用余额 - > volume
                String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {
                    CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 1);
                    double _feeRatio = 0;
                    if (feeConfig != null) {
                        if (feeConfig.getCoin_code().equals(_code)) {
                            if ((feeConfig.getType() & 1) != 0) {
                                _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);
                            }
                        }
                    }

                    String pricestring = priceInput.getText().toString();
                    double _maxPurchaseRatio = 1 - _feeRatio;
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    double _value = MathHelper.multiply(_availabelValue, progress);
                    _value = MathHelper.divideScale(_value, 100, 8);
                    _value = MathHelper.multiply(_value, _maxPurchaseRatio);
                    _value = MathHelper.round(_value, 8);

                    // 下单价值转换成下单量
                    double _price = MathHelper.parseRound(!TextUtils.isEmpty(pricestring) ? pricestring : "0", 8);
                    double _volume = MathHelper.divideScale(_value, _price, 5);
                    volumeInput.setTag(1);
                    volumeInput.setText(decimalFormat.format(_volume));
                    volumeInput.setTag(0);
                    tradeBalanceText.setText(decimalFormat.format(_value));

                }

            } else if (_orderType == LogicBuySell.ENTRUST_MARKET || _orderType == LogicBuySell.ENTRUST_STOP || _orderType == LogicBuySell.maxRows) {
                // 从可用余额 - > volume
                String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {

                    // For ENTRUST_MARKET, ENTRUST_STOP and maxRows the field gets the percent of
                    // the quote balance itself, with no price division and no fee. Example: 1000
                    // at 25 percent fills 250.
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    double _value = MathHelper.multiply(_availabelValue, progress);
                    double _volume = MathHelper.divideScale(_value, 100, 6);

                    volumeInput.setTag(1);
                    volumeInput.setText(decimalFormat.format(_volume));
                    volumeInput.setTag(0);

                }
            }

        } else if (tradeSide == 2) {
            // Sell limit: the chosen percent of the base balance, less the sell fee and rounded to
            // 5 places, with the total as price × volume. Example: an available 10 at 50 percent
            // and a ratio of 0.002 give 5 × 0.998 = 4.99; at price 20 the total is 99.8.
            if (_orderType == LogicBuySell.ENTRUST_LIMIT) {
                // 从可用余额 - > volume
                String _code = stockCode.substring(0, stockCode.indexOf("/"));
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {
                    CoinFeeConfig feeConfig = LogicGlobal.getCoinFeeConfig(stockCode, 2);
                    double _feeRatio = 0;
                    if (feeConfig != null) {
                        if (feeConfig.getCoin_code().equals(_code)) {
                            if ((feeConfig.getType() & 2) != 0) {
                                _feeRatio = MathHelper.parseRound(feeConfig.getFeeRatio(), 8);
                            }
                        }
                    }

                    String pricestring = priceInput.getText().toString();
                    double _maxPurchaseRatio = 1 - _feeRatio;
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    double _volume = MathHelper.multiply(_availabelValue, progress); // 当前容量
                    _volume = MathHelper.divideScale(_volume, 100, 6);
                    double _leftover = MathHelper.multiply(_volume, _maxPurchaseRatio); // 剩余容量
                    _leftover = MathHelper.round(_leftover, 8);

                    double _price = MathHelper.parseRound(TextUtils.isEmpty(pricestring) ? "0" : pricestring, 8);
                    double _value = MathHelper.round(_leftover, 5);
                    double _inputValue = MathHelper.multiply(_price, _value);
                    _inputValue = MathHelper.round(_inputValue, 8);

                    volumeInput.setTag(1);
                    volumeInput.setText(decimalFormat.format(_value));
                    volumeInput.setTag(0);
                    tradeBalanceText.setText(decimalFormat.format(_inputValue));
                }

            } else if (_orderType == LogicBuySell.ENTRUST_MARKET || _orderType == LogicBuySell.ENTRUST_STOP || _orderType == LogicBuySell.maxRows) {
                // 从可用余额 - > volume
                String _code = stockCode.substring(0, stockCode.indexOf("/"));
                UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                UserAsset userAsset;
                if (userAccount != null) {
                    userAsset = userAccount.getUserAsset(_code);
                } else {
                    userAsset = null;
                }

                if (userAsset != null) {

                    // The other sell types take the percent of the base balance with no fee: 10 at
                    // 50 percent fills 5.
                    double _availabelValue = MathHelper.parseRound(userAsset.getAvailableVol(), 6);
                    double _value = MathHelper.multiply(_availabelValue, progress);
                    double _volume = MathHelper.divideScale(_value, 100, 6);
                    volumeInput.setTag(1);
                    volumeInput.setText(decimalFormat.format(_volume));
                    volumeInput.setTag(0);
                }
            }
        }
    }

    /**
     * 折叠AppBarLayout
     */
    public void collapseAppBar() {
        // Resets the AppBarLayout behavior's top-and-bottom offset to 0 when it is not 0 already;
        // a layout whose behavior is missing or of another class is left alone.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    @Override
    public void onSelectionChanged(int position, String item) {

    }

    @Override
    public void onPriceTypeSelected(int category) {
        applyAskBidLayout(category);
    }

    @Override
    public void onEntrustTypeSelected(int orderType) {
        applyOrderType(orderType);
    }

    @Override
    public void onUserAccountChanged(UserAccount userAccount) {
        // Shows the balance of the coin for the current side, then clears the volume, total and
        // progress because the old percentage may no longer match. Buy balances show 5 places and sell
        // balances 6. Nothing happens before a pair is set or when the asset is missing.
        if (!TextUtils.isEmpty(stockCode)) {  // 交易对的初始化, 检查币种可用金额
            if (userAccount != null) {
                if (tradeSide == 1) {
                    String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
                    UserAsset userAsset = userAccount.getUserAsset(_code);
                    if (userAsset != null) {
                        Double d = MathHelper.parseRound(userAsset.getAvailableVol(), 5);
                        DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                                new DecimalFormatSymbols(Locale.ENGLISH));
                        availableText.setText(decimalFormat.format(d) + _code);
                        volumeInput.setText("");
                        tradeBalanceText.setText("--");

                        // 重新计算百分比
                        percentSeekBar.setProgress(0);
                    }
                } else if (tradeSide == 2) {
                    String _code = stockCode.substring(0, stockCode.indexOf("/"));
                    UserAsset userAsset = userAccount.getUserAsset(_code);
                    Log.d(TAG, "onUserMe2: " + _code + "======" + userAsset);
                    if (userAsset != null) {
                        String userstring = userAsset.getAvailableVol();
                        Double d = MathHelper.parseRound(userstring, 6);
                        DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                                new DecimalFormatSymbols(Locale.ENGLISH));
                        availableText.setText(decimalFormat.format(d) + _code);
                        volumeInput.setText("");
                        tradeBalanceText.setText("--");

                        // 重新计算百分比
                        percentSeekBar.setProgress(0);
                    }
                }
            }
        }
    }

    @Override
    public void onUserUpdated(UserAccount userAccount) {
        if (!TextUtils.isEmpty(stockCode) && userAccount != null && buyButton != null && sellButton != null) {
            String[] split = stockCode.split("/");
            buyButton.setText(getString(R.string.str_buy) + "(" + split[0] + ")");
            sellButton.setText(getString(R.string.str_sell) + "(" + split[0] + ")");
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedOut) {
        volumeInput.setText("");
        percentSeekBar.setProgress(0);
        tradeBalanceText.setText("--");
        availableText.setText("0");
        buyButton.setText(getString(R.string.str_login));
        sellButton.setText(getString(R.string.str_login));
    }

    @Override
    public void onContractAccountChanged(ContractAccount contractAccount) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are not applied.
        rootView = inflater.inflate(R.layout.fragment_buysell, null);
        // Listeners are registered here and removed in onDestroy.
        LogicBuySell.getInstance().addListener(this);
        LogicUserState.getInstance().addListener(this);
        initViews();

        return rootView;
    }

    /**
     * Replaces one side of the shared depth and redraws that list: direction 1 is the buys, 2 the
     * sells, and any other value only refreshes the decimals label. A first call with decimals
     * still 0 sets it to the pair's price scale. Nothing is stored until a pair, its Stock and the
     * views exist.
     */
    public void applyDepthData(int direction, List<DepthData> list) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock == null) {
            return;
        }

        if (decimalsText == null || sellList == null || buyList == null) {
            return;
        }

        if (decimals == 0) {
            decimals = stock.getPriceScale();
        }

        decimalsText.setText(decimals + getString(R.string.str_mals));

        if (direction == 1) {
            depth.setBuys(list);
            if (buyAdapter == null) {
                buyAdapter = new BuySellAdapter(getActivity(), BuySellFragment.this);
                buyAdapter.updateDepths(depth.getBuys(), 1, decimals, depthRows, stockCode);
                buyList.setAdapter(buyAdapter);
            } else {
                buyAdapter.updateDepths(depth.getBuys(), 1, decimals, depthRows, stockCode);
                buyList.setAdapter(buyAdapter);
            }
        } else if (direction == 2) {
            depth.setSells(list);
            if (sellAdapter == null) {
                sellAdapter = new BuySellAdapter(getActivity(), BuySellFragment.this);
                sellAdapter.updateDepths(depth.getSells(), 2, decimals, depthRows, stockCode);
                sellList.setAdapter(sellAdapter);
            } else {
                sellAdapter.updateDepths(depth.getSells(), 2, decimals, depthRows, stockCode);
                sellList.setAdapter(sellAdapter);
            }
        }

    }

    /**
     * Shows the spendable balance for the current side with 5 decimals, followed directly by the
     * coin code: the quote coin when buying, the base coin when selling. No account or no asset
     * shows 0 followed by the code.
     */
    public void updateAvailableLabel() {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }

        DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                new DecimalFormatSymbols(Locale.ENGLISH));

        if (tradeSide == 1) {
            String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                UserAsset userAsset = userAccount.getUserAsset(_code);
                if (userAsset != null) {
                    Double d = MathHelper.parseRound(userAsset.getAvailableVol(), 5);
                    availableText.setText(decimalFormat.format(d) + _code);
                } else {
                    availableText.setText("0" + _code);
                }
            } else {
                availableText.setText("0" + _code);
            }
        } else if (tradeSide == 2) {
            String _code = stockCode.substring(0, stockCode.indexOf("/"));
            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
            if (userAccount != null) {
                UserAsset userAsset = userAccount.getUserAsset(_code);
                if (userAsset != null) {
                    Double d = MathHelper.parseRound(userAsset.getAvailableVol(), 5);
                    availableText.setText(decimalFormat.format(d) + _code);
                } else {
                    availableText.setText("0" + _code);
                }
            } else {
                availableText.setText("0" + _code);
            }
        }
    }

    /**
     * Like updateAvailableLabel, but the amounts come from the caller: quoteAvailable while
     * buying, baseAvailable while selling, each rounded to 5 places. A pair must already be set,
     * since stockCode is cut at its slash.
     */
    public void updateAvailableText(String quoteAvailable, String baseAvailable) {
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########",
                new DecimalFormatSymbols(Locale.ENGLISH));

        if (tradeSide == 1) {
            String _code = stockCode.substring(stockCode.indexOf("/") + 1, stockCode.length());
            if (BTAccount.getInstance().getUserAccount() != null) {
                Double d = MathHelper.parseRound(quoteAvailable, 5);
                availableText.setText(decimalFormat.format(d) + _code);
            } else {
                availableText.setText("0" + _code);
            }
        } else if (tradeSide == 2) {
            String _code = stockCode.substring(0, stockCode.indexOf("/"));
            if (BTAccount.getInstance().getUserAccount() != null) {
                Double d = MathHelper.parseRound(baseAvailable, 5);
                availableText.setText(decimalFormat.format(d) + _code);
            } else {
                availableText.setText("0" + _code);
            }
        }
    }

    /**
     * Stores the new depth at once, before any readiness check, so the submit methods can price
     * from it. It then settles the display decimals and redraws both lists with depthRows rows.
     */
    public void updateDepth(Depth depth, int decimals) {
        this.depth = depth;
        if (decimalsText == null || sellList == null || buyList == null) {
            return;
        }

        Stock stock = LogicGlobal.getStockByCode(stockCode);
        if (stock == null) {
            return;
        }

        // A positive argument is taken as given, 0 resets to the pair's price scale, and a
        // negative one keeps the current choice unless none has been made. Example: with a price
        // scale of 4, updateDepth(d, -1) on a fresh fragment sets 4 and a later updateDepth(d, 2)
        // sets 2.
        if (decimals > 0) {
            this.decimals = decimals;
        } else if (decimals == 0) {
            this.decimals = stock.getPriceScale();
        } else {
            if (this.decimals == 0) {
                this.decimals = stock.getPriceScale();
            }
        }

        decimalsText.setText(this.decimals + getString(R.string.str_mals));

        if (sellAdapter == null) {
            sellAdapter = new BuySellAdapter(getActivity(), BuySellFragment.this);
            sellAdapter.updateDepths(depth.getSells(), 2, this.decimals, depthRows, stockCode);
            sellList.setAdapter(sellAdapter);
        } else {
            sellAdapter.updateDepths(depth.getSells(), 2, this.decimals, depthRows, stockCode);
            sellList.setAdapter(sellAdapter);
        }

        if (buyAdapter == null) {
            buyAdapter = new BuySellAdapter(getActivity(), BuySellFragment.this);
            buyAdapter.updateDepths(depth.getBuys(), 1, this.decimals, depthRows, stockCode);
            buyList.setAdapter(buyAdapter);
        } else {
            buyAdapter.updateDepths(depth.getBuys(), 1, this.decimals, depthRows, stockCode);
            buyList.setAdapter(buyAdapter);
        }
    }


    /**
     * Switches between buying (1) and selling (2): it checks the matching radio button and shows
     * only the matching order button. It then clears the volume, the total and the seek bar,
     * because those were measured against the other coin's balance. Any other type is stored but
     * leaves the buttons as they were.
     */
    public void setTradeSide(int type, RadioButton btnBuy, RadioButton btnSell) {
        tradeSide = type;
        if (type == 1) {
            btnBuy.setChecked(true);
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.GONE);
        } else if (type == 2) {
            btnSell.setChecked(true);
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.VISIBLE);
        }
        volumeInput.setText("");
        tradeBalanceText.setText("--");
        percentSeekBar.setProgress(0);

        updateAvailableLabel();
    }

    /**
     * Shows the form for an order type and saves it to OrderType. ENTRUST_LIMIT clears the tab
     * group and shows the price input and total; the other three hide both and show a fixed price
     * label, with their own tab checked. An unknown value changes nothing in this chain and is not
     * saved.
     */
    private void applyOrderType(int orderType) {
        if (orderType == LogicBuySell.ENTRUST_LIMIT) {
            orderTypeText.setText(R.string.str_limit_entrust);
            orderTypeGroup.clearCheck();
            limitPriceLayout.setVisibility(View.VISIBLE);
            marketPriceLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.VISIBLE);
            PreferenceManager.getInstance(getActivity()).putInt("OrderType", LogicBuySell.ENTRUST_LIMIT);
        } else if (orderType == LogicBuySell.ENTRUST_MARKET) {
            orderTypeText.setText(R.string.str_market_entrust);
            priceTypeText.setText(R.string.str_market_price);
            marketPriceTab.setChecked(true);
            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            PreferenceManager.getInstance(getActivity()).putInt("OrderType", LogicBuySell.ENTRUST_MARKET);
        } else if (orderType == LogicBuySell.ENTRUST_STOP) {
            orderTypeText.setText(R.string.str_limit_entrust);
            priceTypeText.setText(R.string.str_buy1_price);
            buy1Tab.setChecked(true);
            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            PreferenceManager.getInstance(getActivity()).putInt("OrderType", LogicBuySell.ENTRUST_STOP);
        } else if (orderType == LogicBuySell.maxRows) {
            orderTypeText.setText(R.string.str_limit_entrust);
            priceTypeText.setText(R.string.str_sell1_price);
            sell1Tab.setChecked(true);
            limitPriceLayout.setVisibility(View.GONE);
            marketPriceLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
            PreferenceManager.getInstance(getActivity()).putInt("OrderType", LogicBuySell.maxRows);
        }

        // 不支持市价单时隐藏市价选项
        Stock stock = LogicGlobal.getStockByCode(stockCode);
        // For a pair without market support the label is forced to the limit text, even right
        // after ENTRUST_MARKET was applied; with no Stock the tab's visibility is left as it was.
        if (stock != null) {
            if (!stock.isSupportMarketOrder()) {
                orderTypeText.setText(R.string.str_limit_entrust);
                marketPriceTab.setVisibility(View.GONE);
            } else {
                marketPriceTab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lays out the book for a category and saves it to AskBid. pendingSelection shows both lists
     * at 150dp with 6 rows, MODE_FIRST only the sells at 300dp with 12 rows, and MODE_SECOND only
     * the buys at 300dp with 12 rows. Each branch ends with updateDepth so the adapters receive
     * the new row count; an unknown category does nothing.
     */
    private void applyAskBidLayout(int category) {
        if (category == LogicBuySell.pendingSelection) {
            sellList.setVisibility(View.VISIBLE);
            buyList.setVisibility(View.VISIBLE);
            sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            defaultText.setText(R.string.str_default);
            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.pendingSelection);
            depthRows = 6;
            updateDepth(depth, decimals);
        } else if (category == LogicBuySell.MODE_FIRST) {
            sellList.setVisibility(View.VISIBLE);
            buyList.setVisibility(View.GONE);
            sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 300);
            buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            defaultText.setText(R.string.str_ask);
            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.MODE_FIRST);
            depthRows = 12;
            updateDepth(depth, decimals);
        } else if (category == LogicBuySell.MODE_SECOND) {
            sellList.setVisibility(View.GONE);
            buyList.setVisibility(View.VISIBLE);
            sellList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 150);
            buyList.getLayoutParams().height = UtilSystem.dip2px(getActivity(), 300);
            defaultText.setText(R.string.str_bid);
            PreferenceManager.getInstance(getActivity()).putInt("AskBid", LogicBuySell.MODE_SECOND);
            depthRows = 12;
            updateDepth(depth, decimals);
        }
    }

    /**
     * Redraws the current depth with the given decimals; updateDepth decides what 0 and negative
     * values mean.
     */
    private void refreshDepthView(int decimals) {
        updateDepth(depth, decimals);
    }

    /**
     * Filters by the pair passed in rather than by the field, unless ShowAllOpenOrder asks for
     * every pair. Does nothing before initViews has created the list.
     */
    public void refreshOpenOrders(String stockCode) {
        if (openOrdersFragment == null) {
            return;
        }

        boolean showAll = PreferenceManager.getInstance(getActivity()).getBoolean("ShowAllOpenOrder", false);
        if (showAll) {
            openOrdersFragment.filterBySymbol("", false);
        } else {
            openOrdersFragment.filterBySymbol(stockCode, false);
        }
    }

    /**
     * Only stores the pair; labels, balances and the book change on the next ticker or depth
     * update.
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

}
