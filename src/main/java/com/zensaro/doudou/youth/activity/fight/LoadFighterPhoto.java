/*
 * Returns a fighter photo for a key by first checking a caller-owned map of soft references and,
 * on a miss or a collected bitmap, loading it from PhotoCache, storing it back in the map and
 * reading it again.
 */
package com.zensaro.doudou.youth.activity.fight;

import android.graphics.Bitmap;

import com.zensaro.doudou.youth.utils.PhotoCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/*
 * 读取用户头像
 */
public class LoadFighterPhoto {

	public static Bitmap loadPhoto(
			HashMap<String, SoftReference<Bitmap>> fighterPhoto, String where) {
		Bitmap bitmap = getSoftReferencePhoto(fighterPhoto, where);
		// 若没有找到
		if (bitmap == null) {
			// 获取缓存中的图片,若无,则无
			Bitmap cachePhoto = PhotoCache.getCachePhoto(where);
			// If PhotoCache has no photo, a reference to null is stored, so the second lookup
			// returns null and later calls retry PhotoCache.
			fighterPhoto.put(where, new SoftReference<Bitmap>(cachePhoto));
			// 再次获取
			bitmap = getSoftReferencePhoto(fighterPhoto, where);
		}
		return bitmap;
	}
	
	/**
	 * 从软引用中取得Bitmap
	 * @param where 检索的地址
	 * @return 若没找到，则返回null
	 */
	private static Bitmap getSoftReferencePhoto(
			HashMap<String, SoftReference<Bitmap>> fighterPhoto, String where) {
		Bitmap bitmap = null;
		// 如果fighterPhoto包含此索引
		if (fighterPhoto.containsKey(where)) {
			// 获取索引对应的value (SoftReference)
			SoftReference<Bitmap> softReference = fighterPhoto.get(where);
			if (softReference.get() != null) {
				// 获取图片,若已被GC,则为null
				bitmap = softReference.get();
			}
		}
		return bitmap;
	}
}
