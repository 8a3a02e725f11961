/*
 * Builds a list of at-friend entries from a Weibo response. constructUsers reads the response body
 * as a JSON object and hands it to init. init walks the "users" array and creates one bean per
 * element, each holding that element's screen_name and the response's next_cursor. JSON lookup
 * failures surface as WeiboException.
 */
package com.zensaro.doudou.youth.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bravelio.WeiboException;
import bravelio.WeiboResponse;
import bravelio.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAtFriendsBean extends WeiboResponse implements Serializable {
	
	private static final long serialVersionUID = -6345893237975349030L;
	
	/**
	 * Stays null until a screen_name is read or set.
	 */
	private String screenName = null;
	
	private int nextCursor = 0;

	/*package*/WeiboAtFriendsBean(final JSONObject jsonObject, int next_cursor) throws WeiboException {
			// initJsonArray does nothing for a null object, leaving screenName null and nextCursor
			// 0.
			initJsonArray(jsonObject, next_cursor);
	}

	public static List<WeiboAtFriendsBean> constructUsers(final Response res) throws WeiboException {
		// The catch only rethrows, so a WeiboException from asJSONObject or init reaches the
		// caller unchanged.
		try {
			JSONObject json = res.asJSONObject();
			return init(json);
		} catch (WeiboException te) {
			throw te;
		}
	}
	private static List<WeiboAtFriendsBean> init(final JSONObject jsonObject) throws WeiboException {
		try {
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject.getJSONArray("users");
				int size = jsonArray.length();
				// The list is sized to the array length, so an empty "users" array yields an empty
				// list rather than null.
				List<WeiboAtFriendsBean> list =new ArrayList<WeiboAtFriendsBean>(size);
				for (int i = 0; i < size; i++) {
					// Every entry gets the same top-level next_cursor. If that key is missing,
					// getInt throws, and so does the whole call, as a WeiboException.
					list.add(new WeiboAtFriendsBean(jsonArray.getJSONObject(i), jsonObject.getInt("next_cursor")));
				} 
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new WeiboException(e.getMessage(), e);
		}
		// Returns null when the response has no JSON object. A failed users/next_cursor lookup and
		// a bad entry's WeiboException propagate.
		return null;
	}


	private void initJsonArray(JSONObject usersJsonObject ,int next_cursor) throws WeiboException {
		if (usersJsonObject != null) {
			try {
				// A missing screen_name throws a WeiboException whose message ends with the whole
				// entry's JSON, and nextCursor is not assigned.
				setScreenName(usersJsonObject.getString("screen_name"));
				nextCursor = next_cursor;
			} catch (JSONException jsone) {
				// Appending the entry text shows which element of the array failed.
				throw new WeiboException(jsone.getMessage() + ":" + usersJsonObject.toString(), jsone);
			}
		}
	}

	public int getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(int nextCursor) {
		this.nextCursor = nextCursor;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
}
