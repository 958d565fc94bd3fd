/*
 * Holds one liquidation record (the order, contract, position and account it concerns, its type,
 * trigger and order prices, margin rate, subsidy and creation time) and maps it to and from a flat
 * JSON object. fromJson and toJson use the same ten keys, so a round trip keeps every field.
 * Prices, rates and amounts stay as strings exactly as the JSON gives them; no arithmetic is done
 * on them here.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractLiqRecord extends JsonData {
    private long orderId; // 订单ID
    private int contractId; // 合约ID
    private long positionId; // 仓位ID
    private long accountId; // 用户ID
    /**
     * Read with optInt, so an absent type reads as 0; this class gives no meaning to the
     * individual values.
     */
    private int type; // 强平类型
    private String triggerPrice; // 强平触发指数
    private String orderPrice; // 强平委托价格
    private String mmr; // 维持保证金率
    private String subsidies; // 补偿余额
    private String createdAt; // 强平生成时间

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setTriggerPrice(String triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    public String getTriggerPrice() {
        return triggerPrice;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // A null object leaves all fields untouched. Otherwise every field is overwritten: absent
        // numeric keys become 0 and absent string keys become an empty string, so a partial JSON
        // clears the fields it omits.
        if (null == obj)
            return;

        orderId = obj.optLong("order_id");
        contractId = obj.optInt("contract_id");
        positionId = obj.optLong("position_id");
        accountId = obj.optLong("account_id");
        type = obj.optInt("type");
        triggerPrice = obj.optString("trigger_price");
        orderPrice = obj.optString("order_price");
        mmr = obj.optString("mmr");
        subsidies = obj.optString("subsidies");
        createdAt = obj.optString("created_at");
    }

    public long getAccount_id() {
        return accountId;
    }

    public int getContract_id() {
        return contractId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public long getOrder_id() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public void setAccount_id(long account_id) {
        this.accountId = account_id;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setOrder_id(long order_id) {
        this.orderId = order_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        // Ids are written as numbers and prices as the stored strings; org.json's put drops a key
        // whose value is null, so a string field that was never set is left out of the object.
        try {
            obj.put("order_id", orderId);
            obj.put("contract_id", contractId);
            obj.put("position_id", positionId);
            obj.put("account_id", accountId);
            obj.put("type", type);
            obj.put("trigger_price", triggerPrice);
            obj.put("order_price", orderPrice);
            obj.put("mmr", mmr);
            obj.put("subsidies", subsidies);
            obj.put("created_at", createdAt);
        } catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public String getMmr() {
        return mmr;
    }

    public void setOrderPrice(String asks) {
        this.orderPrice = asks;
    }

    public void setSubsidies(String subsidies) {
        this.subsidies = subsidies;
    }

    public String getSubsidies() {
        return subsidies;
    }

    public void setMmr(String mmr) {
        this.mmr = mmr;
    }
}
