/*
 * Reads a Sina Weibo account's name and gender while a progress dialog is shown, then reports the
 * outcome on the UI thread. doInBackground takes the token key and secret from parameter positions
 * 2 and 3 and sets them on the shared Weibo client from OAuthConstant. It stores the name and
 * gender in fields. onPostExecute maps the string result: "1" opens profile editing with the bound
 * email, name and gender and finishes the activity, "0" shows a network error, and any other value
 * is shown as the message.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.activity.profile.Editing;

import bravelio.User;
import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;

public class RegisterBindingSinaTask extends
		AsyncTask<String, Void, String> {

	/******************************变量********************************/

	private Context context;
	/**
	 * Its text is sent as registerEmail; it is read on the UI thread in onPostExecute.
	 */
	private EditText edtBindingEmail;
	private String userName;
	private String gender;
	private String registerID;
	private String userKey;
	private ProgressDialog progressDialog;
	private Weibo weibo;

	/******************************构造函数********************************/

	public RegisterBindingSinaTask(Context context,
			EditText edtBindingEmail, ProgressDialog progressDialog) {
		super();
		this.context = context;
		this.edtBindingEmail = edtBindingEmail;
		this.progressDialog = progressDialog;
	}

	/******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... param) {
		String result = "0";
		// param needs at least four elements; indexes 0 and 1 are not read here.
		userKey = param[2];
		// The client comes from the OAuthConstant singleton, so the token set below applies to
		// that shared instance.
		weibo = OAuthConstant.getInstance().getWeibo();
		// The user's key and secret are the access token the account is verified with.
		weibo.setToken(userKey, param[3]);

		try {
			User user;
			user = weibo.verifyCredentials();
			userName = user.getName();
			gender = user.getGender();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// A cancelled task returns null; AsyncTask calls onCancelled instead of onPostExecute in
		// that case, so null never reaches result.equals.
		if (isCancelled()) {
			return null;
		}
		if (isCancelled()) {
			return null;
		}
		if (isCancelled()) {
			return null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// onCancelled does not dismiss progressDialog, so after a cancellation the caller must
		// close it.
		if (!isCancelled()) {
			progressDialog.dismiss();
			if (result.equals("1")) {
				Toast.makeText(context, "请完善您的个人资料!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, Editing.class);
				intent.putExtra("registerEmail", edtBindingEmail.getText()
						.toString());
				intent.putExtra("registerID", registerID);
				intent.putExtra("userName", userName);
				intent.putExtra("gender", gender);
				context.startActivity(intent);
				((Activity) context).finish();
			} else if (result.equals("0")) {
				Toast.makeText(context, "网络错误,请稍后重试!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
