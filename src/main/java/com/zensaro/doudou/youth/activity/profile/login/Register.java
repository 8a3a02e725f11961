/*
 * Registers a new account from an email and a password entered twice. The submit handler checks in
 * order that no field is empty, the email passes CheckInput, the password is 6 to 14 characters
 * and both passwords match, and the first failing check shows a toast and clears or highlights the
 * field. When every check passes, a RegisterTask_ is started with the entered values. MyHandler
 * handles the result: on success it opens Editing with the new user's id and email, on failure it
 * shows the error text.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.task.RegisterTask_;
import com.zensaro.doudou.youth.utils.CheckInput;

public class Register extends Activity {
	private Button btnAgreement = null;
	private Button btnSubmit = null;
	private Button btnBack = null;
	private EditText edtRegEmail = null;
	private EditText edtRegPwd = null;
	private EditText edtRegPwdConf = null;

	private Context context = null;
	private CheckInput checkInput = null;
	private RegisterTask_ registerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		viewAdapter();
		context = this;

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new CheckInput is created on every submit click.
				checkInput = new CheckInput();
				String email = edtRegEmail.getText().toString();
				String password = edtRegPwd.getText().toString();
				String repeatPassword = edtRegPwdConf.getText().toString();
				// The empty-field check comes first, so the later checks only ever see non-empty
				// text.
				if (!email.equals("") && !password.equals("")
						&& !repeatPassword.equals("")) {
					if (checkInput.checkEmail(email)) {
						// Both bounds are inclusive: 6 and 14 characters pass, 5 or 15 fail.
						if (password.length() >= 6 && password.length() <= 14) {
							if (password.equals(repeatPassword)) {
								// The repeat argument gets password, which at this point equals
								// repeatPassword.
								registerTask = new RegisterTask_(context, email, password,
										password);
								registerTask.execute();
							} else {
								Toast.makeText(context,
										R.string.RePasswordError,
										Toast.LENGTH_LONG).show();
								// On a mismatch both password fields are cleared while the email
								// is kept.
								edtRegPwd.setText("");
								edtRegPwdConf.setText("");
							}
						} else {
							Toast.makeText(context,
									R.string.password_length_error,
									Toast.LENGTH_LONG).show();
							edtRegPwd.setText("");
							edtRegPwdConf.setText("");
						}
					} else {
						Toast.makeText(context,
								R.string.error_format,
								Toast.LENGTH_SHORT).show();
						// The red text stays until the listener below turns it black on the next
						// tap of the field.
						edtRegEmail.setTextColor(Color.RED);
					}
				} else {
					Toast.makeText(context,
							R.string.error_null,
							Toast.LENGTH_SHORT).show();
				}
				// Installed on every submit click, whatever the result; each call replaces the
				// previous listener, so the effect is the same.
				edtRegEmail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						edtRegEmail.setTextColor(Color.BLACK);
					}
				});
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		btnAgreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Register.this, UserAgreement.class));
			}
		});
	}

	private void viewAdapter() {
		btnAgreement = (Button)findViewById(R.id.button_user_agreement);
		btnSubmit = (Button) findViewById(R.id.button_submit);
		btnBack = (Button) findViewById(R.id.button_back);
		edtRegEmail = (EditText) findViewById(R.id.editText_account);
		edtRegPwd = (EditText) findViewById(R.id.editText_password);
		edtRegPwdConf = (EditText) findViewById(R.id.editText_password_confirm);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * Case 10001 expects a User in msg.obj and case -10000 an ErrorException; other codes are
	 * ignored.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10001:
				Toast.makeText(context,
						R.string.register_success,
						Toast.LENGTH_SHORT).show();
				User user = (User) msg.obj;
				Intent intent = new Intent(context, Editing.class);
				intent.setAction("android.activity.register");
				intent.putExtra("userId", user.getId());
				// The email is read from the field before the fields are cleared below, so this
				// order must be kept.
				intent.putExtra("email", edtRegEmail.getText().toString());
				context.startActivity(intent);
				
				// Clearing after launching Editing leaves an empty form if the user navigates back
				// here.
				edtRegEmail.setText("");
				edtRegPwd.setText("");
				edtRegPwdConf.setText("");
				break;
			case -10000:
				ErrorException e = (ErrorException)msg.obj;
				Toast.makeText(context,e.getError(),Toast.LENGTH_SHORT).show();
			}
		}
	}
}
