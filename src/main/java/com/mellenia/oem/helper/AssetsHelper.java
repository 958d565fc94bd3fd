/*
 * Static helpers for the asset screens. They build localized account names and filter option lists
 * whose contents depend on BuildConfig.flagEnabled, format coin amounts, and total a user's assets
 * in USDT, USD, CNY or ETH terms. The totals read shared prices, rates and tickers from
 * LogicGlobal.globalData and LogicGlobal.spotTickers, so that data must be loaded before they are
 * called; a missing price or rate counts as zero. The index-based lookups and label getters only
 * make sense alongside the arrays and lists built under the same flag value, because turning the
 * flag on or off shifts the positions.
 */
package com.mellenia.oem.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mellenia.oem.BuildConfig;
import com.mellenia.oem.R;
import com.mellenia.oem.data.Exchange;
import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.CoinPrice;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.UsdRate;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.utils.MathHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no state of its own; each call rebuilds its arrays or
 * lists and reads the current global price data.
 */
public class AssetsHelper {
    public static final String COIN_USDT = "USDT";//USDT币种的code
    public static final String CURRENCY_CNY = "CNY";//CNY货币的id

    public static final int INDEX_ALL = 0;
    public static final int INDEX_FIRST = 1;
    public static final int INDEX_SECOND = 2;
    public static final int INDEX_THIRD = 3;
    /**
     * The four account bits are distinct powers of two (4, 2, 1, 8), so they can be OR-ed into one
     * mask without overlap; getFlagByIndex hands out one bit per account tab.
     */
    private static final int WALLET_BIT = 4;//钱包账户
    private static final int CONTRACT_BIT = 2;//合约账户
    private static final int BB_BIT = 1;//币币账户
    private static final int OTC_BIT = 8;//法币账户

    /**
     * The order is wallet, contract, [spot], OTC, giving four names when the flag is on and three
     * when it is off. Positions match getFlagByIndex, so index 2 is the spot account in one build
     * and the OTC account in the other.
     */
    public static String[] buildAccountNames(Context context) {
        String [] assetTypes = null;

        if (BuildConfig.flagEnabled) {
            assetTypes = new String[]{
                    context.getString(R.string.str_wallet_account),
                    context.getString(R.string.str_contract_account),
                    context.getString(R.string.str_bb_account),
                    context.getString(R.string.str_otc_account)};
        } else {
            assetTypes = new String[]{
                    context.getString(R.string.str_wallet_account),
                    context.getString(R.string.str_contract_account),
                    context.getString(R.string.str_otc_account)};
        }

        return assetTypes;
    }

    /**
     * Index 0 maps to "" for the "all" entry, and the other keys line up with the ids from
     * buildTransferTypeOptions. With the flag on, index 7 is "transferE2C"; with it off, index 7
     * is "OTCIN". An index above 10 (flag on) or 8 (flag off) throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTypeKeyByIndex(int index) {
        String [] keys = null;
        if (BuildConfig.flagEnabled) {
            keys = new String[]{"","deposit","withdraw","airdrop","bouns","transferIn","transferOut","transferE2C","transferC2E","OTCIN","OTCOUT"};
        } else {
            keys = new String[]{"","deposit","withdraw","airdrop","bouns","transferIn","transferOut","OTCIN","OTCOUT"};
        }

        return keys[index];
    }

    /**
     * Parallels buildAccountNames position for position. For example, index 2 returns BB_BIT (1)
     * with the flag on but OTC_BIT (8) with it off, and index 3 throws when the flag is off
     * because that array holds only three bits.
     */
    public static int getFlagByIndex(int index) {
        int [] flag = null;
        if (BuildConfig.flagEnabled) {
            flag = new int[]{WALLET_BIT, CONTRACT_BIT, BB_BIT, OTC_BIT};
        } else {
            flag = new int[]{WALLET_BIT, CONTRACT_BIT, OTC_BIT};
        }
        return flag[index];
    }

