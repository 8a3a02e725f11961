/*
 * Logs in with an account and password passed as the two execute arguments and shows a progress
 * dialog meanwhile. On failure the server's error text is shown in a toast. On success, a user
 * whose profile is not complete is sent to the Editing screen with their id and the account as
 * email. A complete user is stored in the application and the IM service is started. Then either
 * the given dialog is closed after an update_main_view broadcast, or Home is opened with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zensaro.doudou.youth.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.LogUtils;

public class LoginTask extends AsyncTask<String, Void, Integer> {
	private String account;
	private String password;
	private Context context;
	private ProgressDialog progressDialog;
	private User user = null;
	private Dialog dialog;
	private ErrorException errorException;

	public LoginTask(Context context) {
		this.context = context;
	}

	/**
	 * With a dialog, a successful login broadcasts update_main_view and closes the dialog instead
	 * of starting Home.
	 */
	public LoginTask(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.login_please_wait));
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(String... params) {
		int result;
		// params must hold at least two values, account first and password second; fewer throws
		// ArrayIndexOutOfBoundsException.
		account = params[0];
		password = params[1];
		DoudouServerImpl server = new DoudouServerImpl();
		try {
			user = server.login(account, password);
			result = 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			result = -10000;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (!isCancelled()) {
			switch (result) {
			case -10000:// 登陆失败
				Toast.makeText(context, errorException.getError(), Toast.LENGTH_LONG).show();
				break;
			case 10001:// 登陆成功
				LogUtils.i("User", user.isPerfectMaterial()+"");
				// An incomplete user is neither stored in the application nor given the IM
				// service; Editing receives them through the register action and the userId and
				// email extras.
				if (!user.isPerfectMaterial()) {
					// 跳转到Editing
					Toast.makeText(context, R.string.add_your_information, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context, Editing.class);
					intent.setAction("android.activity.register");
					intent.putExtra("userId", user.getId());
					intent.putExtra("email", account);
					context.startActivity(intent);
				} else {
					// 跳转到主界面
					DouDouApplication us = DouDouApplication.getInstance();
					us.setUser(user);

					us.startIMService();

					if (dialog != null) {
						context.sendBroadcast(new Intent("update_main_view"));
						dialog.cancel();
						dialog = null;
					} else {
						android.content.Intent intent = new Intent(context, Home.class);
						// CLEAR_TOP finishes any activities above an existing Home in the task
						// instead of stacking a new copy on top of them.
						intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
				}
				break;
			}
		}
	}
}
