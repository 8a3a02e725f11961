/*
 * Orders contacts so the latest last chat comes first, and contacts whose chat is null or has time
 * 0 come last. It follows Contact.compareTo but also accepts a null chat.
 */
package com.zensaro.doudou.youth.form;

import java.util.Comparator;

public class SortContactList implements Comparator<Contact> {

	public int compare(Contact cb1, Contact cb2) {
		int ret = 0;
		// 没最后一条消息，在最后
		if (cb1.getChat() == null || cb1.getChat().getChatTime() == 0)
			ret = cb2.getChat() == null || cb2.getChat().getChatTime() == 0 ? 0 : 1;
		// 有最后一条消息，，比没有的靠前
		else if (cb2.getChat() == null || cb2.getChat().getChatTime() == 0)
			ret = -1;
		else if (cb1.getChat().getChatTime() == 0
				|| cb2.getChat().getChatTime() == 0)
			ret = 0;
		else
			ret = cb1.getChat().getChatTime() < cb2.getChat().getChatTime() ? 1
					: (cb1.getChat().getChatTime() == cb2
							.getChat().getChatTime() ? 0 : -1);

		return ret;
	}
}
