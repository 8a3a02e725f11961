/*
 * Fetches version info through the version source's first action and, when the server sends a
 * version object, posts it to the handler as message 11. Nothing is posted when the array is null
 * or empty, when the first object carries a "result" field instead, or when its JSON cannot be
 * read, because the task then returns null.
 */
package com.zensaro.doudou.youth.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.bean.VersionBean;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch the server's version info
 */
public class CheckVersion extends AsyncTask<Void, Void, VersionBean> {
	
	private Handler handler;

	public CheckVersion(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	protected VersionBean doInBackground(Void... arg0) {
		VersionBean bean = null;
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_VERSION_INDEX));
		hashMap.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_VERSION_INDEX, Server.ACTION_INDEX_ONE));
		JSONArray json_array = commonServer.getJSONArray(hashMap);
		VersionBean versionBean = null;
		if (json_array != null) {
			if (json_array.length() > 0) {
				JSONObject json_data;
				try {
					json_data = json_array.getJSONObject(0);
					// A "result" field marks a reply without version data, so versionBean stays
					// null.
					if (json_data.has("result")) {
					} else {
						versionBean = new VersionBean(json_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if(versionBean != null){
			bean = versionBean;
		}
		return bean;
	}

	@Override
	protected void onPostExecute(VersionBean result) {
		super.onPostExecute(result);
		// A null result sends no message, so the handler hears nothing when the check yields no
		// version.
		if(result != null){
			Message msg = new Message();
			msg.what = 11;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
