/*
 * Provides a progress dialog with a custom message view whose back-key behaviour depends on how it
 * was shown. The show overloads set the message and choose among three modes: ignore back, close
 * and notify a Handler, or open a SubmitCancelDialog for confirmation. dismiss clears that state
 * so that each show starts afresh. The confirmation dialog receives the Handler and a link back to
 * this dialog so that it can close it.
 */
package com.zensaro.doudou.youth.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;

public class SimpleLoadingDialog extends ProgressDialog {

	private TextView tvMessage;
	/**
	 * Mirrors the dialog's own cancelable flag so that dispatchKeyEvent can choose between closing
	 * and doing nothing.
	 */
	private boolean cancelable = false;
	private boolean isShowSubmitCancelDialog = false;

	private Handler handler;
	private SubmitCancelDialog submitCancelDialog;

	public SimpleLoadingDialog(Context context) {
		super(context);
	}

	public SimpleLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);

		tvMessage = (TextView) findViewById(R.id.textView_message);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// tvMessage is null until onCreate has run, which happens on the first show, so dismiss
		// may be called earlier.
		if (tvMessage != null)
			tvMessage.setText("");
		isShowSubmitCancelDialog = false;
		cancelable = false;
		submitCancelDialog = null;
		handler = null;
	}

	@Override
	public void show() {
		super.show();
	}

	public static final int LOADING_DIALOG_DISMISS = 100000;

	/**
	 * super.show() comes first because it triggers onCreate, which sets tvMessage, on the first
	 * display.
	 */
	public void show(int message, boolean cancelable) {
		super.show();
		tvMessage.setText(message);
		this.cancelable = cancelable;
		setCancelable(cancelable);
	}

	public void show(String message, boolean cancelable) {
		super.show();
		tvMessage.setText(message);
		this.cancelable = cancelable;
		setCancelable(cancelable);
	}

	// 显示dialog带上Handler句柄用于操作关闭该dialog
	public void show(String message, Handler handler) {
		// Sets this dialog as cancelable, so back closes it and sends LOADING_DIALOG_DISMISS to
		// this handler.
		show(message, true);
		this.handler = handler;
	}

	public void show(int message, Handler handler) {
		show(message, true);
		this.handler = handler;
	}

	public void show(int message, Handler handler, SubmitCancelDialog mSubmitCancelDialog) {
		show(message, true);
		submitCancelDialog = mSubmitCancelDialog;
		isShowSubmitCancelDialog = true;
		// The handler goes to the confirmation dialog, not to this one, so back opens the
		// confirmation and no dismiss message is sent.
		submitCancelDialog.setHandler(handler);
	}

	public void show(String message, Handler handler, SubmitCancelDialog mSubmitCancelDialog) {
		show(message, true);
		submitCancelDialog = mSubmitCancelDialog;
		isShowSubmitCancelDialog = true;
		submitCancelDialog.setHandler(handler);
	}

	// 监听设备上的back按钮事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first down event of a back press, so a held key does not repeat the
		// action.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (isShowSubmitCancelDialog) {
				submitCancelDialog.show();
				// Links this dialog so that the confirmation's positive button can dismiss it.
				submitCancelDialog.setSimpleLoadingDialog(this);
				// Consumed, so the platform's own cancel does not close this dialog meanwhile.
				return true;
			} else if (cancelable) {
				if (handler != null) {
					handler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
				}
				this.dismiss();
				return true;
			}
		}
		// Reached when neither mode applies; the dialog is then non-cancelable, so back does
		// nothing here.
		return super.dispatchKeyEvent(event);
	}

}
