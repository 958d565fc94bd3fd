/*
 * Holds one trade's creation time, deal price, deal volume, fee, stock code and way, plus a trade
 * count that lives outside the JSON. Unlike the other models it doesn't extend JsonData: fromJson
 * is a public method of its own, and serialization goes through the private toJsonObject, which
 * toString uses.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SDStockTrade {

    private String createdAt;
    private String dealPrice;
    private String dealVolume;
    private String fee;
    private String stockCode;
    private int tradeCount; // not part of the JSON
    private int way;

    /**
     * The dealVolume field is written under "deal_vol", the same key fromJson reads, so field name
     * and key differ. Null strings are left out because put with null removes the key; way is
     * always written.
     */
    private JSONObject toJsonObject(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("created_at",createdAt);
            obj.put("deal_price",dealPrice);
            obj.put("deal_vol",dealVolume);
            obj.put("fee",fee);
            obj.put("stock_code",stockCode);
            obj.put("way",way);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getDealVolume() {
        return dealVolume;
    }

    public String getFee() {
        return fee;
    }

    public String getStockCode() {
        return stockCode;
    }

    public int getWay() {
        return way;
    }

    @Override
    public String toString() {
        JSONObject obj = toJsonObject();
        if(obj == null){
            return "";
        }
        return obj.toString();
    }

    public int getTradeCount() {
        return tradeCount;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public void setDealVolume(String dealVolume) {
        this.dealVolume = dealVolume;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }

    public void setWay(int way) {
        this.way = way;
    }

    /**
     * Missing keys give empty strings and way 0; tradeCount is left untouched, so a value set
     * earlier survives a reparse.
     */
    public void fromJson(JSONObject obj){
        if(obj == null){
            return;
        }
        createdAt = obj.optString("created_at");
        dealPrice = obj.optString("deal_price");
        dealVolume = obj.optString("deal_vol");
        fee = obj.optString("fee");
        stockCode = obj.optString("stock_code");
        way = obj.optInt("way");
    }
}
