/*
 * Wraps one wallet balance record: the coin code, frozen and available amounts, wallet timestamps
 * and margin figures, all kept as strings exactly as read. fromJson and toJson map the same eight
 * snake_case keys, so a parsed object can be written back under the same keys, and toString emits
 * that JSON. camelCase accessors cover the amounts, while snake_case ones cover the coin code and
 * the two timestamps.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name User_assets
 */

public class UserAsset extends JsonData {
    private String coinCode;//币的标示
    private String freezeVol;//客户冻结仓位
    /**
     * Starts as "0" so a freshly built object reports zero available before any parsing; fromJson
     * replaces it even when the key is absent.
     */
    private String availableVol = "0";//客户可用仓位
    private String createdAt;//用户创建钱包时间
    private String updatedAt;//用户最后一次更新钱包时间

    private String marginBalance;//钱包余额
    private String totalIm;//钱包全部仓位的初始保证金
    private String unrealisedVol;//钱包全部仓位的未实现盈亏

    public String getAvailableVol() {
        return availableVol;
    }

    public String getFreezeVol() {
        return freezeVol;
    }

    public String getMarginBalance() {
        return marginBalance;
    }

    public String getTotalIm() {
        return totalIm;
    }

    public String getUnrealisedVol() {
        return unrealisedVol;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A null input leaves every field untouched, including the "0" default.
        if (jsonObject == null) {
            return;
        }
        this.coinCode = jsonObject.optString("coin_code");
        this.freezeVol = jsonObject.optString("freeze_vol");
        // A missing available_vol key sets this to an empty string, not back to "0", so callers
        // parsing it as a number must handle the empty case.
        this.availableVol = jsonObject.optString("available_vol");
        this.createdAt = jsonObject.optString("created_at");
        this.updatedAt = jsonObject.optString("updated_at");
        this.marginBalance = jsonObject.optString("margin_balance");
        this.totalIm = jsonObject.optString("total_im");
        this.unrealisedVol = jsonObject.optString("unrealised_vol");
    }

    /**
     * @name 币的标示
     */
    public String getCoin_code() {
        return coinCode;
    }

    /**
     * @name 用户创建钱包时间
     */
    public String getCreated_at() {
        return createdAt;
    }

    /**
     * @name 用户最后一次更新钱包时间
     */
    public String getUpdated_at() {
        return updatedAt;
    }

    /**
     * @name 币的标示
     */
    public void setCoin_code(String coin_code) {
        this.coinCode = coin_code;
    }

    /**
     * @name 用户创建钱包时间
     */
    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    /**
     * @name 用户最后一次更新钱包时间
     */
    public void setUpdated_at(String updated_at) {
        this.updatedAt = updated_at;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Keys mirror those read in fromJson; null fields are left out because put with a null
            // value removes the key, and a JSONException is swallowed, returning whatever was
            // added before it.
            jsonObject.put("coin_code", this.coinCode);
            jsonObject.put("freeze_vol", this.freezeVol);
            jsonObject.put("available_vol", this.availableVol);
            jsonObject.put("created_at", this.createdAt);
            jsonObject.put("updated_at", this.updatedAt);
            jsonObject.put("margin_balance", this.marginBalance);
            jsonObject.put("total_im", this.totalIm);
            jsonObject.put("unrealised_vol", this.unrealisedVol);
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

    public void setAvailableVol(String availableVol) {
        this.availableVol = availableVol;
    }

    public void setFreezeVol(String freezeVol) {
        this.freezeVol = freezeVol;
    }

    public void setMarginBalance(String marginBalance) {
        this.marginBalance = marginBalance;
    }

    public void setTotalIm(String totalIm) {
        this.totalIm = totalIm;
    }

    public void setUnrealisedVol(String unrealisedVol) {
        this.unrealisedVol = unrealisedVol;
    }
}
