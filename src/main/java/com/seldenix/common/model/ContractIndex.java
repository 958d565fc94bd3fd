/*
 * Holds a contract index id and the market names that make it up, taken from the first entry of
 * the member array. fromJson refills one list in place on each call, while toJson writes only
 * index_id, so market names are not carried through toJson.
 */
package com.seldenix.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractIndex extends JsonData {
    private int indexId;
    private List<String> marketNames;

    public int getIndexId() {
        return indexId;
    }

    public List<String> getMarketNames() {
        return marketNames;
    }

    @Override
    public void fromJson(JSONObject obj) {
        if (null == obj)
            return;

        indexId = obj.optInt("index_id");

        // Append market names
        if (null == marketNames)
            marketNames = new ArrayList<>();

        // The list is cleared rather than replaced, so a list handed in through setMarketNames is
        // the one emptied and refilled here, and repeated calls never pile up names.
        marketNames.clear();

        JSONArray array = obj.optJSONArray("member");
        if (null != array && 0 < array.length()) {
            // Only member[0] is read and later members are ignored; a missing or empty member
            // array leaves the list empty.
            JSONObject firstObj = array.optJSONObject(0);
            if (null != firstObj) {
                JSONArray marketArray = firstObj.optJSONArray("market");
                if (null != marketArray) {
                    JSONObject o;
                    for (int i = 0; i < marketArray.length(); ++i) {
                        o = marketArray.optJSONObject(i);
                        // Entries that are not objects are skipped, and an entry without
                        // market_name adds an empty string.
                        if (null != o)
                            marketNames.add(o.optString("market_name"));
                    }
                }
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("index_id", indexId);
        } catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public void setIndexId(int index_id) {
        this.indexId = index_id;
    }

    public void setMarketNames(List<String> marketNames) {
        this.marketNames = marketNames;
    }
}
