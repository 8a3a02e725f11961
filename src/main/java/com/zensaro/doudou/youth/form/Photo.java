/*
 * Builds Photo objects from server JSON, either one object per Photo or a whole "photos" array
 * through constructPhotos. Each stored url is mapped to full image addresses through Server's
 * helpers. id and status are read as strings and converted with Base's helpers. A bitmap is
 * attached later by whoever downloads the image, and BitmapProcess.recycleBitmap frees it.
 */
package com.zensaro.doudou.youth.form;

import android.graphics.Bitmap;

import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo parsed from server JSON. url is "<folder>/<file>"; Server's helpers turn it into the
 * large and small image addresses. status 1 is approved, 0 under review. The bitmap is only held
 * here and is left out of Gson.
 */
public class Photo extends Base {
	private long id;
	private String url;
	private int status;
	/**
	 * transient also keeps the bitmap out of Java serialization.
	 */
	private transient Bitmap bitmap;

	/**
	 * Leaves id 0, url null and status 0 until the setters are called.
	 */
	public Photo() {
		super();
	}

	/**
	 * A null object leaves the defaults.
	 */
	public Photo(JSONObject json_data) {
		if (json_data == null)
			return;
		id = getKeyValue4Long(getKeyValue4String(json_data, "id"));
		url = getKeyValue4String(json_data, "url");
		status = getKeyValue4Int(getKeyValue4String(json_data, "status"));
	}

	/**
	 * Reads the "photos" array. An error reply is thrown as a DouDouException, and JSON errors
	 * are thrown with a fixed message.
	 */
	public static List<Photo> constructPhotos(JSONObject json_data)
			throws DouDouException {
		List<Photo> photos = new ArrayList<Photo>();
		try {
			// A "code" key marks an error reply, so it is thrown even when a "photos" array is
			// also present.
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			JSONArray json_array = getKeyValue4JSONArray(getKeyValue4String(
					json_data, "photos"));
			// When no array is found the list comes back empty; this method never returns null.
			if (json_array != null) {
				for (int i = 0; i < json_array.length(); i++) {
					// An element that is not an object makes getJSONObject throw, and the photos
					// parsed so far are discarded.
					photos.add(new Photo(json_array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
		return photos;
	}

	/**
	 * null when there is no url.
	 */
	public String getLargeURL() {
		if (url == null)
			return null;
		return new Server().getImgUrl(url);
	}

	/**
	 * "" when there is no url.
	 */
	public String getSmallURL() {
		return new Server().getSmallImgUrl(url);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
