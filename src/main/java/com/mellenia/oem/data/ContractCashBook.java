/*
 * Maps ten values between JSON and fields: book_id, account_id and ref_id as longs, contract_id
 * and action as ints, and coin_code, deal_count, fee, last_assets and created_at as text. The
 * amounts are stored as strings, so no numeric conversion happens in this class and no NaN case
 * arises as it does for double fields.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractCashBook extends JsonData {
    /**
     * optLong gives 0 for a missing or non-numeric id, so 0 in any of the id fields can mean the
     * key was absent.
     */
    private long book_id;
    private long account_id;
    private int contract_id;
    private long ref_id;
    private int action;
    private String coin_code;
    private String deal_count;
    private String fee;
    private String last_assets;
    private String created_at;

    @Override
    public void fromJson(JSONObject jsonData) {
        // A null object returns at once and resets nothing.
        if (jsonData == null) return;
        book_id = jsonData.optLong("book_id");
        account_id = jsonData.optLong("account_id");
        contract_id = jsonData.optInt("contract_id");
        ref_id = jsonData.optLong("ref_id");
        action = jsonData.optInt("action");
        coin_code = jsonData.optString("coin_code");
        // A numeric deal_count is read as its text, so an input of 1.5 is stored as "1.5".
        deal_count = jsonData.optString("deal_count");
        fee = jsonData.optString("fee");
        last_assets = jsonData.optString("last_assets");
        created_at = jsonData.optString("created_at");
    }

    public long getBook_id() {
        return book_id;
    }

    public void setBook_id(long book_id) {
        this.book_id = book_id;
    }

    public long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public int getContract_id() {
        return contract_id;
    }

    public void setContract_id(int contract_id) {
        this.contract_id = contract_id;
    }

    public long getRef_id() {
        return ref_id;
    }

    public void setRef_id(long ref_id) {
        this.ref_id = ref_id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public String getDeal_count() {
        return deal_count;
    }

    public void setDeal_count(String deal_count) {
        this.deal_count = deal_count;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getLast_assets() {
        return last_assets;
    }

    public void setLast_assets(String last_assets) {
        this.last_assets = last_assets;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonData = new JSONObject();
        try {
            // The four ids and action are primitives and always appear in the output, as 0 when
            // unset, while the text fields are dropped when null.
            jsonData.put("book_id", book_id);
            jsonData.put("account_id", account_id);
            jsonData.put("contract_id", contract_id);
            jsonData.put("ref_id", ref_id);
            jsonData.put("action", action);
            jsonData.put("coin_code", coin_code);
            // deal_count goes out as a JSON string even when the input held a number, so 1.5 read
            // by fromJson comes back as "1.5" in quotes.
            jsonData.put("deal_count", deal_count);
            jsonData.put("fee", fee);
            jsonData.put("last_assets", last_assets);
            jsonData.put("created_at", created_at);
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
