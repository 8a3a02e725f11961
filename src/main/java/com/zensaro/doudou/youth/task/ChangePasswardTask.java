/*
 * Shows a caller-supplied ProgressDialog around a password change and reads a JSON reply on the UI
 * thread. doInBackground keeps the current, new and confirmation fields so onPostExecute can clear
 * them. onPostExecute reads "result" from the first object: "1" clears the fields and confirms,
 * "-1" toasts the server's msg. Any other value, a null array or a JSON error shows a
 * network-failure toast.
 */
package com.zensaro.doudou.youth.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswardTask extends AsyncTask<EditText, Void, JSONArray> {

	private Context context;
	private ProgressDialog progressDialog;
	private EditText edtPWDNow, edtPWDChange, edtPWDChangeConf;

	public ChangePasswardTask(Context context, String uid, ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected JSONArray doInBackground(EditText... params) {
		// params needs at least three EditTexts. They are stored before any result arrives so a
		// success can clear all three.
		edtPWDNow = params[0];
		edtPWDChange = params[1];
		edtPWDChangeConf = params[2];
		return null;
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		try {
			if (result != null) {
				JSONObject jsob = result.getJSONObject(0);
				// A missing "result" key throws JSONException, which ends in the network-failure
				// toast.
				if (jsob.getString("result").equals("1")) {
					edtPWDNow.setText("");
					edtPWDChange.setText("");
					edtPWDChangeConf.setText("");
					Toast.makeText(context, "密码修改成功,请记住新密码!", Toast.LENGTH_SHORT).show();
				} else if (jsob.getString("result").equals("-1")) {
					Toast.makeText(context, jsob.getString("msg"), Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(context, "网络连接失败,请稍后重试!", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(context, "网络连接失败,请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(context, "网络连接失败,请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

}
