/*
 * Signs in with an email and password, or hands off to Register or to the Sina OAuth screen. One
 * click handler dispatches on view id. A login click checks for empty fields, then the email
 * format, and only then runs a LoginTask with account and password. A bad email turns the account
 * text red, and the key listener on that field turns it black again on the next key.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.task.LoginTask;
import com.zensaro.doudou.youth.utils.CheckInput;

public class Login extends Activity implements View.OnClickListener,View.OnKeyListener {
	// 注册按钮
	private Button btnRegister = null;
	// 后退按钮
	private Button btnBack = null;
	// 登录按钮
	private Button btnLogin = null;
	//新浪微博登陆
	private Button btnSinaLogin = null;

	private EditText edtAccount = null;
	private EditText edtPassword = null;

	private Context context = null;

	/**
	 * One Intent reused by onClick; setClass retargets it before each launch.
	 */
	Intent intent = new Intent();
	CheckInput checkInput = new CheckInput();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		context = this;

		// 添加监听事件
		btnRegister.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		edtAccount.setOnKeyListener(this);
		btnSinaLogin.setOnClickListener(this);

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		btnRegister = (Button) findViewById(R.id.button_register);
		btnBack = (Button) findViewById(R.id.button_back);
		btnLogin = (Button) findViewById(R.id.button_login);
		edtAccount = (EditText) findViewById(R.id.editText_account);
		edtPassword = (EditText) findViewById(R.id.editText_password);
		btnSinaLogin = (Button) findViewById(R.id.button_login_sina);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// Finishes this screen without starting another one.
			finish();
			break;
		case R.id.button_login:
			login();
			break;
		case R.id.button_register:
			intent.setClass(context, Register.class);
			startActivity(intent);
			break;
		case R.id.button_login_sina:
			intent.setClass(context, OAuthSinaActivity.class);
			// OAuthSinaActivity is launched with this action string set on the shared intent.
			this.intent.setAction("android.activity.sina.login");
			startActivity(this.intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 用户登录
	 */
	private void login() {
		//判断email和密码是否为空
		if (edtAccount.getText().toString().equals("")
				|| edtPassword.getText().toString().equals("")) {
			Toast.makeText(context, R.string.error_null, Toast.LENGTH_SHORT).show();
		} else {
			//判断email格式是否正确
			if (checkInput.checkEmail(edtAccount.getText().toString())) {
				String account = edtAccount.getText().toString();
				String password = edtPassword.getText().toString();
				// A new LoginTask per click, since an AsyncTask executes only once; this method
				// does nothing after starting it.
				new LoginTask(context).execute(account, password);
			} else {
				Toast.makeText(context, R.string.error_format, Toast.LENGTH_SHORT).show();
				// The text stays red until onKey resets it on the next key in this field.
				edtAccount.setTextColor(Color.RED);
			}
		}
	}

	/**
	 * 输入时将文字颜色恢复为黑色
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		((EditText) v).setTextColor(Color.BLACK);
		// Returning false lets the key still reach the EditText, so typing continues after the
		// color reset; only edtAccount has this listener.
		return false;
	}



}
