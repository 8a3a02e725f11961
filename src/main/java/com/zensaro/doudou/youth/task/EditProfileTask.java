/*
 * Sends the edited User (params[0]) to the server, stores the returned user as the application's
 * current user, and posts it to the handler as message 12. A server error is posted instead as
 * message -10000 carrying an ErrorException. Both messages go out from the worker thread while the
 * loading dialog is still shown, and onPostExecute only dismisses it.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

/**
 * EditProfileTask: to edit User data
 */
public class EditProfileTask extends AsyncTask<User, Void, Void> {
	private Context mContext;
	private SimpleLoadingDialog loadingDialog;
	private ErrorException errorException;
	private Handler handler;
	public EditProfileTask(Context context,Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingDialog = new SimpleLoadingDialog(mContext);
		loadingDialog.show();
	}

	@Override
	protected Void doInBackground(User... params) {
		DoudouServerImpl server = new DoudouServerImpl();
		try {
			// The stored and posted user is the one the server returns, not the one passed in.
			User user = server.editYouthData(params[0]);		
			// The application must be a DouDouApplication, or this cast throws a
			// ClassCastException, which the DouDouException catch does not cover.
			DouDouApplication app = (DouDouApplication) mContext.getApplicationContext();
			// Set User Data
			app.setUser(user);
			Message msg = handler.obtainMessage();
			msg.what = 12;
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

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		loadingDialog.dismiss();
		loadingDialog = null;
	}

}
