/*
 * JSON model of three values: ga_code as a long, and ga_key and login_name as strings. fromJson
 * fills them, and toJson and toString write them back out as JSON.
 */
package com.mellenia.oem.data;

import com.seldenix.common.model.JsonData;

import org.json.JSONException;
import org.json.JSONObject;

public class GAData extends JsonData {

	private long ga_code;
	private String ga_key;
	private String login_name;
	
	@Override
	public void fromJson(JSONObject obj) {
		if(obj == null){
			return;
		}
		
		ga_code = obj.optLong("ga_code");
		ga_key = obj.optString("ga_key");
		login_name = obj.optString("login_name");
	}

	public long getGa_code() {
		return ga_code;
	}

	public String getGa_key() {
		return ga_key;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setGa_code(long ga_code) {
		this.ga_code = ga_code;
	}

	public void setGa_key(String ga_key) {
		this.ga_key = ga_key;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = new JSONObject();

		try {
			object.put("ga_code", ga_code);
			object.put("ga_key", ga_key);
			object.put("login_name", login_name);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = toJson();
		if(jsonObject == null){
			return "";
		}else{
			return jsonObject.toString();
		}
	}
}
