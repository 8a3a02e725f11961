package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

/**
 * Reads the local app version code; the server check itself is stubbed
 */
public class CheckUpdate extends AsyncTask<Void, Void, Integer> {
	
	private Context context = null;

	public CheckUpdate(Context context) {
		this.context = context;
	}
	/**
	 * Always returns 0; no request is made in the background.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
			return 0;
	}
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		result.intValue();
		UpdateAppConfig.getAppVerCode(context);
	}
}
