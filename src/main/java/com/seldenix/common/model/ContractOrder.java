/*
 * Models one contract order: it is parsed from flat JSON, written back to it, and used to derive
 * two display values. fromJson and toJson cover the same twenty-four keys. tag, amount, faceValue
 * and settleValue sit outside that mapping and are filled only through their setters. getDirection
 * looks up the order's contract through SwapLogicGlobal by contractId. getDisplayAmount multiplies
 * amount by faceValue. Both rely on those fields being set before they are called.
 */
package com.seldenix.common.model;

import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrder extends JsonData {
    private long orderId; // 订单ID
    private int contractId; // 合约ID
    private String price; // 委托价
    private String vol; // 委托量--合约张数
    private String doneAvgPrice; // 成交均价
    private String doneVol; // 成交量 合约张数
    private int way; // 买卖方向
    private int category; // 委托类型
    private String makeFee; // 提供流动性的手续费
    private String takeFee; // 消耗流动性的手续费
    private String origin; // 成交来源
    private int status; // 委托状态
    private String createdAt; // 委托创建时间
    private String finishedAt; // 委托终结时间
    private int errno; // 委托结束错误码
    private int openType; // 开仓类型
    private int leverage; // 杠杆倍数
    private long nonce; // 令牌
    private long positionId; // 仓位ID
    private long customId; // 客户端创建的订单id
    private int priceType; // 委托价格类型
    private int priceWay; // 大于某个值或小于某个值下单
    private String executivePrice; // 触发价格
    private int lifeCycle; // 触发生命周期

    /**
     * Fields from here down are neither read by fromJson nor written by toJson; they keep their
     * values across a parse and never appear in the JSON output.
     */
    private String tag; // 标签
    private String amount;
    private String faceValue;
    private String settleValue;

    /**
     * Values of way. Only these two are named, and getDirection treats every other way value as a
     * single group.
     */
    public static final int WAY_OPEN_LONG = 1;
    public static final int WAY_OPEN_SHORT = 2;

    /**
     * Values expected in category; the setter stores any int without checking.
     */
    public static final int CATEGORY_LIMIT = 1;
    public static final int CATEGORY_MARKET = 2;
    public static final int CATEGORY_STOP = 3;
    public static final int CATEGORY_TRIGGER = 4;

    /**
     * Values expected in priceType; the setter stores any int without checking.
     */
    public static final int PRICE_TYPE_LIMIT = 1;
    public static final int PRICE_TYPE_MARKET = 2;
    public static final int PRICE_TYPE_POST_ONLY = 4;

    /**
     * Status values, running from a new order to its end states; setStatus stores any int without
     * checking.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_PARTIAL = 1;
    public static final int STATUS_FILLED = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATUS_REJECTED = 4;

    public void setDoneAvgPrice(String done_avg_price) {
        this.doneAvgPrice = done_avg_price;
    }

    public void setDoneVol(String done_vol) {
        this.doneVol = done_vol;
    }

    public void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    public String getDoneAvgPrice() {
        return doneAvgPrice;
    }

    public String getDoneVol() {
        return doneVol;
    }

    public void setMakeFee(String make_fee) {
        this.makeFee = make_fee;
    }

    @Override
    public void fromJson(JSONObject obj) {
        // A null object leaves every field untouched. Otherwise each mapped field is replaced,
        // with absent keys becoming 0 or an empty string, while the setter-only fields keep their
        // values.
        if (null == obj)
            return;

        // Ids and nonce are read as long, and a missing or non-numeric value reads as 0 through
        // optLong.
        orderId = obj.optLong("order_id");
        contractId = obj.optInt("contract_id");

        price = obj.optString("price");
        vol = obj.optString("vol");
        doneAvgPrice = obj.optString("done_avg_price");
        doneVol = obj.optString("done_vol");

        way = obj.optInt("way");
        category = obj.optInt("category");
        makeFee = obj.optString("make_fee");

        takeFee = obj.optString("take_fee");

        origin = obj.optString("origin");
        status = obj.optInt("status");
        createdAt = obj.optString("created_at");
        finishedAt = obj.optString("finished_at");
        errno = obj.optInt("errno");
        openType = obj.optInt("open_type");
        leverage = obj.optInt("leverage");
        nonce = obj.optLong("nonce");
        positionId = obj.optLong("position_id");
        customId = obj.optLong("custom_id");
        priceType = obj.optInt("price_type");
        priceWay = obj.optInt("price_way");
        executivePrice = obj.optString("executive_price");
        lifeCycle = obj.optInt("life_cycle");
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getContract_id() {
        return contractId;
    }

    public String getCreated_at() {
        return createdAt;
    }

    public long getNonce() {
        return nonce;
    }

    public long getOrder_id() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public String getVol() {
        return vol;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTakeFee(String take_fee) {
        this.takeFee = take_fee;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returns 1 or 2, derived from the order's contract and its way. An unknown contract gives 1.
     * When isQuoteSameAsPrice is false, way 1 or 2 gives 1 and any other way gives 2. When it is
     * true the mapping flips, so way 1 gives 2 and way 3 gives 1.
     */
    public int getDirection() {
        // The lookup runs on each call, so the answer can change if the lookup starts or stops
        // finding this contract id.
        Contract contract = SwapLogicGlobal.findContract(contractId);
        if (null == contract) {
            return 1;
        }

        int direction;
        if (!contract.isQuoteSameAsPrice()) {
            if (ContractOrder.WAY_OPEN_LONG == way || ContractOrder.WAY_OPEN_SHORT == way) {
                direction = 1;
            } else {
                direction = 2;
            }
        } else {
            if (ContractOrder.WAY_OPEN_LONG == way || ContractOrder.WAY_OPEN_SHORT == way) {
                direction = 2;
            } else {
                direction = 1;
            }
        }

        return direction;
    }

    public String getMakeFee() {
        return makeFee;
    }

    public String getTag() {
        return tag;
    }

    public String getSettleValue() {
        return settleValue;
    }

    public int getOpenType() {
        return openType;
    }

    public String getOrigin() {
        return origin;
    }

    public long getPositionId() {
        return positionId;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setContract_id(int contract_id) {
        this.contractId = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.createdAt = created_at;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public void setOrder_id(long order_id) {
        this.orderId = order_id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVol(String vol) {
        this.vol = vol;
    }

    public int getPriceWay() {
        return priceWay;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        // Keys and their order mirror fromJson. put drops a key whose string value is null, and a
        // JSONException stops later puts while the partial object is still returned.
        try {
            obj.put("order_id", orderId);
            obj.put("contract_id", contractId);
            obj.put("price", price);
            obj.put("vol", vol);
            obj.put("done_avg_price", doneAvgPrice);
            obj.put("done_vol", doneVol);
            obj.put("way", way);
            obj.put("category", category);
            obj.put("make_fee", makeFee);
            obj.put("take_fee", takeFee);
            obj.put("origin", origin);
            obj.put("status", status);
            obj.put("created_at", createdAt);
            obj.put("finished_at", finishedAt);
            obj.put("errno", errno);
            obj.put("open_type", openType);
            obj.put("leverage", leverage);
            obj.put("nonce", nonce);
            obj.put("position_id", positionId);
            obj.put("custom_id", customId);
            obj.put("price_type", priceType);
            obj.put("price_way", priceWay);
            obj.put("executive_price", executivePrice);
            obj.put("life_cycle", lifeCycle);
        } catch (JSONException e) {
        }

        return obj;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();
        return (null == obj) ? "" : obj.toString();
    }

    public String getTakeFee() {
        return takeFee;
    }

    public String getAmount() {
        return amount;
    }

    public int getWay() {
        return way;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public long getCustomId() {
        return customId;
    }

    public void setFinishedAt(String finished_at) {
        this.finishedAt = finished_at;
    }

    public void setOpenType(int open_type) {
        this.openType = open_type;
    }

    public int getErrno() {
        return errno;
    }

    public void setPriceWay(int price_way) {
        this.priceWay = price_way;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public int getLeverage() {
        return leverage;
    }

    public int getLifeCycle() {
        return lifeCycle;
    }

    public void setCustomId(long custom_id) {
        this.customId = custom_id;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setExecutivePrice(String executive_price) {
        this.executivePrice = executive_price;
    }

    public void setLifeCycle(int life_cycle) {
        this.lifeCycle = life_cycle;
    }

    public void setFaceValue(String face_value) {
        this.faceValue = face_value;
    }

    public void setPriceType(int price_type) {
        this.priceType = price_type;
    }

    public String getExecutivePrice() {
        return executivePrice;
    }

    public void setSettleValue(String settle_value) {
        this.settleValue = settle_value;
    }

    /**
     * For any way other than WAY_OPEN_LONG, returns amount times faceValue, formatted; for
     * WAY_OPEN_LONG, returns amount unchanged, which is null if setAmount was never called.
     */
    public String getDisplayAmount() {
        // English symbols force '.' as the decimal separator whatever the device locale. The
        // pattern prints no grouping and up to eleven fraction digits with half-even rounding, and
        // it drops trailing zeros, so a product of 20.0 shows as 20 and 2.50 as 2.5.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("###################.###########", symbols);

        String showamount = "";
        if (way != ContractOrder.WAY_OPEN_LONG) {
            // Uses the amount and faceValue set through their setters, since fromJson fills
            // neither; the product comes from MathHelper.multiply.
            showamount = df.format(MathHelper.multiply(amount, faceValue));
        } else {
            showamount = amount;
        }

        return showamount;
    }

    public void setPositionId(long position_id) {
        this.positionId = position_id;
    }
}
