/*
 * Follows the fixed Sina account with the Weibo client supplied by the caller and reports the
 * outcome. Success toasts follow_success. A JSON error whose detail code is ACCESSOR_WAS_REVOKED
 * or TOKEN_REJECTED sends MainService.ACCESSOR_WAS_REVOKED to the handler, and any other failure
 * toasts error.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.constant.Constant;
import com.zensaro.doudou.youth.services.MainService;

import org.json.JSONException;
import org.json.JSONObject;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.http.ErrorUtils;

/**
 * Follow DouDou on Sina
 *
 */
public class FollowSinaTask extends AsyncTask<Void, Void, Integer>{
	private Context mContext;
	private Weibo weibo;
	private String error;
	private Handler handler;
	
	public FollowSinaTask(Context context, Weibo weibo, Handler handler){
		this.mContext = context;
		this.weibo = weibo;
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			weibo.createFriendship("1234567890",true);
			return 1;
		} catch (WeiboException e) {
			e.printStackTrace();
				try {
					// The exception message is parsed as a JSON error body; if parsing fails,
					// error stays unset and the task returns -1.
					JSONObject json_data3 = new JSONObject(e.getMessage());				
					ErrorUtils errorUtils = new ErrorUtils(json_data3);
					if(errorUtils.getDetailErrorCode().intValue() == Constant.ACCESSOR_WAS_REVOKED
							|| errorUtils.getDetailErrorCode().intValue() == Constant.TOKEN_REJECTED){
						return Constant.ACCESSOR_WAS_REVOKED;
					} else {
						// Only detail codes other than the two token codes set error, which the
						// default case toasts.
						error = errorUtils.getDetailError();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch(result){
		case 1:
			Toast.makeText(mContext, R.string.follow_success, Toast.LENGTH_SHORT).show();
			break;
		// Constant.ACCESSOR_WAS_REVOKED must differ from 1 for this switch to compile, and its
		// distinct value keeps it apart from the -1 default path.
		case Constant.ACCESSOR_WAS_REVOKED:
			handler.sendEmptyMessage(MainService.ACCESSOR_WAS_REVOKED);
			break;
		default:
			Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
		}
	}

	
}
