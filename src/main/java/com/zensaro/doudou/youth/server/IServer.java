/*
 * Declares one call that turns any arguments into a JSON array.
 */
package com.zensaro.doudou.youth.server;

import org.json.JSONArray;

public interface IServer {
	JSONArray getJSONArray(Object... args);
}
