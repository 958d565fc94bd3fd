/*
 * Holds the app-wide lists of spot coins, quote coins, coin rate bases, USD prices, USD rates,
 * withdrawal settings, coin notices and noticeboard entries, plus a map of coin scans. fromJson
 * fills these from one JSON object, or the setters replace them. The list lookups scan for the
 * first entry whose name or code matches, and return null, or "0" for price and rate lookups, when
 * nothing matches. getCoin_price_usdt builds on getCoin_price_usd, and toJson writes the lists
 * back under the same keys fromJson reads. The getters hand out the stored collections themselves,
 * so a caller that edits one changes what later lookups and toJson see.
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.mellenia.oem.helper.AssetUtils;
import com.seldenix.common.model.CoinNotice;
import com.seldenix.common.model.CoinPrice;
import com.seldenix.common.model.CoinRateBase;
import com.seldenix.common.model.CoinScan;
import com.seldenix.common.model.JsonData;
import com.seldenix.common.model.NoticeboardConfig;
import com.seldenix.common.model.QuoteCoin;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.UsdRate;
import com.seldenix.common.model.WithdrawalConfig;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData extends JsonData{
    /**
     * Every collection starts null and is created empty by the first fromJson call. Until then the
     * lookups return null or "0", but getUsd_rate and toJson need the fields to be set.
     */
    private List<SpotCoin> spot_coins;
    private List<QuoteCoin> quote_coins;
    private List<CoinRateBase> coin_rate_bases;
    private List<CoinPrice> coin_prices;
    private List<UsdRate> usd_rates;
    private List<WithdrawalConfig> withdrawal_configs;
    private List<NoticeboardConfig> noticeboard_configs;
    private List<CoinNotice> coinnotice_configs;
    private Map<String,CoinScan> coin_scans;


    /**
     * Appends parsed entries to the lists already held rather than replacing them, so two calls
     * with the same JSON leave each list holding every entry twice, while coin_scans only
     * overwrites its keys. A null argument returns before any collection is created.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }

        // Each list stops parsing at the first malformed entry
        if(spot_coins==null){
            spot_coins=new ArrayList<>();
        }
        // optJSONArray gives null when the key is absent or is not an array, so the section is
        // skipped and the list keeps its current contents.
        JSONArray json_coins=jsonObject.optJSONArray("spot_coins");
        if(json_coins!=null){
            // Entries added before a failing index stay in the list. Each section has its own try
            // block, so a bad entry here does not stop the later sections from being parsed.
            try {
                for(int i=0;i<json_coins.length();i++){
                    JSONObject json_spot_coin=json_coins.getJSONObject(i);
                    if(json_spot_coin!=null){
                        SpotCoin spotCoin=new SpotCoin();
                        spotCoin.fromJson(json_spot_coin);
                        spot_coins.add(spotCoin);
                    }
                }
            } catch (JSONException e) {}
        }

        if(quote_coins==null){
            quote_coins=new ArrayList<>();
        }
        JSONArray json_quote_coins=jsonObject.optJSONArray("quote_coins");
        if(json_quote_coins!=null){
            try {
                for(int i=0;i<json_quote_coins.length();i++){
                    JSONObject json_quote_coin=json_quote_coins.getJSONObject(i);
                    if(json_quote_coin!=null){
                        QuoteCoin quoteCoin=new QuoteCoin();
                        quoteCoin.fromJson(json_quote_coin);
                        quote_coins.add(quoteCoin);
                    }
                }
            } catch (JSONException e) {}
        }

        if(coin_rate_bases==null){
            coin_rate_bases=new ArrayList<>();
        }
        JSONArray json_coin_rate_bases=jsonObject.optJSONArray("coin_rate_bases");
        if(json_coin_rate_bases!=null){
            try {
                for(int i=0;i<json_coin_rate_bases.length();i++){
                    JSONObject json_coin_rate_base=json_coin_rate_bases.getJSONObject(i);
                    if(json_coin_rate_base!=null){
                        CoinRateBase coinRateBase=new CoinRateBase();
                        coinRateBase.fromJson(json_coin_rate_base);
                        coin_rate_bases.add(coinRateBase);
                    }
                }
            } catch (JSONException e) {}
        }

        if(coin_prices==null){
            coin_prices=new ArrayList<>();
        }
        JSONArray json_coin_prices=jsonObject.optJSONArray("coin_prices");
        if(json_coin_prices!=null){
            try {
                for(int i=0;i<json_coin_prices.length();i++){
                    JSONObject json_coin_price=json_coin_prices.getJSONObject(i);
                    if(json_coin_price!=null){
                        CoinPrice coinPrice=new CoinPrice();
                        coinPrice.fromJson(json_coin_price);
                        coin_prices.add(coinPrice);
                    }
                }
            } catch (JSONException e) {}
        }

        if(usd_rates==null){
            usd_rates=new ArrayList<>();
        }
        JSONArray json_usd_rates=jsonObject.optJSONArray("usd_rates");
        if(json_usd_rates!=null){
            try {
                for(int i=0;i<json_usd_rates.length();i++){
                    JSONObject json_usd_rate=json_usd_rates.getJSONObject(i);
                    if(json_usd_rate!=null){
                        UsdRate usdRate=new UsdRate();
                        usdRate.fromJson(json_usd_rate);
                        usd_rates.add(usdRate);
                    }
                }
            } catch (JSONException e) {}
        }


        if(withdrawal_configs==null){
            withdrawal_configs=new ArrayList<>();
        }
        JSONArray jsonArray=jsonObject.optJSONArray("withdrawal_configs");
        if(jsonArray!=null){
            try {
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject json=jsonArray.getJSONObject(i);
                    if(json!=null){
                        WithdrawalConfig addressData=new WithdrawalConfig();
                        addressData.fromJson(json);
                        withdrawal_configs.add(addressData);
                    }
                }
            } catch (JSONException e) {}
        }

        if(coinnotice_configs==null){
            coinnotice_configs=new ArrayList<>();
        }
        JSONArray jsonCoinNoticeArray=jsonObject.optJSONArray("coinnotice_configs");
        if(jsonCoinNoticeArray!=null){
            try {
                for(int i=0;i<jsonCoinNoticeArray.length();i++){
                    JSONObject json=jsonCoinNoticeArray.getJSONObject(i);
                    if(json!=null){
                        CoinNotice coinNotice=new CoinNotice();
                        coinNotice.fromJson(json);
                        coinnotice_configs.add(coinNotice);
                    }
                }
            } catch (JSONException e) {}
        }


        if(noticeboard_configs==null){
            noticeboard_configs=new ArrayList<>();
        }
        JSONArray jsonNoticeboardArray=jsonObject.optJSONArray("noticeboard_configs");
        if(jsonNoticeboardArray!=null){
            try {
                for(int i=0;i<jsonNoticeboardArray.length();i++){
                    JSONObject json=jsonNoticeboardArray.getJSONObject(i);
                    if(json!=null){
                        NoticeboardConfig noticeboardConfig=new NoticeboardConfig();
                        noticeboardConfig.fromJson(json);
                        noticeboard_configs.add(noticeboardConfig);
                    }
                }
            } catch (JSONException e) {}
        }

        // coin_scans arrives as a JSON object keyed by name, not as an array, and needs no try
        // block because optJSONObject returns null instead of throwing.
        if(coin_scans==null){
            coin_scans=new HashMap<>();
        }
        JSONObject json_coin_scans=jsonObject.optJSONObject("coin_scans");
        if(json_coin_scans!=null){
            Iterator<String> iterator=json_coin_scans.keys();
            while (iterator.hasNext()){
                String key=String.valueOf(iterator.next());
                JSONObject json_coin_scan= json_coin_scans.optJSONObject(key);
                // Values that are not objects are skipped: {"A":{...},"B":5} stores only "A". A
                // key repeated across calls is overwritten by put, so this map does not grow with
                // repeated parses.
                if(json_coin_scan==null){continue;}
                CoinScan coinScan=new CoinScan();
                coinScan.fromJson(json_coin_scan);
                coin_scans.put(key,coinScan);
            }
        }

    }

    /**
     * Linear scan that returns the first coin whose name matches. TextUtils.equals treats two
     * nulls as equal, so a null name matches a coin whose name is null. Returns null when the list
     * is unset or nothing matches.
     */
    public SpotCoin getSpotCoin(String name){
        if(spot_coins==null){
            return null;
        }
        for(int i=0;i<spot_coins.size();i++){
            SpotCoin spotCoin=spot_coins.get(i);
            if(spotCoin!=null){
                if(TextUtils.equals(spotCoin.getName(),name)){
                    return spotCoin;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as getSpotCoin, run over quote_coins.
     */
    public QuoteCoin getQuoteCoin(String name){
        if(quote_coins==null){
            return null;
        }
        for(int i=0;i<quote_coins.size();i++){
            QuoteCoin quoteCoin=quote_coins.get(i);
            if(quoteCoin!=null){
                if(TextUtils.equals(quoteCoin.getName(),name)){
                    return quoteCoin;
                }
            }
        }
        return null;
    }

    /**
     * Matches on getCoin_code rather than a name; the first match wins and null means none.
     */
    public CoinNotice getCoinnotice(String name){
        if(coinnotice_configs==null){
            return null;
        }
        for(int i=0;i<coinnotice_configs.size();i++){
            CoinNotice coinNotice=coinnotice_configs.get(i);
            if(coinNotice!=null){
                if(TextUtils.equals(coinNotice.getCoin_code(),name)){
                    return coinNotice;
                }
            }
        }
        return null;
    }

    /**
     * Returns the priceUsd string of the first entry with this name. The "USD" fallback is reached
     * only when the list exists and has no USD entry: with coin_prices null,
     * getCoin_price_usd("USD") gives "0", and with an empty list it gives "1".
     */
    public String getCoin_price_usd(String name){
        if(coin_prices==null){
            return "0";
        }
        for(int i=0;i<coin_prices.size();i++){
            CoinPrice coinPrice=coin_prices.get(i);
            if(coinPrice!=null){
                if(TextUtils.equals(coinPrice.getName(),name)){
                    return coinPrice.getPriceUsd();
                }
            }
        }

        if(TextUtils.equals(name,"USD")){
            return "1";
        }
        return "0";
    }

    /**
     * Has no null check on usd_rates, unlike the other lookups, so it must only be called after
     * fromJson or setUsd_rates has set the list. A name with no match gives "0".
     */
    public String getUsd_rate(String name){
        for(int i=0;i<usd_rates.size();i++){
            UsdRate usdRate=usd_rates.get(i);
            if(usdRate!=null){
                if(TextUtils.equals(usdRate.getName(),name)){
                    return usdRate.getRate();
                }
            }
        }
        return "0";
    }

    /**
     * Takes the coin's USD price through getCoin_price_usd and the USD price of the first USDT
     * entry, hands both strings to MathHelper.div, and formats what it returns with
     * NumberUtil.getDecimalFormat(-1). For a coin at "30000" and USDT at "1", div receives "30000"
     * and "1".
     */
    public String getCoin_price_usdt(String name){
        if(coin_prices==null){
            return "0";
        }
        String usd=getCoin_price_usd(name);
        // Stays empty when coin_prices holds no USDT entry, and that empty string is then what
        // reaches MathHelper.div.
        String usdt="";

        for(int i=0;i<coin_prices.size();i++){
            CoinPrice coinPrice=coin_prices.get(i);
            if(coinPrice!=null){
                if(TextUtils.equals(coinPrice.getName(),"USDT")){
                    usdt=coinPrice.getPriceUsd();
                    break;
                }
            }
        }

        return NumberUtil.getDecimalFormat(-1).format(MathHelper.div(usd,usdt));
    }

    /**
     * First config whose getCoin_name equals name, or null.
     */
    public WithdrawalConfig getWithdrawalConfig(String name){
        if(withdrawal_configs==null){
            return null;
        }
        for(int i=0;i<withdrawal_configs.size();i++){
            WithdrawalConfig withdrawalConfig=withdrawal_configs.get(i);
            if(withdrawalConfig!=null){
                if(TextUtils.equals(withdrawalConfig.getCoin_name(),name)){
                    return withdrawalConfig;
                }
            }
        }
        return null;
    }

    /**
     * Direct map lookup by the key taken from the incoming coin_scans object; null when the map is
     * unset or lacks the key.
     */
    public CoinScan getCoinScan(String name){
        if(coin_scans==null){
            return null;
        }

        return coin_scans.get(name);
    }

    /**
     * Only index 0 is returned; later noticeboard entries are reachable only through
     * getNoticeboard_configs.
     */
    public NoticeboardConfig getFirstNoticeboardConfig(){
        if(noticeboard_configs!=null&&noticeboard_configs.size()>0){
            NoticeboardConfig noticeboardConfig=noticeboard_configs.get(0);
            return noticeboardConfig;
        }

        return null;
    }

    public List<SpotCoin> getSpot_coins() {
        return spot_coins;
    }

    public List<QuoteCoin> getQuote_coins() {
        return quote_coins;
    }

    public List<CoinRateBase> getCoin_rate_bases() {
        return coin_rate_bases;
    }

    public List<CoinPrice> getCoin_prices() {
        return coin_prices;
    }

    public List<UsdRate> getUsd_rates() {
        return usd_rates;
    }

    public List<WithdrawalConfig> getWithdrawal_configs() {
        return withdrawal_configs;
    }

    public List<NoticeboardConfig> getNoticeboard_configs() {
        return noticeboard_configs;
    }

    public List<CoinNotice> getCoinnotice_configs() {
        return coinnotice_configs;
    }

    public Map<String, CoinScan> getCoin_scans() {
        return coin_scans;
    }

    /**
     * Answers from AssetUtils.instance, not from this object's spot_coins list.
     */
    public SpotCoin getFirstSpotCoin() {
        return AssetUtils.instance.getFirstSpotCoin();
    }

    /**
     * Setters store the given reference as is. A null stored here is re-created empty by the next
     * fromJson, but until then toJson, and getUsd_rate for usd_rates, dereference it.
     */
    public void setSpot_coins(List<SpotCoin> spot_coins) {
        this.spot_coins = spot_coins;
    }

    public void setQuote_coins(List<QuoteCoin> quote_coins) {
        this.quote_coins = quote_coins;
    }

    public void setCoin_rate_bases(List<CoinRateBase> coin_rate_bases) {
        this.coin_rate_bases = coin_rate_bases;
    }

    public void setCoin_prices(List<CoinPrice> coin_prices) {
        this.coin_prices = coin_prices;
    }

    public void setUsd_rates(List<UsdRate> usd_rates) {
        this.usd_rates = usd_rates;
    }

    public void setWithdrawal_configs(List<WithdrawalConfig> withdrawal_configs) {
        this.withdrawal_configs = withdrawal_configs;
    }

    public void setNoticeboard_configs(List<NoticeboardConfig> noticeboard_configs) {
        this.noticeboard_configs = noticeboard_configs;
    }

    public void setCoinnotice_configs(List<CoinNotice> coinnotice_configs) {
        this.coinnotice_configs = coinnotice_configs;
    }

    public void setCoin_scans(Map<String, CoinScan> coin_scans) {
        this.coin_scans = coin_scans;
    }

    /**
     * Writes eight arrays under the same keys fromJson reads. coin_scans is not written, so this
     * output parsed back yields an empty coin_scans map. Each list and each element must be
     * non-null, because only JSONException is caught.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result=new JSONObject();
        // A JSONException from any put leaves result holding only the keys added before it.
        try{
            JSONArray json_spot_coins=new JSONArray();
            for(int i=0;i<spot_coins.size();i++){
                JSONObject json_spot_coin=spot_coins.get(i).toJson();
                json_spot_coins.put(json_spot_coin);
            }
            result.put("spot_coins",json_spot_coins);

            JSONArray json_quote_coins=new JSONArray();
            for(int i=0;i<quote_coins.size();i++){
                JSONObject json_quote_coin=quote_coins.get(i).toJson();
                json_quote_coins.put(json_quote_coin);
            }
            result.put("quote_coins",json_quote_coins);

            JSONArray json_coin_rate_bases=new JSONArray();
            for(int i=0;i<coin_rate_bases.size();i++){
                JSONObject json_coin_rate_base=coin_rate_bases.get(i).toJson();
                json_coin_rate_bases.put(json_coin_rate_base);
            }
            result.put("coin_rate_bases",json_coin_rate_bases);

            JSONArray json_coin_prices=new JSONArray();
            for(int i=0;i<coin_prices.size();i++){
                JSONObject json_coin_price=coin_prices.get(i).toJson();
                json_coin_prices.put(json_coin_price);
            }
            result.put("coin_prices",json_coin_prices);

            JSONArray json_usd_rates=new JSONArray();
            for(int i=0;i<usd_rates.size();i++){
                JSONObject json_usd_rate=usd_rates.get(i).toJson();
                json_usd_rates.put(json_usd_rate);
            }
            result.put("usd_rates",json_usd_rates);

            JSONArray json_withdrawal_configs=new JSONArray();
            for(int i=0;i<withdrawal_configs.size();i++){
                JSONObject json_withdrawal_config=withdrawal_configs.get(i).toJson();
                json_withdrawal_configs.put(json_withdrawal_config);
            }
            result.put("withdrawal_configs",json_withdrawal_configs);

            JSONArray json_coinnotice_configs=new JSONArray();
            for(int i=0;i<coinnotice_configs.size();i++){
                JSONObject json_coinnotice_config=coinnotice_configs.get(i).toJson();
                json_coinnotice_configs.put(json_coinnotice_config);
            }
            result.put("coinnotice_configs",json_coinnotice_configs);


            JSONArray json_noticeboard_configs=new JSONArray();
            for(int i=0;i<noticeboard_configs.size();i++){
                JSONObject json_noticeboard_config=noticeboard_configs.get(i).toJson();
                json_noticeboard_configs.put(json_noticeboard_config);
            }
            result.put("noticeboard_configs",json_noticeboard_configs);
        }catch (JSONException exception){

        }
        return result;
    }

    /**
     * Goes through toJson, so it needs the same non-null lists.
     */
    @Override
    public String toString() {
        JSONObject json=toJson();
        if(json==null){
            return "";
        }
        return json.toString();
    }

}
