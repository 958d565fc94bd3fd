/*
 * Holds app-wide market data in static lists and offers linear lookups over them. Each lookup by
 * id, code, name or symbol skips null entries and returns the first match, or null when the list
 * is null or nothing matches. updateContractTicker writes back into contractTickers, so later
 * getContractTicker calls see the new object. The instance returned by getInstance also keeps a
 * listener list, and notifyUpdate dispatches to it by one of four update codes.
 */
package com.mellenia.oem.uilogic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mellenia.oem.data.GlobalData;
import com.mellenia.oem.helper.AssetUtils;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.model.CoinFeeConfig;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractAccount;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.OTCCoin;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.model.Ticker;

import java.util.ArrayList;
import java.util.List;

public class LogicGlobal {

    public static GlobalData globalData = new GlobalData();
    /**
     * Public, static and non-final, so any code may replace these lists; lookups check for null on
     * each call.
     */
    public static List<StockBasic> stockBasics = new ArrayList<>();
    public static List<ContractBasic> contractBasics = new ArrayList<>();
    public static List<ContractTicker> contractTickers = new ArrayList<>();

    /**
     * Built lazily by getOtcCoins; read it through that method.
     */
    private static List<OTCCoin> otcCoins;

    public static List<Ticker> tickers;
    public static List<SpotTicker> spotTickers;

    /**
     * Codes passed to notifyUpdate to pick which listener callback runs; they are compared by
     * value.
     */
    public static int updateCodeOne = 1001;
    public static int updateCodeTwo = 1002;
    public static int updateCodeThree = 1003;
    public static int updateCodeFour = 1004;

    public static Context appContext;

    private static LogicGlobal instance = null;
    public static double primaryRate;
    public static double secondaryRate;
    public static double tertiaryRate;
    public static double quaternaryRate;
    public static double quinaryRate;

    private LogicGlobal() {}

