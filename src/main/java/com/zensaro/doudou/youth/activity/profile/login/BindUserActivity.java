/*
 * Collects an email and password for an existing account and links it to the key and secret passed
 * in the launching Intent's "userKey" and "userSecret" extras. A submit click checks the fields in
 * a fixed order: both filled, email format via CheckInput, then password length 6 to 16. Only then
 * does it start a BindingSinaTask that shares one ProgressDialog with this screen. Back on that
 * dialog cancels a running task. The register button forwards the key and secret to InitBinding,
 * the back button goes to Home, and the Back key goes to Login; each of these finishes this
 * screen.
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
import com.zensaro.doudou.youth.task.BindingSinaTask;
import com.zensaro.doudou.youth.utils.CheckInput;

public class BindUserActivity extends Activity {
	private EditText edtBindingEmail = null;
	private EditText edtBindingPassward = null;
	private Button btnSubmitBinding = null;
	private Button btnBackToIndex = null;
	private Button btnRegister = null;
	
	private String bindEmail = null;
	private String bindPsw = null;
	private String userKey = null;
	private String userSecret = null;
	
	private Context context = null;
	private CheckInput checkInput = null;
	/**
	 * Kept in a field so the dialog's Back handler can cancel the most recently started task; it
	 * is replaced on each valid submit.
	 */
	private BindingSinaTask bindingSinaTask = null;
	private ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binduser);
		viewAdapter();
		// Must be assigned before buildProgressDialog, which creates the dialog from this field.
		context = this;
		progressDialog = buildProgressDialog();
		Intent intent = this.getIntent();
		// getStringExtra yields null when an extra is absent; both values are passed on as they
		// are.
		this.userKey = intent.getStringExtra("userKey");
		this.userSecret = intent.getStringExtra("userSecret");
		btnSubmitBinding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bindEmail = edtBindingEmail.getText().toString();
				bindPsw = edtBindingPassward.getText().toString();
				if (!bindEmail.equals("") && !bindPsw.equals("")) {
					checkInput = new CheckInput();
					if (checkInput.checkEmail(bindEmail)) {
						// Inclusive range: a 5-character password is rejected, 6 and 16 are
						// accepted, and 17 is rejected.
						if(bindPsw.length() >=6 && bindPsw.length() <= 16) {
						// A new task per submit, since an AsyncTask instance can execute only
						// once.
						bindingSinaTask = new BindingSinaTask(context,edtBindingEmail,progressDialog);
						// The task receives four values in this order: email, password, key,
						// secret.
						bindingSinaTask.execute(bindEmail,bindPsw,userKey,userSecret);
						} else {
							Toast.makeText(context, "密码长度必须在6-16之间!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "Email格式错误,请重新输入!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "绑定信息不能为空!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnBackToIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BindUserActivity.this,Home.class)) ;
				BindUserActivity.this.finish();
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindUserActivity.this, InitBinding.class) ;
				intent.putExtra("userKey", BindUserActivity.this.userKey);
				intent.putExtra("userSecret", BindUserActivity.this.userSecret);
				BindUserActivity.this.startActivity(intent);
				BindUserActivity.this.finish();
			}
		});
	}
	
	/**
	 * 按下返回键返回到登录页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts, so holding Back does not start Login repeatedly; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			startActivity(new Intent(BindUserActivity.this,Login.class));
			BindUserActivity.this.finish();
			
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
		progressDialog.setMessage("绑定中,请稍后...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isHandle = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Only a RUNNING task is cancelled; a null or finished one is left alone, and
					// the dialog is dismissed either way.
					if (bindingSinaTask != null && bindingSinaTask.getStatus() == AsyncTask.Status.RUNNING) {
						bindingSinaTask.cancel(true);
					}
					dialog.dismiss();
					isHandle = true;
				}
				// Only Back is reported as handled, so other keys get the dialog's default
				// handling.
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
		btnSubmitBinding = (Button)findViewById(R.id.btnSubmitBinding);
		btnBackToIndex = (Button)findViewById(R.id.btnBindingUserBackToMain);
		btnRegister = (Button)findViewById(R.id.button_register_init);
	}
}
