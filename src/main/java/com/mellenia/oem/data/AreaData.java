/*
 * Holds one area entry read from JSON: fromJson copies the two names and the code, then builds a
 * first-letter index for each name through FirstLetterUtil. toJson writes back only the two names
 * and the code, so the indexes are rebuilt from the names whenever the JSON is parsed again, and a
 * value given through setCn_index or setUs_index does not survive that round trip.
 */
package com.mellenia.oem.data;

import com.mellenia.oem.utils.FirstLetterUtil;
import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaData extends JsonData {
    private String cn_index;
    private String cn_name;
    private String us_index;
    private String us_name;
    private String code;

    @Override
    public void fromJson(JSONObject jsonData) {
        // A null object returns before any field is touched, so a fresh instance keeps all five
        // fields null.
        if (jsonData == null) return;
        us_name = jsonData.optString("us_name");
        cn_name = jsonData.optString("cn_name");
        code = jsonData.optString("code");

        // first-letter indexes derived from the names
        cn_index = FirstLetterUtil.getFirstLetter(cn_name);
        us_index = FirstLetterUtil.getFirstLetter(us_name);
    }

    public String getCn_index() {
        return cn_index;
    }

    public void setCn_index(String cn_index) {
        this.cn_index = cn_index;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getUs_index() {
        return us_index;
    }

    public void setUs_index(String us_index) {
        this.us_index = us_index;
    }

    public String getUs_name() {
        return us_name;
    }

    public void setUs_name(String us_name) {
        this.us_name = us_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a name or code never set is left
            // out of the output.
            jsonData.put("us_name", us_name);
            jsonData.put("cn_name", cn_name);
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
