/*
 * Holds one order-book entry and reads and writes it as JSON with snake_case keys. An entry
 * carries order and account ids, stock code, price, volumes, way, category, fees, times, status
 * and error number. depthIndex is the only field outside that JSON form and is set and read only
 * through its accessors. getScaledPrice turns the price string into a double rounded by MathHelper
 * to a given scale.
 */
package com.seldenix.common.model;

import com.seldenix.common.utils.MathHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合约深度
 */
public class DepthData extends JsonData {

    private long orderId;
    private String stockCode;
    private String price;
    private String vol;
    private String doneVol;
    private String swapVol;
    private int way;
    private int category;
    private String fee;
    private String feeRatio;
    private String feeCoinCode;
    private String doneFee;
    private long accountId;
    private String createdAt;
    private String finishedAt;
    private int status;
    /**
     * Not part of the JSON: fromJson leaves it unchanged and toJson does not write it, so the
     * value lives only on this instance.
     */
    private int depthIndex;
    private int errno;

    /**
     * Passes the raw price string and scaleNumber straight to MathHelper.round and returns its
     * double; this is the only method here that yields the price as a number.
     */
    public double getScaledPrice(int scaleNumber) {
        return MathHelper.round(price, scaleNumber);
    }

    public void setDoneVol(String doneVol) {
        this.doneVol = doneVol;
    }

    public String getDoneVol() {
        return doneVol;
    }

    public void setDepthIndex(int depthIndex) {
        this.depthIndex = depthIndex;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * fromJson:解析Json数据.
     */
    @Override
    public void fromJson(JSONObject json) {
        // A null object returns early, keeping all current values.
        if (json == null) {
            return;
        }
        
        // All keys are read with opt defaults, so missing ids, way, category, status and errno
        // become 0 and missing strings become "". Every JSON-backed field is overwritten on each
        // call.
        orderId = json.optLong("order_id");
        stockCode = json.optString("stock_code");
        price = json.optString("price");
        vol = json.optString("vol");
        doneVol = json.optString("done_vol");
        swapVol = json.optString("swap_vol");
        way = json.optInt("way");
        category = json.optInt("category");
        fee = json.optString("fee");
        feeRatio = json.optString("fee_ratio");
        feeCoinCode = json.optString("fee_coin_code");
        doneFee = json.optString("done_fee");
        accountId = json.optLong("account_id");
        createdAt = json.optString("created_at");
        finishedAt = json.optString("finished_at");
        status = json.optInt("status");
        errno = json.optInt("errno");
    }

    public void setSwapVol(String swapVol) {
        this.swapVol = swapVol;
    }

    public long getAccount_id() {
        return accountId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public String getFee() {
        return fee;
    }

    public long getOrder_id() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getVol() {
        return vol;
    }

    public int getDepthIndex() {
        return depthIndex;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getSwapVol() {
        return swapVol;
    }

    public int getWay() {
        return way;
    }

    public void setAccount_id(long account_id) {
        this.accountId = account_id;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setOrder_id(long order_id) {
        this.orderId = order_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }
    
    /**
     * toJson:转换成Json.
     */
    @Override
    public JSONObject toJson() {
        // Writes the same seventeen keys that fromJson reads, so an entry survives a round trip
        // apart from depthIndex. A string field that is still null is dropped by JSONObject.put
        // instead of being written.
        JSONObject json = new JSONObject();
        try {
            json.put("order_id", orderId);
            json.put("stock_code", stockCode);
            json.put("price", price);
            json.put("vol", vol);
            json.put("done_vol", doneVol);
            json.put("swap_vol", swapVol);
            json.put("way", way);
            json.put("category", category);
            json.put("fee", fee);
            json.put("fee_ratio", feeRatio);
            json.put("fee_coin_code", feeCoinCode);
            json.put("done_fee", doneFee);
            json.put("account_id", accountId);
            json.put("created_at", createdAt);
            json.put("finished_at", finishedAt);
            json.put("status", status);
            json.put("errno", errno);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * toString:转换成Json字符串.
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

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setFeeCoinCode(String feeCoinCode) {
        this.feeCoinCode = feeCoinCode;
    }

    public void setFeeRatio(String feeRatio) {
        this.feeRatio = feeRatio;
    }

    public String getFeeCoinCode() {
        return feeCoinCode;
    }

    public String getFeeRatio() {
        return feeRatio;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public void setDoneFee(String doneFee) {
        this.doneFee = doneFee;
    }

    public String getDoneFee() {
        return doneFee;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getErrno() {
        return errno;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }
}
