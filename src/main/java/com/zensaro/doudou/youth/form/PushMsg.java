/*
 * Holds a notice with an id, a title and a link taken from the "url" key. constructPushMsgs reads
 * the "notices" array of a response into a list; a response with a "code" key becomes a
 * DouDouException with the server's message and code.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg extends Base {
	private long id;
	private String title;
	private String link;

	public PushMsg() {
		super();
	}

	/**
	 * Does no error check: missing keys give id 0 and a null title or link.
	 */
	public PushMsg(JSONObject json_data) {
		this.id = getKeyValue4Long(getKeyValue4String(json_data, "id"));
		this.title = getKeyValue4String(json_data, "title");
		this.link = getKeyValue4String(json_data, "url");
	}

	public static List<PushMsg> constructPushMsgs(JSONObject json_data)
			throws DouDouException {
		List<PushMsg> pushMsgs = null;
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			JSONArray json_array = getKeyValue4JSONArray(getKeyValue4String(
					json_data, "notices"));
			// A missing or unparsable "notices" value is reported with the generic busy message.
			if (json_array == null)
				throw new DouDouException("系统繁忙,请稍后重试!");
			int count = json_array.length();
			pushMsgs = new ArrayList<PushMsg>(count);
			for (int i = 0; i < count; i++) {
				// An element that is not an object makes getJSONObject throw, which ends in the
				// generic message.
				pushMsgs.add(new PushMsg(json_array.getJSONObject(i)));
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
		return pushMsgs;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
