/*
 * Holds one OTC price row for a coin_code and currency pair: two prices, the minimum and maximum
 * amounts for each direction, and two limits for users without KYC. fromJson copies each key into
 * a string field, toJson writes the same keys back, and toString returns that JSON text. Every
 * value, including the numbers, is kept as a string, so the server's decimal text is kept exactly
 * and callers must parse it before comparing or computing.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCPrice extends JsonData {

    /**
     * All fields start null and stay null until fromJson or a setter runs; the getters return null
     * in that state.
     */
    private String coin_code;
    private String currency;
    private String b2c_price;//用户买价
    private String c2b_price;//用户卖价
    private String b2c_min;//最小买入数量
    private String b2c_max;//最大买入限额
    private String c2b_min;//最小卖出数量
    private String c2b_max;//最大卖出限额
    private String no_kyc_day_max;//非KYC用户每日累计限额
    private String no_kyc_single_max;//非KYC单笔交易限额
    private String created_at;

    @Override
    public void fromJson(JSONObject object) {
        // A null object leaves the fields unchanged rather than clearing them.
        if(object == null) {return;}

        // optString turns a missing key into an empty string, so no field is null after this
        // method, but an empty string may only mean the key was absent.
        coin_code = object.optString("coin_code");
        currency = object.optString("currency");
        b2c_price = object.optString("b2c_price");
        c2b_price = object.optString("c2b_price");
        b2c_min = object.optString("b2c_min");
        b2c_max = object.optString("b2c_max");
        c2b_min = object.optString("c2b_min");
        c2b_max = object.optString("c2b_max");
        no_kyc_day_max = object.optString("no_kyc_day_max");
        no_kyc_single_max = object.optString("no_kyc_single_max");
        created_at = object.optString("created_at");
    }

    public String getB2c_max() {
        return b2c_max;
    }

    public String getB2c_min() {
        return b2c_min;
    }

    public String getB2c_price() {
        return b2c_price;
    }

    public String getC2b_max() {
        return c2b_max;
    }

    public String getC2b_min() {
        return c2b_min;
    }

    public String getC2b_price() {
        return c2b_price;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNo_kyc_day_max() {
        return no_kyc_day_max;
    }

    public String getNo_kyc_single_max() {
        return no_kyc_single_max;
    }

    public void setB2c_max(String b2c_max) {
        this.b2c_max = b2c_max;
    }

    public void setB2c_min(String b2c_min) {
        this.b2c_min = b2c_min;
    }

    public void setB2c_price(String b2c_price) {
        this.b2c_price = b2c_price;
    }

    public void setC2b_max(String c2b_max) {
        this.c2b_max = c2b_max;
    }

    public void setC2b_min(String c2b_min) {
        this.c2b_min = c2b_min;
    }

    public void setC2b_price(String c2b_price) {
        this.c2b_price = c2b_price;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNo_kyc_day_max(String no_kyc_day_max) {
        this.no_kyc_day_max = no_kyc_day_max;
    }

    public void setNo_kyc_single_max(String no_kyc_single_max) {
        this.no_kyc_single_max = no_kyc_single_max;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // A field that is still null is not written, because put with a null value removes the
            // key, so an unfilled object serializes as {}.
            object.put("coin_code", coin_code);
            object.put("currency", currency);
            object.put("b2c_price", b2c_price);
            object.put("c2b_price", c2b_price);
            object.put("b2c_min", b2c_min);
            object.put("b2c_max", b2c_max);
            object.put("c2b_min", c2b_min);
            object.put("c2b_max", c2b_max);
            object.put("no_kyc_day_max", no_kyc_day_max);
            object.put("no_kyc_single_max", no_kyc_single_max);
            object.put("created_at", created_at);
        } catch (JSONException e) { }
        return object;
    }

    @Override
    public String toString() {
        // The text follows toJson, so it shows the same keys and the same omissions.
        JSONObject object = this.toJson();
        if(object == null) {return "";}
        return object.toString();
    }
}
