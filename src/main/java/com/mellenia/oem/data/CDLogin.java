/*
 * Collects login input: email or phone, password, a nonce, validate and id values, and the three
 * geetest values, which fromJson and toJson both carry under matching keys. The fields area_code,
 * verf_data, status, resetGesture and pwdMd5 live only on the object: neither method reads or
 * writes them, so they are lost when an instance is turned into JSON and rebuilt from it.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class CDLogin extends JsonData {

    private String email;
    private String phone;
    private String password;
    /**
     * A long so that optLong can read it; an absent or non-numeric nonce becomes 0.
     */
    private long nonce;
    private String validate;
    private String id;

    private String geetest_challenge;
    private String geetest_validate;
    private String geetest_seccode;

    private String area_code;
    private String verf_data;

    /**
     * status, resetGesture and pwdMd5 start at 0, false and null and change only through their
     * setters.
     */
    private int status;
    private boolean resetGesture;
    private String pwdMd5;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Null input returns before any field is set; otherwise all nine keys are read, with a
        // missing string becoming an empty string and a missing nonce becoming 0.
        if (jsonData == null) return;
        email = jsonData.optString("email");
        phone = jsonData.optString("phone");
        password = jsonData.optString("password");
        nonce = jsonData.optLong("nonce");
        validate = jsonData.optString("validate");
        id = jsonData.optString("id");

        // The geetest values are read with optString like the rest, so an absent challenge arrives
        // as an empty string rather than null.
        geetest_challenge = jsonData.optString("geetest_challenge");
        geetest_validate = jsonData.optString("geetest_validate");
        geetest_seccode = jsonData.optString("geetest_seccode");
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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGeetest_challenge() {
        return geetest_challenge;
    }

    public void setGeetest_challenge(String geetest_challenge) {
        this.geetest_challenge = geetest_challenge;
    }

    public String getGeetest_validate() {
        return geetest_validate;
    }

    public void setGeetest_validate(String geetest_validate) {
        this.geetest_validate = geetest_validate;
    }

    public String getGeetest_seccode() {
        return geetest_seccode;
    }

    public void setGeetest_seccode(String geetest_seccode) {
        this.geetest_seccode = geetest_seccode;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isResetGesture() {
        return resetGesture;
    }

    public void setResetGesture(boolean resetGesture) {
        this.resetGesture = resetGesture;
    }

    public String getPwdMd5() {
        return pwdMd5;
    }

    public void setPwdMd5(String pwdMd5) {
        this.pwdMd5 = pwdMd5;
    }

    public String getVerf_data() {
        return verf_data;
    }

    public void setVerf_data(String verf_data) {
        this.verf_data = verf_data;
    }

    @Override
    public JSONObject toJson() {
        // Writes the same nine keys fromJson reads, in the same order; string fields still null
        // are left out by put.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", email);
            jsonData.put("phone", phone);
            jsonData.put("password", password);
            // nonce is a primitive, so this key is always written, as the number 0 when it was
            // never set.
            jsonData.put("nonce", nonce);
            jsonData.put("validate", validate);
            jsonData.put("id", id);

            jsonData.put("geetest_challenge", geetest_challenge);
            jsonData.put("geetest_validate", geetest_validate);
            jsonData.put("geetest_seccode", geetest_seccode);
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
