/*
 * Calls the user service for either recommended users, when userId is non-empty, or the logged-in
 * user's own info, when it is empty, and reads only the first object of the returned JSON array.
 * The user's data reaches the handler twice. It goes once at once through onProgressUpdate, then
 * the small avatar is fetched when the avatar status is 1, and onPostExecute sends the same bean
 * again with the avatar message. A null or empty array or a JSON error leaves result at -1, so no
 * avatar message is sent.
 */
package com.zensaro.doudou.youth.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.bean.UserBean;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;
import com.zensaro.doudou.youth.services.MainService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取推荐用户和当前登录用户信息
 */
public class GetRecommendUserTask extends AsyncTask<Void, UserBean, Integer> {
	
	/** 用户的Id */
	private String userId;
	/** 用户信息 */
	private UserBean userBean;
	/** 服务端返回的CHOOSE标记 */
	private boolean isChoose;
	/** handler更新UI界面使用*/
	private Handler handler;
	
	public GetRecommendUserTask(String userId , Handler handler) {
		this.userId = userId;
		this.handler = handler;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// -1 means no usable reply; only 1 leads to the avatar message.
		int result = -1;
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		if (!"".equals(userId)) {
			hashMap.put("userId", userId);// 推荐用户查询条件
			hashMap.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_USER_INDEX, Server.ACTION_INDEX_SIX));//获取推荐用户
		} else {//登录获取登录用户信息
			hashMap.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_USER_INDEX, Server.ACTION_INDEX_FIVE));
		}
		
		hashMap.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_USER_INDEX));
		JSONArray json_array = commonServer.getJSONArray(hashMap);
		
		if (json_array != null) {
			JSONObject json_data;
			if (json_array.length() > 0) {
				try {
					json_data = json_array.getJSONObject(0);
					// A reply carrying "result" is taken as a status code and builds no bean, so a
					// code of 1 here reaches onPostExecute with userBean still null.
					if (json_data.has("result")) {
						result = json_data.getInt("result");
					} else {
						if (json_data.has("CHOOSE")) {
							isChoose = json_data.getBoolean("CHOOSE");
						} else {
							isChoose = false;
						}
						userBean = new UserBean(json_data);
						// Published before the avatar download so the UI can show the text first;
						// onProgressUpdate runs on the UI thread and reads isChoose, which is
						// already set above.
						publishProgress(userBean);
						Server server = new Server();
						// Status 1 fetches the small image; any other status leaves the bitmap
						// null. Both paths end with result 1.
						if (userBean.getAvatar().getStatus() == 1) {
							Bitmap bitmap = server.getBitmap(server.getSmallImgUrl(userBean.getAvatar().getPath()));
							userBean.getAvatar().setBitmap(bitmap);
							// 成功
							result = 1;
						} else {
							userBean.getAvatar().setBitmap(null);
							result = 1;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onProgressUpdate(UserBean... value) {
		super.onProgressUpdate(value);
		Message msg = new Message();
		msg.obj = value[0];
		// The same bean goes out either way; isChoose only picks message 25 over
		// UPDATE_RECOMMENDATION_INFO.
		if (isChoose) {
			msg.what = 25;
		} else {
			msg.what = MainService.UPDATE_RECOMMENDATION_INFO;
		}
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only 1 is handled; -1 and any other server code send nothing.
		switch (result) {
		case 1:
			Message msg = new Message();
			msg.obj = userBean;
			msg.what = MainService.UPDATE_RECOMMENDATION_AVATAR;
			handler.sendMessage(msg);
			break;
		}
	}
}
