/*
 * Deposit and withdraw text for one coin code, read from and written to the JSON keys coin_code,
 * deposit and withdraw.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinNotice extends JsonData {
    /**
     * coin_code
     */
    private String coinCode;

    /**
     * deposit
     */
    private String deposit;

    public String getDeposit() {
        return deposit;
    }

    public String getWithdraw() {
        return withdraw;
    }

    /**
     * A null input leaves the fields unchanged; any missing key becomes an empty string, not null.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {

        if(jsonObject == null)
            return;

        coinCode = jsonObject.optString("coin_code");

        deposit = jsonObject.optString("deposit");

        withdraw = jsonObject.optString("withdraw");
    }

    public String getCoin_code() {
        return coinCode;
    }

    /**
     * withdraw
     */
    private String withdraw;

    public void setCoin_code(String coin_code) {
        this.coinCode = coin_code;
    }

    /**
     * Null fields are dropped from the output because put with a null value removes the key, and a
     * JSONException is swallowed.
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("coin_code", coinCode);
            jsonObject.put("deposit", deposit);
            jsonObject.put("withdraw", withdraw);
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

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }
}
