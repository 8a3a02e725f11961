/*
 * Verifies a Sina Weibo token in the background and, on the UI thread, routes by a string result
 * code while a caller-supplied ProgressDialog is shown. doInBackground sets the token on the Weibo
 * object from OAuthConstant and records the user's name and gender. onPostExecute uses those
 * fields, registerID and the email field: "2" opens Editing, "1" opens Home, and other codes give
 * a toast. The context must be an Activity, since it is cast to finish itself after navigating.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Editing;

import bravelio.User;
import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;

public class BindingSinaTask extends AsyncTask<String, Void, String> {
	private Context context;
	private EditText edtBindingEmail;
	private ProgressDialog progressDialog;
	private Weibo weibo;
	private String registerID, userKey, userName;
	private String gender;

	public BindingSinaTask(Context context, EditText edtBindingEmail, ProgressDialog progressDialog) {
		this.context = context;
		this.edtBindingEmail = edtBindingEmail;
		this.progressDialog = progressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	/**
	 * param needs at least four values: param[2] and param[3] are the user's key and secret, the
	 * access token verifyCredentials is called with.
	 * isCancelled is checked between steps so a cancelled run stops early. A failed
	 * verifyCredentials is only logged, leaving userName and gender null.
	 */
	@Override
	protected String doInBackground(String... param) {
		// "0" is the value onPostExecute maps to a network-error toast.
		String result = "0";
		userKey = param[2];

		if (isCancelled())
			return null;

		weibo = OAuthConstant.getInstance().getWeibo();

		if (isCancelled())
			return null;

		weibo.setToken(userKey, param[3]);

		if (isCancelled())
			return null;

		try {
			User user = weibo.verifyCredentials();
			userName = user.getName();
			gender = user.getGender();

		} catch (WeiboException e1) {
			e1.printStackTrace();
		}

		if (isCancelled())
			return null;

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			progressDialog.dismiss();

			// result is compared with equals, so it must be non-null here; doInBackground returns
			// null only after a cancel check.
			if (result.equals("1")) {
				Intent intent = new Intent(context, Home.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
				((Activity) context).finish();
			}

			else if (result.equals("2")) {
				Toast.makeText(context, "请完善您的个人资料!", Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(context, Editing.class);
				// Editing receives the typed email plus registerID, userName and gender as string
				// extras. A field that is null is passed as a null extra.
				intent.putExtra("registerEmail", edtBindingEmail.getText().toString());
				intent.putExtra("registerID", registerID);
				intent.putExtra("userName", userName);
				intent.putExtra("gender", gender);
				context.startActivity(intent);
				((Activity) context).finish();
			}

			else if (result.equals("0")) {
				Toast.makeText(context, "网络错误,请稍后重试!", Toast.LENGTH_SHORT).show();
			}

			else {
				// Any code other than "1", "2" or "0" is shown to the user as the message itself.
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
