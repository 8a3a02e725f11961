/*
 * Changes the signed-in user's password off the main thread behind a loading dialog, then toasts
 * the server's message. onPreExecute creates the dialog and onPostExecute dismisses it, so both
 * work on the same task instance.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

/**
 * 修改密码类
 * 
 */
public class AlterPwdTask extends AsyncTask<String, Void, String> {

	private Context mContext = null;
	private SimpleLoadingDialog mSimpleLoadingDialog = null;

	public AlterPwdTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mSimpleLoadingDialog = new SimpleLoadingDialog(this.mContext);
		mSimpleLoadingDialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold at least three strings, forwarded in order after the user id. The
		// success reply's message or the DouDouException message becomes the toast text. The
		// application must have a current user, since getId is called on it without a check.
		DoudouServerImpl server = new DoudouServerImpl();
		String message = "";
		try {
			long userId = ((DouDouApplication) mContext.getApplicationContext()).getCurrentUser().getId();
			message = server.updatePassword(userId, params[0], params[1], params[2]).getMessage();
		} catch (DouDouException e) {
			e.printStackTrace();
			message = e.getMessage();
		}
		return message;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mSimpleLoadingDialog.dismiss();
		Toast.makeText(this.mContext, result, Toast.LENGTH_SHORT).show();
	}

}
