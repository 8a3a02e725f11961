/*
 * Stores chat messages and contact entries in a local SQLite database, with every row tagged by
 * the owning account's id, so one device can hold data for several logged-in users. One instance
 * is built when the class loads, from the application context, and is reached through getInstance;
 * the inner helper creates both tables on first open. Each method opens the database through the
 * helper and keeps the handle in a shared field. Writes run inside a static lock while reads do
 * not. Queries hand back a live Cursor that is also kept in a field, and closeDB closes the kept
 * handle and the kept cursor.
 */
package com.zensaro.doudou.youth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensaro.doudou.youth.DouDouApplication;

public class ChatLogsDB {
	/**
	 * Overwritten by every method with the handle just opened, so closeDB closes whichever
	 * database handle was fetched last.
	 */
	private SQLiteDatabase db;
	private ChatLogsDBOpenHelper chatLogsDbHelper;
	/**
	 * Holds only the cursor from the most recent query method, replacing the previous one.
	 */
	private Cursor cursor;

	public static final String TAG = "ChatLogsDB";
	public static final String DATABASE_NAME = "ChatLogsDB.db";
	public static final int DATABASE_VERSION = 1;
	public static final String CHATLOGS_TABLE = "chatlogsTable";
	public static final String CONTACT_TABLE = "contactTable";

	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ID = "userId";

	public static final String KEY_FROM_ID = "fromId";
	public static final String KEY_TO_ID = "toId";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_TIME = "time";
	public static final String KEY_FLAG = "flag";
	public static final String KEY_THEME_INVITE_ID = "themeInviteId";

	public static final String KEY_CONTACTS_ID = "contentId";
	public static final String KEY_NATIONALITY = "nationality";
	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_NAME = "name";
	/**
	 * Marks which direction of following the contact row records, using the two KEY_STATUS_ values
	 * below.
	 */
	public static final String KEY_STATUS = "status"; // 我关注的（my_concern）或关注我的(concern_me)
	public static final String KEY_BLACKLIST = "black_list"; // 是否黑名单

	public static final String KEY_STATUS_MYCONCERN = "my_concern";
	public static final String KEY_STATUS_CONCERNME = "concern_me";
	public static final String KEY_IS_BLACKLIST = "1";
	public static final String KEY_NOT_BLACKLIST = "0";

	/**
	 * Values of the flag column: incoming messages are unread while flag is 1, and updateMsgFlag
	 * turns them to 0.
	 */
	public static final int READED = 0;
	public static final int UNREAD = 1;

	private ChatLogsDB(Context context) {
		this.chatLogsDbHelper = new ChatLogsDBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * A zero-length array used only as a monitor; being static, it orders writes from every caller
	 * on this class.
	 */
	private static final byte[] writeLock = new byte[0];
	/**
	 * Built eagerly when the class is first used, so the application instance must already exist
	 * by then.
	 */
	private static final ChatLogsDB chatLogsDb = new ChatLogsDB(DouDouApplication.getInstance().getApplicationContext());

	public static synchronized ChatLogsDB getInstance() {
		return chatLogsDb;
	}

	public void closeDB() {
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	// 插入一条聊天记录
	public void insertChatLog(ContentValues values) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			db.insert(CHATLOGS_TABLE, null, values);
		}
	}

	// 找到与该联系人具体的聊天记录
	public Cursor queryChatLogs(long fromId, long toId) {
		db = chatLogsDbHelper.getReadableDatabase();
		// Matches both directions of one conversation in the fromId account's own copy. For
		// example fromId 5 and toId 9 returns rows owned by 5 that go 5→9 or 9→5, oldest first.
		cursor = db.rawQuery("select * from " + CHATLOGS_TABLE + " where (" + KEY_USER_ID + "='" + fromId + "' and " + KEY_FROM_ID + "='" + fromId + "' and " + KEY_TO_ID + "='" + toId + "') or ("
				+ KEY_USER_ID + "='" + fromId + "' and " + KEY_FROM_ID + " ='" + toId + "' and " + KEY_TO_ID + "='" + fromId + "')" + " order by " + KEY_TIME + " asc", null);
		return cursor;
	}

	// 查找未读信息（toId与userId相同，flag为1）
	// contactId为0时查找除系统通知(fromId为1000)外的所有未读信息，否则只查找该联系人发来的未读信息
	public Cursor queryUnread(long userId, long contactId) {
		db = chatLogsDbHelper.getReadableDatabase();
		// With contactId 0 the query counts across every sender except id 1000 and applies no
		// ordering; any other id limits it to that sender, sorted by time.
		if (0 == contactId)// 查找所有的聊天记录来实时更新未读信息数
		{
			cursor = db.rawQuery("select * from " + CHATLOGS_TABLE + " where " + KEY_USER_ID + "='" + userId + "' and " + KEY_FROM_ID + "<>'1000'" + " and " + KEY_TO_ID + "='" + userId
					+ "' and " + KEY_FLAG + "='1'", null);
		} else
			cursor = db.rawQuery("select * from " + CHATLOGS_TABLE + " where " + KEY_USER_ID + "='" + userId + "' and " + KEY_FROM_ID + "='" + contactId + "'" + " and " + KEY_TO_ID + "='"
					+ userId + "'" + " and " + KEY_FLAG + "='1'" + " order by " + KEY_TIME + " asc", null);
		return cursor;

	}

