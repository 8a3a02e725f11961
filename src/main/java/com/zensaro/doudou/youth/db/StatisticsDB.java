package com.zensaro.doudou.youth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensaro.doudou.youth.DouDouApplication;

public class StatisticsDB {
	/**
	 * A static zero-length array used only as a monitor, so writes from every caller on this class
	 * are serialized.
	 */
	private static final byte[] writeLock = new byte[0];
	/**
	 * Created eagerly when the class is first used; it depends on the application instance already
	 * existing.
	 */
	private static final StatisticsDB mStatisticsDB = new StatisticsDB(DouDouApplication.getInstance().getApplicationContext());
	private SQLiteDatabase db;
	private StatisticsDBHelper mStatisticsDBHelper;
	private Cursor cursor;

	private StatisticsDB(Context context) {
		this.mStatisticsDBHelper = new StatisticsDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized StatisticsDB getInstance() {
		return mStatisticsDB;
	}

	public void closeDB() {
		if (db != null) {
			db.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	private static final String DATABASE_NAME = "Statistics_DB.db";
	public static final int DATABASE_VERSION = 1;
	public static final String STATISTICS_TABLE = "doodll_statistics";
	public static final String PUSH_MSG_TABLE = "push_msg";
	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_TIME = "time";
	// 关于消息的内容COLUMNS
	public static final String KEY_MSG_ID = "msgId";
	public static final String KEY_MSG_TITLE = "msgTitle";
	public static final String KEY_MSG_LINK = "msgLink";

	/**
	 * Inner class so that onCreate can read the instance's table-creation strings declared below.
	 */
	class StatisticsDBHelper extends SQLiteOpenHelper {

		public StatisticsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createStatisticsTable);
			db.execSQL(createPushMsgTable);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	// 创建表
	String createStatisticsTable = "Create TABLE " + STATISTICS_TABLE + "(" + "[" + KEY_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[" + KEY_USER_ID + "] varchar(20) NOT NULL,"
			+ "[" + KEY_ITEM_ID + "] integer," + "[" + KEY_TIME + "] integer)";

	// 创建push消息内容
	String createPushMsgTable = "Create TABLE " + PUSH_MSG_TABLE + "(" + "[" + KEY_ID + "] integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "[" + KEY_MSG_ID + "] integer," + "[" + KEY_MSG_TITLE
			+ "] varchar," + "[" + KEY_MSG_LINK + "] varchar)";

	// 插入数据
	public void insertStatistics(ContentValues contentValues) {
		// The handle is fetched before the lock is taken, so only the insert itself is serialized.
		db = mStatisticsDBHelper.getWritableDatabase();
		synchronized (writeLock) {
			db.insert(STATISTICS_TABLE, null, contentValues);
		}
	}

	// 查询表中数据
	public Cursor getStatistics() {
		db = mStatisticsDBHelper.getReadableDatabase();
		cursor = db.query(STATISTICS_TABLE, null, null, null, null, null, null);
		return cursor;
	}

	// 删除表中数据
	public void deleteStatistics() {
		db = mStatisticsDBHelper.getWritableDatabase();
		synchronized (writeLock) {
			// A null where clause removes every statistics row, across all users.
			db.delete(STATISTICS_TABLE, null, null);
		}
	}

	/**
	 * push消息的统计
	 * */
	public void insertPushMsg(ContentValues contentValues) {
		db = mStatisticsDBHelper.getWritableDatabase();
		synchronized (writeLock) {
			db.insert(PUSH_MSG_TABLE, null, contentValues);
		}
	}

	/**
	 * 获取PUSHMSG
	 * 
	 * 按照ID降序排列的是最新的消息
	 */
	public Cursor getPushMsg() {
		db = mStatisticsDBHelper.getReadableDatabase();
		// Sorting by msgId descending puts the highest message id in the first row.
		cursor = db.rawQuery("select * from " + PUSH_MSG_TABLE + " order by " + KEY_MSG_ID + " desc", null);
		return cursor;
	}

}
