/*
 * Bundles an email, a phone and the two codes named email_code and sms_code, and moves all four
 * through JSON under keys equal to the field names. fromJson fills the fields and toJson reads
 * them back out; no field is derived from another, so the two methods round-trip every value.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class BindData extends JsonData {
    private String email;
    private String phone;
    private String email_code;
    private String sms_code;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Returns early on null, so a fresh instance keeps null fields; with a non-null object, a
        // missing key still sets its field, to an empty string.
        if (jsonData == null) return;
        email = jsonData.optString("email");
        phone = jsonData.optString("phone");
        email_code = jsonData.optString("email_code");
        sms_code = jsonData.optString("sms_code");


    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // A field that is null is dropped by put instead of being written as JSON null.
            jsonData.put("email", email);
            jsonData.put("phone", phone);
            jsonData.put("email_code", email_code);
            jsonData.put("sms_code", sms_code);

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
