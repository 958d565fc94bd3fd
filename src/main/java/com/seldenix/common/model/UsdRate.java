/*
 * Holds a currency name and its rate as strings and converts them to and from a JSONObject under
 * the keys "name" and "rate", with toString returning that JSON text.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name USD_rate
 */

public class UsdRate extends JsonData {

    private String name;
    private String rate;

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // optString yields an empty string rather than null when a key is missing.
        this.name = jsonObject.optString("name");
        this.rate = jsonObject.optString("rate");
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a null value drops the key, so unset fields are left out of the JSON rather
            // than written as null.
            jsonObject.put("name", this.name);
            jsonObject.put("rate", this.rate);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
