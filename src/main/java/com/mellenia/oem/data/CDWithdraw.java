/*
 * Carries a request made of a coin code, a target address, three codes, a vol amount, nonce,
 * ga_code, memo, type and an optional group, converted to and from JSON. fromJson reads ten keys
 * but never reads a group, while toJson writes group under the key coin_group and only when it is
 * non-empty. A group therefore reaches the JSON only through setGroup, and a coin_group key in
 * parsed input is not copied back into this object.
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class CDWithdraw extends JsonData {
    private String coin_code;
    private String to_address;
    private String verify_code;
    private String email_code;
    private String sms_code;
    /**
     * Kept as a String, so the amount text passes through both methods with no numeric parsing
     * here.
     */
    private String vol;
    private String group;
    private long nonce;
    /**
     * Read with optLong, so a missing or non-numeric ga_code becomes 0, and toJson always writes
     * it.
     */
    private long ga_code;
    private String memo;
    private int type;

    @Override
    public void fromJson(JSONObject jsonData) {
        // A null object returns before any field is set.
        if (jsonData == null) return;
        coin_code = jsonData.optString("coin_code");
        to_address = jsonData.optString("to_address");
        verify_code = jsonData.optString("verify_code");
        email_code = jsonData.optString("email_code");
        sms_code = jsonData.optString("sms_code");
        vol = jsonData.optString("vol");
        nonce = jsonData.optLong("nonce");
        ga_code = jsonData.optLong("ga_code");
        memo = jsonData.optString("memo");
        // An absent type reads as 0 through optInt.
        type = jsonData.optInt("type");
    }


    public String getCoin_code() {
        return coin_code;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getEmail_code() {
        return email_code;
    }

    public void setEmail_code(String email_code) {
        this.email_code = email_code;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getVol() {
        return vol;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public long getGa_code() {
        return ga_code;
    }

    public void setGa_code(long ga_code) {
        this.ga_code = ga_code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("to_address", to_address);
            jsonData.put("verify_code", verify_code);
            jsonData.put("email_code", email_code);
            jsonData.put("sms_code", sms_code);
            jsonData.put("coin_code", coin_code);
            // TextUtils.isEmpty treats null and "" alike, so a group of null or "" leaves the
            // coin_group key out entirely, while a group of "x" adds it.
            if (!TextUtils.isEmpty(group)) {
                jsonData.put("coin_group", group);
            }
            jsonData.put("vol", vol);
            // nonce, ga_code and type are primitives and are always written, as 0 when never set.
            jsonData.put("nonce", nonce);
            jsonData.put("ga_code", ga_code);
            jsonData.put("memo", memo);
            jsonData.put("type", type);
        } catch (JSONException e) {
        }
        return jsonData;
    }

    @Override
    public String toString() {
        JSONObject jsonData = toJson();
        if (jsonData == null) return "";
        return jsonData.toString();
    }
}
