/*
 * Models one contract position, covering volumes, prices, margins, profit figures and estimated
 * values, parsed from flat JSON and written back under the same keys. Every field is read from the
 * JSON. Some, such as the estimated earnings, returns and values, have getters but no setters, so
 * fromJson is their only source. getDirection and getContractName look up the position's contract
 * through SwapLogicGlobal by contractId and derive their results from what that lookup returns.
 */
package com.seldenix.common.model;

import com.seldenix.common.uilogic.SwapLogicGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractPosition extends JsonData {
	private long positionId; // 仓位ID
	private long accountId; // 用户ID
	private int contractId; // 合约ID
	/**
	 * Volumes, prices and money amounts stay as the strings the JSON carries, and no arithmetic is
	 * done on them in this class.
	 */
	private String holdVol; // 持仓
	private String freezeVol; // 冻结持仓
	private String closeVol; // 可平张数
	private String holdAvgPrice; // 持仓均价
	private String closeAvgPrice; // 平仓均价
	private String liquidatePrice; // 强平价格
	private String initialMargin; // 起始保证金
	private String maintenanceMargin; // 维持保证金
	private String realisedProfit; // 已实现净盈亏
	private String earnings; // 已实现累计盈亏
	private String holdFee; // 手续费
	private int openType; // 开仓类型
	private int positionType; // 持仓方向
	/**
	 * status and errno come straight from the JSON; this class defines no values for them.
	 */
	private int status; // 仓位开启状态
	private String createdAt; // 仓位开启时间
	private String updatedAt; // 仓位更新时间
	private int errno; // 错误码
	private String deductibleMargin;// 可抵扣保证金
	/**
	 * Unlike ContractOrder, this class holds leverage as a string.
	 */
	private String leverage;
	private String currentUnEarnings; // 当前预估盈亏

	private String fairUnEarnings; // 公允预估盈亏
	private String currentRoe; // 当前预估回报率
	private String fairRoe; // 公允预估回报率
	private String currentValue; // 当前预估价值
	private String fairValue; // 公允预估价值
	private String notionalValue; // 持仓名义价值
	/**
	 * Read from close_able_vol, a different key from closeVol's close_vol, even though both carry
	 * the same field note; code reading one field does not see the other.
	 */
	private String closeAbleVol; // 可平张数

	/**
	 * Values of positionType, which getDirection compares against.
	 */
	public static final int POSITION_TYPE_LONG = 1;
	public static final int POSITION_TYPE_SHORT = 2;

	public void setPositionId(long position_id) {
		this.positionId = position_id;
	}

	public void setCloseVol(String close_vol) {
		this.closeVol = close_vol;
	}

	public String getCloseVol() {
		return closeVol;
	}

	public void setEarnings(String earnings) {
		this.earnings = earnings;
	}

	public void setFreezeVol(String freeze_vol) {
		this.freezeVol = freeze_vol;
	}

	public void setHoldAvgPrice(String hold_avg_price) {
		this.holdAvgPrice = hold_avg_price;
	}

	@Override
	public void fromJson(JSONObject obj) {
		// A null object leaves everything as it is. Otherwise each field is overwritten, with
		// absent keys becoming 0 or an empty string.
		if (null == obj)
			return;

		positionId = obj.optLong("position_id");
		accountId = obj.optLong("account_id");
		contractId = obj.optInt("contract_id");
		holdVol = obj.optString("hold_vol");
		freezeVol = obj.optString("freeze_vol");
		closeVol = obj.optString("close_vol");
		holdAvgPrice = obj.optString("hold_avg_price");

		liquidatePrice = obj.optString("liquidate_price");
		closeAvgPrice = obj.optString("close_avg_price");

		// The JSON uses the short keys im and mm for the initial and maintenance margins.
		initialMargin = obj.optString("im");
		maintenanceMargin = obj.optString("mm");

		realisedProfit = obj.optString("realised_profit");

		earnings = obj.optString("earnings");

		holdFee = obj.optString("hold_fee");

		openType = obj.optInt("open_type");
		positionType = obj.optInt("position_type");
		status = obj.optInt("status");
		createdAt = obj.optString("created_at");
		updatedAt = obj.optString("updated_at");
		errno = obj.optInt("errno");
		deductibleMargin = obj.optString("deductible_margin");

		leverage = obj.optString("leverage");
		currentUnEarnings = obj.optString("current_un_earnings");
		fairUnEarnings = obj.optString("fair_un_earnings");
		currentRoe = obj.optString("current_roe");
		fairRoe = obj.optString("fair_roe");
		currentValue = obj.optString("current_value");
		fairValue = obj.optString("fair_value");
		notionalValue = obj.optString("notional_value");
		closeAbleVol = obj.optString("close_able_vol");
	}

	public void setHoldFee(String holdFee) {
		this.holdFee = holdFee;
	}

	public long getAccount_id() {
		return accountId;
	}

	public int getContract_id() {
		return contractId;
	}

	public String getCreated_at() {
		return createdAt;
	}

	public int getStatus() {
		return status;
	}

	public String getUpdated_at() {
		return updatedAt;
	}

	public void setHoldVol(String hold_vol) {
		this.holdVol = hold_vol;
	}

	public void setInitialMargin(String initial_margin) {
		this.initialMargin = initial_margin;
	}

	public void setLiquidatePrice(String liquidate_price) {
		this.liquidatePrice = liquidate_price;
	}

	public void setMaintenanceMargin(String maintenance_margin) {
		this.maintenanceMargin = maintenance_margin;
	}

	public void setRealisedProfit(String realised_profit) {
		this.realisedProfit = realised_profit;
	}

	public String getRealisedProfit() {
		return realisedProfit;
	}

	public String getFreezeVol() {
		return freezeVol;
	}

	public String getHoldAvgPrice() {
		return holdAvgPrice;
	}

	public String getHoldFee() {
		return holdFee;
	}

	public String getHoldVol() {
		return holdVol;
	}

	public String getInitialMargin() {
		return initialMargin;
	}

	public String getLeverage() {
		return leverage;
	}

	public String getLiquidatePrice() {
		return liquidatePrice;
	}

	public void setAccount_id(long account_id) {
		this.accountId = account_id;
	}

	public void setContract_id(int contract_id) {
		this.contractId = contract_id;
	}

	public void setCreated_at(String created_at) {
		this.createdAt = created_at;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdated_at(String updated_at) {
		this.updatedAt = updated_at;
	}

	/**
	 * Returns a direction code; with no matching contract it returns 1. When isQuoteSameAsPrice is
	 * false, positionType is returned as is, so a position parsed without position_type gives 0.
	 * When it is true, long gives 2 and every other type, including 0, gives 1, so a short
	 * position (2) gives 1.
	 */
	public int getDirection() {
		// The lookup runs on every call, so the result follows whatever the contract lookup
		// returns at that moment.
		Contract contract = SwapLogicGlobal.findContract(contractId);
		if (null == contract) {
			return 1;
		}

		int direction;
		if (!contract.isQuoteSameAsPrice()) {
			direction = positionType;
		} else {
			if (ContractPosition.POSITION_TYPE_LONG == positionType) {
				direction = 2;
			} else {
				direction = 1;
			}
		}

		return direction;

	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();

		// put drops a key whose string value is null, and a JSONException stops later puts while
		// the partial object is still returned.
		try {
			obj.put("position_id", positionId);
			obj.put("account_id", accountId);
			obj.put("contract_id", contractId);
			obj.put("hold_vol", holdVol);
			obj.put("freeze_vol", freezeVol);
			obj.put("close_vol", closeVol);
			obj.put("hold_avg_price", holdAvgPrice);
			obj.put("close_avg_price", closeAvgPrice);
			obj.put("liquidate_price", liquidatePrice);
			// Written back under im and mm, the same short keys fromJson reads.
			obj.put("im", initialMargin);
			obj.put("mm", maintenanceMargin);
			obj.put("realised_profit", realisedProfit);
			obj.put("realised_profit", realisedProfit);
			obj.put("earnings", earnings);
			obj.put("hold_fee", holdFee);
			obj.put("open_type", openType);
			obj.put("position_type", positionType);
			obj.put("status", status);
			obj.put("created_at", createdAt);
			obj.put("updated_at", updatedAt);
			obj.put("errno", errno);
			obj.put("deductible_margin", deductibleMargin);
			obj.put("leverage", leverage);
			obj.put("current_un_earnings", currentUnEarnings);
			obj.put("fair_un_earnings", fairUnEarnings);
			obj.put("current_roe", currentRoe);
			obj.put("fair_roe", fairRoe);
			obj.put("current_value", currentValue);
			obj.put("fair_value", fairValue);
			obj.put("notional_value", notionalValue);
			obj.put("close_able_vol", closeAbleVol);

		} catch (JSONException e) {
		}

		return obj;
	}

	@Override
	public String toString() {
		JSONObject obj = toJson();
		return (null == obj) ? "" : obj.toString();
	}

	/**
	 * Returns the settle coin of the contract found by contractId, or an empty string when none
	 * matches; no other field of the position affects the result.
	 */
	public String getContractName() {
		String settleCoin = "";
		// No name is cached, so each call repeats the lookup.
		Contract contract = SwapLogicGlobal.findContract(contractId);
		if (null != contract) {
			return contract.getSettleCoin();
		}

		return settleCoin;
	}

	public String getMaintenanceMargin() {
		return maintenanceMargin;
	}

	public String getNotionalValue() {
		return notionalValue;
	}

	public int getOpenType() {
		return openType;
	}

	public long getPositionId() {
		return positionId;
	}

	public int getPositionType() {
		return positionType;
	}

	public void setCloseAvgPrice(String close_avg_price) {
		this.closeAvgPrice = close_avg_price;
	}

	public String getCloseAvgPrice() {
		return closeAvgPrice;
	}

	public void setPositionType(int position_type) {
		this.positionType = position_type;
	}

	public String getCurrentRoe() {
		return currentRoe;
	}

	public String getCurrentUnEarnings() {
		return currentUnEarnings;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public String getDeductibleMargin() {
		return deductibleMargin;
	}

	public String getEarnings() {
		return earnings;
	}

	public int getErrno() {
		return errno;
	}

	public String getFairRoe() {
		return fairRoe;
	}

	public String getFairUnEarnings() {
		return fairUnEarnings;
	}

	public String getFairValue() {
		return fairValue;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public void setOpenType(int open_type) {
		this.openType = open_type;
	}

	public void setDeductibleMargin(String deductible_margin) {
		this.deductibleMargin = deductible_margin;
	}

	public String getCloseAbleVol() {
		return closeAbleVol;
	}
}
