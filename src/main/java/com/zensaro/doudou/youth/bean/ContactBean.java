/*
 * Represents a chat contact: the other user as a UserBean, a contact id, and the last chat's time,
 * text, layout id and new flag. Its natural order puts the most recent chat first and contacts
 * with no chat time last, for sorting a contact list.
 */
package com.zensaro.doudou.youth.bean;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactBean implements Comparable<ContactBean>{

	public static final String CONTACT_TYPE = "type";
	public static final String CONTACTID = "contactId";

	private UserBean contactUserBean;

	private int contactID;

	private long chatTime;

	private int isNew;

	private String chatContent;

	private int layoutID;

	/**
	 * Empty Constructor
	 */
	public ContactBean() {

		contactUserBean = new UserBean();
		final PhotoBean photoBean = new PhotoBean();
		contactUserBean.setAvatar(photoBean);
	}

	public ContactBean(final String uid, final long chatTime,
			final String chatContent, final Bitmap avatar, final int layoutID,
			final int isNew) {

		this.chatTime = chatTime;
		this.chatContent = chatContent;
		this.layoutID = layoutID;
		this.isNew = isNew;

		contactUserBean = new UserBean();
		contactUserBean.setUid(uid);

		PhotoBean pb = new PhotoBean();
		pb.setBitmap(avatar);
		contactUserBean.setAvatar(pb);
	}

	public ContactBean(JSONObject chat) {
		setContactBean(chat);
	}

	/**
	 * Only CID and the user fields come from the JSON; chatTime stays 0, so JSON-built contacts
	 * sort after any with a time. If CID is missing or not an int, contactID stays 0 and the user
	 * is still built.
	 */
	private void setContactBean(JSONObject chat) {
		try {

			if (chat.has("CID"))
				this.contactID = chat.getInt("CID");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		this.contactUserBean = new UserBean(chat);

	}

	public UserBean getContactUserBean() {
		return contactUserBean;
	}

	public void setContactUserBean(UserBean contactUserBean) {
		this.contactUserBean = contactUserBean;
	}

	public int getContactID() {
		return contactID;
	}

	public void setContactID(int contactID) {
		this.contactID = contactID;
	}

	public long getChatTime() {
		return chatTime;
	}

	public void setChatTime(long chatTime) {
		this.chatTime = chatTime;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(final int isNew) {
		this.isNew = isNew;
	}

	@Override
	public int compareTo(ContactBean another) {
		// Newer first: with times 9 and 5, the 9 contact returns -1 against the 5 and sorts ahead;
		// a time of 0 sorts after every nonzero time, and two zeros compare equal.
		int result = 0;

		if (this.chatTime == 0) {
			result = another.chatTime == 0 ? 0 : 1;
		} else if (another.chatTime == 0) {
			result = -1;
		} else if (this.chatTime != 0 && another.chatTime != 0) {
			if (this.chatTime < another.chatTime) {
				result = 1;
			} else if (this.chatTime == another.chatTime) {
				result = 0;
			} else if (this.chatTime > another.chatTime) {
				result = -1;
			}
		}

		return result;
	}
	
	

}
