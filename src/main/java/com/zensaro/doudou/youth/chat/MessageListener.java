/*
 * Registered with the signed-in user's id, it turns each chat packet into an unread row in
 * ChatLogsDB and then notifies the app: system-account messages only send MAIN_ITEM_CHANGED, while
 * others also send NEW_MESSAGE with the sender's uid and, when the app is not in the foreground,
 * show a notification. Per-packet data sits in instance fields that are reset after each packet,
 * and a single ContentValues is reused and cleared after every insert.
 */
package com.zensaro.doudou.youth.chat;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.services.MainService;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Handles each incoming chat packet: saves it to ChatLogsDB, then broadcasts and may notify,
 * unless the sender id is 0 or blacklisted or the packet has no body (such as a typing notice).
 */
public class MessageListener implements PacketListener {

	private Context mContext;
	
	private long userId;

	private long contactUserId;

	private long chatTime;

	private String chatContent;

	private String contactName;
	
	private String contactNationality;

	/**
	 * Reused for every insert and cleared straight after, so keys do not carry over between
	 * packets.
	 */
	private ContentValues cv;

	private NotificationManager notificationManager;

	public MessageListener(Context context, long userId) {
		mContext = context;
		this.userId = userId;
		cv = new ContentValues();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast requires that only Message packets reach this listener.
		Message message = (Message) packet;
		// A result of 0 means no sender id, and the packet is dropped; so is one without a body.
		contactUserId = Util.getUid(message.getFrom());
		chatContent = message.getBody();
		chatTime = Util.getSysTime();
		contactName = (String) message.getProperty("contactName");
		contactNationality =(String) message.getProperty("contactNationality");
		if (contactUserId != 0l && chatContent != null && !isBlackList(userId, contactUserId)) {
			// chatTime was read just above, so this second read only happens if the first returned
			// 0.
			if (chatTime == 0l) {
				chatTime = Util.getSysTime();
			}
			cv.put("userId", userId);
			cv.put("fromId", contactUserId);
			cv.put("toId", userId);
			cv.put("content", chatContent);
			cv.put("time", chatTime);
			cv.put("flag", ChatLogsDB.UNREAD);
			cv.put("themeInviteId", "");
			ChatLogsDB.getInstance().insertChatLog(cv);
			cv.clear();

			if (contactUserId == MainService.SYSTEM_MSG_UID) {
				final Intent i = new Intent("android.broadcast.action.MAIN_ITEM_CHANGED");
				mContext.sendBroadcast(i);
			} else {
				final Intent i = new Intent("android.broadcast.action.NEW_MESSAGE");
				i.putExtra("contactUid", contactUserId);
				mContext.sendBroadcast(i);
				final Intent iHome = new Intent("android.broadcast.action.MAIN_ITEM_CHANGED");
				mContext.sendBroadcast(iHome);

				if (!MainService.isAppOnForeground) {
					Util.showNotification(mContext, contactUserId,contactName, contactNationality, notificationManager, mContext
							.getResources().getString(R.string.has_new_dou_msg), mContext.getResources().getString(
							R.string.dou_msg), chatContent, R.drawable.msg_new, R.drawable.icon);
				}
			}

		}
		// Clears the per-packet fields once handling of a packet finishes.
		contactUserId = 0l;
		chatTime = 0l;
		contactName = null;
		chatContent = null;
        
	}

	/**
	 * Customer-service and system uids are never treated as blacklisted. For others, every contact
	 * row of uid is scanned, and the result is true when a row whose contentId equals
	 * contactUserId has black_list equal to "1".
	 */
	private boolean isBlackList(long uid, long contactUserId) {
		boolean isBlack = false;
		if (contactUserId != MainService.CUSTOMER_UID && contactUserId != MainService.SYSTEM_MSG_UID) {
			// 如果不是系统账号
			Cursor cursor = ChatLogsDB.getInstance().queryContacts(uid, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (cursor.getLong(cursor.getColumnIndex("contentId")) == contactUserId) {
						if (cursor.getString(cursor.getColumnIndex("black_list")).equals("1")) {
							// 属于本用户的黑名单联系人时
							isBlack = true;
						}
					}
				}
			}
			cursor.close();
		}
		return isBlack;
	}
}
