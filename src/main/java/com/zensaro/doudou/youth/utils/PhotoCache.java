/*
 * A static map from address to a soft-referenced bitmap. Both methods synchronize on the class, so
 * loader threads and the UI thread can use it at the same time.
 */
package com.zensaro.doudou.youth.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Downloaded images by address, in memory. Soft references let the system reclaim them, so a
 * reader must expect a miss.
 */
public class PhotoCache {
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * null when the address was never saved or its bitmap has been reclaimed.
	 */
	public static synchronized Bitmap getCachePhoto(String url) {
		SoftReference<Bitmap> reference = cache.get(url);
		return reference == null ? null : reference.get();
	}

	public static synchronized void saveCachePhoto(String url, Bitmap bitmap) {
		// A later save for the same address replaces the entry; reclaimed entries stay in the map
		// as empty references.
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}
}
