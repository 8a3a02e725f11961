/*
 * Shows a confirm/cancel alert that the loading dialog opens when back is pressed. Choosing the
 * positive button sends SUBMIT_DIALOG to the Handler given through setHandler, then dismisses the
 * linked loading dialog if one was set. The Handler must be set before a positive click. The title
 * and message setters return the dialog so that calls can be chained.
 */
package com.zensaro.doudou.youth.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.zensaro.doudou.youth.R;

public class SubmitCancelDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private Context mContext;
	private Handler handler;
	private SimpleLoadingDialog simpleLoadingDialog;

	public static final int SUBMIT_DIALOG = 100001;

	public SubmitCancelDialog(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The buttons are registered before super.onCreate, which lays out the alert and its
		// buttons.
		setButton(BUTTON_POSITIVE, mContext.getResources().getString(R.string.sure), this);
		setButton(BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), this);
		super.onCreate(savedInstanceState);
		// Back cannot close the alert, so it closes only through one of its two buttons.
		setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			handler.sendEmptyMessage(SUBMIT_DIALOG);
			if (simpleLoadingDialog != null)
				simpleLoadingDialog.dismiss();
			// The handler is cleared after use, so showing the dialog again requires a new
			// setHandler call first.
			handler = null;
			break;

		default:
			break;
		}
	}

	public SubmitCancelDialog setDialogTitle(String title) {
		super.setTitle(title);
		return this;
	}

	public SubmitCancelDialog setDialogMessage(String message) {
		super.setMessage(message);
		return this;
	}

	public SubmitCancelDialog setDialogTitle(int title) {
		super.setTitle(title);
		return this;
	}

	public SubmitCancelDialog setDialogMessage(int message) {
		// The text is looked up from the resource id through the stored context.
		super.setMessage(mContext.getResources().getString(message));
		return this;
	}

	public void setSimpleLoadingDialog(SimpleLoadingDialog simpleLoadingDialog) {
		this.simpleLoadingDialog = simpleLoadingDialog;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
