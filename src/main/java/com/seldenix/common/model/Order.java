/*
 * Models a trade order with its id, pair, price, volumes, fees, deal fields, status and an
 * optional list of related order ids. fromJson reads each field from its snake-case key with
 * org.json's opt methods, and toJson writes the same keys back. A parsed order therefore
 * round-trips, except for note, which neither method touches. Missing numeric keys read as 0 and
 * missing text keys as empty strings, so no String field is null after a parse.
 */
package com.seldenix.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易委托订单
 * 
 */
public class Order extends JsonData {
	public static final int TYPE_FOUR = 4;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	/** 委托单ID */
	private long orderId;
	/** 交易对 */
	private String stockCode;
	/** 委托价格 */
	private String price;
	/** 委托数量 */
	private String vol;
	/** 成交数量 */
	private String doneVol;
	/** 成交量 */
	private String swapVol;
	/** 方向 */
	private int way;
	/** 品类 */
	private int category;
	/** 委托手续费 */
	private String fee;
	/** 委托手续费费率 */
	private String feeRatio;
	/** 手续费币种代码 */
	private String feeCoinCode;
	/** 成交手续费 */
	private String doneFee;
	/** 委托用户ID */
	private long accountId;
	/** 时间 */
	private String createdAt;
	/** 备注 */
	private String note;
	/** 委托单状态 */
	private int status;
	/**
	 * Copied from the errno key, and 0 when the key is absent.
	 */
	private int errno;
	/** 递增序列 */
	private long nonce;
	/** 成交ID */
	private long tradeId;
	/** 成交价 */
	private String dealPrice;
	/** 成交数量 */
	private String dealVol;
	/** 成交波动 */
	private String fluctuation;
	/**
	 * Ids from the orders array, in array order. It stays null until fromJson or setOrderIds
	 * assigns it.
	 */
	private List<Long> orderIds;
	
	public int getCategory() {
		return category;
	}
	
	public void setErrno(int errno) {
		this.errno = errno;
	}
	
	public void setWay(int way) {
		this.way = way;
	}
	
	public void setDoneVol(String doneVol) {
		this.doneVol = doneVol;
	}
	
	public String getDoneVol() {
		return doneVol;
	}
	
	public void setFeeRatio(String feeRatio) {
		this.feeRatio = feeRatio;
	}
	
	/**
	 * Each call overwrites every field except note from the new object; a null argument returns
	 * and leaves the instance unchanged.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json == null) return;
		// optLong and optInt yield 0 for missing keys, so an id of 0 may only mean that the key
		// was absent.
		orderId = json.optLong("order_id");
		stockCode = json.optString("stock_code");
		// Amounts are kept as text and not converted to numbers; a missing key gives "".
		price = json.optString("price");
		vol = json.optString("vol");
		doneVol = json.optString("done_vol");
		swapVol = json.optString("swap_vol");
		way = json.optInt("way");
		category = json.optInt("category");
		fee = json.optString("fee");
		feeRatio = json.optString("fee_ratio");
		feeCoinCode = json.optString("fee_coin_code");
		doneFee = json.optString("done_fee");
		accountId = json.optLong("account_id");
		createdAt = json.optString("created_at");
		status = json.optInt("status");
		errno = json.optInt("errno");
		nonce = json.optLong("nonce");
		tradeId = json.optLong("trade_id");
		dealPrice = json.optString("deal_price");
		dealVol = json.optString("deal_vol");
		fluctuation = json.optString("fluctuation");
		
		// orderIds is replaced by a new list on every parse, so ids from an earlier parse are
		// dropped. It is non-null after any parse, even without an "orders" key.
		orderIds = new ArrayList<>();
		JSONArray ordersArray = json.optJSONArray("orders");
		if (ordersArray != null) {
			try {
				for (int i = 0; i < ordersArray.length(); i++) {
					// An element that cannot be read as a long throws JSONException, and the catch
					// ends the loop while keeping the ids already added. With [5, 9, "x"] the list
					// ends as [5, 9].
					Long id = ordersArray.getLong(i);
					orderIds.add(id);
				}
			} catch (JSONException e) {
			}
		}
	}
	
	public String getFeeCoinCode() {
		return feeCoinCode;
	}
	
	public long getAccount_id() {
		return accountId;
	}
	
	public String getCreated_at() {
		return createdAt;
	}
	
	public String getFee() {
		return fee;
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

	public String getFeeRatio() {
		return feeRatio;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	
	public void setSwapVol(String swapVol) {
		this.swapVol = swapVol;
	}
	
	/**
	 * Returns the stored list itself, so a caller's edits change what toJson writes.
	 */
	public List<Long> getOrderIds() {
		return orderIds;
	}
	
