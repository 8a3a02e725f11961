/*
 * Loads one user's profile by id off the UI thread and shows a progress bar in place of the
 * content view while it runs. The background step fetches the user, then the large avatar bitmap
 * when the user has an avatar. It passes the filled user to the handler with what 1. A server
 * error becomes an ErrorException, sent with what -10000. After either outcome, onPostExecute
 * swaps the views back and sets the static Profile.Reload flag.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetProfileTask extends AsyncTask<Long, Void, Void> {
	private Context context;
	private Handler handler;
	private ErrorException errorException;

	public GetProfileTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Runs on the UI thread before the background step; the context must be an Activity holding
	 * views with ids content and progressBar, or the cast and lookups fail.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 显示进度条
		((Activity)context).findViewById(R.id.content).setVisibility(View.INVISIBLE);

		((Activity)context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(Long... params) {
		DoudouServerImpl server = new DoudouServerImpl();
		try {
			// 获得用户信息
			User user = server.userInfo(params[0]);
			// A null user sends no message at all, so only the view swap and the Reload flag mark
			// the end of the run.
			if (user != null) {
				// 获得头像图片
				if (user.getAvatar() != null) {
					Bitmap bitmap = server.getImage(user.getAvatar().getLargeURL());
					user.getAvatar().setBitmap(bitmap);
				}

				// 通知更新界面
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = user;
				// Sent from the background thread; the handler delivers it on its own looper, so
				// this update may arrive before or after onPostExecute.
				handler.sendMessage(msg);
			}
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			Message msg = handler.obtainMessage();
			msg.what = -10000;
			msg.obj = errorException;
			handler.sendMessage(msg);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// 隐藏进度条
		((Activity)context).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		((Activity)context).findViewById(R.id.content).setVisibility(View.VISIBLE);
		Profile.Reload = true;
	}
	
}
