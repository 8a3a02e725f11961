/*
 * Uploads one photo for the given user in the background behind a progress dialog and reports the
 * outcome to a Handler. doInBackground wraps the name, bytes and type in an ImageItem. It passes
 * the app's version code, read from the application statistics, to the server. onPostExecute sends
 * what=10001 with the returned Photo, or what=-10000 with the ErrorException.
 */
package com.zensaro.doudou.youth.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;

public class UploadPhoto4NextTask_ extends AsyncTask<Void, Void, Integer> {

	/*******************************变量********************************/
	
	private Context context;
	private ProgressDialog progressDialog;
	private ErrorException errorException;
	private Handler handler;
	private Photo photo;
	private String photoName;
	
	private long userId;
    private int type;
    private byte[] imageBytes;
	
	/*******************************构造方法********************************/

	public UploadPhoto4NextTask_() {
		super();
	}
	

	public UploadPhoto4NextTask_(Context context, long userId, int type, byte[] imageBytes , String photoName, Handler handler) {
		super();
		this.context = context;
		this.userId = userId;
		this.type = type;
		this.imageBytes = imageBytes;
		this.photoName = photoName;
		this.handler = handler;
	}

	/*******************************方法********************************/

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(context);
		progressDialog.show();
	
	}

	@Override
	protected Integer doInBackground(Void... params) {
	    DoudouServerInter server = new DoudouServerImpl();
	    try {
	    	// type travels inside the ImageItem, not as a separate request parameter.
	    	ImageItem imageItem = new ImageItem(photoName, imageBytes, type);
	    	
	    	// The application context must be a DouDouApplication for this cast to succeed.
	    	DouDouApplication application = (DouDouApplication)context.getApplicationContext();
			photo = server.uploadPhoto4Next(userId, imageItem, application.getmStatistics().getSb().getVersionCode());
			return 10001;
		} catch (DouDouException e) {
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
		}
		return -10000;
	}
	

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		progressDialog = null;
		// Handler code tells the outcomes apart by what: -10000 means obj is an ErrorException,
		// and 10001 means obj is a Photo.
		if (result == -10000) {
			Message message = new Message();
			message.obj = errorException;
			message.what = -10000;
			
			handler.sendMessage(message);
		} else if (result == 10001) {
			Message message = new Message();
			message.obj = photo;
			message.what = 10001;
			handler.sendMessage(message);
		}
		

	}
}
