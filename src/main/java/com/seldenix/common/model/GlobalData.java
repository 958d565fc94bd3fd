/*
 * Holds eight typed lists and one map of coin entries, all parsed from a single JSON object.
 * fromJson fills each collection from its own snake-case key by handing every element to the
 * matching model's fromJson, and toJson writes the lists back under the same keys. The name and
 * code lookups scan a list in order and return the first element that matches under
 * TextUtils.equals, so a later duplicate is never returned by them. getCoin_price_usdt combines
 * two reads of the same coinPrices list: the USDT entry and the requested coin's own USD price.
 */
package com.seldenix.common.model;

import android.text.TextUtils;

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

public class GlobalData extends JsonData {
	/**
	 * Every collection stays null until fromJson or a setter assigns it; fromJson creates any that
	 * are null, so after one parse of a non-null object none of them is null.
	 */
	private List<SpotCoin> spotCoins;
	private List<QuoteCoin> quoteCoins;
	private List<CoinRateBase> coinRateBases;
	private List<CoinPrice> coinPrices;
	private List<UsdRate> usdRates;
	private List<WithdrawalConfig> withdrawalConfigs;
	private List<NoticeboardConfig> noticeboardConfigs;
	private List<CoinNotice> coinNoticeConfigs;
	/**
	 * Keyed by the property names of the coin_scans object rather than by a field inside each
	 * entry, and getCoinScan looks entries up by that key.
	 */
	private Map<String, CoinScan> coinScans;
	
	/**
	 * Returns the first non-null spot coin whose cash ability equals the argument or is 3. With A
	 * (ability 1) then B (ability 3), asking for 2 returns B and asking for 1 returns A; if B came
	 * first in the list, asking for 1 would also return B.
	 */
	public SpotCoin findSpotCoin(int cashAbility) {
		if(spotCoins == null) return null;
		for(int i = 0; i < spotCoins.size(); i++) {
			SpotCoin spotCoin = spotCoins.get(i);
			if(spotCoin == null) continue;
			if(spotCoin.getCashAbility() == cashAbility || spotCoin.getCashAbility() == 3) {
				return spotCoin;
			}
		}
		return null;
	}
	
