/*
 * Holds an order-book snapshot as two lists of DepthData, buys and sells. fromJson fills them from
 * the "buys" and "sells" arrays of a JSON object, parsing each element with DepthData.fromJson.
 * toJson writes both lists back as arrays of each entry's toJson, in list order.
 */
package com.seldenix.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Depth extends JsonData {

    private List<DepthData> buys;           // 买盘
    private List<DepthData> sells;          // 卖盘

    public List<DepthData> getBuys() {
        return buys;
    }

    public List<DepthData> getSells() {
        return sells;
    }

    /**
     * fromJson:从Json数据解析数据.
     */
    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // The lists are created only when missing and are never cleared, so calling fromJson twice
        // on one instance appends the second snapshot after the first.
        if (sells == null) {
            sells = new ArrayList<>();
        }

        JSONArray array = json.optJSONArray("sells");
        if (array != null) {
            // The try wraps the whole loop. If an element is not a JSON object, getJSONObject
            // throws and the rest of that side is skipped, while entries already added stay and
            // the buys side is still parsed.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    if (data != null) {
                        DepthData depthData = new DepthData();
                        depthData.fromJson(data);
                        sells.add(depthData);
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (buys == null) {
            buys = new ArrayList<>();
        }

        array = json.optJSONArray("buys");
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject data = array.getJSONObject(i);
                    if (data != null) {
                        DepthData depthData = new DepthData();
                        depthData.fromJson(data);
                        buys.add(depthData);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * toJson:转换成Json.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Needs both lists to be non-null, as they are after fromJson or after the setters are
            // given non-null lists.
            for (int i = 0; i < buys.size(); i++) {
                array.put(buys.get(i).toJson());
            }
            json.put("buys", array);

            array = new JSONArray();
            for (int i = 0; i < sells.size(); i++) {
                array.put(sells.get(i).toJson());
            }
            json.put("sells", array);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * toString:返回Json字符串.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        
        return json.toString();
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference show in the
     * other.
     */
    public void setBuys(List<DepthData> buys) {
        this.buys = buys;
    }

    public void setSells(List<DepthData> sells) {
        this.sells = sells;
    }
}
