/*
 * Describes one tradable stock: id, name, rank, price and volume unit strings, a tip limit, a
 * minimum amount, a status and a market-order flag, with JSON mapping. getPriceScale and
 * getVolScale turn the unit strings into decimal place counts on each call and store them in
 * fields that toJson doesn't write. Unlike SpotCoin, both getters here map a unit of "0" to 8.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Stock extends JsonData{
    private int stockId;
    private String name;
    private int rank;
    private String priceUnit;
    private String volUnit;
    private String tipLimit;
    private String minAmount;
    private int status;
    private boolean supportMarketOrder;
    private int priceScale;
    private int volScale;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public int getRank() {
        return rank;
    }

    public int getStockId() {
        return stockId;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        // Missing keys give 0, "" or false and replace previous values; priceUnit and volUnit come
        // out non-null, which the scale getters rely on since they call equals on them.
        stockId = obj.optInt("stock_id");
        name = obj.optString("name");
        rank = obj.optInt("rank");
        priceUnit = obj.optString("price_unit");
        volUnit = obj.optString("vol_unit");
        tipLimit = obj.optString("tip_limit");
        minAmount = obj.optString("min_amount");
        status = obj.optInt("status");
        // The key "is_support_market_order" maps to supportMarketOrder, and toJson writes the same
        // key back.
        supportMarketOrder = obj.optBoolean("is_support_market_order");
    }

    public String getTipLimit() {
        return tipLimit;
    }

    public int getStatus() {
        return status;
    }

    // Number of decimal places in the volume unit; "0" means 8.
    public int getVolScale() {
        // Example: "0.0001" has length 6 with the dot at index 1, so 6 - 1 - 1 = 4; "1" has no dot
        // and gives 0; "0" gives 8.
        if(volUnit.equals("0")){
            volScale = 8;
        }else if(volUnit.contains(".")){
            volScale = volUnit.length() - volUnit.indexOf(".") - 1;
        }else {
            volScale = 0;
        }
        return volScale;
    }

    public String getVolUnit() {
        return volUnit;
    }

    public boolean isSupportMarketOrder() {
        return supportMarketOrder;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Null strings are left out because put with null removes the key; priceScale and
            // volScale are derived and never written.
            obj.put("stock_id",stockId);
            obj.put("name",name);
            obj.put("rank",rank);
            obj.put("price_unit",priceUnit);
            obj.put("vol_unit",volUnit);
            obj.put("tip_limit",tipLimit);
            obj.put("min_amount",minAmount);
            obj.put("status",status);
            obj.put("is_support_market_order",supportMarketOrder);
        } catch (JSONException e) {
        }
        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        if(obj == null){
            return "";
        }
        return obj.toString();
    }

    public void setSupportMarketOrder(boolean supportMarketOrder) {
        this.supportMarketOrder = supportMarketOrder;
    }

    public String getName() {
        return name;
    }

    // Number of decimal places in the price unit; "0" means 8.
    public int getPriceScale() {
        // Example: "0.01" has length 4 and dot index 1, giving 2; trailing zeros count too, so
        // "0.10" also gives 2.
        if(priceUnit.equals("0")){
            priceScale = 8;
        }else if(priceUnit.contains(".")){
            priceScale = priceUnit.length() - priceUnit.indexOf(".") - 1;
        }else {
            priceScale = 0;
        }
        return priceScale;
    }

    public void setTipLimit(String tipLimit) {
        this.tipLimit = tipLimit;
    }

    public void setVolUnit(String volUnit) {
        this.volUnit = volUnit;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }
}
