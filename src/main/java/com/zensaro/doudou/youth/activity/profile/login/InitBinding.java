/*
 * Registers a new account from an email and a password typed twice, and binds it to the key and
 * secret received in the "userKey" and "userSecret" extras. Submit checks in a fixed order: all
 * three fields non-empty, email format through CheckInput, password length 6 to 16, then both
 * passwords equal. The first failure shows one Toast; otherwise a RegisterBindingSinaTask starts
 * with email, password, key and secret. One ProgressDialog is built up front and handed to each
 * task, and Back on it cancels a running task. The top button goes to Home and the Back key
 * returns to BindUserActivity.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.task.RegisterBindingSinaTask;
import com.zensaro.doudou.youth.utils.CheckInput;

public class InitBinding extends Activity {
	
	private EditText edtBindingEmail = null;
	private EditText edtBindingPassward = null;
	private EditText edtBindingRePassward = null;
	private Button btnToMain = null;
	private Button btnSubmitBinding = null;

	private String userKey = null;
	private String userSecret = null;

	private Context context = null;

	private CheckInput checkInput = null;

	/**
	 * Held so the dialog's Back handler can cancel the latest submission; it is replaced on each
	 * valid submit.
	 */
	private RegisterBindingSinaTask registerBindingSinaTask = null;

	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_binding);
		// Set before buildProgressDialog, which reads this field to create the dialog.
		context = this;
	
		viewAdapter();
		progressDialog = buildProgressDialog();
		Intent intent = this.getIntent();
		userKey = intent.getStringExtra("userKey");
		userSecret = intent.getStringExtra("userSecret");
		btnToMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InitBinding.this, Home.class);
				// REORDER_TO_FRONT brings an existing Home instance in the task forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent) ;
				InitBinding.this.finish();
			}
		});
		btnSubmitBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edtBindingEmail.getText().toString().equals("")
						&& !edtBindingPassward.getText().toString().equals("")
						&& !edtBindingRePassward.getText().toString().equals("")) {
					checkInput = new CheckInput();
					if (checkInput.checkEmail(edtBindingEmail.getText()
							.toString())) {
						// Length is checked on the first password only, and equality comes after.
						// For example, "abc123" and "abc124" pass the 6-character check and then
						// get the mismatch message.
						if (edtBindingPassward.getText().toString().length() >= 6
								&& edtBindingPassward.getText().toString()
										.length() <= 16) {
							if (edtBindingPassward.getText().toString()
									.equals(edtBindingRePassward.getText()
											.toString())) {
								registerBindingSinaTask = new RegisterBindingSinaTask(context,edtBindingEmail,progressDialog);
								// A new task per submit, since an AsyncTask can execute only once;
								// the email field and dialog go to its constructor.
								registerBindingSinaTask.execute(edtBindingEmail.getText().toString(), edtBindingPassward.getText().toString(), userKey, userSecret);
							} else {
								Toast.makeText(context, "两次输入的密码不一致,请重新输入!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "密码长度必须在6-16之间!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "Email格式错误,请重新输入!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "注册信息不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check keeps a held key from launching BindUserActivity more than once;
		// false is returned for all keys.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The key and secret go back with it, as BindUserActivity binds with them.
			startActivity(new Intent(InitBinding.this,BindUserActivity.class)
					.putExtra("userKey", userKey).putExtra("userSecret", userSecret));
			InitBinding.this.finish();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 构造ProgressDialog
	 */
	private ProgressDialog buildProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("注册中,请稍后...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isHandle = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// A null or finished task is not cancelled, but the dialog is still dismissed;
					// only Back is reported as handled.
					if (registerBindingSinaTask != null && registerBindingSinaTask.getStatus() == AsyncTask.Status.RUNNING) {
						registerBindingSinaTask.cancel(true);
					}
					dialog.dismiss();
					isHandle = true;
				}
				return isHandle;
			}
		});
		return progressDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 初始化View
	 */
	void viewAdapter() {
		edtBindingEmail = (EditText)findViewById(R.id.edtBindingEmail);
		edtBindingPassward = (EditText)findViewById(R.id.edtBindingPassward);
		edtBindingRePassward = (EditText)findViewById(R.id.edtBindingRePassward);
		btnSubmitBinding = (Button)findViewById(R.id.btnSubmitBinding);
		btnToMain = (Button)findViewById(R.id.btnBackToMain);
	}
}
