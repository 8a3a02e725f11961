/*
 * Uploads avatar image bytes to the album server behind a loading dialog and hands the stored path
 * back through a Handler. doInBackground posts the bytes with the user id, type "5" and the album
 * action. When result is 1 it keeps the reply's msg as photoPath; otherwise it keeps msg as error.
 * onPostExecute shows error for -1, or sends message 11 carrying photoPath to the handler for 1.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.server.AlbumServer;
import com.zensaro.doudou.youth.server.Server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarTask extends AsyncTask<Void, Void, Integer> {

	/******************************变量********************************/

	private Context mContext;
	private String userId;
	/**
	 * Raw image bytes sent as the upload body.
	 */
	private byte[] avatar;
	private SimpleLoadingDialog loadingDialog;
	private String photoPath;
	private AlbumServer albumServer;
	private String error;
	/**
	 * Receives the what=11 message, which runs on the thread that owns the handler's looper.
	 */
	private Handler handler;

	/******************************构造方法********************************/

	public UploadAvatarTask(Context context, String userId, byte[] avatar,
			Handler handler) {
		super();
		this.mContext = context;
		this.userId = userId;
		this.avatar = avatar;
		this.handler = handler;
	}

	/******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingDialog = new SimpleLoadingDialog(mContext);
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		albumServer = new AlbumServer();
		Map<String, String> mapParams = new HashMap<String, String>();
		// The action comes from the album source index, and every upload from this task is sent
		// with type "5".
		mapParams.put("action", new Server().getInvokeNativeFunctionAction(Server.SOURCE_ALBUM_INDEX, Server.ACTION_INDEX_THREE));
		mapParams.put("userId", userId);
		mapParams.put("type", "5");
		JSONArray json_array;
		try {
			json_array = albumServer.postImageByte(mapParams, avatar);
			if (json_array != null) {
				JSONObject json_data = json_array.getJSONObject(0);
				// Only result 1 counts as success; any other value keeps msg as the error text.
				if (json_data.getInt("result") == 1) {
					photoPath = json_data.getString("msg");

					return 1;
				} else {
					error = json_data.getString("msg");
					return -1;
				}
			} else {
				// A null reply gets the same connection-failure text as the JSON and IO exception
				// paths.
				error = mContext.getResources().getString(R.string.connection_fail);
				return -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error = mContext.getResources().getString(R.string.connection_fail);
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			error = mContext.getResources().getString(R.string.connection_fail);
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		loadingDialog.dismiss();
		switch (result) {
		case -1:
			ToastFactory.showInfo(mContext, error, Toast.LENGTH_SHORT);
			break;
		case 1:
			// obtainMessage returns a Message that already targets handler.
			Message msg = handler.obtainMessage();
			msg.what = 11;
			msg.obj = photoPath;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}
}
