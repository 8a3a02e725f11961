/*
 * Fetches push messages from the server in the background. It appends the ones not yet stored
 * locally to the caller's list, records them in the local statistics database, and tells the
 * handler with message 16 if at least one was added. The list passed in is shared with the caller
 * and is filled on the worker thread before the handler is notified.
 */
package com.zensaro.doudou.youth.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import com.zensaro.doudou.youth.db.StatisticsDB;
import com.zensaro.doudou.youth.form.PushMsg;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

public class CheckPushMsgTask extends AsyncTask<Void, Void, Integer> {

	private List<PushMsg> pushMsgList ;
	private Handler handler;

	public CheckPushMsgTask(List<PushMsg> pushMsgList,Handler handler) {
		this.pushMsgList = pushMsgList;
		this.handler = handler;
	}

	private List<PushMsg> pushMsgTemp;

	@Override
	protected Integer doInBackground(Void... params) {
		// The result stays at this sentinel unless a message is added, so an empty or all-old
		// server reply, or a server failure, sends nothing to the handler.
		int result = -1000000000;
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		try {
			pushMsgTemp = mDoudouServerImpl.getPushMessage();

			Cursor cursor = StatisticsDB.getInstance().getPushMsg();
			// If Store dataBase Has PushMsg
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The msgId of the cursor's first row is the cut-off, and only server messages
				// with a larger id count as new; for example, a first-row id of 42 keeps 43 and 50
				// but drops 42 and 7.
				long newestId = cursor.getLong(cursor.getColumnIndex("msgId"));
				for (PushMsg pushMsg : pushMsgTemp) {
					if (pushMsg.getId() > newestId) {
						pushMsgList.add(pushMsg);
						
						ContentValues cv = new ContentValues();
						cv.put("msgId", pushMsg.getId());
						cv.put("msgTitle", pushMsg.getTitle());
						StatisticsDB.getInstance().insertPushMsg(cv);
						
						result = 10001;
					}
				}
				
			} else {
				// With nothing stored yet, every fetched message counts as new and is both added
				// to the list and stored.
				pushMsgList.addAll(pushMsgTemp);	
				for(PushMsg pushMsg : pushMsgTemp){
					ContentValues cv = new ContentValues();
					cv.put("msgId", pushMsg.getId());
					cv.put("msgTitle", pushMsg.getTitle());
					StatisticsDB.getInstance().insertPushMsg(cv);
					result = 10001;
				}
			}
			cursor.close();
		} catch (DouDouException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (isCancelled())
			return;
		switch (result) {
		case 10001:
			handler.sendEmptyMessage(16);
			break;
		}
	}
}
