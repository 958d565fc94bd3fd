/*
 * Holds one contract's specification, parsed from a JSON object whose snake_case keys map one to
 * one onto the fields, and writes the same keys back out in toJson. fromJson or the setters must
 * fill the fields before the derived getters run. The decimal getters parse the unit strings, and
 * the settlement helpers compare the coin strings. Decimal counts are never read from JSON; each
 * getter recomputes its count from a unit string on every call and stores it in the matching
 * field. getLocalizedName reads display names from the globally registered contract with the same
 * id, not from this instance.
 */
package com.seldenix.common.model;

import android.content.Context;
import android.text.TextUtils;

import com.seldenix.common.uilogic.LogicLanguage;
import com.seldenix.common.uilogic.SwapLogicGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class Contract extends JsonData {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    /**
     * Key passed to SwapLogicGlobal.findContract in getLocalizedName; isLargeContractId compares
     * it against 2^15.
     */
    private int contractId;
    private int indexId;
    private String name;
    private String displayName;
    private String displayNameEn;
    private int contractType;
    private String baseCoin;
    private String quoteCoin;
    private String priceCoin;
    /**
     * Filled from value_unit, returned by getPriceUnit and parsed by getValueDecimals.
     */
    private String valueUnit;
    private String contractSize;
    private int deliveryCycle;
    private String minLeverage;
    private String maxLeverage;
    private String priceUnit;
    private String volUnit;
    private String minVol;
    private String maxVol;
    private String liquidationWarnRatio;
    private String fastLiquidationRatio;
    private int settleType;
    private int openType;
    private int compensateType;
    private String createdAt;
    private int status;
    private int rank;
    /**
     * The decimal fields are caches that their getters overwrite on each call; fromJson and toJson
     * neither read nor write them, so they stay 0 until the first getter call.
     */
    private int priceDecimals;
    private int sizeDecimals;
    private int valueDecimals;
    private int volDecimals;
    private int block;

    public Contract() {
    }

    /**
     * Returns the value_unit string, not price_unit; getPriceUnit2 returns price_unit, and
     * setPriceUnit writes price_unit, so a value set through setPriceUnit is not what this getter
     * returns.
     */
    public String getPriceUnit() {
        return valueUnit;
    }

    public String getPriceUnit2() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    /**
     * Counts the digits after the decimal point in volUnit: "0.001" gives 5 - 1 - 1 = 3, a whole
     * number such as "1" gives 0, and exactly "0" is taken as 8 decimals. volUnit must be
     * non-null; after fromJson a missing vol_unit key leaves it empty, which gives 0.
     */
    public int getVolPrecision() {
        if ("0".equals(volUnit)) {
            volDecimals = 8;
        } else if (volUnit.contains(".")) {
            volDecimals = volUnit.length() - volUnit.indexOf(".") - 1;
        } else {
            volDecimals = 0;
        }
        return volDecimals;
    }

    public String getVolUnit() {
        return volUnit;
    }

    public void setVolUnit(String volUnit) {
        this.volUnit = volUnit;
    }

    /**
     * Both this and isUsdt go through getSettleCoin, so the result depends on quoteCoin and
     * priceCoin as well as baseCoin, and the match is case-sensitive.
     */
    public boolean isBusd() {
        return TextUtils.equals("BUSD", getSettleCoin());
    }

    /**
     * True only above 2^15 = 32768: id 32768 gives false and 32769 gives true; the int is promoted
     * to double for the comparison.
     */
    public boolean isLargeContractId() {
        return contractId > Math.pow(2, 15);
    }

    /**
     * TextUtils.equals treats two null coins as equal.
     */
    public boolean isQuoteSameAsPrice() {
        return TextUtils.equals(quoteCoin, priceCoin);
    }

    public boolean isUsdt() {
        return TextUtils.equals("USDT", getSettleCoin());
    }

    /**
     * Looks up the registered contract by contractId and returns an empty string when none is
     * registered; otherwise it returns displayName for a Chinese locale and displayNameEn for any
     * other locale.
     */
    public String getLocalizedName(Context context) {
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (contract != null) {
            return LogicLanguage.isChineseLanguage(context) ? contract.getDisplayName() :
                contract.getDisplayNameEn();
        }
        return "";
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameEn() {
        return displayNameEn;
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    public int getContractType() {
        return contractType;
    }

    public void setContractType(int contractType) {
        this.contractType = contractType;
    }

    public String getContractSize() {
        return contractSize;
    }

    public void setContractSize(String contractSize) {
        this.contractSize = contractSize;
    }

    public int getContract_id() {
        return this.contractId;
    }

    public void setBaseCoin(String baseCoin) {
        this.baseCoin = baseCoin;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setCompensateType(int compensateType) {
        this.compensateType = compensateType;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    @Override
    public void fromJson(JSONObject data) {
        // A null object leaves every field unchanged. Keys absent from a non-null object reset
        // fields to optInt's 0 or optString's empty string, so a partial object overwrites earlier
        // values.
        if (data == null) {
            return;
        }
        contractId = data.optInt("contract_id");
        indexId = data.optInt("index_id");
        name = data.optString("name");
        displayName = data.optString("display_name");
        displayNameEn = data.optString("display_name_en");
        contractType = data.optInt("contract_type");
        baseCoin = data.optString("base_coin");
        quoteCoin = data.optString("quote_coin");
        priceCoin = data.optString("price_coin");
        contractSize = data.optString("contract_size");
        deliveryCycle = data.optInt("delivery_cycle");
        minLeverage = data.optString("min_leverage");
        maxLeverage = data.optString("max_leverage");
        priceUnit = data.optString("price_unit");
        volUnit = data.optString("vol_unit");
        valueUnit = data.optString("value_unit");
        minVol = data.optString("min_vol");
        maxVol = data.optString("max_vol");
        liquidationWarnRatio = data.optString("liquidation_warn_ratio");
        fastLiquidationRatio = data.optString("fast_liquidation_ratio");
        settleType = data.optInt("settle_type");
        openType = data.optInt("open_type");
        compensateType = data.optInt("compensate_type");
        createdAt = data.optString("created_at");
        status = data.optInt("status");
        rank = data.optInt("rank");
        block = data.optInt("block");
    }

    @Override
    public JSONObject toJson() {
        // Writes the same keys that fromJson reads, so toJson followed by fromJson round-trips
        // every parsed field. A null String field drops its key, because put with a null value
        // removes the mapping. Any JSONException is swallowed and the object built so far is
        // returned.
        JSONObject data = new JSONObject();
        try {
            data.put("contract_id", contractId);
            data.put("index_id", indexId);
            data.put("name", name);
            data.put("display_name", displayName);
            data.put("display_name_en", displayNameEn);
            data.put("contract_type", contractType);
            data.put("base_coin", baseCoin);
            data.put("quote_coin", quoteCoin);
            data.put("price_coin", priceCoin);
            data.put("contract_size", contractSize);
            data.put("delivery_cycle", deliveryCycle);
            data.put("min_leverage", minLeverage);
            data.put("max_leverage", maxLeverage);
            data.put("price_unit", priceUnit);
            data.put("vol_unit", volUnit);
            data.put("value_unit", valueUnit);
            data.put("min_vol", minVol);
            data.put("max_vol", maxVol);
            data.put("liquidation_warn_ratio", liquidationWarnRatio);
            data.put("fast_liquidation_ratio", fastLiquidationRatio);
            data.put("settle_type", settleType);
            data.put("open_type", openType);
            data.put("compensate_type", compensateType);
            data.put("created_at", createdAt);
            data.put("status", status);
            data.put("rank", rank);
            data.put("block", block);
        } catch (JSONException ignored) {
        }
        return data;
    }

    @Override
    public String toString() {
        // Returns the toJson text, or an empty string if toJson returned null.
        JSONObject jsonObject = toJson();
        if (jsonObject == null) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Applies the getVolPrecision rule to priceUnit (price_unit), not to the value_unit string
     * that getPriceUnit returns: "0.05" gives 2 and "0" gives 8.
     */
    public int getPriceDecimals() {
        if ("0".equals(priceUnit)) {
            priceDecimals = 8;
        } else if (priceUnit.contains(".")) {
            priceDecimals = priceUnit.length() - priceUnit.indexOf(".") - 1;
        } else {
            priceDecimals = 0;
        }
        return priceDecimals;
    }

    public String getQuoteCoin() {
        return quoteCoin;
    }

    public void setQuoteCoin(String quoteCoin) {
        this.quoteCoin = quoteCoin;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSettleType() {
        return settleType;
    }

    public void setSettleType(int settleType) {
        this.settleType = settleType;
    }

    /**
     * Applies the same decimal rule to valueUnit, which is the string getPriceUnit returns.
     */
    public int getValueDecimals() {
        if ("0".equals(valueUnit)) {
            valueDecimals = 8;
        } else if (valueUnit.contains(".")) {
            valueDecimals = valueUnit.length() - valueUnit.indexOf(".") - 1;
        } else {
            valueDecimals = 0;
        }
        return valueDecimals;
    }

    public void setValueUnit(String valueUnit) {    //价值单位，如btc,usdt
        this.valueUnit = valueUnit;
    }

    public String getBaseCoin() {    //基础货币，如btc
        return baseCoin;
    }

    public String getSettleCoin() {    //结算货币，如btc,usdt
        // When priceCoin equals quoteCoin the settlement coin is baseCoin; otherwise it is
        // quoteCoin.
        return TextUtils.equals(priceCoin, quoteCoin) ? baseCoin : quoteCoin;
    }

    public String getPriceCoin() {  //标记价格货币，币本位即btc，usdt本位即usdt
        return priceCoin;
    }

    public void setPriceCoin(String priceCoin) {
        this.priceCoin = priceCoin;
    }

    /**
     * Applies the same decimal rule to contractSize: "0.0001" gives 4, and "0" gives 8.
     */
    public int getSizeDecimals() {
        if ("0".equals(contractSize)) {
            sizeDecimals = 8;
        } else if (contractSize.contains(".")) {
            sizeDecimals = contractSize.length() - contractSize.indexOf(".") - 1;
        } else {
            sizeDecimals = 0;
        }
        return sizeDecimals;
    }

    public String getMinLeverage() {
        return minLeverage;
    }

    public void setMinLeverage(String minLeverage) {
        this.minLeverage = minLeverage;
    }

    public String getFastLiquidationRatio() {
        return fastLiquidationRatio;
    }

    public void setFastLiquidationRatio(String fastLiquidationRatio) {
        this.fastLiquidationRatio = fastLiquidationRatio;
    }

    public int getDeliveryCycle() {
        return deliveryCycle;
    }

    public void setDeliveryCycle(int deliveryCycle) {
        this.deliveryCycle = deliveryCycle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getLiquidationWarnRatio() {
        return liquidationWarnRatio;
    }

    public void setLiquidationWarnRatio(String liquidationWarnRatio) {
        this.liquidationWarnRatio = liquidationWarnRatio;
    }

    public String getMaxLeverage() {
        return maxLeverage;
    }

    public void setMaxLeverage(String maxLeverage) {
        this.maxLeverage = maxLeverage;
    }

    public String getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(String maxVol) {
        this.maxVol = maxVol;
    }

    public String getCreated_at() {
        return this.createdAt;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public int getBlock() {
        return block;
    }

    public int getCompensateType() {
        return compensateType;
    }

    public String getMinVol() {
        return minVol;
    }

    public void setMinVol(String minVol) {
        this.minVol = minVol;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }
}
