/*
 * Holds twelve text fields about a coin, from coin_name through link, and maps them to and from
 * JSON under keys equal to the field names. fromJson and toJson carry exactly the same twelve keys
 * in the same order, so a parsed instance turns back into equivalent JSON. Every field is a
 * String, so price, supply and time values are kept as the text the JSON gave, with no conversion
 * or checking in this class.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinBrief extends JsonData {
    private String coin_name;
    /**
     * A numeric JSON value is turned into text by optString, so a raise_price of 2100 is stored as
     * "2100".
     */
    private String raise_price;
    private String circulating_supply;
    private String total_supply;
    private String max_supply;
    private String white_paper;
    private String website;
    private String blockchain;
    private String brief_zh;
    private String brief_en;
    private String pubed_at;
    private String link;

    @Override
    public void fromJson(JSONObject jsonData) {
        // Null input returns before any field is set, leaving all twelve as they were.
        if (jsonData == null) return;
        coin_name = jsonData.optString("coin_name");
        raise_price = jsonData.optString("raise_price");
        circulating_supply = jsonData.optString("circulating_supply");
        total_supply = jsonData.optString("total_supply");
        max_supply = jsonData.optString("max_supply");
        white_paper = jsonData.optString("white_paper");
        website = jsonData.optString("website");
        blockchain = jsonData.optString("blockchain");
        brief_zh = jsonData.optString("brief_zh");
        brief_en = jsonData.optString("brief_en");
        // pubed_at is kept as raw text; no date parsing happens here.
        pubed_at = jsonData.optString("pubed_at");
        link = jsonData.optString("link");
    }

    public String getCoin_name() {
        return coin_name;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public String getRaise_price() {
        return raise_price;
    }

    public void setRaise_price(String raise_price) {
        this.raise_price = raise_price;
    }

    public String getCirculating_supply() {
        return circulating_supply;
    }

    public void setCirculating_supply(String circulating_supply) {
        this.circulating_supply = circulating_supply;
    }

    public String getTotal_supply() {
        return total_supply;
    }

    public void setTotal_supply(String total_supply) {
        this.total_supply = total_supply;
    }

    public String getMax_supply() {
        return max_supply;
    }

    public void setMax_supply(String max_supply) {
        this.max_supply = max_supply;
    }

    public String getWhite_paper() {
        return white_paper;
    }

    public void setWhite_paper(String white_paper) {
        this.white_paper = white_paper;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getBlockchain() {
        return blockchain;
    }

    public void setBlockchain(String blockchain) {
        this.blockchain = blockchain;
    }

    public String getBrief_zh() {
        return brief_zh;
    }

    public void setBrief_zh(String brief_zh) {
        this.brief_zh = brief_zh;
    }

    public String getBrief_en() {
        return brief_en;
    }

    public void setBrief_en(String brief_en) {
        this.brief_en = brief_en;
    }

    public String getPubed_at() {
        return pubed_at;
    }

    public void setPubed_at(String pubed_at) {
        this.pubed_at = pubed_at;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public JSONObject toJson() {
        // A field filled by fromJson is never null, because optString yields an empty string for a
        // missing key; only a field left null or set to null through a setter is dropped by put.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("coin_name", coin_name);
            jsonData.put("raise_price", raise_price);
            jsonData.put("circulating_supply", circulating_supply);
            jsonData.put("total_supply", total_supply);
            jsonData.put("max_supply", max_supply);
            jsonData.put("white_paper", white_paper);
            jsonData.put("website", website);
            jsonData.put("blockchain", blockchain);
            jsonData.put("brief_zh", brief_zh);
            jsonData.put("brief_en", brief_en);
            jsonData.put("pubed_at", pubed_at);
            jsonData.put("link", link);
        } catch (JSONException e) {
        }
        return jsonData;
    }

    @Override
    public String toString() {
        // Gives the compact JSON text of toJson, so printing an instance shows all twelve fields
        // that are not null.
        JSONObject jsonData = toJson();
        if (jsonData == null) return "";
        return jsonData.toString();
    }
}
