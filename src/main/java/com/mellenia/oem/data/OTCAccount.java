/*
 * Holds one payment account's details (account, account name, QR value, number, bank name and
 * branch name) and maps them to and from a flat JSON object with the same six keys.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCAccount extends JsonData{
    private String account;//账户
    private String account_name;//账户名称
    private String qr;//二维码
    private String number;
    private String bank_name;//银行名称
    private String branch_name;//分行名称

    /**
     * Each call replaces all six fields; absent keys become empty strings through optString. A
     * null object leaves every field as it was.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }

        account=jsonObject.optString("account");
        account_name=jsonObject.optString("account_name");
        qr=jsonObject.optString("qr");
        number=jsonObject.optString("number");
        bank_name=jsonObject.optString("bank_name");
        branch_name=jsonObject.optString("branch_name");

    }

    public String getAccount() {
        return account;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getQr() {
        return qr;
    }

    public String getNumber() {
        return number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public void setBranch_name(String branch_name) {
        this.branch_name = branch_name;
    }

    /**
     * Writes all six keys, except that a null field drops its key, because Android's
     * JSONObject.put removes the mapping for a null value. Fields filled by fromJson are never
     * null, so that output round-trips with all six keys.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result=new JSONObject();

        try{
            result.put("account",account);
            result.put("account_name",account_name);
            result.put("qr",qr);
            result.put("number",number);
            result.put("bank_name",bank_name);
            result.put("branch_name",branch_name);
        }catch (JSONException exception){

        }
        return result;
    }

    @Override
    public String toString() {
        JSONObject json=toJson();
        if(json==null){
            return "";
        }
        return json.toString();
    }
}
