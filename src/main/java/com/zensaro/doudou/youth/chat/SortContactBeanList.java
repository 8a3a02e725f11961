/*
 * Orders contacts by chat time, newest first. Contacts whose chat time is 0 go after all others,
 * and ties or two zero times compare as equal.
 */
package com.zensaro.doudou.youth.chat;

import com.zensaro.doudou.youth.bean.ContactBean;

import java.util.Comparator;

public class SortContactBeanList implements Comparator<ContactBean> {
	@Override
	public int compare(ContactBean object1, ContactBean object2) {
		int isBefore = 0;
		ContactBean cb1 = object1;
		ContactBean cb2 = object2;
		
		if (cb1.getChatTime() == 0 && cb2.getChatTime() == 0) {
			// 都没有聊天记录则不动
			isBefore = 0;
		} else if (cb1.getChatTime() == 0) {
			// 如果当前遍历的联系人对象没有聊天记录，则排最下面
			isBefore = 1;
		} else if (cb2.getChatTime() == 0) {
			// 如果被比对的联系人没有聊天记录，则排在对象上面
			isBefore = -1;
		} else if (cb1.getChatTime() != 0 && cb2.getChatTime() != 0) {
			// An older time returns 1 so that the newer one sorts first. For example, times 5 and
			// 9 give 1, so 9 comes before 5.
			if (cb1.getChatTime() < cb2.getChatTime()) {
				isBefore = 1;
			} else if (cb1.getChatTime() == cb2.getChatTime()) {
				isBefore = 0;
			} else if (cb1.getChatTime() > cb2.getChatTime()) {
				isBefore = -1;
			}
		}

		return isBefore;
	}
}
