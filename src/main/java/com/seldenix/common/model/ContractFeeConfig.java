/*
 * Fee and funding settings for one contract, kept as text and numbers and filled from or written
 * to JSON. fromJson reads snake_case keys with org.json opt getters, so a missing key leaves 0 for
 * numbers and an empty string for text. toJson writes the same keys back, and toString prints that
 * JSON.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractFeeConfig extends JsonData {
    private int contractId;
    private String makerFee;
    /**
     * Decimal text: ContractCalculate parses it for fee and cost math, and buildOpenCostDetail
     * copies it onto orders.
     */
    private String takerFee;
    private String settlementFee;
    private String longFunding;
    private String shortFunding;
    private long fundingInterval;

    public String getLongFunding() {
        return longFunding;
    }

    public void setLongFunding(String amount) {
        this.longFunding = amount;
    }

    public void setShortFunding(String amount) {
        this.shortFunding = amount;
    }


    public String getSettlementFee() {
        return settlementFee;
    }

    public void setMakerFee(String amount) {
        this.makerFee = amount;
    }


    public void setSettlementFee(String amount) {
        this.settlementFee = amount;
    }

    private String createdAt;

    public String getShortFunding() {
        return shortFunding;
    }

    public String getMakerFee() {
        return makerFee;
    }

    public void setTakerFee(String amount) {
        this.takerFee = amount;
    }

    public String getTakerFee() {
        return takerFee;
    }


    @Override
    public void fromJson(JSONObject json) {
        // A null object returns with every field left as it was.
        if (json == null) {
            return;
        }
        contractId = json.optInt("contract_id");
        makerFee = json.optString("maker_fee");
        takerFee = json.optString("taker_fee");
        settlementFee = json.optString("settlement_fee");
        longFunding = json.optString("long_funding");
        shortFunding = json.optString("short_funding");
        fundingInterval = json.optLong("funding_interval");
        createdAt = json.optString("created_at");
    }

    public int getContract_id() {
        return contractId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public void setContract_id(int id) {
        this.contractId = id;
    }

    public void setCreated_at(String at) {
        this.createdAt = at;
    }

    @Override
    public JSONObject toJson() {
        // JSONObject.put drops a key whose value is null, so unset text fields are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("contract_id", contractId);
            json.put("maker_fee", makerFee);
            json.put("taker_fee",takerFee);
            json.put("settlement_fee",settlementFee);
            json.put("long_funding", longFunding);
            json.put("short_funding",shortFunding);
            json.put("funding_interval", fundingInterval);
            json.put("created_at", createdAt);
        } catch (JSONException ignored) {}
        return json;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return obj == null ? "" : obj.toString();
    }

    public long getFundingInterval() {
        return fundingInterval;
    }

    public void setFundingInterval(long fundingInterval) {
        this.fundingInterval = fundingInterval;
    }
}
