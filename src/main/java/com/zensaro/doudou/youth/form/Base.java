/*
 * Static helpers that turn JSON string values into typed values, with defaults for missing input.
 * A null or empty string gives 0, false or null; bad JSON text is printed and gives null, while
 * bad number text throws NumberFormatException from parseLong or parseInt.
 */
package com.zensaro.doudou.youth.form;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Base {

	protected static long getKeyValue4Long(String value) {
		if (value == null || value.equals(""))
			return 0;
		return Long.parseLong(value);
	}

	protected static int getKeyValue4Int(String value) {
		if (value == null || value.equals(""))
			return 0;
		return Integer.parseInt(value);
	}

	protected static boolean getKeyValue4Boolean(String value) {
		if (value == null || value.equals(""))
			return false;
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text gives
		// false.
		return Boolean.parseBoolean(value);
	}

	protected static JSONObject getKeyValue4JSONObject(String value) {
		JSONObject json = null;
		try {
			if (value != null && !value.equals(""))
				json = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	protected static JSONArray getKeyValue4JSONArray(String value) {
		JSONArray array = null;
		try {
			if (value != null && !value.equals(""))
				array = new JSONArray(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Gives null when the key is absent or holds the text "null", so the other helpers then return
	 * their defaults.
	 */
	protected static String getKeyValue4String(JSONObject json_data, String key) {
		String value = null;
		if (json_data.has(key)) {
			try {
				value = json_data.getString(key);
				if (value.equals("null"))
					value = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}
