/*
 * Holds the activation code and turns it into a one-field JSON object, which toString gives back
 * as text.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation request data: the verification code sent to the account.
 */
public class CDActive extends JsonData {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an unset code gives {} rather than
            // {"code":null}. A String value never makes put throw, so the empty catch is not
            // reached here.
            jsonData.put("code", code);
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
