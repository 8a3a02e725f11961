/*
 * Plain holder for one item selection: a user id, an item id and a time, which are null, -1 and 0
 * until set.
 */
package com.zensaro.doudou.youth.bean;

public class SelectedItem {

	private String dbUserId = null;
	private int dbItemId = -1;
	private long dbItemTime = 0;
	
	public String getDbUserId() {
		return dbUserId;
	}
	public void setDbUserId(String dbUserId) {
		this.dbUserId = dbUserId;
	}
	public int getDbItemId() {
		return dbItemId;
	}
	public void setDbItemId(int dbItemId) {
		this.dbItemId = dbItemId;
	}
	public long getDbItemTime() {
		return dbItemTime;
	}
	public void setDbItemTime(long dbItemTime) {
		this.dbItemTime = dbItemTime;
	}
}
