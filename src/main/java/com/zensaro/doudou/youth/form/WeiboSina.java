/*
 * Parses the server's Sina reply in the constructor. An error code is checked first, then key and
 * secret are read, and the "ids" array is optional. Each element becomes an Ids whose screen name
 * is filled in later through setScreenName.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Sina token ("key", "secret", read as given, so a JSON null reads "null") and the
 * Sina ids of friends to invite ("ids").
 */
public class WeiboSina extends Base {
	private String key;
	private String secret;
	private List<Ids> idsList;

	/**
	 * An error reply with "code" is thrown with its message and code, and JSON errors are thrown
	 * with a fixed message.
	 */
	public WeiboSina(JSONObject json_data) throws DouDouException {
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			// getString throws on a missing key, so a reply without key or secret ends in the
			// fixed-message exception.
			key = json_data.getString("key");
			secret = json_data.getString("secret");
			JSONArray json_array = getKeyValue4JSONArray(getKeyValue4String(
					json_data, "ids"));
			// Without an "ids" array idsList stays null rather than empty, so getIdsList callers
			// must check for null.
			if (json_array != null) {
				idsList = new ArrayList<Ids>(json_array.length());
				for (int i = 0; i < json_array.length(); i++) {
					idsList.add(new Ids(json_array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}

	public String getKey() {
		return key;
	}

	public String getSecret() {
		return secret;
	}

	public List<Ids> getIdsList() {
		return idsList;
	}
}
