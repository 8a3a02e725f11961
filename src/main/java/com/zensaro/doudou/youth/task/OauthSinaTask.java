/*
 * Checks a Sina Weibo login in the background and then sends the user to the right screen.
 * doInBackground asks the Weibo client which account its token belongs to. It sends that account
 * id, key and secret to the common server and turns the reply into a status: 1 when the reply
 * holds a user, the server's own code when it carries one, and -1 on failure. onPostExecute reads
 * that status on the UI thread together with the fields the background step set (user, userBean,
 * error). Users with no edit time go to profile editing; all others go to Home.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.bean.UserBean;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;
import com.zensaro.doudou.youth.utils.LogUtils;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bravelio.User;
import bravelio.Weibo;
import bravelio.WeiboException;

/**  
 *  
 * 描        述:   新浪登录开线程
 *  
 */
public class OauthSinaTask extends AsyncTask<String, Void, Integer> {

	/******************************变量********************************/

	private Context mContext;
	/**
	 * The caller must already have set the user's token on this client, because verifyCredentials
	 * relies on it.
	 */
	private Weibo weibo;

	private String userKey;
	private String userSecret;

	/**
	 * Message that onPostExecute shows for any status other than 1; every failing path sets it.
	 */
	private String error;

	/**
	 * Weibo account returned by verifyCredentials; its name and gender are passed on to the
	 * profile editor.
	 */
	private User user;

	/**
	 * Server-side user, built only on the path that returns status 1.
	 */
	private UserBean userBean;

	/******************************构造函数********************************/

	public OauthSinaTask(Context context, Weibo weibo, String userKey, String userSecret) {
		super();
		this.mContext = context;
		this.weibo = weibo;
		this.userKey = userKey;
		this.userSecret = userSecret;
	}

	/******************************方法********************************/

	@Override
	protected Integer doInBackground(String... param) {

		try {
			// If verification fails, the task returns -1 before any server call, so user stays
			// unset only on that path.
			user = weibo.verifyCredentials();
		} catch (WeiboException e1) {
			e1.printStackTrace();
			error = "数据错误,请稍后再试!";
			return -1;
		}

		CommonServer commonServer = new CommonServer();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("sinaId", user.getId() + "");
		hashMap.put("key", userKey);
		hashMap.put("secret", userSecret);

		// The version, path and action tell the common server which native function to run; path
		// and action both come from the Sina source index.
		hashMap.put("versionCode", UpdateAppConfig.getAppVerCode(mContext) + "");
		hashMap.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		hashMap.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_ONE));

		JSONArray userData = commonServer.getJSONArray(hashMap);
		int type = -1;
		try {
			if (userData != null) {
				// Only the first element of the reply array is read.
				JSONObject json_data = userData.getJSONObject(0);
				// A "result" key marks a status reply rather than a user record, and its msg and
				// code are passed on unchanged.
				if (json_data.has("result")) {
					error = json_data.getString("msg");
					type = json_data.getInt("result");

				} else {
					userBean = new UserBean(json_data);
					type = 1;
				}
			} else {
				error = "网络错误,请稍后再试!";
				type = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = "数据错误,请稍后再试!";

			type = -1;
		}

		return type;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Status 1 means userBean was built from the server reply.
		if (result == 1) {
			// An edit time of 0 sends the user to Editing with the sina register action, carrying
			// the server uid and the Weibo name and gender.
			if (userBean.getEditTime() == 0) {
				Toast.makeText(mContext, "请完善您的个人资料!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, Editing.class);
				LogUtils.d("UserBean", userBean.toString());
				intent.setAction("android.activity.sina.register");
				intent.putExtra("userId", Long.valueOf(userBean.getUid()));
				LogUtils.i("User", "User name :" + user.getName());
				LogUtils.i("User", "User gender :" + user.getGender());
				intent.putExtra("userName", user.getName());
				intent.putExtra("gender", user.getGender());
				mContext.startActivity(intent);
			} else {
				// For a known user, the application stores a form User that carries only the id,
				// then starts the IM service before Home opens.
				DouDouApplication app = (DouDouApplication) mContext.getApplicationContext();
				com.zensaro.doudou.youth.form.User user = new com.zensaro.doudou.youth.form.User();
				user.setId(Long.valueOf(userBean.getUid()));
				app.setUser(user);
				app.startIMService();

				Intent intent = new Intent(mContext, Home.class);
				// CLEAR_TOP brings an existing Home back to the top and removes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}

		} else {
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

		}

	}
}
