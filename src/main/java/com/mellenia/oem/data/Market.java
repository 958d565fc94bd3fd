/*
 * Pairs a market name with its Ticker, read from and written to JSON as market_name and a nested
 * ticker object.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;
import com.seldenix.common.model.Ticker;

import org.json.JSONException;
import org.json.JSONObject;

public class Market extends JsonData{
    private String market_name;
    private Ticker ticker;

    /**
     * Reuses an existing Ticker instance, so references obtained from getTicker see the new
     * values. The ticker value, null when absent or not an object, goes to Ticker.fromJson as is.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }
        market_name=jsonObject.optString("market_name");
        if(ticker==null){
            ticker=new Ticker();
        }
        JSONObject json_ticker=jsonObject.optJSONObject("ticker");
        ticker.fromJson(json_ticker);
    }

    public String getMarket_name() {
        return market_name;
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void setMarket_name(String market_name) {
        this.market_name = market_name;
    }

    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    /**
     * ticker.toJson() is called unguarded, so ticker must already be set by fromJson or setTicker.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result=new JSONObject();
        try{
            result.put("market_name",market_name);
            result.put("ticker",ticker.toJson());
        }catch (JSONException exception){

        }

        return result;
    }

    @Override
    public String toString() {
        JSONObject json=toJson();
        if(json ==null){
            return "";
        }
        return json.toString();
    }

}