    /**
     * Rounds to the coin's volume scale, or to 8 places when coin is null, and then prints the
     * double as plain text.
     */
    public static String formatAmount(String amount, SpotCoin coin) {
        // 处理精度
        double v1 = MathHelper.round(amount, (null == coin ? 8 : coin.getVolScale()));
        // The all-'#' pattern has no grouping separator, allows up to 11 fraction digits and drops
        // trailing zeros, so 1.50 prints "1.5" and 3.0 prints "3". With no required integer digit,
        // 0.5 prints ".5". Locale.ENGLISH keeps '.' as the decimal separator whatever the device
        // locale.
        DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        String vol = df.format(v1);

        return vol;
    }

    /**
     * Converts the "bondBalance" field of every asset into USDT through Exchange.webExchange,
     * using the global coin prices, USD rates and spot tickers. Unlike the other totals, there is
     * no null check on assets before the call.
     */
    public static double totalBondBalance(List<UserAsset> assets) {
        double balance = 0;
        GlobalData data = LogicGlobal.globalData;
        List<CoinPrice> prices = data.getCoin_prices();
        List<UsdRate> currencys = data.getUsd_rates();
        List<SpotTicker> tickers = LogicGlobal.spotTickers;
        balance = Exchange.webExchange(assets, COIN_USDT, prices, currencys, tickers, "bondBalance");
        return balance;
    }

    /**
     * Each asset's quantity is margin balance + frozen volume + total initial margin + unrealised
     * PnL, multiplied by the coin's USD price. Example: 10 + 2 + 3 + (-1) = 14 at a price of 1.5
     * adds 21 to the sum. A null list returns 0.
     */
    public static double totalUsdValue(List<UserAsset> assets) {
        // 计算各币种资产的美元价值之和
        if (assets == null) {
            return 0;
        }

        double sum =0;

        for (int i = 0; i < assets.size(); i++) {
            UserAsset item = assets.get(i);
            // Null entries are skipped, so a sparse list still totals the remaining assets.
            if(item== null){
                continue;
            }
            if("BUSD".equals(item.getCoin_code())) {//BUSD币种不需要计入总价值中;
                continue;
            }
            String im = item.getTotalIm();
            String margin_balance = item.getMarginBalance();
            String freeze_vol = item.getFreezeVol();
            //未实现盈亏
            String unrealised_vol = item.getUnrealisedVol();
            // 每一种币种的数量
            double vol = MathHelper.addStrings("" + MathHelper.add("" + MathHelper.add(margin_balance, freeze_vol), im), unrealised_vol);

            // 当前汇率
            String cur_price = LogicGlobal.globalData.getCoin_price_usd(item.getCoin_code());
            // The USD price string is rounded to 8 decimals before use. A coin with no price gives
            // 0 here, and its amount then contributes nothing.
            double price = MathHelper.round(cur_price, 8);
            double sub;
            if (price != 0) {
                sub = MathHelper.multiply(vol, price);
            } else {
                sub = 0 * vol;
            }

            sum += sub;
        }

        return sum;
    }

    /**
     * Multiplies a USDT amount by USDT's USD price from the global coin price list. If there is no
     * USDT entry the price is 0.0, so the result is 0.
     */
    public static double convertToUsd(double valueUsdt) {
        // 计算USDT对应的美元
        return MathHelper.multiply(valueUsdt, lookupCoinPrice(LogicGlobal.globalData.getCoin_prices(), COIN_USDT));
    }

    /**
     * Two-step conversion: USDT to USD with USDT's price, then USD to CNY with the CNY rate.
     * Example: 100 USDT at a price of 1.0 and a rate of 7.2 gives 720. If either lookup misses,
     * the result is 0.
     */
    public static double convertToCny(double valueUsdt) {
        // USDT先折算为美元，再乘以CNY汇率
        // 计算USDT对应的美元
        double usdt_price = lookupCoinPrice(LogicGlobal.globalData.getCoin_prices(),COIN_USDT);
        double value_usd = MathHelper.multiply(valueUsdt, usdt_price);

        double price = lookupUsdRate(LogicGlobal.globalData.getUsd_rates(),CURRENCY_CNY);
        return MathHelper.multiply(value_usd, price);
    }

