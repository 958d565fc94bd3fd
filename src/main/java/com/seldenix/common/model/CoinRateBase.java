/*
 * Holds a single name read from and written to the JSON key "name".
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinRateBase extends JsonData {

    /**
     * name
     */
    private String name;

    public String getName() {
        return name;
    }

    /**
     * A null input keeps the current name; a missing key sets it to "".
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject == null)
            return;

        name = jsonObject.optString("name");
    }

    /**
     * A null name is left out of the object, since put with a null value removes the key.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("name", name);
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

    public void setName(String name) {
        this.name = name;
    }
}
