/*
 * Collects the screen names of every friend the Weibo account can mention into the list the caller
 * passed in. Pages of 200 are requested starting from cursor 0 until a cursor of 0 ends the loop.
 * The result is 1 when all pages were read and -1 after a WeiboException. onPostExecute acts on
 * neither, so the caller sees only the filled list.
 */
package com.zensaro.doudou.youth.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.zensaro.doudou.youth.bean.WeiboAtFriendsBean;

import java.util.ArrayList;
import java.util.List;

import bravelio.Paging;
import bravelio.Weibo;
import bravelio.WeiboException;

public class GetWeiboFriendsTask extends AsyncTask<Void, Void, Integer> {

	/** 分页查询每页条数 */
	private final int friendsCount = 200;
	/** 保存新浪微博好友名称列表 */
	private ArrayList<String> weiboFriendsList;
	private int nextCursor = 0;
	private Weibo weibo;

	public GetWeiboFriendsTask(ArrayList<String> weiboFriendsList,
			Weibo weibo, Handler atFriendsListHandler) {
		this.weiboFriendsList = weiboFriendsList;
		this.weibo = weibo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = -1;
		try {
			Paging p = new Paging();
			p.setCount(friendsCount);
			p.setCursor(0);
			List<WeiboAtFriendsBean> friendsList = weibo.getAtFriends(p);
			nextCursor = friendsList.isEmpty() ? 0 : friendsList.get(friendsList.size() - 1).getNextCursor();
			// Each page's next cursor is taken from its last entry; an empty page is the last.
			// Names are appended to the caller's list from the background thread.
			do {
				nextCursor = friendsList.isEmpty() ? 0 : friendsList.get(friendsList.size() - 1).getNextCursor();
				for (int i = 0; i < friendsList.size(); i++) {
					weiboFriendsList.add(friendsList.get(i).getScreenName());
				}
				if (nextCursor != 0) {
					p.setCursor(nextCursor);
					// The previous page's names are already copied into weiboFriendsList before it
					// is cleared and replaced.
					friendsList.clear();
					friendsList = weibo.getAtFriends(p);
				}
			} while (nextCursor != 0);
			// Set only after the loop, yet names from pages read before a WeiboException stay in
			// the caller's list.
			result = 1;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case -1:
			break;
		case 1:
			
			break;
		}
	}
}
