/*
 * Holds a market snapshot (last, open, close, high, low and average prices, volume, rise/fall rate
 * and amount, and a timestamp) and converts it to and from flat JSON under the same ten keys. No
 * contract id is stored, so the caller has to track which contract a snapshot belongs to.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractSpot extends JsonData {
    /**
     * Prices and volume are held as the JSON's text and are not parsed to numbers.
     */
    private String avgPrice; // 平均价格
    private String close; // 收盘价格
    private String high; // 最高价格
    private String lastPrice; // 最新价
    private String low; // 最低价
    private String open; // 起始价格
    private String volume; // 总量
    private long timestamp;    // 时间戳
    private String riseFallRate; // 涨跌幅
    private String riseFallValue; // 涨跌额

    @Override
    public void fromJson(JSONObject obj) {
        // A null object leaves the previous snapshot in place. Otherwise every field is replaced,
        // so a JSON that omits a key clears that field to an empty string, or timestamp to 0.
        if (null == obj)
            return;

        lastPrice = obj.optString("last_price");
        open = obj.optString("open");
        close = obj.optString("close");
        low  = obj.optString("low");
        high = obj.optString("high");
        avgPrice = obj.optString("avg_price");
        volume  = obj.optString("volume");
        // This class fixes no unit for the timestamp; it is whatever number the JSON carries.
        timestamp = obj.optLong("timestamp");
        riseFallRate = obj.optString("rise_fall_rate");
        riseFallValue = obj.optString("rise_fall_value");
    }

    /**
     * Accessor names use the underscore spelling of the JSON keys, while the fields use camel
     * case.
     */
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
        // put drops a key whose string value is null, while timestamp, a primitive, is always
        // written; a JSONException stops later puts and the partial object is still returned.
        JSONObject obj = new JSONObject();

        try{
            obj.put("last_price", lastPrice);
            obj.put("open", open);
            obj.put("close", close);
            obj.put("low", low);
            obj.put("high", high);
            obj.put("avg_price", avgPrice);
            obj.put("volume", volume);
            obj.put("timestamp", timestamp);
            obj.put("rise_fall_rate", riseFallRate);
            obj.put("rise_fall_value", riseFallValue);
        }catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }
}
