/*
 * Fetches the current ad from the server in the background, downloads its image, keeps a JPEG copy
 * on external storage, and hands the finished AdsBean to the application object. doInBackground
 * sends the version, builds a bean from the first element of the reply, and attaches a bitmap to
 * it. The bean reaches onPostExecute only with a bitmap attached. A missing reply, a status reply,
 * a failed download or a failed store each yield null, and then the application's ad is not
 * replaced.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.bean.AdsBean;
import com.zensaro.doudou.youth.server.CommonServer;
import com.zensaro.doudou.youth.server.Server;
import com.zensaro.doudou.youth.utils.PhotoProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取后台广播任务
 */
public class AdsTask extends AsyncTask<Integer, AdsBean, AdsBean> {

	private Context context = null;

	public AdsTask(Context context) {
		this.context = context;
	}

	@Override
	protected AdsBean doInBackground(Integer... params) {
		CommonServer commonServer = new CommonServer();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("version", params[0] + "");
		param.put("path", commonServer.getInvokeNativeFunctionSource(Server.SOURCE_ADS_INDEX));
		param.put("action", commonServer.getInvokeNativeFunctionAction(Server.SOURCE_ADS_INDEX, Server.ACTION_INDEX_ONE));
		JSONArray json_array = commonServer.getJSONArray(param);
		AdsBean adsBean = null;
		// Only the first array element is read. A null or empty array skips bean creation, so the
		// method falls through and returns null.
		if (json_array != null && json_array.length() > 0) {
			try {
				JSONObject json_data = json_array.getJSONObject(0);
				// An object carrying a "result" key is a status reply rather than an ad, so no ad
				// is produced.
				if (json_data.has("result")) {
					return null;
				} else {
					adsBean = new AdsBean(json_data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		boolean isSuccess = false;
		if (adsBean == null) {
			adsBean = null;
		} else {
			// Three segments are joined with slashes: project, image source, then the bean's path.
			// For example, "p", "img" and "a.jpg" give "p/img/a.jpg".
			String url = commonServer.getInvokeNativeFunctionProject() + "/" + commonServer.getInvokeNativeFunctionSource(Server.SOURCE_IMAGE_INDEX)
					+ "/" + adsBean.getPath();
			Bitmap bm = commonServer.getBitmap(url);
			if (bm == null) {
				adsBean = null;
			} else {
				// Without mounted external storage, isSuccess stays false, so the ad is dropped
				// even though the bitmap downloaded.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File picFile_ads = PhotoProcess.createAdsImageFile(adsBean.getId());
					String stringPicAdsUrl = picFile_ads.toString();
					// The file is keyed by ad id. If it already exists, the stored copy is decoded
					// and replaces the downloaded bitmap; a copy that can't be written or decoded
					// drops the ad.
					if (!picFile_ads.isFile()) {
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(picFile_ads);
							// isSuccess takes compress's return value, so a false from compress
							// also drops the ad, as does an IOException thrown while opening the
							// file.
							isSuccess = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						bm = BitmapFactory.decodeFile(stringPicAdsUrl);
						isSuccess = bm != null;
					}
				}

				if (isSuccess) {
					adsBean.setBmPreview(bm);
				} else {
					adsBean = null;
				}
			}
		}

		return adsBean;
	}

	@Override
	protected void onPostExecute(AdsBean result) {
		super.onPostExecute(result);
		// Only a non-null bean is stored, on the object reached through getApplicationContext,
		// which must be a DouDouApplication for the cast.
		if (result != null) {
			((DouDouApplication) context.getApplicationContext()).setAdsBean(result);
		} else {
			AdsTask adsTask = new AdsTask(this.context);
		}
	}

}
