/*
 * Binds a Weibo platform account to a local user id through sinaBind, sending the app version code
 * too, and reports back only through the handler. On success the message carries the returned User
 * with DoudouConstant.BIND_SUCCESS. On failure it carries an ErrorException built from the status
 * code and message, with what set to -10000 so the handler can tell the cases apart.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.constant.DoudouConstant;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

/**
 * 登陆后绑定用户
 * 
 */
public class BindSinaUserTask_ extends AsyncTask<Void, Void, Integer> {

	private Context context = null;
	private WeiboPlatform weibo = null;
	private User user = null;
	private long userId;
	private ErrorException error = null;

	private Handler handler = null;

	public BindSinaUserTask_(Context context, WeiboPlatform weibo, long userId, Handler handler) {
		this.context = context;
		this.weibo = weibo;
		this.userId = userId;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerInter server = new DoudouServerImpl();
		try {
			user = server.sinaBind(this.weibo, this.userId, UpdateAppConfig.getAppVerCode(this.context));
			return 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			error = new ErrorException(e.getStatusCode(), e.getMessage());
			return -10000;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (result == 10001) {
			Message msg = new Message();
			msg.obj = user;
			msg.what = DoudouConstant.BIND_SUCCESS;
			this.handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.obj = error;
			msg.what = -10000;
			this.handler.sendMessage(msg);
		}
	}

}
