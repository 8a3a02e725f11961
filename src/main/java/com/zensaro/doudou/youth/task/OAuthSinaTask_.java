/*
 * Signs in through a Weibo platform object, passing the app's version code. It reports the outcome
 * from the background thread through the handler: 10001 with the User, or -10000 with an
 * ErrorException. The task's own return value is always null and there is no onPostExecute, so the
 * handler messages are the only result.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

public class OAuthSinaTask_ extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private WeiboPlatform weibo;
	private Handler handler;
	private ErrorException errorException;

	/**
	 * Leaves context, weibo and handler null, while doInBackground reads all three.
	 */
	public OAuthSinaTask_ () {
		
	}
	
	public OAuthSinaTask_(Context context, WeiboPlatform weibo, Handler handler) {
		this.context = context;
		this.weibo = weibo;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerImpl server = new DoudouServerImpl();
		try {
			// 获得用户信息
			User user = server.sinaLogin(weibo, UpdateAppConfig.getAppVerCode(context));
			
			// 通知更新界面
			Message msg = handler.obtainMessage();
			// Posted from the background thread; the handler delivers it on its own looper.
			msg.what = 10001;
			msg.obj = user;
			handler.sendMessage(msg);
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

}
