/*
 * A coin's name with its BTC and USD prices, all kept as strings and round-tripped through JSON.
 * The name key is the capitalized "Name".
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinPrice extends JsonData {
    /**
     * Name
     */
    private String name;

    /**
     * price_btc
     */
    private String priceBtc;

    /**
     * price_usd
     */
    private String priceUsd;

    public String getName() {
        return name;
    }

    public String getPriceBtc() {
        return priceBtc;
    }

    public String getPriceUsd() {
        return priceUsd;
    }

    /**
     * JSON keys are case-sensitive, so a lowercase "name" is not read and the name becomes "". A
     * missing price also becomes "".
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        name = jsonObject.optString("Name");

        priceUsd = jsonObject.optString("price_usd");

        priceBtc = jsonObject.optString("price_btc");
    }

    /**
     * Writes "Name" with the same capitalization fromJson reads; null fields are omitted and a
     * JSONException is swallowed.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Name", name);
            jsonObject.put("price_usd", priceUsd);
            jsonObject.put("price_btc", priceBtc);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        if(jsonObject == null)
            return "";
        else
            return jsonObject.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceBtc(String priceBtc) {
        this.priceBtc = priceBtc;
    }

    public void setPriceUsd(String priceUsd) {
        this.priceUsd = priceUsd;
    }

}
