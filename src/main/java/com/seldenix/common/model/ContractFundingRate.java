/*
 * Holds one funding-rate entry for a contract and converts it to and from a flat JSON object.
 * fromJson and toJson use the same four keys, so a round trip keeps every field.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractFundingRate extends JsonData{
    private int contractId; // 合约ID

    /**
     * The rate stays as the text the JSON carries, so no rounding happens here.
     */
    private String rate;
    private long timestamp;  // 时间戳
    private String createdAt;  // 时间

    public String getRate() {
        return rate;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // A null object changes nothing; otherwise each field is overwritten, and an absent key
        // gives 0 or an empty string under org.json opt rules.
        if (null == obj)
            return;

        contractId = obj.optInt("contract_id");
        rate = obj.optString("rate");
        timestamp = obj.optLong("timestamp");
        createdAt = obj.optString("created_at");
    }

    public int getContract_id() {
        return contractId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        // A JSONException stops later puts, but the partly filled object is still returned.
        try{
            obj.put("contract_id", contractId);
            obj.put("rate", rate);
            obj.put("timestamp", timestamp);
            obj.put("created_at", createdAt);
        }catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
