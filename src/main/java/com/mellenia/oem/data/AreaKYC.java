/*
 * Carries a short and a long name and maps both to and from JSON under keys equal to the field
 * names, so fromJson and toJson round-trip the pair.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaKYC extends JsonData {
    private String short_name;
    private String long_name;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Null input returns early and keeps the current values; an absent key becomes an empty
        // string through optString.
        if (jsonData == null) return;
        short_name = jsonData.optString("short_name");
        long_name = jsonData.optString("long_name");
    }

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    @Override
    public JSONObject toJson() {
        // A new object is built on each call, so changing the returned JSON does not change the
        // fields.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("short_name", short_name);
            jsonData.put("long_name", long_name);
        } catch (JSONException e) {
        }
        return jsonData;
    }

    @Override
    public String toString() {
        JSONObject jsonData = toJson();
        if (jsonData == null) return "";
        return jsonData.toString();
    }
}
