/*
 * Loads the Sina platform record for a user from the DouDou server and decides in onPostExecute
 * whether to share or to ask for binding. A bound record, one with both key and secret, goes to
 * the handler as SHOW_SHARE. Any other successful answer, including null, opens dialog 5 on the
 * activity, and a server error shows its message as a toast.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zensaro.doudou.youth.constant.DoudouConstant;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;

/**
 * Check whether the user has a bound Sina account
 */
public class CheckSinaUserTask_ extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private WeiboPlatform sina;
	private ErrorException error;
	private long userId;
	private Handler handler;
	private SimpleLoadingDialog dialog;
	public CheckSinaUserTask_(Context context, long userId, Handler handler){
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
		DoudouServerInter server = new DoudouServerImpl();
		
		try {
			sina = server.sinaInfo(userId);
			// 10001 means only that the call did not throw; sina may still be null and is checked
			// in onPostExecute.
			return 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			error = new ErrorException(e.getStatusCode(), e.getMessage());
		}
		return -10000;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dialog.dismiss();
		switch(result){
		case 10001:
			// In the else branch the context is cast to Activity to open dialog 5, so it must be
			// an Activity whenever the record lacks a key or secret.
			if(sina != null && sina.getKey() != null && sina.getSecret() != null){
				Message msg = handler.obtainMessage();
				msg.what = DoudouConstant.SHOW_SHARE;
				msg.obj = sina;
				handler.sendMessage(msg);
			} else {
				((Activity)mContext).showDialog(5);
			}
			break;
		default:
			ToastFactory.showInfo(mContext, error.getError(), Toast.LENGTH_SHORT);
		}
	}

}