    // 总余额（可用+冻结）
    public static double totalAvailableBalance(List<UserAsset> data) {
        if (data == null) {
            return 0;
        }
        GlobalData globalData = LogicGlobal.globalData;
        List<CoinPrice> prices = globalData.getCoin_prices();
        List<UsdRate> currency = globalData.getUsd_rates();
        List<SpotTicker> ps = LogicGlobal.spotTickers;
        //折算可用
        double b0 = Exchange.webExchange(data, COIN_USDT, prices, currency, ps, "available_vol");

        //折算冻结
        double b1 = Exchange.webExchange(data, COIN_USDT, prices, currency, ps, "freeze_vol");

        //计算可用+冻结
        return MathHelper.add(b0, b1);
    }

    /**
     * Sums each asset's available volume converted by Exchange.exchange2Eth, with null as its
     * third argument. A null list returns 0.
     */
    public static double sumEthBalance(List<UserAsset> data) {
        // 可用资产折算成ETH
        if (data == null) {
            return 0;
        }
        double sum = 0.0;
        for (UserAsset item : data) {
            double temp = Exchange.exchange2Eth(item.getCoin_code(), item.getAvailableVol(), null);
            sum += temp;
        }
        return sum;
    }

    /**
     * Same loop as sumEthBalance, but it converts each asset's frozen volume instead of its
     * available volume.
     */
    public static double sumEthValue(List<UserAsset> data) {
        // 冻结资产折算成ETH
        if (data == null) {
            return 0;
        }
        double sum = 0.0;
        for (UserAsset item : data) {
            double temp = Exchange.exchange2Eth(item.getCoin_code(), item.getFreezeVol(), null);
            sum += temp;
        }
        return sum;
    }

    /**
     * Returns the first asset whose coin code equals coin and skips null entries. TextUtils.equals
     * treats two nulls as equal, so a null coin matches an asset with a null code. Returns null
     * when nothing matches or the list is null.
     */
    public static UserAsset findAssetByCoin(String coin, List<UserAsset> assets) {
        if (assets == null) {
            return null;
        }

        for (int i = 0; i < assets.size(); i++) {
            UserAsset assets_item = assets.get(i);
            if (assets_item == null) {
                continue;
            }

            if (TextUtils.equals(assets_item.getCoin_code(),coin)) {
                return assets_item;
            }
        }

        return null;
    }

    /**
     * The result depends on the input. A null or empty list gives "0.0", a match gives that
     * entry's USD price string as stored, and a non-empty list with no match gives null, so
     * callers must handle both "0.0" and null.
     */
    public static String findCoinPriceString(List<CoinPrice> prices, String code) {
        if (prices == null) {
            return "0.0";
        }

        if (prices != null && prices.size() == 0) {
            return "0.0";
        }

        for (int i = 0; i < prices.size(); i++) {
            CoinPrice item = prices.get(i);
            if (item == null) {
                continue;
            }

            if (TextUtils.equals(item.getName(), code)) {
                return item.getPriceUsd();
            }
        }
        return null;
    }

    /**
     * Linear search by exact name; the first match wins. A null list or no match gives 0.0.
     * Entries are not null-checked here, and a price string that is not numeric makes
     * Double.parseDouble throw NumberFormatException.
     */
    private static double lookupCoinPrice(List<CoinPrice> prices, String code) {
        if (prices == null) {
            return 0.0;
        }
        for (CoinPrice item : prices) {
            if (code.equals(item.getName())) {
                return Double.parseDouble(item.getPriceUsd());
            }
        }

        return Double.parseDouble("0.0");
    }

    /**
     * Same search as lookupCoinPrice over the USD rate list, matching the rate name against the
     * given code and parsing getRate(). Returns 0.0 for a null list or no match.
     */
    private static double lookupUsdRate(List<UsdRate> currency, String usdt) {
        if (currency == null) {
            return 0.0;
        }
        for (UsdRate item : currency) {
            if (usdt.equals(item.getName())) {
                return Double.parseDouble(item.getRate());
            }
        }

        return Double.parseDouble("0.0");
    }

