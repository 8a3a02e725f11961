/*
 * Supplies images for list rows without blocking the UI thread. loadDrawable answers at once from
 * PhotoCache when it can. Otherwise it starts one thread for that call, fetches through
 * DoudouServerImpl, and posts the result to the main-looper handler, which then calls the caller's
 * ImageCallback.
 */
package com.zensaro.doudou.youth.activity.ranking;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.PhotoCache;

/**
 * Loads list images off the UI thread through DoudouServerImpl.getImage, which also fills
 * PhotoCache.
 */
public class AsyncImageLoader {
	/**
	 * Bound to the main looper, so imageLoaded runs on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached bitmap, or null and loads it in the background. The callback runs on the
	 * UI thread once the image is loaded; a failed load calls nothing.
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		Bitmap cached = PhotoCache.getCachePhoto(imageUrl);
		if (cached != null)
			return cached;
		new Thread() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = new DoudouServerImpl().getImage(imageUrl);
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(bitmap, imageUrl);
						}
					});
				} catch (DouDouException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// A null return means the image arrives later through the callback, if the load succeeds.
		return null;
	}

	public static interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
