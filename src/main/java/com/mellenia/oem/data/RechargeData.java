/*
 * Holds a recharge record of coin_code, address, amount and nonce. Unlike the other data classes,
 * it does not extend JsonData, and its toJson is private. JSON output is therefore reached only
 * through toString, while fromJson is the public way to fill it.
 */
package com.mellenia.oem.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeData {

    private String coin_code;
    private String address;
    private String amount;
    /**
     * nonce is read with optLong, so a missing or non-numeric value becomes 0; the other three
     * fields are kept as strings.
     */
    private long nonce;

    private JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("coin_code", coin_code);
            object.put("address", address);
            object.put("amount", amount);
            object.put("nonce", nonce);
        } catch (JSONException e) { }
        return object;
    }

    public void fromJson(JSONObject object) {
        // Null input keeps the current values; missing string keys become empty strings.
        if(object == null) {return;}

        coin_code = object.optString("coin_code");
        address = object.optString("address");
        amount = object.optString("amount");
        nonce = object.optLong("nonce");
    }

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public long getNonce() {
        return nonce;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        JSONObject object = this.toJson();
        if(object == null) {return "";}
        return object.toString();
    }
}
