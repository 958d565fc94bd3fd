/*
 * Holds a stock code with an offset and a size, parsed from JSON by fromJson and turned back into
 * JSON text only through toString. Unlike the other types in this package it does not extend
 * JsonData, and its toJson is private.
 */
package com.mellenia.oem.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CDStockTrade {

    private String stock_code;
    private int offset;
    private int size;

    /**
     * Private, so toString is its only caller.
     */
    private JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("offset", offset);
            jsonData.put("size", size);
            jsonData.put("stock_code", stock_code);
        } catch (JSONException e) {
        }
        return jsonData;
    }

    public void fromJson(JSONObject jsonData) {
        // Null input returns early and leaves the current values.
        if (jsonData == null) return;
        stock_code = jsonData.optString("stock_code");
        // A missing offset or size reads as 0 through optInt.
        offset = jsonData.optInt("offset");
        size = jsonData.optInt("size");
    }

    public String getStock_code() {

        return stock_code;
    }

    public void setStock_code(String stock_code) {
        this.stock_code = stock_code;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        JSONObject jsonData = toJson();
        if (jsonData == null) return "";
        return jsonData.toString();
    }
}
