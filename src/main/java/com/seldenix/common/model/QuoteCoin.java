/*
 * Carries a coin's name, rank and three strings small, big and gray, plus a timestamp, and maps
 * them to and from JSON. fromJson fills every field but the timestamp and toJson writes the same
 * five keys, so the timestamp comes only from setTimestamp and is lost in a JSON round trip.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QuoteCoin extends JsonData {

    private String name;
    private int rank;
    private String small;
    private String big;
    private String gray;
    private long timestamp;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setGray(String gray) {
        this.gray = gray;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getSmall() {
        return small;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if(obj == null){
            return;
        }
        // Missing keys give optString's empty string and optInt's 0, so a partial object resets
        // absent fields rather than keeping earlier values.
        name = obj.optString("name");
        rank = obj.optInt("rank");
        small = obj.optString("small");
        big = obj.optString("big");
        gray = obj.optString("gray");
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so string fields never set are
            // left out of the output.
            obj.put("name",name);
            obj.put("rank",rank);
            obj.put("small",small);
            obj.put("big",big);
            obj.put("gray",gray);
        } catch (JSONException e) {}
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

    public String getBig() {
        return big;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getGray() {
        return gray;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
