/*
 * Loads a user's Sina Weibo key, secret and friend ids from the server through inviteToHelp. It
 * then sets that token on the Weibo object and fills in each friend's screen name with showUser,
 * under a loading dialog. Results stay on the weiboSina field, and onPostExecute only dismisses
 * the dialog.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.WeiboSina;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import org.json.JSONObject;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;

public class CheckDoudouSinaFriendsTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext = null;
	private SimpleLoadingDialog dialog = null;
	private WeiboSina weiboSina = null;
	private String userId;
	private Weibo weibo;

	public CheckDoudouSinaFriendsTask(Context mContext, String userId, Handler updateViewHandler) {
		this.mContext = mContext;
		this.userId = userId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new SimpleLoadingDialog(mContext);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		try {
			JSONObject json_data = mDoudouServerImpl.inviteToHelp(userId);
			if (json_data == null) {
				return -1;
			}

			weiboSina = new WeiboSina(json_data);
			if ("null".equals(weiboSina.getKey()) || "null".equals(weiboSina.getSecret())) {
				return 17;
			}

			weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(weiboSina.getKey(), weiboSina.getSecret());

			if (weiboSina.getIdsList() != null) {
				// One showUser call per friend id. A WeiboException on any entry ends the loop,
				// leaving later entries without a screen name.
				for (int i = 0; i < weiboSina.getIdsList().size(); i++) {
					weiboSina.getIdsList().get(i).setScreenName(weibo.showUser(weiboSina.getIdsList().get(i).getSinaId()).getScreenName());
				}
			}

		} catch (DouDouException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		dialog.dismiss();

	}

}
