/*
 * Holds rebate totals: a rewards amount as a string and two int counts. fromJson reads them,
 * toJson writes them back, and toString prints them as JSON text.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class Rebate extends JsonData {

    private String rewards;
    private int child_count;
    private int trade_child_count;

    @Override
    public void fromJson(JSONObject object) {
        // Null input leaves the fields unchanged. Otherwise a missing count becomes 0 and a
        // missing rewards becomes an empty string.
        if(object == null) {return;}
        rewards = object.optString("rewards");
        child_count = object.optInt("child_count");
        trade_child_count = object.optInt("trade_child_count");
    }

    public int getChild_count() {
        return child_count;
    }

    public String getRewards() {
        return rewards;
    }

    public int getTrade_child_count() {
        return trade_child_count;
    }

    public void setChild_count(int child_count) {
        this.child_count = child_count;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public void setTrade_child_count(int trade_child_count) {
        this.trade_child_count = trade_child_count;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // A null rewards is left out because put with null removes the key; the two counts are
            // always written, as 0 if unset.
            object.put("rewards", rewards);
            object.put("child_count", child_count);
            object.put("trade_child_count", trade_child_count);
        } catch (JSONException e) { }
        return object;
    }

    @Override
    public String toString() {
        JSONObject object = this.toJson();
        if(object == null) {return "";}
        return object.toString();
    }
}
