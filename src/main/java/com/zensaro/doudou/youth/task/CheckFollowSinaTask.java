/*
 * Reads the user's stored Sina key and secret from the server's Sina action and sets them on the
 * given Weibo object. It then follows a fixed Weibo account with createFriendship, under a loading
 * dialog. doInBackground reduces each outcome to an integer plus an error string. onPostExecute
 * shows the host Activity's dialog 5 for 0 or Constant.ACCESSOR_WAS_REVOKED, a follow-success
 * toast for 1, and toasts the error text for anything else.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.SinaBean;
import com.zensaro.doudou.youth.constant.Constant;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.http.ErrorUtils;

/**
 * 绑定豆豆到新浪的认证关注类
 * 
 */
public class CheckFollowSinaTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext = null;
	private String userId = null;
	private Weibo weibo = null;
	private SinaBean sinaBean = null;
	private String error = null;
	private SimpleLoadingDialog dialog = null;

	public CheckFollowSinaTask(Context mContext, Weibo weibo, String userId) {
		this.mContext = mContext;
		this.weibo = weibo;
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new SimpleLoadingDialog(this.mContext);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", this.userId);
		map.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		map.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_THREE));
		JSONArray json_array = commonServer.getJSONArray(map);
		Integer result = -1;
		if (json_array != null) {
			if (json_array.length() > 0) {
				try {
					JSONObject json_data = json_array.getJSONObject(0);
					// A "result" key marks a status reply: its msg is kept for the toast and its
					// code is returned. For example, 0 opens dialog 5 rather than a toast.
					if (json_data.has("result")) {
						error = json_data.getString("msg");
						result = json_data.getInt("result");
					} else {
						sinaBean = new SinaBean(json_data);
						weibo.setToken(this.sinaBean.getKey(), this.sinaBean.getSecret());
						try {
							weibo.createFriendship("1234567890", true);
							result = 1;
						} catch (WeiboException e) {
							try {
								// The exception message is parsed as JSON for ErrorUtils. Both the
								// revoked and the rejected detail codes map to
								// ACCESSOR_WAS_REVOKED, so one dialog handles both.
								JSONObject json_data3 = new JSONObject(e.getMessage());
								ErrorUtils errorUtils = new ErrorUtils(json_data3);
								if (errorUtils.getDetailErrorCode() == Constant.ACCESSOR_WAS_REVOKED || errorUtils.getDetailErrorCode() == Constant.TOKEN_REJECTED) {
									return Constant.ACCESSOR_WAS_REVOKED;
								} else {
									// Other Weibo errors keep result at -1 and toast the detail
									// text. A message that is not valid JSON leaves result at -1
									// and error unset.
									error = errorUtils.getDetailError();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					error = mContext.getResources().getString(R.string.data_error);
				}
			} else {
				error = mContext.getResources().getString(R.string.connection_fail);
			}
		} else {
			error = mContext.getResources().getString(R.string.connection_fail);
		}

		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// result is unboxed for the switch, so doInBackground must return a value; each path shown
		// does.
		switch (result) {
		case 0:
			((Activity) mContext).showDialog(5);
			break;
		case 1:
			Toast.makeText(mContext, R.string.follow_success, Toast.LENGTH_LONG).show();
			break;
		// A revoked or rejected token shares dialog 5 with a server result of 0.
		case Constant.ACCESSOR_WAS_REVOKED:
			((Activity) mContext).showDialog(5);
			break;
		default:
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