    /**
     * Each pair is (localized label, order-type id). With the flag on, ids run 0 to 18 and equal
     * list positions. With it off, the two spot-transfer entries are left out, so ids jump from 4
     * to 6: the label that has id 7 in one build has id 6 in the other.
     */
    public static List<Pair<String,Integer>> buildOrderTypeOptions(Context context) {
        List<Pair<String,Integer>> options = new ArrayList<Pair<String,Integer>>();

        options.add(new Pair<String,Integer>(context.getString(R.string.str_all),0));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_buy_open),1));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_buy_close),2));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_sell_close),3));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_sell_open),4));
        if (BuildConfig.flagEnabled) {
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_spot),5));//币币账户转入合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_spot),6));//合约账户转出币币账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_contract),7));//合约账户转入币币账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_contract),8));//币币账户转出合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_funding_fees),9));//交割盈亏划转
            options.add(new Pair<String,Integer>(context.getString(R.string.str_transferim_position2contract),10));//仓位保证金划转至合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_transferim_contract2position),11));//合约账户划转仓位保证金
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_main_to_sub),12));//主账户划转到子账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_sub_to_main),13));//子账户转到主账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_otc),14));//法币转入合约
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_otc),15));//合约转入法币
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_wallet),16));//钱包账户划转至合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_wallet),17));//合约账户划转至钱包账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trans_fee),18));//转账手续费
        } else {
            // In this branch list position and id differ by one from position 5 on. For example,
            // position 5 holds id 6.
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_contract),6));//合约账户转入币币账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_contract),7));//币币账户转出合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_funding_fees),8));//交割盈亏划转
            options.add(new Pair<String,Integer>(context.getString(R.string.str_transferim_position2contract),9));//仓位保证金划转至合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_transferim_contract2position),10));//合约账户划转仓位保证金
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_main_to_sub),11));//主账户划转到子账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_sub_to_main),12));//子账户转到主账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_otc),13));//法币转入合约
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_otc),14));//合约转入法币
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_wallet),15));//钱包账户划转至合约账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_wallet),16));//合约账户划转至钱包账户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trans_fee),17));//转账手续费
        }

        return options;
    }

    /**
     * Selects by list position, not by the pair's id. With the flag off, position 5 returns the
     * "from contract" label, whose id is 6. A position outside the list returns "". The whole
     * option list is rebuilt and its strings are resolved on every call.
     */
    public static String getOrderTypeLabel(Context context, int position) {
        List<Pair<String, Integer>> options = buildOrderTypeOptions(context);

        for (int i = 0; i < options.size(); i++) {
            if (i == position) {
                return options.get(i).first;
            }
        }

        return "";
    }

    /**
     * Ids equal list positions in both branches and line up with getTypeKeyByIndex. For example,
     * with the flag on, id 9 is the OTC-in entry and key "OTCIN"; with it off, the same entry is
     * id 7.
     */
    public static List<Pair<String,Integer>> buildTransferTypeOptions(Context context) {
        List<Pair<String,Integer>> options = new ArrayList<Pair<String,Integer>>();

        options.add(new Pair<String,Integer>(context.getString(R.string.str_all),0));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_deposit),1));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_withdraw),2));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_airdrop),3));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_reward),4));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trans_in),5));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trans_out),6));

        if (BuildConfig.flagEnabled) {
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_transfer_e2c),7));//邮币市场转入 other > contract
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_transfer_c2e),8));//邮币市场转出 contract > other
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_otc_in),9));//法币转入
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_otc_out),10));//法币转出
        } else {
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_otc_in),7));//法币转入
            options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_otc_out),8));//法币转出
        }

        return options;
    }

    /**
     * Takes its labels from buildTransferTypeOptions by list position. Since ids equal positions
     * in that list, position n is also id n. Out-of-range positions return "".
     */
    public static String getBillTypeLabel(Context context, int position) {
        List<Pair<String, Integer>> options = buildTransferTypeOptions(context);

        for (int i = 0; i < options.size(); i++) {
            if (i == position) {
                return options.get(i).first;
            }
        }

        return "";
    }

    /**
     * Here list position and id do not match. Reward (id 4) sits at position 3, ahead of drop (id
     * 3) at position 4, and ids 5 and 6 are never used. Callers should read pair.second rather
     * than rely on position.
     */
    public static List<Pair<String, Integer>> buildBillTypeOptions(Context context) {
        List<Pair<String,Integer>> options = new ArrayList<Pair<String,Integer>>();

        options.add(new Pair<String,Integer>(context.getString(R.string.str_all),0));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_deposit),1));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_withdraw),2));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_reward),4));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_drop),3));

        if (BuildConfig.flagEnabled) {
            options.add(new Pair<String,Integer>(context.getString(R.string.str_bbaccount_bb2contract),7));//转账方向，币币帐户转到合约帐户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_bbaccount_contract2bb),8));//转账方向，合约帐户划到币币帐户
            options.add(new Pair<String,Integer>(context.getString(R.string.str_c2c_transfer_in),9));//法币转入
            options.add(new Pair<String,Integer>(context.getString(R.string.str_c2c_transfer_out),10));//法币转出
        } else {
            options.add(new Pair<String,Integer>(context.getString(R.string.str_c2c_transfer_in),7));//法币转入
            options.add(new Pair<String,Integer>(context.getString(R.string.str_c2c_transfer_out),8));//法币转出
        }

        return options;
    }

    /**
     * Ids equal list positions in both branches. With the flag on, spot transfers take ids 13 and
     * 14, which pushes OTC and internal transfers to 15–18; with it off, those run 13–16.
     */
    public static List<Pair<String,Integer>> buildFlowTypeOptions(Context context) {
        List<Pair<String,Integer>> options = new ArrayList<Pair<String,Integer>>();

        options.add(new Pair<String,Integer>(context.getString(R.string.str_all),0));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trade_buy),1));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trade_sell),2));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_contract),3));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_contract),4));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_trade_fee),5));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_withdraw_fee),6));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_reward),7));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_airdrop),8));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_deposit),9));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_withdraw),10));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_from_wallet),11));
        options.add(new Pair<String,Integer>(context.getString(R.string.str_cba_to_wallet),12));

        if (BuildConfig.flagEnabled) {
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_from_spot), 13));//从币币转入
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_to_spot), 14));//转到币币
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_from_otc), 15));
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_to_otc), 16));
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_trans_in), 17));//内部转入
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_trans_out), 18));//内部转出
        } else {
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_from_otc), 13));
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_to_otc), 14));
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_trans_in), 15));//内部转入
            options.add(new Pair<String, Integer>(context.getString(R.string.str_cba_trans_out), 16));//内部转出
        }

        return options;
    }

    /**
     * Looks up by list position in buildFlowTypeOptions, which matches the id in either build.
     * Out-of-range positions return "".
     */
    public static String getFlowTypeLabel(Context context, int position) {
        List<Pair<String, Integer>> options = buildFlowTypeOptions(context);

        for (int i = 0; i < options.size(); i++) {
            if (i == position) {
                return options.get(i).first;
            }
        }

        return "";
    }

    /**
     * Builds a map keyed "s" + coin name + "Price" + rate name, where each value is the coin's USD
     * price times the rate. For example, a coin price of 2 and a rate of 7 give "14.0". A missing
     * key returns null, and a null prices or rates list returns "". The whole map is rebuilt on every
     * call.
     */
    public static String lookupPriceEntry(List<CoinPrice> prices, List<UsdRate> currency, String key) {
        HashMap<String,String> map = new HashMap<String,String>();
        String ret = "";

        if (prices == null || currency == null) {
            return ret;
        }

        for (CoinPrice price: prices) {
            for (UsdRate rate: currency) {
                // If two prices or two rates share a name, the later pair overwrites the earlier
                // key. The map holds prices × rates entries.
                String k1 = "s" + price.getName() + "Price" + rate.getName();
                // The product is a double turned into text by string concatenation, so whole
                // numbers keep a ".0" suffix. A price or rate that is not numeric throws
                // NumberFormatException before any lookup happens.
                String v1 = "" + (Double.parseDouble(price.getPriceUsd()) * Double.parseDouble(rate.getRate()));

                map.put(k1,v1);
            }
        }

        return map.get(key);
    }
}
