/*
 * Holds a ticker for one coin code, with last, open, close, low, high and average prices, volume
 * and total volume, rise and fall rate and value, a timestamp and available, total and max supply,
 * and maps it to and from JSON. All amounts stay as strings, so no number parsing or rounding
 * happens here. Each key is the field's snake_case name, and the fifteen keys read by fromJson are
 * the same fifteen written by toJson.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticker extends JsonData{

	private String coinCode;
	private String lastPrice;
	private String open;
	private String close;
	private String low;
	private String high;
	private String avgPrice;
	private String volume;
	private String totalVolume;
	private long timestamp;
	private String riseFallRate;
	private String riseFallValue;
	private String availableSupply;
	private String totalSupply;
	private String maxSupply;

	public String getAvailableSupply() {
		return availableSupply;
	}

	public String getTotalVolume() {
		return totalVolume;
	}

	@Override
	public void fromJson(JSONObject obj) {
		// A null object leaves every field as it was; otherwise all fifteen fields are
		// overwritten, so partial input blanks what it omits.
		if(obj == null){
			return;
		}
		// A missing key gives an empty string, and a numeric value gives its string form, which
		// toJson later writes as a string rather than a number.
		coinCode = obj.optString("coin_code");
		lastPrice = obj.optString("last_price");
		open = obj.optString("open");
		close = obj.optString("close");
		low = obj.optString("low");
		high = obj.optString("high");
		avgPrice = obj.optString("avg_price");
		volume = obj.optString("volume");
		totalVolume = obj.optString("total_volume");
		// optLong gives 0 when "timestamp" is missing or not numeric, and drops any fractional
		// part of a double.
		timestamp = obj.optLong("timestamp");
		riseFallRate = obj.optString("rise_fall_rate");
		riseFallValue = obj.optString("rise_fall_value");
		availableSupply = obj.optString("available_supply");
		totalSupply = obj.optString("total_supply");
		maxSupply = obj.optString("max_supply");
	}

	public String getAvg_price() {
		return avgPrice;
	}

	public String getClose() {
		return close;
	}

	public String getCoin_code() {
		return coinCode;
	}

	public String getHigh() {
		return high;
	}

	public String getLast_price() {
		return lastPrice;
	}

	public String getLow() {
		return low;
	}

	public String getMax_supply() {
		return maxSupply;
	}

	public String getOpen() {
		return open;
	}

	public String getRise_fall_rate() {
		return riseFallRate;
	}

	public String getRise_fall_value() {
		return riseFallValue;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTotal_supply() {
		return totalSupply;
	}

	public String getVolume() {
		return volume;
	}

	public void setAvg_price(String avg_price) {
		this.avgPrice = avg_price;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public void setCoin_code(String coin_code) {
		this.coinCode = coin_code;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setLast_price(String last_price) {
		this.lastPrice = last_price;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public void setMax_supply(String max_supply) {
		this.maxSupply = max_supply;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public void setRise_fall_rate(String rise_fall_rate) {
		this.riseFallRate = rise_fall_rate;
	}

	public void setRise_fall_value(String rise_fall_value) {
		this.riseFallValue = rise_fall_value;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTotal_supply(String total_supply) {
		this.totalSupply = total_supply;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// put with a null value removes the key, so text fields that were never set are left
			// out instead of written as JSON null; timestamp is always written.
			obj.put("coin_code",coinCode);
			obj.put("last_price",lastPrice);
			obj.put("open",open);
			obj.put("close",close);
			obj.put("low",low);
			obj.put("high",high);
			obj.put("avg_price",avgPrice);
			obj.put("volume",volume);
			obj.put("total_volume",totalVolume);
			obj.put("timestamp",timestamp);
			obj.put("rise_fall_rate",riseFallRate);
			obj.put("rise_fall_value",riseFallValue);
			obj.put("available_supply",availableSupply);
			obj.put("total_supply",totalSupply);
			obj.put("max_supply",maxSupply);
		} catch (JSONException e) {}
		return obj;
	}

	@Override
	public String toString() {
		JSONObject obj = toJson();
		if(obj == null){
			return "";
		}
		return obj.toString();
	}

	public void setAvailableSupply(String availableSupply) {
		this.availableSupply = availableSupply;
	}

	public void setTotalVolume(String totalVolume) {
		this.totalVolume = totalVolume;
	}
}
