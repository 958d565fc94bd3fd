/*
 * A contract id, a timestamp and a volume string, parsed from and written back to JSON under the
 * same snake-case keys.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceFund extends JsonData {
	private int contractId;
	private long timestamp;
	private String vol;
	
	/**
	 * Missing keys give 0 for the two numbers and an empty string for vol, so vol is not null
	 * after parsing a non-null object.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json == null) return;
		contractId = json.optInt("contract_id");
		timestamp = json.optLong("timestamp");
		vol = json.optString("vol");
	}
	
	public int getContract_id() {
		return contractId;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getVol() {
		return vol;
	}
	
	public void setContract_id(int contractId) {
		this.contractId = contractId;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setVol(String vol) {
		this.vol = vol;
	}
	
	/**
	 * A vol set to null through setVol leaves the key out, because JSONObject.put removes the
	 * mapping for a null value.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("contract_id", contractId);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("vol", vol);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	@Override
	public String toString() {
		JSONObject json = toJson();
		return json == null ? "" : json.toString();
	}
}
