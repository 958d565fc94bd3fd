/*
 * Maps ten values between JSON and fields: book_id, ref_id, ref_code, coin_code, last_assets,
 * last_freeze and created_at as text, action as an int, and deal_count and fee as doubles. Because
 * the two amounts are doubles, a missing amount becomes NaN after fromJson, and toJson must leave
 * such an amount out for the JSON it builds to keep its remaining keys.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCapitalFlow extends JsonData {
    private int action;
    private String book_id;
    private String coin_code;
    private String created_at;
    /**
     * optDouble returns NaN, not 0, when deal_count is missing or not a number, so this field can
     * hold NaN after fromJson.
     */
    private double deal_count;
    /**
     * Same as deal_count: an absent fee is stored as NaN.
     */
    private double fee;
    private String last_assets;
    private String last_freeze;
    private String ref_code;
    private String ref_id;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Null input returns early and leaves every field unchanged.
        if (jsonData == null) return;
        book_id = jsonData.optString("book_id");
        coin_code = jsonData.optString("coin_code");
        ref_id = jsonData.optString("ref_id");
        ref_code = jsonData.optString("ref_code");
        action = jsonData.optInt("action");
        // For input with no deal_count key, this line stores NaN, and toJson later skips the
        // deal_count key instead of writing a number.
        deal_count = jsonData.optDouble("deal_count");
        fee = jsonData.optDouble("fee");
        last_assets = jsonData.optString("last_assets");
        last_freeze = jsonData.optString("last_freeze");
        created_at = jsonData.optString("created_at");
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public double getDeal_count() {
        return deal_count;
    }

    public void setDeal_count(double deal_count) {
        this.deal_count = deal_count;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public String getLast_assets() {
        return last_assets;
    }

    public void setLast_assets(String last_assets) {
        this.last_assets = last_assets;
    }

    public String getLast_freeze() {
        return last_freeze;
    }

    public void setLast_freeze(String last_freeze) {
        this.last_freeze = last_freeze;
    }

    public String getRef_code() {
        return ref_code;
    }

    public void setRef_code(String ref_code) {
        this.ref_code = ref_code;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // The identifier and text fields are strings, so any still null are dropped by put.
            jsonData.put("book_id", book_id);
            jsonData.put("coin_code", coin_code);
            jsonData.put("ref_id", ref_id);
            jsonData.put("ref_code", ref_code);
            // action is an int and is always written, as 0 when the input lacked it.
            jsonData.put("action", action);
            // JSONObject.put rejects NaN with a JSONException, so a NaN amount is left out
            // and the keys after it are still put.
            if (!Double.isNaN(deal_count)) jsonData.put("deal_count", deal_count);
            if (!Double.isNaN(fee)) jsonData.put("fee", fee);
            jsonData.put("last_assets", last_assets);
            jsonData.put("last_freeze", last_freeze);
            jsonData.put("created_at", created_at);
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
