/*
 * Fee setting for one coin code and stock code pair, with the fee ratio kept as a string and
 * status and type as ints. fromJson and toJson round-trip it through JSON under matching
 * snake_case keys.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinFeeConfig extends JsonData {

    /**
     * coin_code
     */
    private String coinCode;

    /**
     * fee_ratio
     */
    private String feeRatio;

    public String getFeeRatio() {
        return feeRatio;
    }

    public String getStockCode() {
        return stockCode;
    }

    /**
     * A null input leaves the fields unchanged. Missing keys give "" for the strings and 0 for
     * status and type. The ratio stays text, so callers parse it themselves.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        coinCode = jsonObject.optString("coin_code");

        stockCode = jsonObject.optString("stock_code");

        feeRatio = jsonObject.optString("fee_ratio");

        status = jsonObject.optInt("status");

        type = jsonObject.optInt("type");
    }

    public String getCoin_code() { return coinCode; }

    /**
     * status
     */
    private int status;


    /**
     * Filled from "stock_code" and written back under the same key.
     */
    private String stockCode;

    /**
     * type
     */
    private int type;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setCoin_code(String coin_code) {
        this.coinCode = coin_code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null string fields are left out because put with a null value removes the key; a
     * JSONException is swallowed.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("coin_code", coinCode);
            jsonObject.put("stock_code", stockCode);
            jsonObject.put("fee_ratio", feeRatio);
            jsonObject.put("status", status);
            jsonObject.put("type", type);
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

    public void setFeeRatio(String feeRatio) {
        this.feeRatio = feeRatio;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }
}
