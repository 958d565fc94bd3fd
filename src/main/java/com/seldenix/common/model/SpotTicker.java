/*
 * Holds a market ticker for one stock code, with last, open, close, low, high and average prices,
 * several volume figures, amount24, rise and fall values and a timestamp, and maps it to and from
 * JSON with matching keys. Prices and volumes stay as text, so the class does no arithmetic.
 * getCollectCount is the one member that reaches outside the object: it looks the stock code up in
 * the LogicCollects singleton on each call.
 */
package com.seldenix.common.model;

import com.seldenix.common.uilogic.LogicCollects;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotTicker extends JsonData{
	
	private String stockCode;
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
	private String volumeDay;
	private String amount24;

	public String getAmount24() {
		return amount24;
	}

	/**
	 * Returns getTime of the Collect found for this code, or 0 when LogicCollects has none; the
	 * result is computed on each call and never stored or serialized.
	 */
	public long getCollectCount(){
		Collect collect = LogicCollects.getInstance().getCollect(stockCode);
		if(collect != null){
			return collect.getTime();
		}
		return 0;
	}

	public String getStockCode() {
		return stockCode;
	}

	public String getTotalVolume() {
		return totalVolume;
	}

	public String getVolumeDay() {
		return volumeDay;
	}

	@Override
	public void fromJson(JSONObject obj) {
		if(obj == null){
			return;
		}
		// Missing keys give "" for the text fields and 0 for timestamp, replacing earlier values,
		// so a partial object blanks the fields it omits.
		stockCode = obj.optString("stock_code");
		lastPrice = obj.optString("last_price");
		open = obj.optString("open");
		close = obj.optString("close");
		low = obj.optString("low");
		high = obj.optString("high");
		avgPrice = obj.optString("avg_price");
		volume = obj.optString("volume");
		totalVolume = obj.optString("total_volume");
		// optLong gives 0 when the value is missing or not numeric, and drops any fractional part
		// of a double.
		timestamp = obj.optLong("timestamp");
		riseFallRate = obj.optString("rise_fall_rate");
		riseFallValue = obj.optString("rise_fall_value");
		volumeDay = obj.optString("volume_day");
		amount24 = obj.optString("amount24");
	}

	public String getAvg_price() {
		return avgPrice;
	}

	public String getClose() {
		return close;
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

	public String getVolume() {
		return volume;
	}

	public void setAvg_price(String avg_price) {
		this.avgPrice = avg_price;
	}

	public void setClose(String close) {
		this.close = close;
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

	public void setVolume(String volume) {
		this.volume = volume;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// fromJson and toJson use the same fourteen keys, so a round trip keeps all values
			// read from JSON; null text fields are omitted because put with null removes the key.
			obj.put("stock_code",stockCode);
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
			obj.put("volume_day",volumeDay);
			obj.put("amount24",amount24);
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

	public void setAmount24(String amount24) {
		this.amount24 = amount24;
	}

	public void setTotalVolume(String totalVolume) {
		this.totalVolume = totalVolume;
	}

	public void setVolumeDay(String volumeDay) {
		this.volumeDay = volumeDay;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
}
