/*
 * Opens a private chat with a contact. In the background it follows the contact through follow and
 * records the returned user in the local contacts table. On success it stores that user on
 * DouDouApplication and opens ChatRoom. A loading dialog tied to updateViewHandler covers the work
 * and is dismissed on completion or cancel. A DouDouException becomes an ErrorException whose
 * error text is toasted.
 */
package com.zensaro.doudou.youth.task;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.chat.ChatRoom;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

/**
 * 通过私聊
 * 
 */
public class ChatTaTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext = null;
	private long userId;
	private long contactId;
	private User contactUser;
	private String jsonMsg;
	private Handler updateViewHandler = null;
	private ErrorException errorException = null;
	private SimpleLoadingDialog simpleLoadingDialog = null;

	public ChatTaTask(Context mContext, long userId, long contactId, Handler updateViewHandler) {
		this.mContext = mContext;
		this.userId = userId;
		this.contactId = contactId;
		this.updateViewHandler = updateViewHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		simpleLoadingDialog = new SimpleLoadingDialog(this.mContext);
		simpleLoadingDialog.show(R.string.wating, updateViewHandler);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerImpl doudouServerImpl = new DoudouServerImpl();
		try {
			// The id stored locally comes from the returned contactUser, not from the contactId
			// argument.
			contactUser = doudouServerImpl.follow(userId, contactId, 1);
			//////////////// 把他关注的人，保存自己的通讯录
			ContentValues cv = new ContentValues();
			// The row ties the owner's userId to the contact id under status "my_concern" and
			// black_list "0".
			cv.put("userId", userId);
			cv.put("contentId", contactUser.getId());
			cv.put("status", "my_concern");
			cv.put("black_list", "0");
			ChatLogsDB.getInstance().insertContact(cv);
			
			// 10001 and -10000 are the only codes returned, matched by the switch in
			// onPostExecute.
			return 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			return -10000;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			this.simpleLoadingDialog.dismiss();
			switch (result) {
			case 10001:
				Intent chatRoomIntent = new Intent(this.mContext, ChatRoom.class);
				// ChatRoom gets the contact through the application singleton rather than the
				// Intent, so it must be set before startActivity.
				DouDouApplication.getInstance().setContactUser(contactUser);
				this.mContext.startActivity(chatRoomIntent);
				break;
			case -10000:
				Message msg = updateViewHandler.obtainMessage();
				msg.obj = errorException;
				// errorException is set on this path, because doInBackground assigns it before
				// returning -10000.
				Toast.makeText(this.mContext, errorException.getError(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCancelled() {
		// After a cancel, Android calls this instead of onPostExecute, so the dialog is closed
		// here.
		super.onCancelled();
		this.simpleLoadingDialog.dismiss();
	}
}
