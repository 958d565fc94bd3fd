/*
 * Coin group, address and transaction string for one entry, round-tripped through JSON under
 * coin_group, address and tx.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinScan extends JsonData {
    /**
     * coin_group
     */
    private String coinGroup;

    /**
     * tx
     */
    private String tx;

    public String getTx() {
        return tx;
    }

    /**
     * A null input leaves all three fields unchanged; any missing key becomes "".
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        coinGroup = jsonObject.optString("coin_group");

        address = jsonObject.optString("address");

        tx = jsonObject.optString("tx");
    }

    public String getAddress() {
        return address;
    }

    public String getCoin_group() {
        return coinGroup;
    }

    /**
     * address
     */
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoin_group(String coin_group) {
        this.coinGroup = coin_group;
    }

    /**
     * Null fields are omitted because put with a null value removes the key, and a JSONException
     * is swallowed.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("coin_group", coinGroup);
            jsonObject.put("address", address);
            jsonObject.put("tx", tx);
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

    public void setTx(String tx) {
        this.tx = tx;
    }
}
