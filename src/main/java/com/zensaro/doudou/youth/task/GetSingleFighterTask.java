/*
 * Asks the server for a fresh set of fighters for the given user and stores the list in the
 * application. The request uses the gender and mode from the application's fight settings and a
 * count of 8. The constructor clears the existing list immediately, so readers see an empty list
 * until the request finishes. The handler gets GET_FIGHTERS_SUCCESS on success. It gets -10000
 * with an ErrorException for a server error, or for a NumberFormatException, which is reported
 * with status -1.
 */
package com.zensaro.doudou.youth.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.activity.fight.SingleFightBase;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetSingleFighterTask extends AsyncTask<Void, Void, Integer> {
	private long userId;
	private Handler updateViewHandler;
	private ErrorException errorException;

	public GetSingleFighterTask(long userId, Handler updateViewHandler) {
		this.userId = userId;
		this.updateViewHandler = updateViewHandler;
		DouDouApplication.getInstance().getFighterList().clear();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		try {
			DouDouApplication.getInstance().setFighterList(
					mDoudouServerImpl.fight(userId, DouDouApplication
							.getInstance().getFightBean().getSelectGender(),
							DouDouApplication.getInstance().getFightBean()
									.getSelectMode(), 8));
			
			// Checked after the list is already stored, so a cancelled run still replaces the
			// application's list; only the success message is skipped.
			if (isCancelled()) {
				return -1000000000;
			} 
		} catch (NumberFormatException e) {
			e.printStackTrace();
			errorException = new ErrorException(-1, e.getMessage());
			return -10000;
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e
					.getMessage());
			return -10000;
		}
		 
		return 10001;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		Message msg = updateViewHandler.obtainMessage();
		switch (result) {
		case 10001:
			msg.what = SingleFightBase.GET_FIGHTERS_SUCCESS;
			updateViewHandler.sendMessage(msg);
			break;

		case -10000:
			msg.obj = errorException;
			msg.what = -10000;
			updateViewHandler.sendMessage(msg);
			break;
		}
	}

}