    /**
     * Scans contractBasics in order for the contract whose contract_id equals id. sortTickers in
     * USDTContractFragment uses this for rank ordering and sorts a null result last.
     */
    public static Contract getContractById(int id) {

        if (contractBasics == null) {
            return null;
        }
        Contract contract = null;
        for (int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }
            if (basic.getContract().getContract_id() == id) {
                return basic.getContract();
            }
        }
        return contract;
    }

    /**
     * Same scan as getContractById, but returns the wrapping ContractBasic.
     */
    public static ContractBasic getContractBasicById(int id) {

        if (contractBasics == null) {
            return null;
        }
        ContractBasic contractBasic = null;
        for (int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }
            if (basic.getContract().getContract_id() == id) {
                return basic;
            }
        }
        return contractBasic;
    }

    /**
     * On the first call builds a one-entry list: USDT priced in CNY with minimum buy "100". Later
     * calls return that same list, so changes made to it persist.
     */
    public static List<OTCCoin> getOtcCoins() {

        if (otcCoins == null) {
            otcCoins = new ArrayList<>();
            OTCCoin coin = new OTCCoin();
            coin.setCoin_code("USDT");
            coin.setPriceCode("CNY");
            coin.setMinBuy("100");
            otcCoins.add(coin);
        }

        return otcCoins;
    }

    public static OTCCoin getOtcCoinByCode(String code) {

        // Called so that otcCoins is filled before the scan.
        getOtcCoins();
        if (otcCoins == null) {
            return null;
        }
        for (int i = 0; i < otcCoins.size(); i++) {
            OTCCoin coin = otcCoins.get(i);
            if (coin == null) {
                continue;
            }
            // TextUtils.equals treats two nulls as equal, so a null code matches a coin with no
            // code.
            if (TextUtils.equals(code, coin.getCoin_code())) {
                return coin;
            }
        }
        return null;
    }

    public static boolean hasTradableContract() {
        if (contractBasics == null) {
            return false;
        }
        for(int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }

            // The status range is inclusive: 3 through 6 pass, 2 and 7 do not. Example: status 5
            // in block 4 returns true, while status 5 in block 1 keeps scanning.
            boolean r = basic.getContract().getStatus() >= 3
                    && basic.getContract().getStatus() <= 6;
            // Also needs block 4 (simulated). Active contracts of any other block do not count.
            if (r
                    && basic.getContract().getBlock() == 4) {
                return true;
            }
        }

        return false;
    }

    public static Stock getStockByCode(String code) {
        if (stockBasics == null) {
            return null;
        }

        for (int i = 0; i < stockBasics.size(); i++) {
            StockBasic basic = stockBasics.get(i);
            if (basic == null) {
                continue;
            }
            // Compares the stock's name with code.
            if (TextUtils.equals(basic.getStock().getName(), code)) {
                return basic.getStock();
            }
        }
        return null;
    }

    /**
     * Instance method that defers entirely to AssetUtils; unlike the static lookups here it needs
     * getInstance().
     */
    public SpotCoin getSpotCoin() {

        return AssetUtils.instance.getFirstSpotCoin();

    }

    /**
     * Matches the stock code exactly and treats t as a bit mask against the config type. Example:
     * type 3 with t 2 gives 3 & 2 = 2, a match; with t 4 it gives 0, so scanning continues.
     */
    public static CoinFeeConfig getCoinFeeConfig(String symbol, int t) {

        if (stockBasics == null) {
            return null;
        }

        for(int i = 0; i < stockBasics.size(); i++) {

            StockBasic basic = stockBasics.get(i);
            if (basic == null) {
                continue;
            }

            if (TextUtils.equals(basic.getFeeConfig().getStockCode(), symbol)
                    && (basic.getFeeConfig().getType() & t) != 0) {
                return basic.getFeeConfig();
            }

        }
        return null;
    }

    /**
     * Matches on the contract name.
     */
    public static Contract getContractByName(String symbol) {

        if (contractBasics == null) {
            return null;
        }

        for (int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }

            if (TextUtils.equals(basic.getContract().getName(), symbol)) {
                return basic.getContract();
            }
        }

        return null;
    }

    /**
     * Matches the settle coin rather than the name, so when several contracts share one settle
     * coin the first in list order wins.
     */
    public static Contract getContractBySymbol(String symbol) {

        if (contractBasics == null) {
            return null;
        }

        for (int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }

            if (TextUtils.equals(basic.getContract().getSettleCoin(), symbol)) {
                return basic.getContract();
            }
        }

        return null;
    }

    /**
     * Collects contract basics with status 3 to 6, in list order. Returns null, not an empty list,
     * when contractBasics is null, so callers must handle both.
     */
    public static List<ContractBasic> getActiveContractBasics() {

        List<ContractBasic> coins = new ArrayList<>();
        if (contractBasics == null) {
            return null;
        }

        for (int i = 0; i < contractBasics.size(); i++) {
            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }

            if (basic.getContract().getStatus() >= 3
                    && basic.getContract().getStatus() <= 6) {
                coins.add(basic);
            }
        }

        return coins;
    }

    /**
     * Exact, case-sensitive match on the stock code via equals.
     */
    public static SpotTicker getSpotTicker(String symbol) {
        if (spotTickers == null) {
            return null;
        }
        for(int i = 0; i < spotTickers.size(); i++) {
            SpotTicker spotTicker = spotTickers.get(i);
            if (spotTicker == null) {
                continue;
            }
            if (spotTicker.getStockCode().equals(symbol)) {
                return spotTicker;
            }
        }
        return null;
    }

    /**
     * Replaces the first entry whose contract_id equals code with ticker. When none matches, the
     * list is left unchanged and the ticker is not appended.
     */
    public static void updateContractTicker(int code, ContractTicker ticker) {

        if (contractTickers == null) {
            return;
        }

        for(int i = 0; i < contractTickers.size(); i++) {

            ContractTicker t = contractTickers.get(i);
            if (t == null) {
                continue;
            }
            if (t.getContract_id() == code) {
                contractTickers.set(i, ticker);
                return;
            }
        }
    }

    public static ContractTicker getContractTicker(int id) {
        if (contractTickers == null) {
            return null;
        }
        for(int i = 0; i < contractTickers.size(); i++) {
            ContractTicker t = contractTickers.get(i);
            if (t == null) {
                continue;
            }
            if (t.getContract_id() == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Callbacks that notifyUpdate chooses by updateCodeOne through updateCodeFour.
     */
    public interface IGlobalUpdateListener {
        public void onUpdateOne();
        public void onUpdateThree();
        public void onUpdateTwo();
        public void onUpdateFour();
    }

    /**
     * Belongs to the instance, so listeners must be registered on the getInstance() object to be
     * notified.
     */
    private List<IGlobalUpdateListener> listeners = new ArrayList<>();


    public static LogicGlobal getInstance() {
        if (instance == null) {
            instance = new LogicGlobal();
        }
        return instance;
    }

    /**
     * Builds the distinct settle coins of contract basics in list order, then appends account coin
     * codes not already among them. Example: contracts settling in USDT, USDT, BTC give [USDT,
     * BTC]; accounts ETH and USDT then add ETH, giving [USDT, BTC, ETH]. With no contract account
     * list, only the contract coins are returned.
     */
    public static List<String> getCoinCodes() {

        List<String> codes = new ArrayList<>();

        if (contractBasics == null) {
            return codes;
        }

        for(int i = 0; i < contractBasics.size(); i++) {

            ContractBasic basic = contractBasics.get(i);
            if (basic == null) {
                continue;
            }

            boolean b = true;
            for (int j= 0; j < codes.size(); j++) {
                String code = codes.get(j);
                if (TextUtils.equals(basic.getContract().getSettleCoin(), code)) {
                    b = false;
                    break;
                }
            }
            if (b) {
                codes.add(basic.getContract().getSettleCoin());
            }
        }

        List<ContractAccount> accounts = BTContract.getInstance().getContractAccounts();
        if (accounts == null) {
            return codes;
        }

        // Collected separately and appended after the loop, so the check above compares only with
        // the contract-derived codes.
        List<String> keys = new ArrayList<>();
        for(int i = 0; i < accounts.size(); i++) {

            ContractAccount account = accounts.get(i);
            if (account == null) {
                continue;
            }
            boolean b = true;
            for (int j= 0; j < codes.size(); j++) {
                String code = codes.get(j);
                if (TextUtils.equals(account.getCoin_code(), code)) {
                    b = false;
                    break;
                }
            }
            if (b) {
                keys.add(account.getCoin_code());
            }
        }
        codes.addAll(keys);

        return codes;
    }

    /**
     * Returns every spot ticker whose stock code contains content as a case-sensitive substring,
     * in list order; returns null when spotTickers is null.
     */
    public static List<SpotTicker> getSpotTickersContaining(String content) {

        if (spotTickers == null) {
            return null;
        }

        List<SpotTicker> sortTickers = new ArrayList<>();
        for(int i = 0; i < spotTickers.size(); i++) {

            SpotTicker spotTicker = spotTickers.get(i);
            if (spotTicker == null) {
                continue;
            }
            if (spotTicker.getStockCode().contains(content)) {
                sortTickers.add(spotTicker);
            }
        }
        return sortTickers;
    }

    /**
     * Matches on the ticker symbol rather than the contract id.
     */
    public static ContractTicker getContractTickerBySymbol(String symbol) {
        if (contractTickers == null) {
            return null;
        }
        for(int i = 0; i < contractTickers.size(); i++) {
            ContractTicker t = contractTickers.get(i);
            if (t == null) {
                continue;
            }
            if (TextUtils.equals(t.getSymbol(), symbol)) {
                return t;
            }
        }
        return null;
    }


    /**
     * Ignores null and any listener already present by equals, so registering twice still yields
     * one callback per notification.
     */
    public void addListener(IGlobalUpdateListener listener) {
        if (listener == null) {
            return;
        }

        int i = 0;
        for(i = 0; i < listeners.size(); i++) {
            if (listener.equals(listeners.get(i))) {
                break;
            }
        }
        if (i >= listeners.size()) {
            listeners.add(listener);
        }
    }

    /**
     * Calls the method matching code on each listener in registration order; a code outside the
     * four constants calls nothing. Iterates the live list, not a copy.
     */
    public void notifyUpdate(int code) {

        for(int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == null) {
                continue;
            }
            if (code == updateCodeOne) {
                listeners.get(i).onUpdateOne();
            }
            else if (code == updateCodeTwo) {
                listeners.get(i).onUpdateTwo();
            }
            else if (code == updateCodeThree) {
                listeners.get(i).onUpdateThree();
            }
            else if (code == updateCodeFour) {
                listeners.get(i).onUpdateFour();
            }
        }
    }

    /**
     * Removes only the first equal entry.
     */
    public void removeListener(IGlobalUpdateListener listener) {

        if (listener == null) {
            return;
        }

        for(int i = 0; i < listeners.size(); i++) {
            if (listener.equals(listeners.get(i))) {
                listeners.remove(listeners.get(i));
                return;
            }
        }
    }


    /**
     * Opens url with the view action. FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as
     * the application context start it. The resolveActivity check skips the launch when no
     * installed app handles the URI, which avoids ActivityNotFoundException.
     */
    public static void openUrl(Context ctx, String url) {

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }
}
