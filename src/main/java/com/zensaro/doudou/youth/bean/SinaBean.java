/*
 * Holds an id, key and secret read from a JSON object under SINAID, USERKEY and USERSECRET, plus a
 * UserBean.
 */
package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaBean {
	/**
	 * These string constants are names only; nothing in this class reads or writes them.
	 */
	public static final String SYSTEM_KEY = "sinaSystemKey";
	public static final String SYSTEM_SECRET = "sinaSystemSecret";
	public static final String CONSUMER_KEY = "sinaConsumerKey";
	public static final String CONSUMER_SECRET = "sinaConsumerSecret";
	public static final String SINAID = "sinaId";
    public static final String KEY = "key";
    public static final String SECRET = "secret";

    private String id;
    private String key;
    private String secret;
	/**
	 * The JSON constructor does not touch this, so it stays null until setUserBean is called.
	 */
	private UserBean userBean;

	public SinaBean(JSONObject json_data) {
        setSinaBean(json_data);
    }

    public SinaBean() {
    }

    public String getId() {
		return id;
	}
	public void setId(String id) {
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
	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	/**
	 * Each key is optional. A JSONException on one read skips the rest and is only printed, which
	 * leaves those fields null.
	 */
	private void setSinaBean(JSONObject json_data) {
        try {
			if(json_data.has("SINAID")) this.setId(json_data.getString("SINAID"));
			if(json_data.has("USERKEY")) this.setKey(json_data.getString("USERKEY"));
			if(json_data.has("USERSECRET")) this.setSecret(json_data.getString("USERSECRET"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
