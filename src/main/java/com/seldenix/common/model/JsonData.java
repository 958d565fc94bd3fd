/*
 * Base hooks for JSON models: fromJson ignores its input and toJson returns null unless a subclass
 * overrides them.
 */
package com.seldenix.common.model;

import org.json.JSONObject;

/**
 * 自动填充接口数据
 */
public class JsonData {
	/**
	 * 从json中解析数据
	 */
	public void fromJson(JSONObject json) {}
	
	/**
	 * 转换为json数据
	 */
	public JSONObject toJson() {
		return null;
	}
}
