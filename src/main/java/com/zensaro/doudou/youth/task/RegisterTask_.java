/*
 * Registers an email account and then a chat account with the same id, on a background thread
 * behind a loading dialog. doInBackground stores the returned user in a field. It connects the
 * XMPPConnectionManager singleton if needed and creates the chat account. If the chat step fails,
 * it only sets a preference flag and still counts as success. The result is 10001 on success, or
 * -10000 with errorException set. onPostExecute either shows that error or opens profile editing
 * with the user id and email.
 */
package com.zensaro.doudou.youth.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

import org.jivesoftware.smack.XMPPException;

public class RegisterTask_ extends AsyncTask<Void, Void, Integer> {

	/*******************************变量********************************/
	
	private Context context;
	private String email;
	private String password;
	private String repeatPassword;
	/**
	 * Declared as ProgressDialog but assigned a SimpleLoadingDialog, so that class must extend
	 * ProgressDialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set only when register throws, and read only for result -10000.
	 */
	private ErrorException errorException;
	/**
	 * Set by register in the background and read by onPostExecute for the userId extra.
	 */
	private User user;
	
	/*******************************构造方法********************************/

	public RegisterTask_(Context context, String email, String password,
			String repeatPassword) {
		super();
		this.context = context;
		this.email = email;
		this.password = password;
		this.repeatPassword = repeatPassword;
	}
	
	/*******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new SimpleLoadingDialog(context);
		progressDialog.setMessage(context.getString(R.string.submiting));
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
	    DoudouServerInter server = new DoudouServerImpl();
	    try {
			user = server.register(email, password, repeatPassword ,UpdateAppConfig.getAppVerCode(context));
			
			// 注册完成后，创建登陆聊天的账号
			try {
				// Connects first when needed, then checks again, so the account is created only if
				// the connection came up.
				if (!XMPPConnectionManager.getInstance().getConnection()
						.isConnected()) {
					XMPPConnectionManager.getInstance().connectServer();
				}
				if (XMPPConnectionManager.getInstance().getConnection()
						.isConnected()) {
					// The user id is passed as both the username and the password of the chat
					// account.
					XMPPConnectionManager.getInstance().createAccount(user.getId(),
							user.getId());
				}

			} catch (XMPPException e) {
				e.printStackTrace();

				// 账号创建失败时写入偏好设置
				DoodllPreferences.putIsCreateIMAccount();
			}

			// Returned even when the chat account could not be created; only the preference flag
			// records that failure.
			return 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
		}
		return -10000;
	}
	

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		progressDialog = null;
		switch (result) {
		// errorException is non-null here, because -10000 is reached only through the
		// DouDouException path.
		case -10000:
			Toast.makeText(context, errorException.getError(), Toast.LENGTH_SHORT).show();
			break;
		case 10001:
			Toast.makeText(context, R.string.register_success, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,
					Editing.class);
			intent.setAction("android.activity.register");
			intent.putExtra("userId", user.getId());
			intent.putExtra("email", email);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
}
