/*
 * Parses one contact record from a JSON response. An object that has a "code" key is a server
 * error and is thrown as DouDouException carrying the server's message and code. Otherwise it
 * reads id and type, plus the optional "followers" and "fans" users. constructContacts applies
 * this to every element of the "contacts" array. chat is not filled in by parsing; it must be set
 * through setChat before compareTo is used.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Base implements Comparable<Contact> {
	private long id;
	private User follower;
	private User fans;
	private int type;

	private Chat chat;

	public Contact(JSONObject json_data) throws DouDouException {
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			else {
				id = getKeyValue4Long(getKeyValue4String(json_data, "id"));
				// Each nested user arrives as JSON text and is parsed twice, once to test and once
				// to build; when it is absent or unparsable the field stays null.
				if (getKeyValue4JSONObject(getKeyValue4String(json_data,
						"followers")) != null)
					follower = new User(getKeyValue4JSONObject(
							getKeyValue4String(json_data, "followers")));
				if (getKeyValue4JSONObject(getKeyValue4String(json_data, "fans")) != null)
					fans = new User(getKeyValue4JSONObject(getKeyValue4String(
							json_data, "fans")));
				type = getKeyValue4Int(getKeyValue4String(json_data, "type"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException, including one from reading "message" or "code", becomes the same
			// generic busy message.
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}

	public static List<Contact> constructContacts(JSONObject json_data)
			throws DouDouException {
		List<Contact> contacts = null;
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			else {
				JSONArray json_array = getKeyValue4JSONArray(getKeyValue4String(
						json_data, "contacts"));
				// A missing or unparsable array is reported with the same generic message as a
				// JSON error.
				if (json_array == null)
					throw new DouDouException("系统繁忙,请稍后重试!");
				int count = json_array.length();
				contacts = new ArrayList<Contact>(count);
				for (int i = 0; i < count; i++) {
					// A DouDouException from any element propagates, so one bad entry fails the
					// whole list.
					Contact contact = new Contact(json_array.getJSONObject(i));
					contacts.add(contact);
				}
			}
		} catch (JSONException e) {
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
		return contacts;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public User getFollower() {
		return follower;
	}

	public void setFollower(User follower) {
		this.follower = follower;
	}

	public User getFans() {
		return fans;
	}

	public void setFans(User fans) {
		this.fans = fans;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Chat getChat() {
		return chat;
	}

	public void setChat(Chat chat) {
		this.chat = chat;
	}

	@Override
	public int compareTo(Contact another) {
		int ret = 0;
		if (this.chat.getChatTime() == 0) {
			ret = another.getChat().getChatTime() == 0 ? 0 : 1;
		} else if (another.getChat().getChatTime() == 0) {
			ret = -1;
		} else if (this.chat.getChatTime() == 0
				|| another.chat.getChatTime() == 0) {
			ret = 0;
		} else {
			ret = this.chat.getChatTime() < another.chat.getChatTime() ? 1
					: ((this.chat.getChatTime() == another.chat.getChatTime()) ? 0
							: -1);
		}
		return ret;
	}

}
