/*
 * Runs one contact action on the server (move to blacklist, remove from blacklist, or stop
 * following) and, on a 10001 reply, applies the same change to the caller's contact list and the
 * local chat database. The action is fixed at construction, and the three ids come from execute in
 * the order user, contact record, contact's user. The list is edited on the worker thread.
 * onPostExecute then dismisses the loading dialog and either asks the handler to refresh the
 * contact list and toasts the server message, or toasts the error on failure.
 */
package com.zensaro.doudou.youth.task;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.chat.ContactActivity;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

/**
 * ContactOperateTask: Contact operate task
 */
public class ContactOperateTask extends AsyncTask<Long, Void, Integer> {
	/**
	 * Holds one of ContactActivity's MOVE_TO_BLACKLIST, ADD_FOR_FRIEND or DELETE, chosen at
	 * construction.
	 */
	private int action = 0;
	private Context mContext;
	private Handler updateViewHandler;

	private Info resultInfo;
	
	private ErrorException errorException;

	private SimpleLoadingDialog mSimpleLoadingDialog;

	private List<Contact> contactList;

	private long userId, contactId;
	private long contactUserId;

	public ContactOperateTask(Context mContext, int action, List<Contact> contactList,
			Handler updateViewHandler) {
		this.mContext = mContext;
		this.action = action;
		this.contactList = contactList;
		this.updateViewHandler = updateViewHandler;
	}

	@Override
	protected void onPreExecute() {
		mSimpleLoadingDialog = new SimpleLoadingDialog(mContext);
		mSimpleLoadingDialog.show(R.string.disposing, false);
	}

	@Override
	protected Integer doInBackground(Long... params) {
		// params[0] : userId params[1] : contactId params[2] : user id of the contact
		userId = params[0];
		contactId = params[1];
		contactUserId = params[2];
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		try {
			switch (action) {
			case ContactActivity.MOVE_TO_BLACKLIST:
				resultInfo = mDoudouServerImpl.black(userId, contactId);
				if (resultInfo != null
						&& resultInfo.getCode() == 10001) {
					// Marks only the first record with this id as type 0; ADD_FOR_FRIEND sets
					// matching records back to type 1.
					for (int i = 0; i < contactList.size(); i++) {
						if (contactList.get(i).getId() == (contactId)) {
							contactList.get(i).setType(0);
							break;
						}
					}
					
					// Drops every other record whose follower or fans side is the same person, so
					// that person keeps only the records with this contactId.
					for (int i = 0; i < contactList.size(); i++) {
						if (contactList.get(i).getId() != contactId) {
							if (contactList.get(i).getFollower() != null) {
								if (contactList.get(i).getFollower().getId() == contactUserId) {
									contactList.remove(i);
									// Stepping back one keeps the loop on the element that slid
									// into index i. The continue skips the fans check, which would
									// otherwise read that shifted element.
									i--;
									continue;
								}
							}
							if (contactList.get(i).getFans() != null) {
								if (contactList.get(i).getFans().getId() == contactUserId) {
									contactList.remove(i);
									i--;
								}
							}
						}
					}
					
					ContentValues cv1 = new ContentValues();
					cv1.put("black_list", "1");
					ChatLogsDB.getInstance().updateContactsData(userId, cv1, contactUserId);	
				}
				break;
			case ContactActivity.ADD_FOR_FRIEND:
				resultInfo = mDoudouServerImpl.removeBlack(userId, contactId);
				//remove black and didnt concern
				if (resultInfo != null
						&& resultInfo.getCode() == 10001) {
					// Unlike the blacklist loop there is no break here, so every record with this
					// id gets type 1.
					for (int i = 0; i < contactList.size(); i++) {
						if (contactList.get(i).getId() == (contactId)) {
							contactList.get(i).setType(1);
						}
					}
					
					ContentValues cv2 = new ContentValues();
					cv2.put("black_list", "0");
					ChatLogsDB.getInstance().updateContactsData(userId, cv2, contactUserId);						
				}
				break;
			case ContactActivity.DELETE:
				resultInfo = mDoudouServerImpl.removeFollow(userId, contactId);
				//didnt concern
				if (resultInfo != null
						&& resultInfo.getCode() == 10001) {
					for (int i = 0; i < contactList.size(); i++) {
						if (contactList.get(i).getId() == (contactId)) {
							// A record with a follower is removed along with the local concern
							// entry, while a record without one is treated as a blacklist entry.
							// Both paths clear the chat log with that user, and only the first
							// matching record is removed.
							if (contactList.get(i).getFollower() != null) {
								contactList.remove(i);
								ChatLogsDB.getInstance().deleteMyConcern(userId, contactUserId);
								ChatLogsDB.getInstance().clearContactChatLogs(userId, contactUserId);
								break;
							}
							contactList.remove(i);
							ChatLogsDB.getInstance().deleteBlackList(userId, contactUserId);
							ChatLogsDB.getInstance().clearContactChatLogs(userId, contactUserId);
							break;
						}
					}
				}
				break;

			}
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			return -10000;
		}
		// Also returned when the server code is not 10001; the toast then shows the server's
		// message and the list is unchanged. Without an info (no server call or no answer) 0
		// matches no case.
		return resultInfo != null ? 10001 : 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		mSimpleLoadingDialog.dismiss();
		// The Integer is unboxed here; it is never null, since doInBackground returns only -10000,
		// 10001 or 0.
		switch (result) {
		case -10000:
			Toast.makeText(mContext, errorException.getError(),
					Toast.LENGTH_SHORT).show();
			break;
		case 10001:
			updateViewHandler.sendEmptyMessage(ContactActivity.UPDATE_CONTACT_LIST);
			Toast.makeText(mContext, resultInfo.getMessage(),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
