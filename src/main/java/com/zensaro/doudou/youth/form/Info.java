/*
 * Wraps a status reply by reading the integer "code" and the string "message"; a missing or
 * mistyped field becomes a DouDouException with a fixed message instead of a JSONException.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an operation: code 10001 is success, any other code a refusal, with the
 * server's message either way.
 */
public class Info {
	private int code;
	private String message;

	public Info(JSONObject json_data) throws DouDouException {
		try {
			code = json_data.getInt("code");
			message = json_data.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
