/*
 * Deletes one of the current user's photos on the server behind a loading dialog and reports the
 * server's answer to the handler. The returned Info, whatever its code, goes to the handler as
 * ADAPTER_UPDATE_PHOTO_DELETE_INFO, and a thrown error goes as message -10000 with an
 * ErrorException; both messages are sent from the worker thread. The task result only records
 * whether the code was 10001, which onPostExecute uses to update the list it shares with the
 * adapter.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.activity.album.Album;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.LogUtils;

import java.util.List;

/**
 * delete Photo by photoID
 */
public class DeletePhotos extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private ErrorException errorException;
	private Handler handler;
	/**
	 * This list is shared with the caller, and only onPostExecute removes from it, at position.
	 */
	private List<Photo> listPhotos;
	private Album.ThemeAdapter themeAdapter;
	private long photoId;
	private int position;
	private SimpleLoadingDialog dialog;

	public DeletePhotos(Context context,long photoId, Handler handler, int position, List<Photo> listPhotos,
			Album.ThemeAdapter themeAdapter) {
		this.mContext = context;
		this.handler = handler;
		this.photoId = photoId;
		this.position = position;
		this.listPhotos = listPhotos;
		this.themeAdapter = themeAdapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new SimpleLoadingDialog(mContext);
		dialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Requires the application to be DouDouApplication with getCurrentUser set.
		long userId = ((DouDouApplication) mContext.getApplicationContext()).getCurrentUser().getId();
		boolean isSucess = false;
		DoudouServerImpl server = new DoudouServerImpl();
		try {
			LogUtils.i("Info", "userId : "+userId);
			LogUtils.i("Info", "photoId : "+photoId);
			Info info = server.deletePhoto(userId, photoId);
			
			// A null Info sends no message and leaves the result false, so nothing is removed.
			if (info != null) {
				LogUtils.i("Info", info.getCode() + "");
				LogUtils.i("Info", info.getMessage());
				Message msg = handler.obtainMessage();
				msg.obj = info;
				msg.what = Album.ADAPTER_UPDATE_PHOTO_DELETE_INFO;
				handler.sendMessage(msg);
				if (info.getCode() == 10001) {
					isSucess = true;
				}
			}
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			// The handler receives the error through its own message, while onPostExecute only
			// sees false and leaves the list unchanged.
			Message msg = handler.obtainMessage();
			msg.what = -10000;
			msg.obj = errorException;
			handler.sendMessage(msg);
		}
		return isSucess;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// Only a server code of 10001 removes the photo and refreshes the adapter, both on the UI
		// thread. position must still index the same photo as at construction.
		if (result) {
			listPhotos.remove(position);
			themeAdapter.notifyDataSetChanged();
		}
	}

}
