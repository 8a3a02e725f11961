package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.constant.Constant;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;

import org.json.JSONException;
import org.json.JSONObject;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;
import bravelio.http.ErrorUtils;

/**
 * Check user for follow doudou on sina, if is not follow, Alert dialog and let user follow doudou
 */
public class CheckFollowSinaTask_ extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private WeiboPlatform sina;
	private ErrorException error;
	private long userId;
	private SimpleLoadingDialog dialog;
	/**
	 * Both values are kept for the background lookup; onPostExecute casts mContext to Activity
	 * when it has to show dialog 5.
	 */
	public CheckFollowSinaTask_(Context context, long userId){
		this.mContext = context;
		this.userId = userId;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		dialog = new SimpleLoadingDialog(mContext);
		dialog.show();
	}
	/**
	 * Returns -10000 when the server lookup or the follow call fails (error is set; a Weibo error
	 * text that is not JSON is shown as it is) and 10001 after the follow call succeeds. It
	 * returns 40072 when there is no usable key/secret or Weibo reports 40072 or 40113.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerInter server = new DoudouServerImpl();
		
		try {
			sina = server.sinaInfo(userId);
		} catch (DouDouException e) {
			e.printStackTrace();
			error = new ErrorException(e.getStatusCode(), e.getMessage());
			return -10000;
		}
		// Both key and secret are needed for setToken; without them the method falls through to
		// 40072 so the user is prompted instead.
		if(sina != null && sina.getKey() != null && sina.getSecret() != null){
			Weibo weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(sina.getKey(), sina.getSecret());
			// Follow doudou
			try {
				weibo.createFriendship("1234567890",true);
				return 10001;
			} catch (WeiboException e) {
				e.printStackTrace();
				try {
					// The WeiboException message is parsed as a JSON error body; codes 40072 and
					// 40113 are both reported as 40072.
					JSONObject json_data3 = new JSONObject(e.getMessage());				
					ErrorUtils errorUtils = new ErrorUtils(json_data3);
					if(errorUtils.getDetailErrorCode().intValue() == Constant.ACCESSOR_WAS_REVOKED
							|| errorUtils.getDetailErrorCode().intValue() == Constant.TOKEN_REJECTED){
						return Constant.ACCESSOR_WAS_REVOKED;
					} else {
						error = new ErrorException(errorUtils.getDetailErrorCode(), errorUtils.getDetailError());
						return -10000;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					error = new ErrorException(e.getStatusCode(), e.getMessage());
					return -10000;
				}
			}
		}
		return Constant.ACCESSOR_WAS_REVOKED;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dialog.dismiss();
		// 40072 opens dialog 5 on the Activity. The default branch relies on error having been set
		// by a -10000 path.
		switch(result){
		case Constant.ACCESSOR_WAS_REVOKED: 
			((Activity)mContext).showDialog(5);
			break;
		case 10001:
			ToastFactory.showInfo(mContext, R.string.follow_success, Toast.LENGTH_SHORT);
			break;
		default:
			ToastFactory.showInfo(mContext, error.getError(), Toast.LENGTH_SHORT);
			break;
		}
	}

}
