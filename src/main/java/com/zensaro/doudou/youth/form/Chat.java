/*
 * Holds one chat message: its time, its text, the layout id used to show it, and whether it is
 * new. Contact and SortContactList treat a chatTime of 0 as having no last message.
 */
package com.zensaro.doudou.youth.form;

public class Chat {
	private long chatTime;
	private String chatContent;
	private boolean newMsg = false;
	private int layoutId;

	public Chat() {

	}

	public Chat(long chatTime, String chatContent, int layoutId, boolean newMsg) {
		super();
		this.chatTime = chatTime;
		this.chatContent = chatContent;
		this.layoutId = layoutId;
		this.newMsg = newMsg;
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

	public boolean isNewMsg() {
		return newMsg;
	}

	public void setNewMsg(boolean newMsg) {
		this.newMsg = newMsg;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

}
