/*
 * Three string settings for a coin, namely its code, price code and minimum buy, mapped to and
 * from JSON under coin_code, price_code and min_buy.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCCoin extends JsonData {
	private String coinCode;
	private String priceCode;
	private String minBuy;
	
	public String getMinBuy() {
		return minBuy;
	}
	
	public String getPriceCode() {
		return priceCode;
	}
	
	/**
	 * Each missing key yields an empty string rather than null.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json == null) return;
		coinCode = json.optString("coin_code");
		priceCode = json.optString("price_code");
		minBuy = json.optString("min_buy");
	}
	
	public String getCoin_code() {
		return coinCode;
	}
	
	public void setCoin_code(String coinCode) {
		this.coinCode = coinCode;
	}

	/**
	 * Uses the keys fromJson reads; a field set to null through its setter is left out of the
	 * output.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("coin_code", coinCode);
			jsonObject.put("price_code", priceCode);
			jsonObject.put("min_buy", minBuy);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	@Override
	public String toString() {
		JSONObject json = toJson();
		return json == null ? "" : json.toString();
	}
	
	public void setMinBuy(String minBuy) {
		this.minBuy = minBuy;
	}
	
	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}
}