	/**
	 * Collections are created only when null, and parsed entries are appended. Calling this twice
	 * on one instance therefore keeps the first call's entries and adds the second call's after
	 * them. A missing or non-array key leaves its collection as it was. A null argument returns
	 * before anything is created.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json == null) return;
		if(spotCoins == null) spotCoins = new ArrayList<>();
		JSONArray spotCoinsArray = json.optJSONArray("spot_coins");
		if (spotCoinsArray != null) {
			// An element that is not a JSON object makes getJSONObject throw. The catch then stops
			// this array only, keeping the entries added before it, and parsing goes on with the
			// next key; every array block below works the same way.
			try {
				for (int i = 0; i < spotCoinsArray.length(); i++) {
					JSONObject jsonObject = spotCoinsArray.getJSONObject(i);
					if(jsonObject == null) continue;
					SpotCoin spotCoin = new SpotCoin();
					// List order follows array order, because each element is parsed and appended
					// in turn.
					spotCoin.fromJson(jsonObject);
					spotCoins.add(spotCoin);
				}
			} catch (JSONException e) {
			}
		}
		if(quoteCoins == null) quoteCoins = new ArrayList<>();
		JSONArray quoteCoinsArray = json.optJSONArray("quote_coins");
		if (quoteCoinsArray != null) {
			try {
				for (int i = 0; i < quoteCoinsArray.length(); i++) {
					JSONObject jsonObject = quoteCoinsArray.getJSONObject(i);
					if(jsonObject == null) continue;
					QuoteCoin quoteCoin = new QuoteCoin();
					quoteCoin.fromJson(jsonObject);
					quoteCoins.add(quoteCoin);
				}
			} catch (JSONException e) {
			}
		}
		if(coinRateBases == null) coinRateBases = new ArrayList<>();
		JSONArray coinRateBasesArray = json.optJSONArray("coin_rate_bases");
		if (coinRateBasesArray != null) {
			try {
				for (int i = 0; i < coinRateBasesArray.length(); i++) {
					JSONObject jsonObject = coinRateBasesArray.getJSONObject(i);
					if(jsonObject == null) continue;
					CoinRateBase coinRateBase = new CoinRateBase();
					coinRateBase.fromJson(jsonObject);
					coinRateBases.add(coinRateBase);
				}
			} catch (JSONException e) {
			}
		}
		if(coinPrices == null) coinPrices = new ArrayList<>();
		JSONArray coinPricesArray = json.optJSONArray("coin_prices");
		if (coinPricesArray != null) {
			try {
				for (int i = 0; i < coinPricesArray.length(); i++) {
					JSONObject jsonObject = coinPricesArray.getJSONObject(i);
					if(jsonObject == null) continue;
					CoinPrice coinPrice = new CoinPrice();
					coinPrice.fromJson(jsonObject);
					coinPrices.add(coinPrice);
				}
			} catch (JSONException e) {
			}
		}
		if(usdRates == null) usdRates = new ArrayList<>();
		JSONArray usdRatesArray = json.optJSONArray("usd_rates");
		if (usdRatesArray != null) {
			try {
				for (int i = 0; i < usdRatesArray.length(); i++) {
					JSONObject jsonObject = usdRatesArray.getJSONObject(i);
					if(jsonObject == null) continue;
					UsdRate usdRate = new UsdRate();
					usdRate.fromJson(jsonObject);
					usdRates.add(usdRate);
				}
			} catch (JSONException e) {
			}
		}
		if(withdrawalConfigs == null) withdrawalConfigs = new ArrayList<>();
		JSONArray withdrawalConfigsArray = json.optJSONArray("withdrawal_configs");
		if (withdrawalConfigsArray != null) {
			try {
				for (int i = 0; i < withdrawalConfigsArray.length(); i++) {
					JSONObject jsonObject = withdrawalConfigsArray.getJSONObject(i);
					if(jsonObject == null) continue;
					WithdrawalConfig withdrawalConfig = new WithdrawalConfig();
					withdrawalConfig.fromJson(jsonObject);
					withdrawalConfigs.add(withdrawalConfig);
				}
			} catch (JSONException e) {
			}
		}
		if(coinNoticeConfigs == null) coinNoticeConfigs = new ArrayList<>();
		JSONArray coinNoticeConfigArray = json.optJSONArray("coinnotice_configs");
		if (coinNoticeConfigArray != null) {
			try {
				for (int i = 0; i < coinNoticeConfigArray.length(); i++) {
					JSONObject jsonObject = coinNoticeConfigArray.getJSONObject(i);
					if(jsonObject == null) continue;
					CoinNotice coinNotice = new CoinNotice();
					coinNotice.fromJson(jsonObject);
					coinNoticeConfigs.add(coinNotice);
				}
			} catch (JSONException e) {
			}
		}
		if(noticeboardConfigs == null) noticeboardConfigs = new ArrayList<>();
		JSONArray noticeboardConfigsArray = json.optJSONArray("noticeboard_configs");
		if (noticeboardConfigsArray != null) {
			try {
				for (int i = 0; i < noticeboardConfigsArray.length(); i++) {
					JSONObject jsonObject = noticeboardConfigsArray.getJSONObject(i);
					if(jsonObject == null) continue;
					NoticeboardConfig noticeboardConfig = new NoticeboardConfig();
					noticeboardConfig.fromJson(jsonObject);
					noticeboardConfigs.add(noticeboardConfig);
				}
			} catch (JSONException e) {
			}
		}
		// coin_scans is read as an object, not an array. Each property whose value is an object
		// becomes a map entry under that property's name, and non-object values are skipped. A key
		// met again in a later parse replaces the earlier CoinScan.
		if(coinScans == null) coinScans = new HashMap<>();
		JSONObject coinScansArray = json.optJSONObject("coin_scans");
		if(coinScansArray != null) {
			Iterator<String> it = coinScansArray.keys(); // 获得keys
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				JSONObject value = coinScansArray.optJSONObject(key);
				if(value == null) continue;
				CoinScan coinScan = new CoinScan();
				coinScan.fromJson(value);
				coinScans.put(key, coinScan);
			}
		}
	}
	
	/**
	 * Returns null when the map is unset or the coin has no entry.
	 */
	public CoinScan getCoinScan(String coinName) {
		if(coinScans == null) return null;
		return coinScans.get(coinName);
	}
	
	/**
	 * Returns the priceUsd of the first entry with this name. If nothing matches, USD yields "1"
	 * and any other name yields "0"; an unset list yields "0" even for USD. With only BTC at
	 * "30000", BTC gives "30000", USD gives "1" and ETH gives "0".
	 */
	public String getCoin_price_usd(String coinName) {
		if(coinPrices == null) return "0";
		for (int i = 0; i < coinPrices.size(); i++) {
			CoinPrice coinPrice = coinPrices.get(i);
			if (coinPrice == null) continue;
			if(TextUtils.equals(coinPrice.getName(), coinName)) {
				return coinPrice.getPriceUsd();
			}
		}
		if(TextUtils.equals(coinName, "USD")) {
			return "1";
		}
		return "0";
	}

