/*
 * Pairs one Stock with one CoinFeeConfig and maps them to and from JSON under "stock" and
 * "fee_configs". Both start as fresh objects, and fromJson parses into the existing instances
 * instead of replacing them, so a caller holding the result of getStock sees the update. toJson
 * wraps the single fee config in a one-element array to match the array key it reads.
 */
package com.seldenix.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockBasic extends JsonData{
    private Stock stock = new Stock();
    private CoinFeeConfig feeConfig = new CoinFeeConfig();

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        // setStock(null) is allowed and fromJson then creates a new Stock, but toJson calls
        // stock.toJson directly and needs stock non-null.
        if(stock == null){
            stock = new Stock();
        }
        JSONObject s = obj.optJSONObject("stock");
        if(s != null){
            stock.fromJson(s);
        }

        // Each entry is parsed into the same config object, so the last one wins.
        JSONArray feeConfigsA = obj.optJSONArray("fee_configs");
        if(feeConfigsA != null){
            // A non-object element throws from getJSONObject and the catch stops the loop, so
            // values from earlier entries remain.
            try {
                for (int i = 0; i < feeConfigsA.length(); i++){
                    JSONObject o = feeConfigsA.getJSONObject(i);
                    if(o != null){
                        if(feeConfig == null){
                            feeConfig = new CoinFeeConfig();
                        }
                        feeConfig.fromJson(o);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stock",stock.toJson());
            if(feeConfig != null){
                JSONArray array = new JSONArray();
                array.put(feeConfig.toJson());
                obj.put("fee_configs",array);
            }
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

    public CoinFeeConfig getFeeConfig() {
        return feeConfig;
    }

    public void setFeeConfig(CoinFeeConfig feeConfig) {
        this.feeConfig = feeConfig;
    }
}
