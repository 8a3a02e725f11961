/*
 * Registers an account by email and password in the background, reading the inputs from three
 * EditText parameters. doInBackground calls the Doudou server and wraps the new user's id in a
 * one-element JSON array. It returns null on any server or JSON error. onPostExecute dismisses the
 * dialog. On result "1" it opens profile editing with the id and email and clears the three
 * fields. A "-1" result shows its msg, and every other case, including null, shows a connection
 * failure.
 */
package com.zensaro.doudou.youth.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends
AsyncTask<EditText, Void, org.json.JSONArray> {

	/*******************************变量********************************/
	
	private Context context;
	/**
	 * doInBackground keeps the three fields so onPostExecute can read and clear them on the UI
	 * thread.
	 */
	private EditText edtRegisterEmail;
	private EditText edtRegisterPassward;
	private EditText edtRegisterRePassward;
	private ProgressDialog progressDialog;
	
	/*******************************构造方法********************************/

	public RegisterTask(Context context,
			ProgressDialog progressDialog) {
		super();
		this.context = context;
		this.progressDialog = progressDialog;
	}

	/*******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The task builds its own dialog when the caller passed null, so progressDialog is
		// non-null from here on and onPostExecute can dismiss it.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.submiting));
			progressDialog.show();
		}else{
			progressDialog.show();
		}
	
	}

	@Override
	protected JSONArray doInBackground(EditText... params) {
		// Expects email, password and repeated password in that order; fewer than three parameters
		// throws.
		edtRegisterEmail = params[0];
		edtRegisterPassward = params[1];
		edtRegisterRePassward = params[2];
		
		String strEmail = edtRegisterEmail.getText().toString();
		String strPassword = edtRegisterPassward.getText().toString();
		String strRePassword = edtRegisterRePassward.getText().toString();
		
		// Both passwords are sent as entered; no check that they match is made in this class.
		DoudouServerInter server = new DoudouServerImpl();
		try {
			// The new user's id goes back as result "1" with msg, the form onPostExecute reads.
			User user = server.register(strEmail, strPassword, strRePassword ,UpdateAppConfig.getAppVerCode(context));
			return new JSONArray().put(new JSONObject().put("result", "1").put("msg", user.getId()));
		} catch (DouDouException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached after either exception; the null result makes onPostExecute show the connection
		// failure.
		return null;
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		try {
			if (result!=null) {
				JSONObject json_data = result.getJSONObject(0);
				// The result is compared as a string, so the "1" that doInBackground put matches
				// here.
				if (json_data.getString("result").equals("1")) {
					ToastFactory.showInfo(context, R.string.register_success, Toast.LENGTH_SHORT);
					Intent intent = new Intent(context,
							Editing.class);
					intent.setAction("android.activity.register");
					// getLong reads the id stored under msg; a non-numeric value throws
					// JSONException and ends in the connection-failure toast.
					intent.putExtra("userId", json_data.getLong("msg"));
					intent.putExtra("email", edtRegisterEmail.getText().toString());
					context.startActivity(intent);
					//清除输入
					edtRegisterEmail.setText("");
					edtRegisterPassward.setText("");
					edtRegisterRePassward.setText("");
				}else if (json_data.getString("result").equals("-1")) {
					Toast.makeText(context, json_data.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					ToastFactory.showInfo(context, R.string.connection_fail, Toast.LENGTH_SHORT);
				}
			} else {
				ToastFactory.showInfo(context, R.string.connection_fail, Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			ToastFactory.showInfo(context, R.string.connection_fail, Toast.LENGTH_SHORT);
		}
	}
}
