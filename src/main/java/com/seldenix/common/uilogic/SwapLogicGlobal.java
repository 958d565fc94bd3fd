/*
 * Holds market data in public static fields: stocks, contracts, spot and contract tickers, depth,
 * OTC coins and several rates. Static helpers scan these lists linearly and return the first match
 * or null. A lazily created instance keeps the update listeners, while all the data stays static.
 * The expected order is to refresh a list first and then call notifyListeners with the matching
 * code, which calls the matching callback on every listener. openUrl starts a view intent for a
 * URL. None of this is synchronized.
 */
package com.seldenix.common.uilogic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seldenix.common.model.CoinFeeConfig;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractBasic;
import com.seldenix.common.model.ContractTicker;
import com.seldenix.common.model.Depth;
import com.seldenix.common.model.GlobalData;
import com.seldenix.common.model.OTCCoin;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.model.StockBasic;
import com.seldenix.common.model.Ticker;

import java.util.ArrayList;
import java.util.List;

public class SwapLogicGlobal {

    public static Context appContext;
    public static String serverUrl ;

    /**
     * Scans stockList and compares each stock's fee config, not a separate fee list. flag is a
     * bitmask: a match needs an equal stock code and at least one bit in common. For example, type
     * 3 with flag 2 gives 2, so it is returned. With flag 4 the result is 0, and the search
     * continues.
     */
    public static CoinFeeConfig findCoinFee(String coinSymbol, int flag) {
        if(stockList == null)
            return null;
        for(int i = 0; i < stockList.size(); i++){
            StockBasic sb = stockList.get(i);
            if(sb != null && TextUtils.equals(sb.getFeeConfig().getStockCode(), coinSymbol)){
                if((sb.getFeeConfig().getType() & flag) != 0){
                    return sb.getFeeConfig();
                }
            }
        }
        return null;
    }

    /**
     * Each callback matches one EVENT_ code that notifyListeners dispatches.
     */
    public interface IGlobalUpdateListener{
        void onStocksUpdated();
        void onSpotUpdated();
        void onContractsUpdated();
        void onDepthUpdated();
    }

    /**
     * Private, so other code reaches it only through getOtcCoins or findOtcCoin.
     */
    private static List<OTCCoin> otcCoins;
    public static List<Ticker> tickers;

    public static GlobalData globalData = new GlobalData();
    public static List<StockBasic> stockList = new ArrayList<>();

    public static List<OTCCoin> getOtcCoins() {
        // The first call on a null list builds a default list. It holds one entry: USDT priced in
        // CNY with a minimum buy of "100". The same list instance is returned afterwards, so
        // changes made by callers are shared.
        if(otcCoins == null){
            otcCoins = new ArrayList<>();
            OTCCoin coin = new OTCCoin();
            coin.setCoin_code("USDT");
            coin.setPriceCode("CNY");
            coin.setMinBuy("100");
            otcCoins.add(coin);
        }
        return otcCoins;
    }

