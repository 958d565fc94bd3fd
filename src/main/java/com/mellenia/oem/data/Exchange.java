/*
 * Converts coin amounts into ETH or USDT using spot tickers held in LogicGlobal, and sums them for
 * a display currency. A direct pair is used when one exists. Otherwise the code walks chains of
 * trading pairs through recursion, with a shared list of tried pairs. One webExchange parses a
 * rewards JSON and totals it in ETH. The other sums user assets in USDT and in a priced total.
 * Instances are also the JSON model of one reward (coin_code, vol).
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.mellenia.oem.helper.AssetsHelper;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.CoinPrice;
import com.seldenix.common.model.JsonData;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.UsdRate;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.utils.MathHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exchange extends JsonData {

	private String coin_code;
	private String vol;
	
	
	/**
	 * Returns the amount in ETH at 8 decimals, or 0 if no path is found. If the coin is ETH, the
	 * amount is only parsed. A COIN/ETH ticker multiplies by its last price, so 2 X on X/ETH at
	 * 0.05 gives 0.1. An ETH/COIN ticker divides by its last price instead. Callers pass null for
	 * scanedTicker.
	 */
	public static double exchange2Eth(String coin, String coinNum,List<SpotTicker> scanedTicker){
		double dbCoinNum = 0;
		boolean ok = false;

		if (TextUtils.equals(coin, "ETH")) {
			dbCoinNum = MathHelper.parseScaled(coinNum, 8);
			ok = true;
		} else {
			SpotTicker spotTicker2Eth = LogicGlobal.getSpotTicker(coin + "" + "/ETH");
			if (spotTicker2Eth != null) {
				dbCoinNum = MathHelper.scale(MathHelper.multiply(coinNum, spotTicker2Eth.getLast_price()), 8);
				ok = true;
			} else {
				SpotTicker spotTicker2Coin = LogicGlobal.getSpotTicker("ETH" + "/" + coin);
				if (spotTicker2Coin != null) {
					dbCoinNum = MathHelper.divide(coinNum, spotTicker2Coin.getLast_price(), 8);
					ok = true;
				}
			}
		}

		// No direct pair: convert through an intermediate pair and recurse
		if (!ok) {
			List<SpotTicker> tickers = LogicGlobal.getSpotTickersContaining(coin);
			if (tickers == null || tickers.size() == 0) {
				return 0;
			}

			// The same list object is passed down every recursive call, so a pair tried in one
			// branch is skipped in all later branches; this is what keeps the recursion bounded.
			List<SpotTicker> triedTicker = scanedTicker == null ? new ArrayList<SpotTicker>() : scanedTicker;

			
			// English symbols and no grouping keep '.' as the separator and allow up to 11
			// fraction digits, whatever the device locale.
			DecimalFormat format = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
			for (int i = 0; i < tickers.size(); i++) {
				SpotTicker tick = tickers.get(i);
				if (tick != null && !isAlreadyScaned(triedTicker, tick)) {
					String[] coins = tick.getStockCode().split("/");
					if (coins.length >= 2) {
						// The pair is marked as tried before recursing, so deeper calls cannot
						// come back through it.
						triedTicker.add(tick);
						// The coin is the base, so multiplying moves to the quote coin: 10 A on
						// A/B at 3 gives 30 B, which is then converted onward.
						if (TextUtils.equals(coins[0], coin)) {
							dbCoinNum = MathHelper.scale(MathHelper.multiply(coinNum, tick.getLast_price()), 8);
							String newNum = format.format(dbCoinNum);
							dbCoinNum = exchange2Eth(coins[1], newNum, triedTicker);
							// Only a positive result ends the search. A zero means that branch
							// found no path, and the next ticker is tried.
							if (dbCoinNum > 0) {
								return dbCoinNum;
							}
						} else if (TextUtils.equals(coins[1], coin)) {
							dbCoinNum = MathHelper.divide(coinNum, tick.getLast_price(), 8);
							String newNum = format.format(dbCoinNum);
							dbCoinNum = exchange2Eth(coins[0], newNum, triedTicker);
							if (dbCoinNum > 0) {
								return dbCoinNum;
							}
						}
					}
				}

			}
		}
		// After a failed search, this holds the last branch's result rather than a fresh 0.
		return dbCoinNum;
	}
	
	/**
	 * Works the same way as exchange2Eth, with USDT as the target coin.
	 */
	private static double exchange2USDT(String coin, String coinNum, List<SpotTicker> scanedTicker) {
		double dbCoinNum = 0;
		boolean ok = false;

		if (TextUtils.equals(coin, "USDT")) {
			dbCoinNum = MathHelper.parseScaled(coinNum, 8);
			ok = true;
		} else {
			SpotTicker spotTicker2USDT = LogicGlobal.getSpotTicker(coin + "" + "/USDT");
			if (spotTicker2USDT != null) {
				dbCoinNum = MathHelper.scale(MathHelper.multiply(coinNum, spotTicker2USDT.getLast_price()), 8);
				ok = true;
			} else {
				SpotTicker spotTicker2Coin = LogicGlobal.getSpotTicker("USDT" + "/" + coin);
				if (spotTicker2Coin != null) {
					dbCoinNum = MathHelper.divide(coinNum, spotTicker2Coin.getLast_price(), 8);
					ok = true;
				}
			}
		}

		// No direct pair: convert through an intermediate pair and recurse
		if (!ok) {
			List<SpotTicker> tickers = LogicGlobal.getSpotTickersContaining(coin);
			if (tickers == null || tickers.size() == 0) {
				return 0;
			}

			
			List<SpotTicker> triedTicker = scanedTicker == null ? new ArrayList<SpotTicker>() : scanedTicker;

			DecimalFormat format = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
			for (int i = 0; i < tickers.size(); i++) {
				SpotTicker tick = tickers.get(i);
				if (tick != null && !isAlreadyScaned(triedTicker, tick)) {
					String[] coins = tick.getStockCode().split("/");
					if (coins.length >= 2) {
						triedTicker.add(tick);
						if (TextUtils.equals(coins[0], coin)) {
							dbCoinNum = MathHelper.scale(MathHelper.multiply(coinNum, tick.getLast_price()), 8);
							String newNum = format.format(dbCoinNum);
							dbCoinNum = exchange2USDT(coins[1], newNum, triedTicker);
							if (dbCoinNum > 0) {
								return dbCoinNum;
							}
						} else if (TextUtils.equals(coins[1], coin)) {
							dbCoinNum = MathHelper.divide(coinNum, tick.getLast_price(), 8);
							String newNum = format.format(dbCoinNum);
							dbCoinNum = exchange2USDT(coins[0], newNum, triedTicker);
							if (dbCoinNum > 0) {
								return dbCoinNum;
							}
						}
					}
				}

			}
		}
		return dbCoinNum;
	}
	
	
	
	/**
	 * Reports a ticker as tried if its code contains, as substrings, both halves of any tried
	 * ticker's code, so B/A counts as tried once A/B is. An empty list returns false before the
	 * null-tick check runs.
	 */
	private static boolean isAlreadyScaned(List<SpotTicker> list, SpotTicker tick) {
		if(list == null || list.size() == 0){
			return false;
		}
		
		if(tick == null){
			return true;
		}

		for(int i = 0; i < list.size(); i++){
			SpotTicker temp = list.get(i);
			if(temp != null){
				String[] tempCoins = temp.getStockCode().split("/");
				if(tempCoins.length >= 2){
					if(tick.getStockCode().contains(tempCoins[0]) && tick.getStockCode().contains(tempCoins[1])){
						return true;
					}
				}
			}

		}

		return false;
	}
	
	/**
	 * Parses coin_code and the rewards array, then converts each reward to ETH and adds it up. BBX
	 * gives total×secondaryRate/quaternaryRate, and gives 0 when quaternaryRate is 0. ETH gives
	 * the total, USD gives total×secondaryRate (0.5×2000=1000), and CNY gives total×tertiaryRate.
	 * Any other code, or a parse error, returns 0.
	 */
	public static double webExchange(String str){
		double totalCoin = 0.0;
		try {
			JSONObject obj = new JSONObject(str);
			String coin = obj.optString("coin_code");
			JSONArray arr = obj.optJSONArray("rewards");
			List<Exchange> listData = new ArrayList<Exchange>();
			if(arr != null){
				for (int i = 0; i < arr.length(); i++) {
					// If an element is not an object, getJSONObject throws, and the whole method
					// returns 0.
					JSONObject objReward = arr.getJSONObject(i);
					if(objReward != null){
						Exchange reward = new Exchange();
						reward.fromJson(objReward);
						listData.add(reward);
					}
					
				}
			}
			
			for (int i = 0; i < listData.size(); i++) {
				Exchange reward = listData.get(i);
				if(reward != null){
					totalCoin += exchange2Eth(reward.getCoin(), reward.getVol(), null);
				}
			}
			
			// optString gives "" for a missing key, so no branch matches and the result is 0.
			if (coin.equals("BBX")) {
				if(LogicGlobal.quaternaryRate == 0){
					return 0;
				}
				return (totalCoin * LogicGlobal.secondaryRate) / LogicGlobal.quaternaryRate;
			}else if(coin.equals("ETH")){
				return totalCoin;
			}
			else if(coin.equals("USD")){
				return totalCoin * LogicGlobal.secondaryRate;
			}else if(coin.equals("CNY")){
				return totalCoin * LogicGlobal.tertiaryRate;
			}
		} catch (JSONException e) {
		}
		
		return 0.0;
	}
	
	@Override
	public void fromJson(JSONObject obj) {
		if(obj == null){
			return;
		}

		this.coin_code = obj.optString("coin_code");
		this.vol = obj.optString("vol");

	}

	private String getCoin() {
		return coin_code;
	}

	public void setCoin(String coin) {
		this.coin_code = coin;
	}

	private String getVol() {
		return vol;
	}

	public void setVol(String vol) {
		this.vol = vol;
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("coin_code", coin_code);
			object.put("vol", vol);
		} catch (JSONException e) {
		}

		return object;
	}

	@Override
	public String toString() {
		JSONObject json = toJson();
		if (json == null) {
			return "";
		} else {
			return json.toString();
		}
	}
	
	
	/**
	 * Each asset's amount, picked by mValueFilterKey, is converted to USDT. The USDT sum is used
	 * for ETH and USDT. A priced total, the USDT amount times the USDT price in coinPrice, is used
	 * for USD: 10 USDT at 7 gives 70. CNY multiplies the priced total by the sETHPriceCNY entry.
	 * Any other parityType, or an empty list, gives 0.
	 */
	public static double webExchange(List<UserAsset> list, String parityType, List<CoinPrice> coinPrice, List<UsdRate> usdPrice, List<SpotTicker> queryCoin, String mValueFilterKey) {
		if(list != null && list.size() == 0){
			return 0;
		}
		
		String usdtPrice = AssetsHelper.findCoinPriceString(coinPrice, "USDT");
		double data_re = 0;
		double usdtFullTotalAmount = 0.0;
		double usdtTotalAmount = 0;
		for (UserAsset asset : list) {
			double temp_data_re = exchange2USDT(asset.getCoin_code(), getValue(mValueFilterKey, asset), null);
			double tempUsdtPrice = 0.0;
			if (!TextUtils.isEmpty(usdtPrice)) {
				tempUsdtPrice = Double.parseDouble(usdtPrice);
			}
			double temp_data_two = MathHelper.multiplyDoubles(temp_data_re, tempUsdtPrice);
			// When no conversion path exists, the priced value falls back to the asset's own price
			// in coinPrice times its raw amount.
			if (temp_data_re <= 0) {
				String currentRateCNYStr = AssetsHelper.findCoinPriceString(coinPrice, asset.getCoin_code());
				double currentRateCNY = 0.0;
				if(!TextUtils.isEmpty(currentRateCNYStr)){
					currentRateCNY = Double.parseDouble(currentRateCNYStr);
				}
				String freezeAmountCNYStr = getValue(mValueFilterKey, asset);
				// A non-numeric amount string throws NumberFormatException here.
				double freezeAmountCNY = Double.parseDouble(freezeAmountCNYStr);
				temp_data_two = MathHelper.multiplyDoubles(currentRateCNY, freezeAmountCNY);
			}

			usdtTotalAmount += temp_data_re;
			usdtFullTotalAmount += temp_data_two;
		}

		String sETHPriceCNY = AssetsHelper.lookupPriceEntry(coinPrice, usdPrice, "sETHPriceCNY");

		if ("ETH".equals(parityType)) {
			data_re = usdtTotalAmount;
		} else if ("USD".equals(parityType)) {
			data_re = usdtFullTotalAmount;
		} else if ("CNY".equals(parityType)) {
			if (!TextUtils.isEmpty(sETHPriceCNY)) {
				data_re = MathHelper.multiply(sETHPriceCNY, ""+usdtFullTotalAmount);
			}
		} else if ("USDT".equals(parityType)) {
			data_re = usdtTotalAmount;
		}

		return data_re;
	}
	
	/**
	 * Only "available_vol" selects the available amount; any other key, including null, selects
	 * the frozen amount.
	 */
	public static String getValue(String key,
			com.seldenix.common.model.UserAsset asset) {
		if ("available_vol".equals(key)) {
			return asset.getAvailableVol();
		}
		return asset.getFreezeVol();
	}
}
