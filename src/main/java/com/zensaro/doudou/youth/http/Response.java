/*
 * Holds a reply body as text; asJSONObject parses it again on each call and turns a body that is
 * not a JSON object into a DouDouException.
 */
package com.zensaro.doudou.youth.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a server reply.
 */
public class Response {
	private String body;

	public Response(String body) {
		this.body = body;
	}

	public String asString() {
		return body;
	}

	public JSONObject asJSONObject() throws DouDouException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}
}
