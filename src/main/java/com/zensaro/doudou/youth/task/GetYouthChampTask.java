/*
 * Loads one user and caches that user's large avatar in the application's fighter photo map. The
 * user comes from champions(userList, userId) when userList is given, otherwise from
 * userInfo(userId). The loaded user replaces the promotedList entry that has the same id. That
 * entry's index goes to the handler as msg.obj with what 15. A loading dialog stays up during the
 * request, and a server error is sent as -10000 with its ErrorException.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.lang.ref.SoftReference;
import java.util.List;

public class GetYouthChampTask extends AsyncTask<Void, Void, Integer> {
	private Context mContext;
	private User user;
	private long userId;
	private List<User> promotedList;
	private List<User> userList;
	private Handler updateViewHandler;
	private ErrorException errorException;
	private SimpleLoadingDialog simpleLoadingDialog;
	/**
	 * Stays -1 when no promotedList entry has the loaded user's id, and that -1 is still sent as
	 * the success index.
	 */
	private int index = -1;
	
	public GetYouthChampTask(Context mContext, long userId, List<User> promotedList, Handler updateViewHandler) {
		this.mContext = mContext;
		this.userId = userId;
		this.promotedList = promotedList;
		this.updateViewHandler = updateViewHandler;
	}

	public GetYouthChampTask(Context mContext, List<User> userList, List<User> promotedList, long userId, Handler updateViewHandler) {
		this.mContext = mContext;
		this.userList = userList;
		this.userId = userId;
		this.promotedList = promotedList;
		this.updateViewHandler = updateViewHandler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		simpleLoadingDialog = new SimpleLoadingDialog(mContext);
		simpleLoadingDialog.show(R.string.loading, updateViewHandler);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		try {
			if (userList != null) {
				user = mDoudouServerImpl.champions(userList, userId);
			} else {
				user = mDoudouServerImpl.userInfo(userId);
			}
			// A cancelled run returns before the avatar download, and AsyncTask skips
			// onPostExecute for it.
			if (isCancelled()) {
				return null;
			} else {
				// The loaded user must have an avatar here, since its URL is read directly.
				Bitmap photo = mDoudouServerImpl.getImage(user.getAvatar().getLargeURL());
				DouDouApplication.getInstance().getFighterPhoto()
				.put(user.getAvatar().getLargeURL(), new SoftReference<Bitmap>(photo));
				for (int i = 0; i < promotedList.size(); i++) {
					// Only the first entry with a matching id is replaced, in place, so the
					// caller's list object sees the new user.
					if (promotedList.get(i).getId() == user.getId()) {
						promotedList.set(i, user);
						index = i;
						break;
					}
				}
			}
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			return -10000;
		} 

		return 10001;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		simpleLoadingDialog.dismiss();
		
		Message msg = updateViewHandler.obtainMessage();
		switch(result) {
		case -10000:
			msg.what = -10000;
			msg.obj = errorException;
			updateViewHandler.sendMessage(msg);
			break;
		case 10001:
			msg.obj = index;
			msg.what = 15;
			updateViewHandler.sendMessage(msg);
			break;

		}

	}
	
}