    public static List<ContractBasic> contractList = new ArrayList<>();
    /**
     * Keeps contracts whose status is from 3 to 6 inclusive, so status 2 or 7 is left out. Each
     * call returns a new list. It returns null only when contractList itself is null.
     */
    public static List<ContractBasic> getActiveContracts() {
        List<ContractBasic> list = new ArrayList<>();
        if(contractList == null)
            return null;
        for(int i = 0; i < contractList.size(); i ++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && (cb.getContract().getStatus() >= 3 && cb.getContract().getStatus() <= 6)){
                list.add(cb);
            }
        }
        return list;
    }

    /**
     * True when some contract in the same active status window (3 to 6) has block value 4.
     */
    public static boolean hasFuturesContract(){
        if(contractList == null)
            return false;
        for(int i = 0; i < contractList.size(); i++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && (cb.getContract().getStatus() >= 3 && cb.getContract().getStatus() <= 6)){
                if(cb.getContract().getBlock() == 4){
                    return true;
                }
            }
        }
        return false;
    }

    public static List<ContractTicker> contractTickers = new ArrayList<>();
    public static List<SpotTicker> spotTickers = new ArrayList<>();
    public static Depth depth = null;
    public static double rateC;
    public static double rateD;
    public static double rateE;
    public static double rateF;
    public static double rateG;

    public static OTCCoin findOtcCoin(String stockCode){
        // Called first so that otcCoins is filled with the default entry before the scan.
        getOtcCoins();
        if(otcCoins == null)
            return null;
        for(int i = 0; i < otcCoins.size(); i ++){
            OTCCoin otc = otcCoins.get(i);
            // TextUtils.equals treats two nulls as equal, so a null stockCode matches only a coin
            // whose code is null.
            if(otc != null && TextUtils.equals(stockCode, otc.getCoin_code())){
                return otc;
            }
        }
        return null;
    }

    public static SpotTicker findSpotTicker(String stockCode){
        if(spotTickers == null)
            return null;
        for(int i = 0; i < spotTickers.size(); i ++){
            SpotTicker st = spotTickers.get(i);
            // An exact match on stock code, unlike the substring match in searchSpotTickers. A
            // ticker whose stock code is null throws here.
            if(st != null && st.getStockCode().equals(stockCode)){
                return st;
            }
        }
        return null;
    }

    /**
     * Compares the stock's name, not its code.
     */
    public static Stock findStockBySymbol(String stockName) {
        if(stockList == null)
            return null;
        for(int i = 0; i < stockList.size(); i++){
            StockBasic sb = stockList.get(i);
            if(sb != null && TextUtils.equals(sb.getStock().getName(), stockName)){
                return sb.getStock();
            }
        }
        return null;
    }

    /**
     * Replaces the first ticker with the same contract id in place. If none exists, the new ticker
     * is not added.
     */
    public static void updateContractTicker(int contract_id, ContractTicker ticker) {
        if(contractTickers == null)
            return;
        for(int i = 0; i < contractTickers.size(); i++){
            ContractTicker ct = contractTickers.get(i);
            if(ct != null && ct.getContract_id() == contract_id){
                contractTickers.set(i, ticker);
                break;
            }
        }
    }

    public static ContractTicker findContractTicker(int contractId){
        if(contractTickers == null)
            return null;
        for(int i = 0; i < contractTickers.size(); i++){
            ContractTicker ct = contractTickers.get(i);
            if(ct != null && ct.getContract_id() == contractId) {
                return ct;
            }
        }
        return null;
    }

    /**
     * Returns the wrapper for the first contract with this id. findContract returns the inner
     * Contract for the same match.
     */
    public static ContractBasic findContractBasic(int contractId){
        if(contractList == null)
            return null;
        for(int i = 0; i < contractList.size(); i++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && cb.getContract().getContract_id() == contractId) {
                return cb;
            }
        }
        return null;
    }

    public static Contract findContract(int contractId){
        if(contractList == null)
            return null;
        for(int i = 0; i < contractList.size(); i++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && cb.getContract().getContract_id() == contractId) {
                return cb.getContract();
            }
        }
        return null;
    }

    /**
     * Compares the ticker's symbol field.
     */
    public static ContractTicker findContractTickerByName(String contractName){
        if(contractTickers == null)
            return null;
        for(int i = 0; i < contractTickers.size(); i++){
            ContractTicker ct = contractTickers.get(i);
            if(ct != null && TextUtils.equals(ct.getSymbol(), contractName)) {
                return ct;
            }
        }
        return null;
    }

    /**
     * Substring match on stock code: "USDT" matches every ticker whose code contains it. An empty
     * coin_code matches all tickers, and a null coin_code throws from contains.
     */
    public static List<SpotTicker> searchSpotTickers(String coin_code) {
        if(spotTickers == null)
            return null;
        List<SpotTicker> list = new ArrayList<>();
        for(int i = 0; i < spotTickers.size(); i ++){
            SpotTicker st = spotTickers.get(i);
            if(st != null && st.getStockCode().contains(coin_code)){
                list.add(st);
            }
        }
        return list;
    }

    /**
     * Compares against the contract's name field.
     */
    public static Contract findContractByCode(String name) {
        if(contractList == null)
            return null;
        for(int i = 0; i < contractList.size(); i++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && TextUtils.equals(cb.getContract().getName(), name)){
                return cb.getContract();
            }
        }
        return null;
    }

    /**
     * Compares the argument with the contract's settle coin, so this returns the first contract
     * settled in that coin.
     */
    public static Contract findContractByName(String contractName) {
        if(contractList == null)
            return null;
        for(int i = 0; i < contractList.size(); i++){
            ContractBasic cb = contractList.get(i);
            if(cb != null && TextUtils.equals(cb.getContract().getSettleCoin(), contractName)){
                return cb.getContract();
            }
        }
        return null;
    }

    private static SwapLogicGlobal instance = null;

    /**
     * The listener list belongs to the single instance, reached through getInstance.
     */
    private List<IGlobalUpdateListener> listeners = new ArrayList<>();

    public static int EVENT_STOCKS_UPDATED = 1001;
    public static int EVENT_CONTRACTS_UPDATED = 1002;
    public static int EVENT_SPOT_UPDATED = 1003;
    public static int EVENT_DEPTH_UPDATED = 1004;

    private SwapLogicGlobal(){
    }

    public static SwapLogicGlobal getInstance(){
        // Lazy creation without locking.
        if(instance == null){
            instance = new SwapLogicGlobal();
        }
        return instance;
    }

    public void removeListener(IGlobalUpdateListener listener){
        if( listener == null)
            return;
        for(int i = 0; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                // Only the first entry equal to the argument is removed.
                listeners.remove(listeners.get(i));
                break;
            }
        }
    }

    public void addListener(IGlobalUpdateListener listener){
        if(listener == null)
            return;
        int i = 0;
        for(; i < listeners.size(); i++){
            if(listener.equals(listeners.get(i))){
                break;
            }
        }
        // The listener is appended only when no equal entry was found. Null is rejected above.
        if( i >= listeners.size()){
            listeners.add(listener);
        }
    }

    public void notifyListeners(int eventType){
        for(int i = 0; i < listeners.size(); i++){
            if(listeners.get(i) != null){
                // Unrecognised event codes reach no callback.
                if(eventType == EVENT_STOCKS_UPDATED){
                    listeners.get(i).onStocksUpdated();
                }else if(eventType == EVENT_CONTRACTS_UPDATED){
                    listeners.get(i).onContractsUpdated();
                }else if(eventType == EVENT_SPOT_UPDATED){
                    listeners.get(i).onSpotUpdated();
                }else if(eventType == EVENT_DEPTH_UPDATED){
                    listeners.get(i).onDepthUpdated();
                }
            }
        }
    }

    public static void openUrl(Context context, String url){
        Intent intentsendcard = new Intent();
        intentsendcard.setAction(Intent.ACTION_VIEW);
        intentsendcard.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an
        // Activity, such as appContext.
        intentsendcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app can handle the URI, nothing starts. This avoids
        // ActivityNotFoundException.
        if(intentsendcard.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intentsendcard);
        }
    }

}
