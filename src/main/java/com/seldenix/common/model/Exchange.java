/*
 * Values amounts held in several coins by converting each to ETH through spot tickers held in
 * SwapLogicGlobal, then into a requested unit. webExchange parses a JSON object with a target
 * coin_code and a rewards array of Exchange entries, sums exchange2Eth over them and scales the
 * total with SwapLogicGlobal rates. exchange2Eth first tries a direct pair with ETH, then walks
 * other pairs recursively. It shares one list of scanned tickers down the recursion so no pair is
 * tried twice. An Exchange instance itself carries only a coin code and a volume string.
 */
package com.seldenix.common.model;

import android.text.TextUtils;

import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换
 */
public class Exchange extends JsonData {

    private String coinCode;
    private String volume;

    public Exchange() {
    }

    /**
     * Private accessors read by webExchange; setCoin and setVol are the public counterparts.
     */
    private String getCoin() {
        return coinCode;
    }

    private String getVol() {
        return volume;
    }

    /**
     * A ticker counts as already scanned when both coins of some scanned ticker occur as
     * substrings of its stock code, so "B/A" matches a scanned "A/B". An empty or null list always
     * gives false; a null candidate gives true once the list has entries.
     */
    private static boolean isAlreadyScaned(List<SpotTicker> scanedList, SpotTicker tocheck) {
        if (scanedList == null || scanedList.size() == 0) {
            return false;
        }

        if (tocheck == null) {
            return true;
        }

        for (int i = 0; i < scanedList.size(); i++) {
            SpotTicker ticker = scanedList.get(i);
            if (ticker != null) {
                String[] coins = ticker.getStockCode().split("/");
                if (coins != null && coins.length >= 2) {
                    if (tocheck.getStockCode().contains(coins[0]) &&
                            tocheck.getStockCode().contains(coins[1])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // 通过与ETH的直接交易对换算成ETH
    public static double exchange2Eth(String coinCode, String volume, List<SpotTicker> scanedList) {
        boolean converted = false;
        double ethVolume = 0;

        // There are three direct routes: the coin is ETH itself, a COIN/ETH pair whose last price
        // is multiplied in, or an ETH/COIN pair whose last price is divided into the volume. All
        // three round to 8 decimals; e.g. 2 units with COIN/ETH at 0.05 give 0.1 ETH.
        if (TextUtils.equals(coinCode, "ETH")) {
            ethVolume = MathHelper.round(volume, 8);
            converted = true;
        } else {
            SpotTicker ticker = SwapLogicGlobal.findSpotTicker(coinCode + "/ETH");
            if (ticker != null) {
                ethVolume = MathHelper.round(MathHelper.mul(volume, ticker.getLast_price()), 8);
                converted = true;
            } else {
                ticker = SwapLogicGlobal.findSpotTicker("ETH/" + coinCode);
                if (ticker != null) {
                    ethVolume = MathHelper.div(volume, ticker.getLast_price(), 8);
                    converted = true;
                }
            }
        }

        // 通过中间交易对递归换算成ETH
        if (converted == false) {
            // With no direct pair, every pair that searchSpotTickers returns for the coin is tried
            // in turn; an empty result means 0.
            List<SpotTicker> tickers = SwapLogicGlobal.searchSpotTickers(coinCode);
            if (tickers == null || tickers.size() == 0) {
                return 0;
            }

            // The top-level call passes null, so the list is created here and the same instance
            // goes to every nested call, which stops A to B to A cycles.
            if (scanedList == null) {
                scanedList = new ArrayList<>();
            }

            // The recursive call takes the volume as a string, so intermediate doubles are
            // formatted as plain decimal text. The text has up to 11 fraction digits and uses '.'
            // as the separator in any locale.
            DecimalFormat df = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));

            for (int i = 0; i < tickers.size(); i++) {
                SpotTicker ticker = tickers.get(i);
                if (ticker == null) {
                    continue;
                }

                if (isAlreadyScaned(scanedList, ticker)) {
                    continue;
                }

                String[] coins = ticker.getStockCode().split("/");
                if (coins == null || coins.length < 2) {
                    continue;
                }

                // Marked before recursing, so deeper calls skip this pair.
                scanedList.add(ticker);

                // Moves the volume across the pair. As the base coin it is multiplied by the last
                // price into the quote coin; as the quote coin it is divided into the base coin.
                // E.g. 10 units of A via A/B at 3 continue as exchange2Eth("B", "30", list).
                if (TextUtils.equals(coins[0], coinCode)) {
                    double tempVol = MathHelper.round(MathHelper.mul(volume, ticker.getLast_price()), 8);
                    ethVolume = exchange2Eth(coins[1], df.format(tempVol), scanedList);
                    // The first route that yields a positive amount wins; a 0 result moves on to
                    // the next pair.
                    if (ethVolume > 0) {
                        break;
                    }
                } else if (TextUtils.equals(coins[1], coinCode)) {
                    double tempVol = MathHelper.div(volume, ticker.getLast_price(), 8);
                    ethVolume = exchange2Eth(coins[0], df.format(tempVol), scanedList);
                    if (ethVolume > 0) {
                        break;
                    }
                }
            }
        }

        return ethVolume;
    }

    /**
     * 换算其它币数量
     */
    public static double webExchange(String jsonStr) {
        // Stays 0 when parsing fails or when coin_code is none of BBX, ETH, USD or CNY.
        double retVol = 0;
        try {
            JSONObject json = new JSONObject(jsonStr);
            String coinCode = json.optString("coin_code");
            JSONArray array = json.optJSONArray("rewards");
            List<Exchange> list = new ArrayList<Exchange>();

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    if (data != null) {
                        Exchange exchange = new Exchange();
                        exchange.fromJson(data);
                        list.add(exchange);
                    }
                }
            }

            double tempVol = 0;
            for (int i = 0; i < list.size(); i++) {
                Exchange exchange = list.get(i);
                if (exchange != null) {
                    // Each reward starts with a null scanned list, so pairs tried for one reward
                    // do not block routes for another.
                    tempVol += exchange2Eth(exchange.getCoin(), exchange.getVol(), null);
                }
            }

            if (coinCode.equals("BBX")) {
                // Returns 0 instead of dividing by a zero rate. Route is ETH to USD to BBX: 0.5
                // ETH at rateD (ETH in USD) 2000 and rateF (BBX in USD) 0.1 gives 1000 / 0.1 = 10000.
                if (SwapLogicGlobal.rateF == 0) {
                    return 0;
                }

                double tempD = tempVol * SwapLogicGlobal.rateD;
                retVol = tempD / SwapLogicGlobal.rateF;
            } else if (coinCode.equals("ETH")) {
                retVol = tempVol;
            } else if (coinCode.equals("USD")) {
                retVol = tempVol * SwapLogicGlobal.rateD;
            } else if (coinCode.equals("CNY")) {
                retVol = tempVol * SwapLogicGlobal.rateE;
            }
        } catch (JSONException e) {
        }

        return retVol;
    }

    /**
     * fromJson:从Json解析数据.
     */
    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        
        // Reward entries use the same coin_code and vol keys that toJson writes.
        coinCode = json.optString("coin_code");
        volume = json.optString("vol");
    }

    public void setCoin(String coin_code) {
        this.coinCode = coin_code;
    }

    public void setVol(String vol) {
        this.volume = vol;
    }

    /**
     * toJson:转化成Json.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("coin_code", coinCode);
            json.put("vol", volume);
        } catch (JSONException e) {
        }
        // On a JSONException the keys put so far are returned.
        return json;
    }

    /**
     * toString:返回Json字符串.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        
        return json.toString();
    }
}
