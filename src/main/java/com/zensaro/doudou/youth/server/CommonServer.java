/*
 * Posts a form through Apache HttpClient and returns the reply as a JSONArray. The endpoint comes
 * from the map's "path" entry. Any exception in the request becomes a one-element array with
 * "result" "-1" and a message, so callers get an array in both cases unless the body fails to
 * parse.
 */
package com.zensaro.doudou.youth.server;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CommonServer extends Server implements IServer {

	/**
	 * args[0] is the map of form fields. Its "path" entry names the source to post to,
	 * <project>/<path>, and is not sent. Returns a one-element array with result "-1" if the
	 * request throws, and null if the body is not a JSON array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONArray getJSONArray(Object... args) {
		// args must hold the map first; a missing element or a non-Map value throws before any
		// request is made.
		Map<String, String> map = (Map<String, String>) args[0];
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (!entry.getKey().equals(SERVER_PATH_TEXT))
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// With no "path" entry, map.get gives null and the address ends in "/null".
			HttpPost httppost = new HttpPost(getInvokeNativeFunctionProject() + "/" + map.get(SERVER_PATH_TEXT));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			try {
				return new JSONArray("[{\"result\":\"-1\", \"msg\":\"网络连接失败,请检测您的网络状态!\"}]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		JSONArray jArray = null;
		// A body that does not parse, including an empty one, leaves jArray null.
		try {
			jArray = new JSONArray(result);
		} catch (JSONException e) {}

		return jArray;
	}
}
