/*
 * Asks the common server, through the Sina source's third action, for the Sina account tied to a
 * user id, while a loading dialog is shown. The first object of the returned array decides the
 * outcome: a "result" field is passed through as the code, otherwise the object becomes a
 * SinaBean. onPostExecute dismisses the dialog and maps -1 to a connection-failure toast, 0 to the
 * handler's bind message, and 1 to the share message carrying the bean.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.SinaBean;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;
import com.zensaro.doudou.youth.services.MainService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query the Sina account info of a user
 */
public class CheckSinaUserTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private String userId;
	private SinaBean sinaBean;
	private Handler handler;
	private SimpleLoadingDialog dialog;
	public CheckSinaUserTask(Context context, String userId, Handler handler){
		this.mContext = context;
		this.userId = userId;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = new SimpleLoadingDialog(mContext);
		dialog.show();
	}
	@Override
	protected Integer doInBackground(Void... params) {
		// This value is kept when the array is null or empty or its JSON cannot be read, which
		// leads to the connection-failure toast.
		int result = -1;
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", userId);
		hashMap.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		hashMap.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_THREE));
		JSONArray json_array = commonServer.getJSONArray(hashMap);
		if (json_array != null) {
			if (json_array.length() > 0) {
				JSONObject json_data;
				try {
					json_data = json_array.getJSONObject(0);
					if (json_data.has("result")) {
						// This is a server-supplied code; values other than 0, 1 and -1 reach no
						// case, so only the dialog is dismissed.
						result = json_data.getInt("result");
					} else {
						sinaBean = new SinaBean(json_data);
						result = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = -1;
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dialog.dismiss();
		switch (result) {
		case -1:
			Toast.makeText(mContext, R.string.connection_fail, Toast.LENGTH_SHORT).show();
			break;
		case 0:
			handler.sendEmptyMessage(MainService.SHOW_BIND);
			break;
		case 1:
			Message msg = handler.obtainMessage();
			msg.what = MainService.SHOW_SHARE;
			msg.obj = sinaBean;
			handler.sendMessage(msg);
			break;
		}
	}
}
