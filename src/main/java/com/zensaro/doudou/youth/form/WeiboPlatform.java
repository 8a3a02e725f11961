/*
 * Holds a user's Weibo binding: an id, a key and a secret. It is built either from an AccessToken,
 * taking the user id, token and token secret, or from JSON, where a "code" key means a server
 * error. KEY and SECRET are the same names the JSON constructor reads.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;

import org.json.JSONException;
import org.json.JSONObject;

import bravelio.http.AccessToken;

public class WeiboPlatform extends Base {
	public static final String KEY = "key";
	public static final String SECRET = "secret";

	private long id;
	private String key;
	private String secret;

	public WeiboPlatform() {
		super();
	}

	public WeiboPlatform(AccessToken accesstoken) {
		id = accesstoken.getUserId();
		key = accesstoken.getToken();
		secret = accesstoken.getTokenSecret();
	}

	/**
	 * A "code" key is thrown as DouDouException with the server's message and code; missing fields
	 * give id 0 and a null key or secret.
	 */
	public WeiboPlatform(JSONObject json_data) throws DouDouException {
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			id = getKeyValue4Long(getKeyValue4String(json_data, "id"));
			key = getKeyValue4String(json_data, "key");
			secret = getKeyValue4String(json_data, "secret");
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException, for example from reading "message" or "code", becomes the generic
			// busy message.
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

}
