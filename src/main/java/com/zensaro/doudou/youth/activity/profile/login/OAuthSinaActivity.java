/*
 * Runs a Sina OAuth login or account-binding flow inside a WebView, using a request token, a
 * six-digit PIN and an access token. onCreate fetches a request token on a background thread and
 * reports progress to the main-thread handler through message codes. On success the handler builds
 * the authorization URL, loads it and attaches a JavaScript bridge. When an authorization page
 * finishes loading, its HTML comes back through the bridge, the PIN is pulled out and exchanged
 * for an access token, and a login or bind task starts depending on the launching intent's action.
 * Results come back to the same handler, which opens Home or Editing, or returns key and secret to
 * the caller.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.task.BindSinaUserTask_;
import com.zensaro.doudou.youth.task.LoadingWebViewTask;
import com.zensaro.doudou.youth.task.OAuthSinaTask_;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bravelio.Weibo;
import bravelio.WeiboException;
import bravelio.andriodexamples.OAuthConstant;
import bravelio.http.AccessToken;
import bravelio.http.HttpClient;
import bravelio.http.RequestToken;

public class OAuthSinaActivity extends Activity {
	private WebView wv = null;
	private HttpClient httpClient;
	private RequestToken requestToken;
	private String authUrl = null;
	private AccessToken accessToken;
	private Context context = null;
	private String action = null;
	/**
	 * Written by WebViewClient callbacks on the UI thread and read inside the bridge methods,
	 * which WebView invokes on a separate thread, so volatile keeps the latest page visible to
	 * them.
	 */
	private volatile String currentPageUrl = null;
	/**
	 * Kept from a user whose profile is incomplete, so case 10004 can pass it to Editing after the
	 * Weibo profile lookup returns.
	 */
	private long userId;
	private static final int REQUEST_START = 100;
	private static final int REQUEST_TOKEN_SUCCESS = 200;
	private static final int REQUEST_ERROR = -200;
	/**
	 * Created during field initialisation, so it binds to the main looper; background threads and
	 * tasks post here and all UI work happens in handleMessage.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REQUEST_START:
				ToastFactory.Show_Toast = true;
				ToastFactory.showLoading(OAuthSinaActivity.this);
				break;
			case REQUEST_ERROR:
				ToastFactory.Show_Toast = false;
				ToastFactory.cancel();
				ToastFactory.showInfo(context, "网络连接失败,请稍后重试!", Toast.LENGTH_SHORT);
				break;
			case REQUEST_TOKEN_SUCCESS:
				// Plain concatenation of the authorization URL, the request token and fixed query
				// parameters; authUrl also serves as the reference for isAuthorizationPage, which
				// returns false for every page until it is set here.
				authUrl = httpClient.getAuthorizationURL()+"?oauth_token="
				+requestToken.getToken()+"&oauth_callback=&from=xweibo";
				// The injected javascript: URLs and the window.Methods bridge calls only run with
				// JavaScript enabled.
				wv.getSettings().setJavaScriptEnabled(true);
				wv.getSettings().setSupportZoom(true);
				wv.getSettings().setBuiltInZoomControls(true);
				
				new LoadingWebViewTask(wv, authUrl).execute();
				// A WebView holds one WebViewClient at a time, so this client is replaced by wvc
				// once setWebViewClient(wvc) runs below.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						new LoadingWebViewTask(view, url).execute();
						return true;
					}
				});
				// The name "Methods" must match the window.Methods references in the scripts
				// injected in onPageFinished.
				wv.addJavascriptInterface(new JavaScriptInterface(), "Methods");
				WebViewClient wvc = new WebViewClient() {  
		            @Override
		            public void onPageStarted(WebView view, String url, Bitmap favicon) {
		            	// Updating the URL both when a page starts and when it finishes keeps the
		            	// bridge checks tied to the page whose script may be calling in.
		            	currentPageUrl = url;
		            	super.onPageStarted(view, url, favicon);
		            }
		            public void onPageFinished(WebView view, String url) {  
		            	currentPageUrl = url;
		            	if(isAuthorizationPage(url)){
		            		// Sends the page's full html markup to getHTML, where the PIN is
		            		// searched for.
		            		view.loadUrl("javascript:window.Methods.getHTML('<head>'+document" +
		            				".getElementsByTagName('html')[0].innerHTML+'</head>');");  
		            		// Rebinds the first element with class cancel-btn so that clicking it
		            		// calls the bridge's cancel and closes this activity.
		            		view.loadUrl("javascript:document.getElementsByClassName('cancel-btn')"+
		            			    "[0].onclick=doclick;function doclick(){ window.Methods.cancel();}");
		            	}
		            	super.onPageFinished(view, url); 
		            }
		        };
				wv.setWebViewClient(wvc); 
				// The loading toast is dismissed once the page is queued for loading, not when it
				// finishes.
				ToastFactory.Show_Toast = false;
				ToastFactory.cancel();
				break;
			case 10001:
				User user = (User)msg.obj;
				if(user.isPerfectMaterial()){
					DouDouApplication us = (DouDouApplication)getApplicationContext();
					us.setUser(user);
					
					us.startIMService();
					
					Intent intent = new Intent(OAuthSinaActivity.this,Home.class);
					// If Home is already in the back stack, the activities above it are cleared
					// instead of stacking a second Home.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				}else{
					userId = user.getId();
					// verifyCredentials uses the token stored in the shared Weibo instance by
					// getHTML and runs off the main thread; its result returns as 10004, a failure
					// as -10000.
					new Thread(){
		          		@Override
		          		public void run() {
		          			super.run();
		          			Weibo weibo = OAuthConstant.getInstance().getWeibo();
		          			try {
								bravelio.User sina = weibo.verifyCredentials();
								Message msg = handler.obtainMessage();
								msg.what = 10004;
								msg.obj = sina;
								handler.sendMessage(msg);
							} catch (WeiboException e) {
								e.printStackTrace();
								// Wrapping the WeiboException in an ErrorException lets case
								// -10000 read every error the same way through getError.
								ErrorException errorException = 
										new ErrorException(e.getStatusCode(), e.getMessage());
								Message msg = handler.obtainMessage();
								msg.what = -10000;
								msg.obj = errorException;
								handler.sendMessage(msg);
							}
		          		}
		          	}.start();
				}
				break;
			case 10002:
				user = (User)msg.obj;
				bindSuccess(user);
				break;
			case 10004:
				bravelio.User sina = (bravelio.User)msg.obj;
				ToastFactory.showInfo(OAuthSinaActivity.this, "请完善您的个人资料!", Toast.LENGTH_SHORT);
				// Editing is opened with the sina.register action and prefilled with the saved
				// userId plus the Sina name and gender; this activity then finishes.
				Intent intent = new Intent(OAuthSinaActivity.this,Editing.class);
				intent.setAction("android.activity.sina.register");
				intent.putExtra("userId", userId);
				intent.putExtra("userName", sina.getName());
				intent.putExtra("gender", sina.getGender());
				startActivity(intent);
				finish();
				break;
			case -10000:
				ErrorException errorException = (ErrorException)msg.obj;
				ToastFactory.showInfo(context, errorException.getError(), Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	/**   
	 * 获取新浪认证登录网页中的pin   
	 */
	class JavaScriptInterface {
		/**
		 * cancel only closes the activity while the current page has the same scheme and host as
		 * authUrl, so scripts on other sites cannot trigger it.
		 */
		@JavascriptInterface
		public void cancel() {
			if(!isAuthorizationPage(currentPageUrl)){
				return;
			}
			finish();
		}
		@JavascriptInterface
		public void getHTML(String html){
			if(!isAuthorizationPage(currentPageUrl)){
				return;
			}
			// Two passes: for HTML containing ">123456<", getPinString returns ">123456<" and
			// getPin returns "123456"; if no element holds exactly six digits both return "" and
			// nothing further happens.
			String pinString = getPinString(html);
			String pin = getPin(pinString);
            if(!pin.equals("")){
           	 try {
					// Runs synchronously on the bridge thread; a WeiboException from here or the
					// calls below is reported as REQUEST_ERROR.
					accessToken = httpClient.getOAuthAccessToken(requestToken, pin);
					Weibo weibo = OAuthConstant.getInstance().getWeibo();  
					// Storing the token in the shared Weibo instance is what lets the later
					// verifyCredentials call in case 10001 act for this account.
					weibo.setToken(accessToken.getToken(), accessToken.getTokenSecret());
					Intent intent = getIntent();
					// Saved in the field because bindSuccess reads it once the bind task reports
					// back; actions other than login, post or follow stop after the token is
					// stored.
					action = intent.getAction();
					if("android.activity.sina.login".equals(action)){
						WeiboPlatform weiboPlatform = new WeiboPlatform(accessToken);
						new OAuthSinaTask_(OAuthSinaActivity.this, weiboPlatform, handler).execute();
					}else if("android.activity.sina.post".equals(action)||
							 "android.activity.sina.follow".equals(action)){
						WeiboPlatform weiboPlatform = new WeiboPlatform(accessToken);
						new BindSinaUserTask_(OAuthSinaActivity.this, weiboPlatform, 
							DouDouApplication.getInstance().getCurrentUser().getId(), handler).execute();
					}
				} catch (WeiboException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REQUEST_ERROR);
				}
           }
		}
    	public String getPinString(String html){
    		String ret="";
   		 	// The surrounding angle brackets require the six digits to be the whole text of an
   		 	// element; find returns only the first such match.
   		 	String regEx = ">[0-9]{6}<";
   		 	Pattern p = Pattern.compile(regEx);
   		 	Matcher m = p.matcher(html);
   		 	boolean result = m.find();
    		if(result){
    			ret = m.group(0);
    		}
    		return ret;
    	}
        public String getPin(String html){
           String ret="";
      	   String regEx = "[0-9]{6}";
      	   Pattern p = Pattern.compile(regEx);
      	   Matcher m = p.matcher(html);
      	   boolean result = m.find();
       	   if(result){
       		 	ret = m.group(0);
       	   }
       	   return ret;
        }
	 }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview);
		context = this;
		viewAdapter();
		httpClient = new HttpClient();
		// REQUEST_START is posted from this thread but handled on the main thread; requestToken is
		// assigned before REQUEST_TOKEN_SUCCESS is posted, so the handler always sees it set.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					handler.sendEmptyMessage(REQUEST_START);
					requestToken = httpClient.getOAuthRequestToken();
					handler.sendEmptyMessage(REQUEST_TOKEN_SUCCESS);
				} catch (WeiboException e) {
					handler.sendEmptyMessage(REQUEST_ERROR);
				}
			}
		}.start();
	}
	private void viewAdapter(){
		this.wv = (WebView)findViewById(R.id.web);
	}
	/**
	 * Compares only scheme and host, case-insensitively, so any path or query on the authorization
	 * host counts; a null url or an unset authUrl gives false.
	 */
	private boolean isAuthorizationPage(String url){
		if(url == null || authUrl == null){
			return false;
		}
		Uri page = Uri.parse(url);
		Uri auth = Uri.parse(authUrl);
		return page.getHost() != null && page.getHost().equalsIgnoreCase(auth.getHost())
				&& page.getScheme() != null && page.getScheme().equalsIgnoreCase(auth.getScheme());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
    
	/**
	 * Hands the bound account's key and secret back to the caller through setResult; the Profile
	 * or Home class in the intent is never started, the intent only carries extras.
	 */
	private void bindSuccess(User user){
		if("android.activity.sina.post".equals(action)){
			Intent intent = new Intent(OAuthSinaActivity.this,Profile.class);
			intent.putExtra("key", user.getSina().getKey());
			intent.putExtra("secret", user.getSina().getSecret());
			setResult(RESULT_OK, intent);
			this.finish();
		}else if("android.activity.sina.follow".equals(action)){
			Intent intent = new Intent(OAuthSinaActivity.this,Home.class);
			intent.putExtra("key", user.getSina().getKey());
			intent.putExtra("secret", user.getSina().getSecret());
			setResult(RESULT_OK, intent);
			this.finish();
		}
	}
}
