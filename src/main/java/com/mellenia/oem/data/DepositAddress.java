/*
 * Holds a deposit address with its coin group, memo and account, all as strings, mapped to and
 * from JSON under keys equal to the field names so that fromJson and toJson round-trip all four.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositAddress extends JsonData {
    private String deposit_address;
    private String coin_group;
    private String memo;
    private String account;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Null input returns early; an absent key reads as an empty string.
        if (jsonData == null) return;
        deposit_address = jsonData.optString("deposit_address");
        coin_group = jsonData.optString("coin_group");
        memo = jsonData.optString("memo");
        account = jsonData.optString("account");
    }

    public String getDeposit_address() {
        return deposit_address;
    }

    public void setDeposit_address(String deposit_address) {
        this.deposit_address = deposit_address;
    }

    public String getCoin_group() {
        return coin_group;
    }

    public void setCoin_group(String coin_group) {
        this.coin_group = coin_group;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("deposit_address", deposit_address);
            // Uses the key coin_group, which is also the key under which CDWithdraw writes its
            // group field, though the two classes keep separate fields.
            jsonData.put("coin_group", coin_group);
            jsonData.put("memo", memo);
            // A field that is null, such as an account never set, is dropped by put rather than
            // written as JSON null.
            jsonData.put("account", account);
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
