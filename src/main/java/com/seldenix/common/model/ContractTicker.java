/*
 * Holds one contract market ticker, parsed from a JSON object by fromJson and written back by
 * toJson under the same snake_case keys. The ticker covers prices, volumes, the index, fair and
 * funding values. Facts about the contract itself are not stored here: symbol, localized name,
 * settle coin, tradability, zone and decimals are looked up from SwapLogicGlobal by contractId on
 * every call. Those answers therefore depend on contractId being set and the contract list being
 * loaded, and fall back to an empty string, false or 0 when the lookup fails. getCollectValue
 * builds on getSymbol to query LogicCollects.
 */
package com.seldenix.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractTicker extends JsonData {
    /**
     * Returns the time of the collect entry that LogicCollects holds for getSymbol(), or 0 when it
     * holds none, so 0 also means there is no collect entry.
     */
    public long getCollectValue() {
        Collect collect = LogicCollects.getInstance().getCollect(getSymbol());
        if (collect != null) {
            return collect.getTime();
        }
        return 0;
    }

    private String close;
    private int contractId;             // 合约id
    private String lastPrice;           // 最新成交价格
    private String low;
    private String high;
    private String open;
    private String avgPrice;            // 最近一段时间的成交均价
    private String volume;              // 成交量（币）
    private String totalVolume;
    private long timestamp;             // 时间戳
    private String riseFallRate;        // 涨跌幅比例
    private String riseFallValue;       // 涨跌额
    private String indexPrice;          // 指数
    private String fairPrice;           // 公允价格
    private String positionSize;        // 合约张数
    private String volumeDay;           // 交易量(近24h)
    private String amount24;
    private String fairBasis;
    private String fairValue;
    private String premiumIndex;
    private String fundingRate;
    private String nextFundingRate;
    private String nextFundingAt;

    /**
     * Picks getDisplayName() when LogicLanguage reports a Chinese language for the context and
     * getDisplayNameEn() otherwise; a contractId that matches no contract gives "".
     */
    public String getLocalizedName(Context context) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            if (LogicLanguage.isChineseLanguage(context)) {
                return contract.getDisplayName();
            } else {
                return contract.getDisplayNameEn();
            }
        } else {
            return "";
        }
    }

    public void setFairBasis(String fairBasis) {
        this.fairBasis = fairBasis;
    }

    public String getFairBasis() {
        return fairBasis;
    }

    /**
     * Unlike the other getters, this one substitutes "0" when fairPrice is null or empty, so
     * callers always get a numeric-looking string; e.g. after fromJson on JSON without fair_price
     * it returns "0".
     */
    public String getFairPrice() {
        return TextUtils.isEmpty(fairPrice) ? "0" : fairPrice;
    }

    public void setIndexPrice(String indexPrice) {
        this.indexPrice = indexPrice;
    }

    /**
     * fromJson:从json解析数据.
     */
    @Override
    public void fromJson(JSONObject json) {
        // A null object returns early and leaves every field as it was.
        if (json == null) {
            return;
        }

        // Each opt call tolerates a missing key, giving "" for strings and 0 for numbers, so every
        // listed field is overwritten on each call and none is left null by parsing.
        // contractSymbol is not touched here.
        contractId = json.optInt("contract_id");
        lastPrice = json.optString("last_price");
        open = json.optString("open");
        close = json.optString("close");
        low = json.optString("low");
        high = json.optString("high");
        avgPrice = json.optString("avg_price");
        volume = json.optString("volume");
        totalVolume = json.optString("total_volume");
        timestamp = json.optLong("timestamp");
        riseFallRate = json.optString("rise_fall_rate");
        riseFallValue = json.optString("rise_fall_value");
        indexPrice = json.optString("index_price");
        fairPrice = json.optString("fair_price");
        positionSize = json.optString("position_size");
        volumeDay = json.optString("volume_day");
        amount24 = json.optString("amount24");
        fairBasis = json.optString("fair_basis");
        fairValue = json.optString("fair_value");
        premiumIndex = json.optString("premium_index");
        fundingRate = json.optString("funding_rate");
        nextFundingRate = json.optString("next_funding_rate");
        nextFundingAt = json.optString("next_funding_at");
    }

    /**
     * Set only through its setter; fromJson and toJson neither read nor write it, and getSymbol
     * derives the symbol from the contract instead of using it.
     */
    private String contractSymbol;

    public void setContractSymbol(String contractSymbol) {
        this.contractSymbol = contractSymbol;
    }

    public String getAvg_price() {
        return avgPrice;
    }

    public String getClose() {
        return close;
    }

    public int getContract_id() {
        return contractId;
    }

    public String getHigh() {
        return high;
    }

    public String getLast_price() {
        return lastPrice;
    }

    public String getLow() {
        return low;
    }

    public String getOpen() {
        return open;
    }

    public String getRise_fall_rate() {
        return riseFallRate;
    }

    public String getRise_fall_value() {
        return riseFallValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getVolume() {
        return volume;
    }

    public String getIndexPrice() {
        return indexPrice;
    }
    
    /**
     * Resolves the name through SwapLogicGlobal on every call rather than caching it, so it
     * follows changes to the contract list; "" when contractId matches no contract.
     */
    public String getSymbol() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return contract.getName();
        } else {
            return "";
        }
    }

    public void setPositionSize(String positionSize) {
        this.positionSize = positionSize;
    }

    public void setPremiumIndex(String premiumIndex) {
        this.premiumIndex = premiumIndex;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

    public void setVolumeDay(String volumeDay) {
        this.volumeDay = volumeDay;
    }

    public String getTotalVolume() {

        return totalVolume;
    }

    public String getVolumeDay() {

        return volumeDay;
    }

    /**
     * True only when the settle coin equals "BUSD" exactly, since TextUtils.equals is
     * case-sensitive and null-safe; an unknown contract gives false.
     */
    public boolean isBusd() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return TextUtils.equals("BUSD", contract.getSettleCoin());
        } else {
            return false;
        }
    }

    /**
     * 是否合法的合约id
     */
    public boolean isValidContractId() {
        // Compares against 2^15 = 32768 as a double, so 32767 passes and 32768 does not; only this
        // upper bound is checked.
        return contractId < Math.pow(2, 15);
    }

    /**
     * 内容是否可交易
     * @return 可交易true
     */
    public boolean isTradable() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract == null) {
            return false;
        }
        // Inclusive range on the contract status: 3, 4, 5 and 6 give true, while 2 or 7 give
        // false. A contract missing from SwapLogicGlobal counts as not tradable.
        return contract.getStatus() >= 3 && contract.getStatus() <= 6;
    }

    /**
     * Same lookup as isBusd, matching "USDT" exactly instead.
     */
    public boolean isUsdt() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return TextUtils.equals("USDT", contract.getSettleCoin());
        } else {
            return false;
        }
    }

    /**
     * Main-zone contract: contract type 2. The other coin-margined type, 3, is the new zone. An
     * unknown contract counts as not main.
     */
    public boolean isMain() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return contract.getContractType() == 2;
        } else {
            return false;
        }
    }

    public void setAvg_price(String avg_price) {
        this.avgPrice = avg_price;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLast_price(String last_price) {
        this.lastPrice = last_price;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setRise_fall_rate(String rise_fall_rate) {
        this.riseFallRate = rise_fall_rate;
    }

    public void setRise_fall_value(String rise_fall_value) {
        this.riseFallValue = rise_fall_value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
    
    /**
     * toJson:转换成Json.
     */
    @Override
    public JSONObject toJson() {
        // Writes the same keys fromJson reads, so a round trip carries every stored field except
        // contractSymbol. A null string field is left out because JSONObject.put with a null value
        // drops the key, and it comes back as "" after fromJson. On a JSONException the keys put
        // so far are returned.
        JSONObject json = new JSONObject();
        try {
            json.put("contract_id", contractId);
            json.put("last_price", lastPrice);
            json.put("open", open);
            json.put("close", close);
            json.put("low", low);
            json.put("high", high);
            json.put("avg_price", avgPrice);
            json.put("volume", volume);
            json.put("total_volume", totalVolume);
            json.put("timestamp", timestamp);
            json.put("rise_fall_rate", riseFallRate);
            json.put("rise_fall_value", riseFallValue);
            json.put("index_price", indexPrice);
            json.put("fair_price", fairPrice);
            json.put("position_size", positionSize);
            json.put("volume_day", volumeDay);
            json.put("amount24", amount24);
            json.put("fair_basis", fairBasis);
            json.put("fair_value", fairValue);
            json.put("premium_index", premiumIndex);
            json.put("funding_rate", fundingRate);
            json.put("next_funding_rate", nextFundingRate);
            json.put("next_funding_at", nextFundingAt);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * toString:转化成Json字符串.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        
        // Gives the compact JSON text built by toJson().
        return json.toString();
    }

    /**
     * Taken from the contract's getBlock() value; 0 when contractId matches no contract.
     */
    public int getDecimals() {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return contract.getBlock();
        } else {
            return 0;
        }
    }

    public void setFairValue(String fairValue) {
        this.fairValue = fairValue;
    }

    public void setFundingRate(String fundingRate) {
        this.fundingRate = fundingRate;
    }

    public String getFairValue() {
        return fairValue;
    }

    public String getFundingRate() {
        return fundingRate;
    }

    public void setNextFundingAt(String nextFundingAt) {
        this.nextFundingAt = nextFundingAt;
    }

    public String getNextFundingAt() {
        return nextFundingAt;
    }

    public String getNextFundingRate() {
        return nextFundingRate;
    }

    public String getPositionSize() {
        return positionSize;
    }

    public String getPremiumIndex() {
        return premiumIndex;
    }

    public void setFairPrice(String fairPrice) {
        this.fairPrice = fairPrice;
    }

    public void setNextFundingRate(String nextFundingRate) {
        this.nextFundingRate = nextFundingRate;
    }

    public String getAmount24() {
        return amount24;
    }

    public void setAmount24(String amount24) {
        this.amount24 = amount24;
    }
}
