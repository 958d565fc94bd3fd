/*
 * Holds one withdrawal address entry (coin, address, remark, memo, type and timestamps) and maps
 * it to and from a JSON object.
 */
package com.mellenia.oem.data;

import android.text.TextUtils;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAddress extends JsonData {

    private String coin_code;

    private String coin_group;

    private String address;

    private String remark;

    private String created_at;

    private String updated_at;

    private String memo;

    private int type;

    /**
     * Reads every field except coin_group, so coin_group keeps whatever setCoin_group last set.
     * Missing keys become an empty string or 0, and a null object changes nothing.
     */
    @Override
    public void fromJson(JSONObject jsonObject)
    {
        if( jsonObject == null )
        {
            return;
        }
         coin_code = jsonObject.optString("coin_code");
         address = jsonObject.optString("address");
         remark = jsonObject.optString("remark");
         created_at = jsonObject.optString("created_at");
         updated_at = jsonObject.optString("updated_at");
         memo = jsonObject.optString("memo");
         type = jsonObject.optInt("type");

    }

    /**
     * coin_group is written only when it is non-empty, so an entry filled only by fromJson
     * produces no coin_group key. org.json put drops null String fields. A JSONException returns
     * the object as filled so far.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject obj = new JSONObject();

        try {
            obj.put("coin_code",coin_code);
            obj.put("address",address);
            obj.put("remark",remark);
            obj.put("created_at",created_at);
            obj.put("updated_at",updated_at);
            obj.put("memo",memo);
            obj.put("type",type);
            if (!TextUtils.isEmpty(coin_group))
                obj.put("coin_group", coin_group);

        } catch (JSONException e) {

        }

        return obj;
    }

    @Override
    public String toString()
    {
        // Returns the toJson text; the same key rules apply, including the conditional coin_group.
        JSONObject obj = toJson();
        if( obj == null )
        {
            return "";
        }
        return obj.toString();
    }


    public String getCoin_code() {
        return coin_code;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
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

    public String getCoin_group() {
        return coin_group;
    }

    public void setCoin_group(String coin_group) {
        this.coin_group = coin_group;
    }


}
