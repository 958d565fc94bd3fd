/*
 * Holds one OTC order that is read from JSON and written back as JSON, built on the JsonData base
 * type. fromJson copies each key into a field, turning missing keys into empty strings or zeros,
 * and fills a nested OTCAccounts from the pay_info object. toJson writes the same keys back, and
 * toString prints that JSON text. The int constants are the values that the status and good_way
 * fields take. Getters and setters only read and replace fields with no checks, so any value set
 * by hand is written out as is.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCOrder extends JsonData {

    /**
     * Values of the status field, matching the codes that fromJson reads; nothing here keeps
     * status within 1 to 4.
     */
    public static final int ORDER_STATE_PAY = 1;
    public static final int ORDER_STATE_RECEIVE = 2;
    public static final int ORDER_STATE_CANCEL = 3;
    public static final int ORDER_STATE_COMPLETE = 4;

    /**
     * Values of good_way; fromJson stores whatever int arrives, so a missing key gives 0, which
     * matches neither constant.
     */
    public static final int ORDER_WAY_SELL = 1;
    public static final int ORDER_WAY_BUY = 2;

    private long order_id;//	订单id
    private long good_id;//	商品id
    private long b_account_id;
    private long c_account_id;
    private int good_way; //买卖方向：1-卖，2-买
    private String currency;//	法币
    private String coin_code;//	币种
    /**
     * Amount and price stay as strings, so the decimal text from the JSON is kept exactly and is
     * not rounded through a double.
     */
    private String vol;//	交易数量
    private String price;//	单价
    private int status;//	订单状态：1：待买家付款；2：待卖家确认收款；3：交易取消；4：交易完成
    private int paid_type; //付款的方式
    private String cancel_reason;//	交易取消原因
    private String trade_code;//	交易单号
    private OTCAccounts pay_info;///	收款账户
    private String created_at;//	创建时间
    private String updated_at;//	更新时间

    @Override
    public void fromJson(JSONObject object) {
        // A null object leaves every field as it was, including values from an earlier call.
        if(object == null) {return;}

        // optLong and optInt give 0 and optString gives an empty string for a missing key, so an
        // absent field cannot be told apart from a real zero or empty value.
        order_id = object.optLong("order_id");
        good_id = object.optLong("good_id");
        b_account_id = object.optLong("b_account_id");
        c_account_id = object.optLong("c_account_id");
        good_way = object.optInt("good_way");
        currency = object.optString("currency");
        coin_code = object.optString("coin_code");
        vol = object.optString("vol");
        price = object.optString("price");
        status = object.optInt("status");
        paid_type = object.optInt("paid_type");
        cancel_reason = object.optString("cancel_reason");
        trade_code = object.optString("trade_code");
        created_at = object.optString("created_at");
        updated_at = object.optString("updated_at");
        // The existing OTCAccounts is reused if present. When the input has no pay_info object, it
        // keeps its earlier contents, or stays empty if just created, so getPay_info is non-null
        // after any call with a non-null object.
        if(pay_info == null) {pay_info = new OTCAccounts();}
        JSONObject json = object.optJSONObject("pay_info");
        if(json != null) {pay_info.fromJson(json);}
    }

    public long getB_account_id() {
        return b_account_id;
    }

    public long getC_account_id() {
        return c_account_id;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency() {
        return currency;
    }

    public long getGood_id() {
        return good_id;
    }

    public int getGood_way() {
        return good_way;
    }

    public long getOrder_id() {
        return order_id;
    }

    public int getPaid_type() {
        return paid_type;
    }

    public OTCAccounts getPay_info() {
        return pay_info;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getTrade_code() {
        return trade_code;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVol() {
        return vol;
    }

    public void setB_account_id(long b_account_id) {
        this.b_account_id = b_account_id;
    }

    public void setC_account_id(long c_account_id) {
        this.c_account_id = c_account_id;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setGood_id(long good_id) {
        this.good_id = good_id;
    }

    public void setGood_way(int good_way) {
        this.good_way = good_way;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setPaid_type(int paid_type) {
        this.paid_type = paid_type;
    }

    public void setPay_info(OTCAccounts pay_info) {
        this.pay_info = pay_info;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrade_code(String trade_code) {
        this.trade_code = trade_code;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
            object.put("good_id", good_id);
            object.put("b_account_id", b_account_id);
            object.put("c_account_id", c_account_id);
            object.put("good_way", good_way);
            object.put("currency", currency);
            object.put("coin_code", coin_code);
            object.put("vol", vol);
            object.put("price", price);
            object.put("status", status);
            object.put("paid_type", paid_type);
            object.put("cancel_reason", cancel_reason);
            object.put("trade_code", trade_code);
            // A null pay_info is skipped. Null string fields also drop out, since put with a null
            // value removes the key, so the output can have fewer keys than fromJson reads.
            if(pay_info != null) {object.put("pay_info", pay_info.toJson());}
            object.put("created_at", created_at);
            object.put("updated_at", updated_at);
        } catch (JSONException e) { }
        return object;
    }

    @Override
    public String toString() {
        JSONObject object = this.toJson();
        if(object == null) {return "";}
        return object.toString();
    }
}
