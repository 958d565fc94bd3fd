/*
 * Holds one contract transfer: a coin code, a volume string and two integer endpoints, from and
 * to. It reads and writes JSON under the keys coin_code, vol, from and to.
 */
package com.seldenix.common.model;

import org.json.JSONObject;

/**
 * 合约转账
 */
public class ContractTransfer extends JsonData {

    private String coinCode;            // 币种
    private String volume;              // 交易量
    private int from;                   // 来源
    private int to;                     // 转入

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
    
    /**
     * fromJson:json解析.
     */
    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        
        coinCode = json.optString("coin_code");
        // The volume sits under the key "vol", matching getVol, setVol and toJson rather than the
        // field name.
        volume = json.optString("vol");
        // from and to are kept as raw integers with no range check; an absent key gives 0.
        from = json.optInt("from");
        to = json.optInt("to");
    }

    public String getCoin_code() {
        return coinCode;
    }

    public String getVol() {
        return volume;
    }

    public void setCoin_code(String coinCode) {
        this.coinCode = coinCode;
    }

    public void setVol(String volume) {
        this.volume = volume;
    }
    
    /**
     * toJson:转换成Json.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("coin_code", coinCode);
            json.put("vol", volume);
            json.put("from", from);
            json.put("to", to);
        } catch (Exception e) {
            // Unlike the sibling models, failures are printed rather than silently dropped; the
            // partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * toString:转化成字符串.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        
        return json.toString();
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }
}
