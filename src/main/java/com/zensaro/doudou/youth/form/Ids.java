/*
 * One element of the "ids" array that WeiboSina reads; the constructor reads only sinaId, and
 * screenName stays null until setScreenName is called.
 */
package com.zensaro.doudou.youth.form;

import org.json.JSONObject;

/**
 * A friend's Sina id, and the screen name looked up for it.
 */
public class Ids extends Base {
	private String sinaId;
	private String screenName;

	public Ids(JSONObject json_data) {
		sinaId = getKeyValue4String(json_data, "sinaId");
	}

	public String getSinaId() {
		return sinaId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
