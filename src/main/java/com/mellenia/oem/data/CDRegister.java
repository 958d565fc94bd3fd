/*
 * Holds registration input and maps most of it to JSON: fromJson and toJson share the six keys
 * email, phone, code, password, account_type and inviter_id. area_code takes part in neither
 * method, so it is set only through its setter and never appears in the JSON output.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class CDRegister extends JsonData {
    private String email;
    private String phone;
    private String code;
    private String password;
    /**
     * Read with optInt, so a missing or non-numeric account_type leaves 0.
     */
    private int account_type;
    private String area_code;
    private long inviter_id;// 邀请人id

    @Override
    public void fromJson(JSONObject jsonData) {
        // A null object returns at once and resets nothing.
        if (jsonData == null) return;
        email = jsonData.optString("email");
        phone = jsonData.optString("phone");
        code = jsonData.optString("code");
        password = jsonData.optString("password");
        account_type = jsonData.optInt("account_type");
        // optLong gives 0 when inviter_id is absent or not a number.
        inviter_id = jsonData.optLong("inviter_id");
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

    public String getCode() {
        return code;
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

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public long getInviter_id() {
        return inviter_id;
    }

    public void setInviter_id(long inviter_id) {
        this.inviter_id = inviter_id;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email", email);
            jsonData.put("phone", phone);
            jsonData.put("code", code);
            jsonData.put("password", password);
            // account_type and inviter_id are primitives, so both keys are always present in the
            // output, as 0 when unset, while null string fields are dropped by put.
            jsonData.put("account_type", account_type);
            jsonData.put("inviter_id", inviter_id);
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
