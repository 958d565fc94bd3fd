/*
 * Carries withdrawal settings for one coin as strings: its coin name, a fee, the fee coin name and
 * a minimum volume value. fromJson and toJson use the same four keys, and toString prints the JSON
 * form.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name Withdrawal_configuration
 */

public class WithdrawalConfig extends JsonData {
    private String coinName;
    private String fee;
    private String feeCoinName;
    private String minVol;

    public String getFeeCoinName() {
        return feeCoinName;
    }

    public String getMinVol() {
        return minVol;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Missing keys become empty strings via optString; a null object changes nothing.
        this.coinName = jsonObject.optString("coin_name");
        this.feeCoinName = jsonObject.optString("fee_coin_name");
        this.fee = jsonObject.optString("fee");
        this.minVol = jsonObject.optString("min_vol");
    }

    /**
     * @name 币的名称
     * @group 币种相关
     */
    public String getCoin_name() {
        return coinName;
    }

    /**
     * @name 手续费
     * @group 币种相关
     */
    public String getFee() {
        return fee;
    }

    /**
     * @name 币的名称
     * @group 币种相关
     */
    public void setCoin_name(String coin_name) {
        this.coinName = coin_name;
    }

    /**
     * @name 手续费
     * @group 币种相关
     */
    public void setFee(String fee) {
        this.fee = fee;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes the four keys read by fromJson, so parsing this output restores the same
            // values; null fields are dropped by put.
            jsonObject.put("coin_name", coinName);
            jsonObject.put("fee", fee);
            jsonObject.put("fee_coin_name", feeCoinName);
            jsonObject.put("min_vol", minVol);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    public void setFeeCoinName(String feeCoinName) {
        this.feeCoinName = feeCoinName;
    }

    public void setMinVol(String minVol) {
        this.minVol = minVol;
    }
}
