package com.zensaro.doudou.youth.task;

import android.os.AsyncTask;
import android.webkit.WebView;

/**
 * <p>加载WebView任务</p>
 *
 */
public class LoadingWebViewTask extends AsyncTask<Void, Void, Void>{
	private WebView webView;
	private String url;
	
	public LoadingWebViewTask(WebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}

	
	@Override
	protected Void doInBackground(Void... params) {
		// loadUrl is the only step, posted to the UI thread that owns the WebView, and the task
		// returns nothing.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
		return null;
	}

}
