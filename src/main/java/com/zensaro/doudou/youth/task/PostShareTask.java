/*
 * Posts a status with an image to Sina Weibo while a loading dialog is shown. doInBackground
 * URL-encodes the text, uploads it with the image and maps the outcome to a code: 10001 for
 * success, Constant.ACCESSOR_WAS_REVOKED for a revoked or rejected token, the Weibo error code for
 * other API errors, and -10000 for encoding or client exceptions. onPostExecute closes the loading
 * dialog and then dismisses the caller's share dialog, opens dialog 5, or shows error in a toast.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.constant.Constant;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.http.ErrorUtils;
import bravelio.http.ImageItem;

public class PostShareTask extends AsyncTask<Void, Void, Integer> {

	/******************************变量********************************/

	private Context mContext;
	private Weibo weibo;
	private String shareContent;
	private ImageItem item;
	/**
	 * Share dialog owned by the caller; it is dismissed only after a successful post.
	 */
	private Dialog dialog;
	private SimpleLoadingDialog loadingDialog;
	private String error;

	/******************************构造函数********************************/
	public PostShareTask(Context context, Weibo weibo, String shareContent,
			ImageItem item, Dialog dialog) {
		this.mContext = context;
		this.weibo = weibo;
		this.shareContent = shareContent;
		this.item = item;
		this.dialog = dialog;
	}

	/******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loadingDialog = new SimpleLoadingDialog(mContext);
		loadingDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			String content = URLEncoder.encode(shareContent, "UTF-8");
			bravelio.Status photo_status = weibo.uploadStatus(content, item);

			// A non-null error on the returned status means the API reported a failure even though
			// no exception was thrown.
			if (photo_status.getError() != null) {
				ErrorUtils errorUtils = new ErrorUtils();
				errorUtils.setError_code(photo_status.getError_code());
				errorUtils.setError(photo_status.getError());
				error = errorUtils.getDetailError();
				// A revoked accessor and a rejected token both become ACCESSOR_WAS_REVOKED, so
				// onPostExecute handles them the same way.
				if (errorUtils.getDetailErrorCode() == Constant.ACCESSOR_WAS_REVOKED
						|| errorUtils.getDetailErrorCode() == Constant.TOKEN_REJECTED) {
					return Constant.ACCESSOR_WAS_REVOKED;
				} else {
					// Other errors return the raw code parsed as an integer, and error already
					// holds the detailed text.
					return Integer.valueOf(errorUtils.getError_code());
				}
			} else {
				// 10001 is the success code that onPostExecute switches on.
				return 10001;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			error = mContext.getResources().getString(R.string.data_error);
			return -10000;
		} catch (WeiboException e) {
			e.printStackTrace();
			error = mContext.getResources().getString(R.string.data_error);
			return -10000;
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		loadingDialog.dismiss();
		switch (result) {
		case 10001:
			Toast.makeText(mContext, R.string.post_success, Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
			break;

		case Constant.ACCESSOR_WAS_REVOKED:
			((Activity) mContext).showDialog(5);
			break;

		default:
			ToastFactory.showInfo(mContext, error, Toast.LENGTH_SHORT);
			break;
		}
	}
}
