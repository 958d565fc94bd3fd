/*
 * Holds a market name and a time value round-tripped through JSON. It looks up live ticker fields
 * for that name from SwapLogicGlobal. Names containing "/" are resolved as spot tickers and all
 * others as contract tickers.
 */
package com.seldenix.common.model;

import com.seldenix.common.uilogic.SwapLogicGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class Collect extends JsonData {

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return name;
    }

    /**
     * A name containing "/" is looked up with findSpotTicker and any other name with
     * findContractTickerByName. Either branch returns "0" when no ticker is found. name must be
     * non-null; fromJson sets it to "" when the key is missing.
     */
    public String getRiseFallRate(){
        if(name.contains("/")) {
            SpotTicker spotTicker = SwapLogicGlobal.findSpotTicker(name);
            if(spotTicker == null)
                return "0";

            return spotTicker.getRise_fall_rate();


        }else{
            ContractTicker tickerNew = SwapLogicGlobal.findContractTickerByName(name);
            if(tickerNew == null)
                return "0";

            return tickerNew.getRise_fall_rate();
        }
    }


    /**
     * time
     */
    private long time;

    public long getTime() {
        return time;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        name = jsonObject.optString("name");

        // Missing "time" gives 0.
        time = jsonObject.optLong("time");
    }

    /**
     * A JSONException is swallowed, and a null name is left out of the object.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
            jsonObject.put("time", time);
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

    public void setTime(long time) {
        this.time = time;
    }

    //最新成交价
    public String getLastPrice(){

        // Uses the same spot or contract routing as getRiseFallRate and returns "0" when no ticker
        // matches.
        if(name.contains("/")) {
            SpotTicker spotTicker = SwapLogicGlobal.findSpotTicker(name);
            if(spotTicker == null)
                return "0";

            return spotTicker.getLast_price();


        }else{
            ContractTicker tickerNew = SwapLogicGlobal.findContractTickerByName(name);
            if(tickerNew == null)
                return "0";

            return tickerNew.getLast_price();
        }
    }

}
