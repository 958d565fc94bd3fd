/*
 * Collects the fields of a password reset through setters and serialises them into one JSON
 * object. toString returns that object as text. The password is the only field that can be read
 * back.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password reset request data: the email or phone, its verification code and the new password.
 */
public class CDResetPwd extends JsonData {

    private String email;
    private String phone;
    private String area_code;
    private String code;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // Every field is put, but org.json leaves out a key whose value is null. An email
            // reset with no phone or area_code set therefore carries only email, code and
            // password. String values never make put throw, so the catch below is not reached.
            jsonData.put("email", email);
            jsonData.put("phone", phone);
            jsonData.put("area_code", area_code);
            jsonData.put("code", code);
            jsonData.put("password", password);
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
