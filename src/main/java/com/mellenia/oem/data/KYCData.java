/*
 * Carries one account's identity-verification record: nationality, first and last name, ID
 * document type and number, up to three ID photo strings, plus status and rejection reason.
 * fromJson and toJson convert it to and from JSON under matching key names; the rest are plain
 * accessors.
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class KYCData extends JsonData{
    /**
     * Values expected in id_type. fromJson stores whatever integer arrives without checking it
     * against these.
     */
    public static final int KYC_IDTYPE_PASSPORT=1;
    public static final int KYC_IDTYPE_IDCARD=2;
    public static final int KYC_IDTYPE_DRIVER_LISENCE=3;
    private long account_id;
    private int kyc_type;
    private String nationality;
    private String first_name;
    private String last_name;
    private int id_type;
    private String id_no;
    private String id_photo1;
    private String id_photo2;
    private String id_photo3;
    private int kyc_status;
    private String kyc_reject_reason;

    /**
     * Overwrites every field on each call through the opt getters, so a missing key becomes 0 for
     * numeric fields and an empty string for text fields rather than keeping the earlier value. A
     * null object leaves all fields unchanged.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if(jsonObject==null){
            return;
        }

        account_id=jsonObject.optLong("account_id");
        kyc_type=jsonObject.optInt("kyc_type");
        nationality=jsonObject.optString("nationality");
        first_name=jsonObject.optString("first_name");
        last_name=jsonObject.optString("last_name");
        id_type=jsonObject.optInt("id_type");
        id_no=jsonObject.optString("id_no");
        id_photo1=jsonObject.optString("id_photo1");
        id_photo2=jsonObject.optString("id_photo2");
        id_photo3=jsonObject.optString("id_photo3");
        kyc_status=jsonObject.optInt("kyc_status");
        kyc_reject_reason=jsonObject.optString("kyc_reject_reason");
    }

    public long getAccount_id() {
        return account_id;
    }

    public int getKyc_type() {
        return kyc_type;
    }

    public String getNationality() {
        return nationality;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getId_type() {
        return id_type;
    }

    public String getId_no() {
        return id_no;
    }

    public String getId_photo1() {
        return id_photo1;
    }

    public String getId_photo2() {
        return id_photo2;
    }

    public String getId_photo3() {
        return id_photo3;
    }

    public int getKyc_status() {
        return kyc_status;
    }

    public String getKyc_reject_reason() {
        return kyc_reject_reason;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setKyc_type(int kyc_type) {
        this.kyc_type = kyc_type;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public void setId_photo1(String id_photo1) {
        this.id_photo1 = id_photo1;
    }

    public void setId_photo2(String id_photo2) {
        this.id_photo2 = id_photo2;
    }

    public void setId_photo3(String id_photo3) {
        this.id_photo3 = id_photo3;
    }

    public void setKyc_status(int kyc_status) {
        this.kyc_status = kyc_status;
    }

    public void setKyc_reject_reason(String kyc_reject_reason) {
        this.kyc_reject_reason = kyc_reject_reason;
    }

    /**
     * Writes every key, except that id_photo3 is left out when null or empty. A null text field
     * also drops its key, because Android's JSONObject.put removes the mapping for a null value.
     */
    @Override
    public JSONObject toJson() {
        JSONObject result=new JSONObject();
        try{
            result.put("account_id",account_id);
            result.put("kyc_type",kyc_type);
            result.put("nationality",nationality);
            result.put("first_name",first_name);
            result.put("last_name",last_name);
            result.put("id_type",id_type);
            result.put("id_no",id_no);
            result.put("id_photo1",id_photo1);
            result.put("id_photo2",id_photo2);
            // With id_photo3 "" the output has eleven keys instead of twelve, and fromJson on that
            // output sets id_photo3 back to "" through optString, so the round trip holds.
            if(!TextUtils.isEmpty(id_photo3)){
                result.put("id_photo3",id_photo3);
            }
            result.put("kyc_status",kyc_status);
            result.put("kyc_reject_reason",kyc_reject_reason);
        }catch (JSONException exception){

        }

        return result;
    }

    /**
     * Returns the JSON text built by toJson.
     */
    @Override
    public String toString() {
        JSONObject json=toJson();
        if(json==null){
            return "";
        }
        return json.toString();
    }
}
