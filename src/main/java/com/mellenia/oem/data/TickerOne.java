/*
 * Holds a list of Market entries and one Ticker, read from the markets array and the
 * realtime_ticker object and written back the same way. fromJson builds each Market through its
 * own fromJson and hands the ticker object to Ticker.fromJson; toJson asks each part for its own
 * JSON.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;
import com.seldenix.common.model.Ticker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickerOne extends JsonData {

    private List<Market> markets;
    private Ticker realtime_ticker;

    @Override
    public void fromJson(JSONObject object) {
        if(object == null) {return;}

        // The list is created only if null and is never cleared, so calling fromJson again on the
        // same object appends the new markets after the old ones.
        if(markets == null) {markets = new ArrayList<>();}
        JSONArray array = object.optJSONArray("markets");
        if(array != null) {
            try {
                JSONObject json;
                Market market;
                for(int i = 0; i < array.length(); i ++) {
                    // getJSONObject throws if an element is not an object, which ends the loop:
                    // markets read before it are kept and the rest are skipped.
                    json = array.getJSONObject(i);
                    if(json != null) {
                        market = new Market();
                        market.fromJson(json);
                        markets.add(market);
                    }
                }
            } catch (JSONException e) { }
        }

        // realtime_ticker is non-null after this line, and the JSON passed to it may be null when
        // the key is absent.
        if(realtime_ticker == null) {realtime_ticker = new Ticker();}
        JSONObject json = object.optJSONObject("realtime_ticker");
        realtime_ticker.fromJson(json);
    }

    public List<Market> getMarkets() {
        return markets;
    }

    public Ticker getRealtime_ticker() {
        return realtime_ticker;
    }

    public void setMarkets(List<Market> markets) {
        this.markets = markets;
    }

    public void setRealtime_ticker(Ticker realtime_ticker) {
        this.realtime_ticker = realtime_ticker;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // markets and realtime_ticker are set by fromJson or by the setters; both start null,
            // and a null realtime_ticker is left out.
            if(markets != null) {
                for(int i = 0; i < markets.size(); i ++) {
                    array.put(markets.get(i).toJson());
                }
            }
            // markets is always written, as an empty array when the list is null or empty.
            object.put("markets", array);
            if(realtime_ticker != null) {object.put("realtime_ticker", realtime_ticker.toJson());}
        } catch (JSONException e) { }
        return object;
    }

    @Override
    public String toString() {
        JSONObject object = this.toJson();
        if (object == null) {return "";}
        return object.toString();
    }
}
