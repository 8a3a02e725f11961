/*
 * Links a logged-in account to a Sina Weibo account. It verifies the Weibo credentials, then posts
 * the local user id, Weibo user id, key and secret to the server's Sina bind action. The integer
 * result joins the two halves. 1 sends the parsed SinaBean to the handler with
 * MainService.BIND_SUCCESS. Any other value toasts the error text gathered in doInBackground.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.SinaBean;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;
import com.zensaro.doudou.youth.services.MainService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bravelio.User;
import bravelio.Weibo;
import bravelio.WeiboException;

/**
 * 登陆后绑定用户
 * 
 */
public class BindSinaUserTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext = null;
	private Weibo weibo = null;
	private User user = null;
	private String userId = null;
	private String userKey = null;
	private String userSecret = null;
	private String error = null;
	private SinaBean sinaBean = null;

	private Handler handler = null;

	public BindSinaUserTask(Context mContext, Weibo weibo, String userId, String userKey, String userSecret,
			Handler handler) {
		this.mContext = mContext;
		this.weibo = weibo;
		this.userId = userId;
		this.userKey = userKey;
		this.userSecret = userSecret;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The verified user supplies the id sent as sinaId. A failure returns before any
			// server call.
			user = this.weibo.verifyCredentials();
		} catch (WeiboException e1) {
			e1.printStackTrace();
			error = mContext.getResources().getString(R.string.data_error);
			return -1;
		}
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", this.userId);
		map.put("sinaId", "" + user.getId());
		map.put("key", this.userKey);
		map.put("secret", this.userSecret);
		map.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		map.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_TWO));
		JSONArray json_array = commonServer.getJSONArray(map);
		Integer result = -1;
		try {
			if (json_array != null) {
				if (json_array.length() > 0) {
					JSONObject json_data = json_array.getJSONObject(0);
					// A "result" key marks a status reply. Its msg becomes the toast text and its
					// code is returned as-is.
					if (json_data.has("result")) {
						error = json_data.getString("msg");
						result = json_data.getInt("result");
					} else {
						sinaBean = new SinaBean(json_data);
						result = 1;
					}
				} else {
					error = mContext.getResources().getString(R.string.data_error);
				}
			} else {
				error = mContext.getResources().getString(R.string.connection_fail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = mContext.getResources().getString(R.string.data_error);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The handler receives the SinaBean in obj and must switch on what to tell it apart from
		// other messages.
		if (result == 1) {
			Message msg = new Message();
			msg.obj = sinaBean;
			msg.what = MainService.BIND_SUCCESS;
			this.handler.sendMessage(msg);
		} else {
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
		}
	}

}