	// 清空chatlogstable
	public void clearChatLogs(long userId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			db.delete(CHATLOGS_TABLE, KEY_USER_ID + "='" + userId + "'", null);
		}
	}

	// 清空与用户的聊天记录
	public void clearContactChatLogs(long userId, long contactUserId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			// Removes messages in either direction with the contact, but only those owned by
			// userId.
			db.delete(CHATLOGS_TABLE, KEY_USER_ID + "='" + userId + "'" + " and (" + KEY_FROM_ID + "='" + contactUserId + "'" + " or " + KEY_TO_ID + "='" + contactUserId + "')", null);
		}
	}

	// 将chatlogstable的该用户的未读信息置为已读
	// 特别注意读取系统通知信息的toId == userId,fromId为系统标记
	public void updateMsgFlag(long userId, long contactId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			// Only rows sent by contactId to userId that are still unread change, so messages
			// userId sent are not touched; for system notices, pass the system sender id as
			// contactId.
			db.execSQL("update " + CHATLOGS_TABLE + " set " + KEY_FLAG + "=" + READED + " where " + KEY_USER_ID + "='" + userId + "'" + " and " + KEY_FROM_ID + "='" + contactId + "'" + " and "
					+ KEY_TO_ID + "='" + userId + "'" + " and " + KEY_FLAG + "='" + UNREAD + "'");
		}
	}

	// 插入一行联系人信息
	public void insertContact(ContentValues cv) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			db.insert(CONTACT_TABLE, null, cv);
		}
	}

	// 更新contentsTB
	public void updateContactsData(long userId, ContentValues values, long contentId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			// Rows are matched by owner and by the contact id stored in the contentId column; no
			// row changes if none exists.
			db.update(CONTACT_TABLE, values, KEY_USER_ID + "='" + userId + "'" + " and " + KEY_CONTACTS_ID + "='" + contentId + "'", null);
		}
	}

	// 删除我的关注列表里面的某个联系人
	public void deleteMyConcern(long userId, long contentId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			// The status condition removes only the "my_concern" entry, leaving a "concern_me" row
			// for the same contact in place.
			db.delete(CONTACT_TABLE, KEY_USER_ID + "='" + userId + "'" + " and " + KEY_CONTACTS_ID + "='" + contentId + "'" + " and " + KEY_STATUS + "='" + KEY_STATUS_MYCONCERN + "'", null);
		}
	}

	// 删除黑名单里面的联系人，即把该联系人的整行记录删除
	public void deleteBlackList(long userId, long contentId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			// Unlike deleteMyConcern there is no status condition, so every row for this contact
			// under userId is removed.
			db.delete(CONTACT_TABLE, KEY_USER_ID + "='" + userId + "'" + " and " + KEY_CONTACTS_ID + "='" + contentId + "'", null);
		}
	}

	// 清空ContactTB
	public void clearContactTB(long userId) {
		synchronized (writeLock) {
			db = chatLogsDbHelper.getWritableDatabase();
			db.delete(CONTACT_TABLE, KEY_USER_ID + "='" + userId + "'", null);
		}
	}

	// 找到联系人contactTB
	public Cursor queryContacts(long userId, String status) {
		db = chatLogsDbHelper.getReadableDatabase();

		if (status == null)
			cursor = db.rawQuery("select * from " + CONTACT_TABLE + " where " + KEY_USER_ID + "='" + userId + "'", null);
		else {
			// status is placed into the SQL without quotes, so the caller must pass it as an SQL
			// literal, for example with its surrounding quotes.
			cursor = db.rawQuery("select * from " + CONTACT_TABLE + " where " + KEY_USER_ID + "='" + userId + "'" + " and " + KEY_STATUS + "=" + status, null);
		}
		return cursor;
	}

	/**
	 * An inner (non-static) class so that it can reach the outer class's creation statements;
	 * onCreate runs only the first time the database file is opened.
	 */
	class ChatLogsDBOpenHelper extends SQLiteOpenHelper {
		public ChatLogsDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createChatLogsTable);
			db.execSQL(createContactsTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	// 创建一个table保存与之相关的聊天记录
	private static final String createChatLogsTable = "Create TABLE MAIN.[" + CHATLOGS_TABLE + "](" + "[" + KEY_ID
			+ "] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[" + KEY_USER_ID + "] integer NOT NULL," + "[" + KEY_FROM_ID + "] integer NOT NULL," + "[" + KEY_TO_ID + "] integer NOT NULL," + "["
			+ KEY_CONTENT + "] varchar(200)," + "[" + KEY_TIME + "] integer," + "[" + KEY_FLAG + "] integer," + "[" + KEY_THEME_INVITE_ID + "] varchar(20))";

	// 创建一个contacts table保存聊天联系人的信息
	private static final String createContactsTable = "Create TABLE MAIN.[" + CONTACT_TABLE + "](" + "[" + KEY_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[" + KEY_USER_ID
			+ "] integer NOT NULL," + "[" + KEY_CONTACTS_ID + "] integer NOT NULL," + "[" + KEY_NAME + "] varchar(20)," + "[" + KEY_NATIONALITY + "] varchar(20)," + "[" + KEY_AVATAR
			+ "] blob," + "[" + KEY_STATUS + "] varchar(10)," + "[" + KEY_BLACKLIST + "] varchar(10))";

}
