/*
 * Holds one contract trade fill and converts it to and from a JSON object with snake_case keys
 * such as order_id and deal_vol. A fill carries order and trade ids, the contract id, deal price
 * and volume, maker and taker fees, way and creation time. fromJson and toJson use the same ten
 * keys, so a record written by one can be read by the other. The WAY_* constants name four values
 * of way, but nothing here checks that a parsed way is one of them.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合约成交记录
 */
public class ContractTrade extends JsonData {

    public static final int WAY_OPEN_LONG = 1;      // 开多仓
    public static final int WAY_OPEN_SHORT = 2;     // 开空仓
    public static final int WAY_CLOSE_LONG = 3;     // 平多仓
    public static final int WAY_CLOSE_SHORT = 4;    // 平空仓

    private long orderId;               // 委托单id
    private long tradeId;               // 交易id
    private int contractId;             // 合约id
    private String dealPrice;           // 成交价格
    private String dealVol;             // 成交张数
    private String makeFee;
    private String takeFee;
    private int way;                    // 成交类型
    private String fluctuation;         // 波动
    private String createdAt;           // 创建时间

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getDealVol() {
        return dealVol;
    }

    public String getFluctuation() {
        return fluctuation;
    }

    public String getMakeFee() {
        return makeFee;
    }

    public String getTakeFee() {
        return takeFee;
    }

    public long getTradeId() {

        return tradeId;
    }

    /**
     * fromJson:解析Json数据
     */
    @Override
    public void fromJson(JSONObject json) {
        // A null object returns without touching any field.
        if (json == null) {
            return;
        }

        // The opt calls supply defaults instead of throwing: missing ids and way become 0 and
        // missing strings become "". Each call therefore overwrites all ten fields.
        orderId = json.optLong("order_id");
        tradeId = json.optLong("trade_id");
        contractId = json.optInt("contract_id");
        dealPrice = json.optString("deal_price");
        dealVol = json.optString("deal_vol");
        makeFee = json.optString("make_fee");
        takeFee = json.optString("take_fee");
        // A way absent from the JSON becomes 0, which matches none of the WAY_* constants.
        way = json.optInt("way");
        fluctuation = json.optString("fluctuation");
        createdAt = json.optString("created_at");
    }

    public int getWay() {
        return way;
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
    
    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }
    
    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setOrder_id(long order_id) {
        this.orderId = order_id;
    }

    /**
     * 转成Json数据
     */
    @Override
    public JSONObject toJson() {
        // Numeric fields are always written. A string field that is still null, as on a record
        // built through setters, is dropped by JSONObject.put, so such a record yields fewer keys.
        // Any JSONException is discarded and the keys put so far are returned.
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", orderId);
            json.put("trade_id", tradeId);
            json.put("contract_id", contractId);
            json.put("deal_price", dealPrice);
            json.put("deal_vol", dealVol);
            json.put("make_fee", makeFee);
            json.put("take_fee", takeFee);
            json.put("way", way);
            json.put("fluctuation", fluctuation);
            json.put("created_at", createdAt);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 转成Json字符串
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        
        // Gives the compact JSON text built by toJson().
        return json.toString();
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public void setDealVol(String dealVol) {
        this.dealVol = dealVol;
    }

    public void setFluctuation(String fluctuation) {
        this.fluctuation = fluctuation;
    }

    public void setMakeFee(String makeFee) {
        this.makeFee = makeFee;
    }

    public void setTakeFee(String takeFee) {
        this.takeFee = takeFee;
    }

    public void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public void setWay(int way) {
        this.way = way;
    }
}
