/*
 * Records which feature a user picked by inserting a row of user id, item id and a timestamp in
 * seconds through the StatisticsDB singleton. It reads all rows back as a Cursor. One
 * ContentValues object is reused for every insert. Each instance creates a fresh StatisticsBean,
 * which is only exposed through its getter and setter.
 */
package com.zensaro.doudou.youth.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.zensaro.doudou.youth.db.StatisticsDB;

public class Statistics {

	// item ids: 0 follow, 1 ranking, 2 mm, 3 gg, 4 chatsend, 5 album, 6 myprofile, 7 take photo
    public static final String USER_ID = "userId";
    public static final String ITEM_ID = "itemId";
    public static final String SELECT_TIME = "selectTime";
    public static final String DOODLL_ID = "doodllId";
    public static final String MAC_ADDRESS = "macAddress";
    public static final String PHONE_MODEL = "phoneModel";
    public static final String FIRST_PLAY_TIME = "firstPlayTime";
    public static final String VERSION_CODE = "versionCode";
    public static final String MARKET_FLAG = "marketFlag";

	public static final int ITEM_FOLLOW = 0;
	public static final int ITEM_RANKING = 1;
	public static final int ITEM_MM = 2;
	public static final int ITEM_GG = 3;
	public static final int ITEM_CHATSEND = 4;
	public static final int ITEM_ALBUM = 5;
	public static final int ITEM_MYPROFILE = 6;
	public static final int ITEM_TAKE_PHOTO = 7;

	private StatisticsBean sb = null;
	private Cursor itemDataCursor = null;
	/**
	 * Cleared and refilled on each saveItem. The same instance is handed to insertStatistics every
	 * time, so the next call overwrites its contents.
	 */
	private ContentValues statisticsCV = new ContentValues();

	public Statistics() {
		sb = new StatisticsBean();
	}

	public void saveItem(String userId, int itemId) {
		StatisticsDB.getInstance().insertStatistics(putDBValues(userId, itemId));
	}

	public Cursor getItemDataFromDB() {
		itemDataCursor = StatisticsDB.getInstance().getStatistics();
		return itemDataCursor;
	}

	private ContentValues putDBValues(String userId, int statisticsItem) {

		statisticsCV.clear();
		// An empty id is stored as "0". A null id also passes this test, because "".equals(null)
		// is false, so it is put as null.
		if (!"".equals(userId)) {
			statisticsCV.put("user_id", userId);
		}else {
			statisticsCV.put("user_id", "0");
		}
		statisticsCV.put("item_id", statisticsItem);
		statisticsCV.put("time", getSysTime());
		
		return statisticsCV;
	}
	

	/**
	 * Truncates to whole seconds, e.g. 12345678 ms gives 12345.
	 */
	private int getSysTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public StatisticsBean getSb() {
		return sb;
	}

	public void setSb(StatisticsBean sb) {
		this.sb = sb;
	}
}