	public String getCoin_price_usdt(String coinCode){
		if(coinPrices == null) return "0";
		// Stays empty when no entry is named USDT, and that empty string is then passed straight
		// to MathHelper.divide.
		String usdtPrice = "";
		// Only the first USDT entry is used.
		for (int i = 0; i < coinPrices.size(); i++) {
			CoinPrice coinPrice = coinPrices.get(i);
			if (coinPrice == null) continue;
			if(TextUtils.equals(coinPrice.getName(), "USDT")) {
				usdtPrice = coinPrice.getPriceUsd();
				break;
			}
		}
		// The coin's USD price from getCoin_price_usd is divided by the USDT
		// price, and NumberUtil.getDecimalFormat(-1) formats the result. The unset-list path above returns "0"
		// without that formatting.
		double money = MathHelper.divide(getCoin_price_usd(coinCode), usdtPrice);
		return NumberUtil.getDecimalFormat(-1).format(money);
	}
	
	/**
	 * Getters return the stored lists themselves, so a caller's edits change what the lookups and
	 * toJson see.
	 */
	public List<CoinPrice> getCoin_prices() {
		return coinPrices;
	}
	
	public List<CoinRateBase> getCoin_rate_bases() {
		return coinRateBases;
	}
	
	public Map<String, CoinScan> getCoin_scans() {
		return coinScans;
	}
	
	/**
	 * 获取兑换币种长的通知内容
	 */
	public CoinNotice getCoinnotice(String coinName) {
		// Matches on each notice's coin code, and the first match wins; returns null when the list
		// is unset or nothing matches.
		if(coinNoticeConfigs == null) return null;
		for (int i = 0; i < coinNoticeConfigs.size(); i++) {
			CoinNotice coinNotice = coinNoticeConfigs.get(i);
			if (coinNotice == null) continue;
			if(TextUtils.equals(coinNotice.getCoin_code(), coinName)) {
				return coinNotice;
			}
		}
		return null;
	}
	
	public List<CoinNotice> getCoinnotice_configs() {
		return coinNoticeConfigs;
	}
	
	/**
	 * 获取第一个配置
	 */
	public NoticeboardConfig getFirstNoticeboardConfig(){
		// Entry 0 is the first element of the first parsed noticeboard_configs array, because
		// later parses only append.
		if(noticeboardConfigs != null && noticeboardConfigs.size() > 0){
			return noticeboardConfigs.get(0);
		}

		return  null;
	}
	public List<NoticeboardConfig> getNoticeboard_configs() {
		return noticeboardConfigs;
	}
	
	/**
	 * Matches on name, first match wins; null when the list is unset or the name is absent.
	 */
	public QuoteCoin getQuoteCoin(String quoteCoinName) {
		if(quoteCoins == null) return null;
		for(int i = 0; i < quoteCoins.size(); i++) {
			QuoteCoin quoteCoin = quoteCoins.get(i);
			if(quoteCoin == null) continue;
			if(TextUtils.equals(quoteCoin.getName(), quoteCoinName)) {
				return quoteCoin;
			}
		}
		return null;
	}
	
	public List<QuoteCoin> getQuote_coins() {
		return quoteCoins;
	}
	
	/**
	 * Matches on name, first match wins; null when the list is unset or the name is absent.
	 */
	public SpotCoin getSpotCoin(String spotCoinName) {
		if(spotCoins == null) return null;
		for(int i = 0; i < spotCoins.size(); i++) {
			SpotCoin spotCoin = spotCoins.get(i);
			if(spotCoin == null) continue;
			if(TextUtils.equals(spotCoin.getName(), spotCoinName)) {
				return spotCoin;
			}
		}
		return null;
	}
	
	public List<SpotCoin> getSpot_coins() {
		return spotCoins;
	}
	
	/**
	 * Returns the rate string of the first entry with this name, or "0" when none matches.
	 */
	public String getUsd_rate(String coinName) {
		for (int i = 0; i < usdRates.size(); i++) {
			UsdRate usdRate = usdRates.get(i);
			if (usdRate != null && TextUtils.equals(usdRate.getName(), coinName)) {
				return usdRate.getRate();
			}
		}
		return "0";
	}
	
	public List<UsdRate> getUsd_rates() {
		return usdRates;
	}
	
