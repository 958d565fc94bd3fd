/*
 * Holds one spot market snapshot with the same keys and field types as QuoteData: prices, volume,
 * timestamp and rise-fall figures. fromJson copies each key into a field, toJson writes the same
 * keys back, and toString returns that JSON text, so the two classes can read the same JSON
 * object. Prices and volume are strings that keep the decimal text as sent.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotData extends JsonData {

    private String last_price;
    private String open;
    private String close;
    private String low;
    private String high;
    private String avg_price;
    private String volume;
    /**
     * Only timestamp is numeric; optLong makes a missing or non-numeric value 0.
     */
    private long timestamp;
    private String rise_fall_rate;
    private String rise_fall_value;

    @Override
    public void fromJson(JSONObject object) {
        // Null input is ignored and the earlier field values remain.
        if(object == null) {return;}
        // Each optString call yields an empty string for a missing key, so a filled object has no
        // null string field even when the JSON was partial.
        last_price = object.optString("last_price");
        open = object.optString("open");
        close = object.optString("close");
        low = object.optString("low");
        high = object.optString("high");
        avg_price = object.optString("avg_price");
        volume = object.optString("volume");
        timestamp = object.optLong("timestamp");
        rise_fall_rate = object.optString("rise_fall_rate");
        rise_fall_value = object.optString("rise_fall_value");
    }

    public String getAvg_price() {
        return avg_price;
    }

    public String getClose() {
        return close;
    }

    public String getHigh() {
        return high;
    }

    public String getLast_price() {
        return last_price;
    }

    public String getLow() {
        return low;
    }

    public String getOpen() {
        return open;
    }

    public String getRise_fall_rate() {
        return rise_fall_rate;
    }

    public String getRise_fall_value() {
        return rise_fall_value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVolume() {
        return volume;
    }

    public void setAvg_price(String avg_price) {
        this.avg_price = avg_price;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLast_price(String last_price) {
        this.last_price = last_price;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setRise_fall_rate(String rise_fall_rate) {
        this.rise_fall_rate = rise_fall_rate;
    }

    public void setRise_fall_value(String rise_fall_value) {
        this.rise_fall_value = rise_fall_value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("last_price", last_price);
            object.put("open", open);
            object.put("close", close);
            object.put("low", low);
            object.put("high", high);
            object.put("avg_price", avg_price);
            object.put("volume", volume);
            // timestamp is written even when 0, but null strings are omitted since put with null
            // removes the key, so a fresh object gives only a timestamp key.
            object.put("timestamp", timestamp);
            object.put("rise_fall_rate", rise_fall_rate);
            object.put("rise_fall_value", rise_fall_value);
        } catch (JSONException e) { }
        return object;
    }

    @Override
    public String toString() {
        // The output text equals the toJson form.
        JSONObject object = this.toJson();
        if(object == null) {return "";}
        return object.toString();
    }
}