	public String getStockCode() {
		return stockCode;
	}
	
	public String getSwapVol() {
		return swapVol;
	}
	
	public long getTradeId() {
		return tradeId;
	}

	public int getWay() {
		return way;
	}

	public void setAccount_id(long accountId) {
		this.accountId = accountId;
	}

	public void setCreated_at(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setNonce(long nonce) {this.nonce = nonce; }

	public void setOrder_id(long orderId) {
		this.orderId = orderId;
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
	
	/**
	 * Writes every field fromJson reads, under the same keys. JSONObject.put drops a key whose
	 * value is null, so a String field nulled by a setter is missing from the output rather than
	 * written as null.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("order_id", orderId);
			jsonObject.put("stock_code", stockCode);
			jsonObject.put("price", price);
			jsonObject.put("vol", vol);
			jsonObject.put("done_vol", doneVol);
			jsonObject.put("swap_vol", swapVol);
			jsonObject.put("way", way);
			jsonObject.put("category", category);
			jsonObject.put("fee", fee);
			jsonObject.put("fee_ratio", feeRatio);
			jsonObject.put("fee_coin_code", feeCoinCode);
			jsonObject.put("done_fee", doneFee);
			jsonObject.put("account_id", accountId);
			jsonObject.put("created_at", createdAt);
			jsonObject.put("status", status);
			jsonObject.put("errno", errno);
			jsonObject.put("nonce", nonce);
			jsonObject.put("trade_id", tradeId);
			jsonObject.put("deal_price", dealPrice);
			jsonObject.put("deal_vol", dealVol);
			jsonObject.put("fluctuation", fluctuation);
			// A null list leaves the orders key out. An empty list, which is what parsing an order
			// with no orders produces, writes an empty array.
			if(orderIds != null) {
				JSONArray ordersArray = new JSONArray();
				for (int i = 0; i < orderIds.size(); i++) {
					ordersArray.put(orderIds.get(i));
				}
				jsonObject.put("orders", ordersArray);
			}
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		JSONObject json = toJson();
		return json == null ? "" : json.toString();
	}
	
	public void setCategory(int category) {
		this.category = category;
	}

	public String getDealPrice() {
		return dealPrice;
	}
	
	public void setDoneFee(String doneFee) {
		this.doneFee = doneFee;
	}
	
	public String getDoneFee() {
		return doneFee;
	}
	
	public void setFeeCoinCode(String feeCoinCode) {
		this.feeCoinCode = feeCoinCode;
	}

	public int getErrno() {
		return errno;
	}
	
	/**
	 * note is set only here, because neither fromJson nor toJson reads or writes it.
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setFluctuation(String fluctuation) {
		this.fluctuation = fluctuation;
	}

	public String getNote() {
		return note;
	}

	public String getFluctuation() {
		return fluctuation;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public void setDealVol(String dealVol) {
		this.dealVol = dealVol;
	}

	public String getDealVol() {
		return dealVol;
	}
	
	public void setDealPrice(String dealPrice) {
		this.dealPrice = dealPrice;
	}

	/**
	 * Stores the list as given; passing null makes toJson leave out the orders key.
	 */
	public void setOrderIds(List<Long> orderIds) {
		this.orderIds = orderIds;
	}
}