	/**
	 * Matches on each config's coin name, first match wins; null when the list is unset or nothing
	 * matches.
	 */
	public WithdrawalConfig getWithdrawalConfig(String withdrawalConfigName) {
		if(withdrawalConfigs == null) return null;
		for(int i = 0; i < withdrawalConfigs.size(); i++) {
			WithdrawalConfig withdrawalConfig = withdrawalConfigs.get(i);
			if(withdrawalConfig == null) continue;
			if(TextUtils.equals(withdrawalConfig.getCoin_name(), withdrawalConfigName)) {
				return withdrawalConfig;
			}
		}
		return null;
	}
	
	public List<WithdrawalConfig> getWithdrawal_configs() {
		return withdrawalConfigs;
	}
	
	/**
	 * Setters store the caller's list itself, not a copy, and accept null.
	 */
	public void setCoin_prices(List<CoinPrice> coinPrices) {
		this.coinPrices = coinPrices;
	}
	
	public void setCoin_rate_bases(List<CoinRateBase> coinRateBases) {
		this.coinRateBases = coinRateBases;
	}
	
	public void setCoin_scans(Map<String, CoinScan> coinScans) {
		this.coinScans = coinScans;
	}
	
	public void setCoinnotice_configs(List<CoinNotice> coinNoticeConfigs) {
		this.coinNoticeConfigs = coinNoticeConfigs;
	}
	
	public void setNoticeboard_configs(List<NoticeboardConfig> noticeboardConfigs) {
		this.noticeboardConfigs = noticeboardConfigs;
	}
	
	public void setQuote_coins(List<QuoteCoin> quoteCoins) {
		this.quoteCoins = quoteCoins;
	}
	
	public void setSpot_coins(List<SpotCoin> spotCoins) {
		this.spotCoins = spotCoins;
	}
	
	public void setUsd_rates(List<UsdRate> usdRates) {
		this.usdRates = usdRates;
	}
	
	public void setWithdrawal_configs(List<WithdrawalConfig> withdrawalConfigs) {
		this.withdrawalConfigs = withdrawalConfigs;
	}
	
	/**
	 * Writes each of the eight lists as an array, in list order, under the key fromJson reads.
	 * coinScans is not written, so the output has no coin_scans key. Every list, and every element
	 * in it, must be non-null here because each is dereferenced directly.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray spotCoinsArray = new JSONArray();
			for (int i = 0; i < spotCoins.size(); i++) {
				spotCoinsArray.put(spotCoins.get(i).toJson());
			}
			jsonObject.put("spot_coins", spotCoinsArray);
			
			JSONArray quoteCoinsArray = new JSONArray();
			for (int i = 0; i < quoteCoins.size(); i++) {
				quoteCoinsArray.put(quoteCoins.get(i).toJson());
			}
			jsonObject.put("quote_coins", quoteCoinsArray);
			
			JSONArray coinRateBasesArray = new JSONArray();
			for (int i = 0; i < coinRateBases.size(); i++) {
				coinRateBasesArray.put(coinRateBases.get(i).toJson());
			}
			jsonObject.put("coin_rate_bases", coinRateBasesArray);
			
			JSONArray coinPricesArray = new JSONArray();
			for (int i = 0; i < coinPrices.size(); i++) {
				coinPricesArray.put(coinPrices.get(i).toJson());
			}
			jsonObject.put("coin_prices", coinPricesArray);
			
			JSONArray usdRatesArray = new JSONArray();
			for (int i = 0; i < usdRates.size(); i++) {
				usdRatesArray.put(usdRates.get(i).toJson());
			}
			jsonObject.put("usd_rates", usdRatesArray);
			
			JSONArray withdrawalConfigsArray = new JSONArray();
			for (int i = 0; i < withdrawalConfigs.size(); i++) {
				withdrawalConfigsArray.put(withdrawalConfigs.get(i).toJson());
			}
			jsonObject.put("withdrawal_configs", withdrawalConfigsArray);
			
			JSONArray coinNoticeConfigsArray = new JSONArray();
			for (int i = 0; i < coinNoticeConfigs.size(); i++) {
				coinNoticeConfigsArray.put(coinNoticeConfigs.get(i).toJson());
			}
			jsonObject.put("coinnotice_configs", coinNoticeConfigsArray);
			
			JSONArray noticeboardConfigsArray = new JSONArray();
			for (int i = 0; i < noticeboardConfigs.size(); i++) {
				noticeboardConfigsArray.put(noticeboardConfigs.get(i).toJson());
			}
			jsonObject.put("noticeboard_configs", noticeboardConfigsArray);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	/**
	 * toJson as written here never returns null, so this yields the JSON text; the null branch
	 * serves the base class default.
	 */
	@Override
	public String toString() {
		JSONObject json = toJson();
		return json == null ? "" : json.toString();
	}
}
