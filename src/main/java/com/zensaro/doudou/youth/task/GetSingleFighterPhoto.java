/*
 * Downloads the large theme photos of the two users paired in the current fight round. It caches
 * them as soft references in the application's fighter photo map, keyed by URL. Round r uses
 * promotedList entries 2r-2 and 2r-1, so round 1 takes indexes 0 and 1 and round 3 takes 4 and 5.
 * A loading dialog appears only when the task is built with a Context. The handler then receives
 * GET_PHOTO_SUCCESS on success, or -10000 with the ErrorException on a server error.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.fight.SingleFightBase;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.dialog.SubmitCancelDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.lang.ref.SoftReference;
import java.util.List;

public class GetSingleFighterPhoto extends AsyncTask<Void, Void, Integer> {
	private Context mContext;
	private List<User> promotedList;
	private Handler updateViewHandler;
	private ErrorException errorException;
	private SubmitCancelDialog submitCancelDialog;
	private Bitmap bmpLeft, bmpRight;
	private SimpleLoadingDialog simpleLoadingDialog;
	private int round;
	
	public GetSingleFighterPhoto(Context mContext, List<User> promotedList, Handler updateViewHandler, SubmitCancelDialog submitCancelDialog) {
		this.mContext = mContext;
		this.updateViewHandler = updateViewHandler;
		this.submitCancelDialog = submitCancelDialog;
		this.promotedList = promotedList;
	}
	
	/**
	 * Takes the fighter list from the application, so no dialog is shown and the list must already
	 * be filled, as GetSingleFighterTask does.
	 */
	public GetSingleFighterPhoto(Handler updateViewHandler) {
		this.updateViewHandler = updateViewHandler;
		promotedList = DouDouApplication.getInstance().getFighterList();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mContext != null) {
			simpleLoadingDialog = new SimpleLoadingDialog(mContext);
			simpleLoadingDialog.show(R.string.loading, updateViewHandler, submitCancelDialog);
		}
	};
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Round is read at run time and must be at least 1, with 2*round no larger than the list
		// size; otherwise get throws IndexOutOfBoundsException, which is not caught here.
		round = DouDouApplication.getInstance().getFightBean().getRound();
		DoudouServerImpl doudouServerImpl = new DoudouServerImpl();
		try {
			bmpLeft = doudouServerImpl.getImage(promotedList.get(2 * round - 2).getTheme().getPhoto().getLargeURL());
			bmpRight = doudouServerImpl.getImage(promotedList.get(2 * round - 1).getTheme().getPhoto().getLargeURL());
			
			// Checked only after both downloads; a cancelled run skips caching, and AsyncTask
			// calls onCancelled instead of onPostExecute for it.
			if (isCancelled()) {
				return -1000000000;
			} else {
				DouDouApplication.getInstance().getFighterPhoto()
				.put(promotedList.get(2*round-2).getTheme().getPhoto().getLargeURL(), new SoftReference<Bitmap>(bmpLeft));
				DouDouApplication.getInstance().getFighterPhoto()
				.put(promotedList.get(2*round-1).getTheme().getPhoto().getLargeURL(), new SoftReference<Bitmap>(bmpRight));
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
		// Null when the task was built with the handler-only constructor.
		if (simpleLoadingDialog != null) {
			simpleLoadingDialog.dismiss();
		}

		Message msg = updateViewHandler.obtainMessage();
		// Any other code, such as the cancel value, sends nothing.
		switch (result) {
		case 10001:
			msg.what = SingleFightBase.GET_PHOTO_SUCCESS;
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
