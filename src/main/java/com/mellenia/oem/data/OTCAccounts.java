/*
 * Groups up to three OTCAccount entries, read from the nested objects paypal, ali_pay and bank,
 * with a status number and a code string. fromJson and toJson use the same keys, and an account
 * that is absent stays null or keeps its earlier value.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCAccounts extends JsonData{
    /**
     * Expected values of status. fromJson does not check incoming values against them.
     */
    public static final int ACCOUNT_STATUS_AVAILABLE=1;
    public static final int ACCOUNT_STATUS_FORBIDDEN=2;

    private OTCAccount paypal;
    private OTCAccount ali_pay;
    private OTCAccount bank;
    private int status;
    private String code;

    /**
     * status and code are overwritten on every call, with 0 and "" when missing. A nested account
     * is touched only when its key holds an object, so an account from an earlier parse survives a
     * later response that omits it. Existing OTCAccount instances are reused, not replaced.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }
        status=jsonObject.optInt("status");
        code=jsonObject.optString("code");

        JSONObject json_paypal=jsonObject.optJSONObject("paypal");
        if(json_paypal!=null){
            if(paypal==null){
                paypal=new OTCAccount();
            }
            paypal.fromJson(json_paypal);
        }

        JSONObject json_ali_pay=jsonObject.optJSONObject("ali_pay");
        if(json_ali_pay!=null){
            if(ali_pay==null){
                ali_pay=new OTCAccount();
            }
            ali_pay.fromJson(json_ali_pay);
        }
        JSONObject json_bank=jsonObject.optJSONObject("bank");
        if(json_bank!=null){
            if(bank==null){
                bank=new OTCAccount();
            }
            bank.fromJson(json_bank);
        }

    }

    public OTCAccount getPaypal() {
        return paypal;
    }

    public OTCAccount getAli_pay() {
        return ali_pay;
    }

    public OTCAccount getBank() {
        return bank;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public void setPaypal(OTCAccount paypal) {
        this.paypal = paypal;
    }

    public void setAli_pay(OTCAccount ali_pay) {
        this.ali_pay = ali_pay;
    }

    public void setBank(OTCAccount bank) {
        this.bank = bank;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Omits any account that is null. For example, a fresh object parsed from {"status":1}
     * serialises to {"status":1,"code":""}, since optString turned the missing code into an empty
     * string.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result=new JSONObject();

        try{
            result.put("status",status);
            result.put("code",code);
            if(paypal!=null){
                result.put("paypal",paypal.toJson());
            }
            if(ali_pay!=null){
                result.put("ali_pay",ali_pay.toJson());
            }
            if(bank!=null){
                result.put("bank",bank.toJson());
            }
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
