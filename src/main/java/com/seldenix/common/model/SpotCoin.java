/*
 * Describes one spot coin: name, group, rank, the strings small, big and gray, full names, price
 * and volume unit strings and several int fields, with JSON mapping for them. getPriceScale and
 * getVolScale derive decimal counts from the unit strings on each call and store the result in
 * fields that nothing else in the class reads. ratio is neither read nor written by the JSON
 * methods and comes only from setRatio.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotCoin extends JsonData{
	private String name;
	private String coinGroup;
	private int rank;
	private String small;
	private String big;
	private String gray;
	private int cashAbility;
	private String fullNameEn;
	private String fullNameZh;
	private String priceUnit;
	private String volUnit;
	private int priceScale;
	private int volScale;
	private int depositStyle;
	private int cashAsset;
	private double ratio;

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setCashAsset(int cashAsset) {
        this.cashAsset = cashAsset;
    }

    public int getCashAsset() {
        return cashAsset;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public double getRatio() {
        return ratio;
    }

    public String getFullNameEn() {
        return fullNameEn;
    }

    @Override
	public void fromJson(JSONObject obj) {
		if(obj == null){
			return;
		}
		// Every listed key is overwritten, with "" for missing strings and 0 for missing ints;
		// priceUnit and volUnit are therefore non-null after fromJson, which the scale getters
		// need since they call methods on them.
		name = obj.optString("name");
		coinGroup = obj.optString("coin_group");
		rank = obj.optInt("rank");
		small = obj.optString("small");
		big = obj.optString("big");
		gray = obj.optString("gray");
		cashAbility = obj.optInt("cash_ability");
		fullNameEn = obj.optString("full_name_en");
		fullNameZh = obj.optString("full_name_zh");
		priceUnit = obj.optString("price_unit");
		volUnit = obj.optString("vol_unit");
        depositStyle = obj.optInt("deposit_style");
        cashAsset = obj.optInt("cash_asset");
	}

	public void setSmall(String small) {
		this.small = small;
	}

	/**
	 * getGroup and setGroup work on coinGroup, stored under the "coin_group" key.
	 */
	public String getGroup() {
		return coinGroup;
	}

	public String getGray() {
		return gray;
	}

	public String getName() {
		return name;
	}

	// Number of decimal places in the price unit; "0" means 8.
	public int getPriceScale() {
		// Example: "0.001" has length 5 and its dot at index 1, giving 5 - 1 - 1 = 3; "10" has no
		// dot and gives 0.
		if(priceUnit.equals("0")){
			priceScale = 8;
		}else if(priceUnit.contains(".")){
			priceScale = priceUnit.length() - priceUnit.indexOf(".") - 1;
		}else {
			priceScale = 0;
		}
		return priceScale;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public int getRank() {
		return rank;
	}

	public String getSmall() {
		return small;
	}

	// Number of decimal places in the volume unit.
	public int getVolScale() {
		// "0" gives 0 here, the same as any unit without a dot; "0.01" gives 4 - 1 - 1 = 2.
		if(volUnit.equals("0")){
			volScale = 0;
		}else if(volUnit.contains(".")){
			volScale = volUnit.length() - volUnit.indexOf(".")-1;
		}else {
			volScale = 0;
		}
		return volScale;
	}

	public String getVolUnit() {
		return volUnit;
	}

	public void setGroup(String coinGroup) {
		this.coinGroup = coinGroup;
	}

	@Override
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name",name);
			obj.put("coin_group",coinGroup);
			obj.put("rank",rank);
			obj.put("small",small);
			obj.put("big",big);
			obj.put("gray",gray);
			// toJson writes cash_asset and every other key fromJson reads, so a round trip keeps
			// them; null strings are dropped since put with null removes the key.
			obj.put("cash_asset",cashAsset);
			obj.put("cash_ability",cashAbility);
			obj.put("full_name_en",fullNameEn);
			obj.put("full_name_zh",fullNameZh);
			obj.put("price_unit",priceUnit);
			obj.put("vol_unit",volUnit);
			obj.put("deposit_style",depositStyle);
		} catch (JSONException e) {
		}
		return obj;
	}

	@Override
	public String toString() {
		JSONObject obj = toJson();
		if(obj == null){
			return "";
		}
		return obj.toString();
	}

	public String getBig() {
		return big;
	}

	public int getCashAbility() {
		return cashAbility;
	}

	public void setFullNameZh(String fullNameZh) {
		this.fullNameZh = fullNameZh;
	}

	public void setGray(String gray) {
		this.gray = gray;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getFullNameZh() {
		return fullNameZh;
	}

	public void setVolUnit(String volUnit) {
		this.volUnit = volUnit;
	}

	public void setBig(String big) {
		this.big = big;
	}

	public void setFullNameEn(String fullNameEn) {
		this.fullNameEn = fullNameEn;
	}

	public void setDepositStyle(int depositStyle) {
		this.depositStyle = depositStyle;
	}

	public int getDepositStyle() {
		return depositStyle;
	}

	public void setCashAbility(int cashAbility) {
		this.cashAbility = cashAbility;
	}
}
