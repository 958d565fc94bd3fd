/*
 * One noticeboard entry with type, title, content, language and link, read from and written to
 * JSON under matching keys; toString prints that JSON text.
 */
package com.seldenix.common.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeboardConfig extends JsonData {
	private String content;
	private String language;
	private String title;
	private int type;
	private String link;
	
	public String getContent() {
		return content;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Absent keys become 0 for type and empty strings for the text fields, so none of them is null
	 * after parsing a non-null object.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json == null) return;
		type = json.optInt("type");
		title = json.optString("title");
		content = json.optString("content");
		language = json.optString("language");
		link = json.optString("link");
	}
	
	public String getLink() {
		return link;
	}

	public int getType() {
		return type;
	}
	
	public void setLink(String link) {
		this.link = link;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Writes the same five keys fromJson reads, so the output parses back to equal values. A
	 * string set to null through a setter is left out.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("title", title);
			jsonObject.put("content", content);
			jsonObject.put("language", language);
			jsonObject.put("link", link);
		} catch (JSONException e) {
		}
		return jsonObject;
	}
	
	@Override
	public String toString() {
		JSONObject json = toJson();
		return json == null ? "" : json.toString();
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
