/*
 * Loads one album for a user id and album type. It clears the list view, fetches the photo list
 * and sends it as ADAPTER_UPDATE_PHOTO_COUNT, then downloads each thumbnail and sends
 * ADAPTER_UPDATE_PHOTO_IMAGE after each one. Cancellation is checked before the list is sent and
 * after every thumbnail. At the end Album.RELOAD is cleared, the progress bar is hidden, and a
 * server error is forwarded as what -10000.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.album.Album;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

public class GetPhoto extends AsyncTask<Void, Void, Integer>
{	
	private Context context;
	private long uid;
	private int type;
	private Handler handler;
	private ErrorException errorException;
	
	public GetPhoto( long uid, int type, Context context, Handler handler)
	{
		this.context = context;
		this.uid = uid;
		this.type = type;
		this.handler = handler;
	}	
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		((Activity) context).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		
		handler.sendEmptyMessage(Album.CLEAR_LIST_DATA);
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		Integer result = null;
		
		try
		{
			DoudouServerImpl server = new DoudouServerImpl();
			List<Photo> listPhoto = server.album(uid, type);
			
			
			//加载缩略图前，若task被取消，则中止操作
			if( isCancelled() )
				return null;
			
			Message msg = handler.obtainMessage();
			msg.obj = listPhoto;
			// Sent even when the list is null or empty.
			msg.what = Album.ADAPTER_UPDATE_PHOTO_COUNT;
			handler.sendMessage(msg);
			
			if( listPhoto != null && listPhoto.size() != 0)
			{
				//根据返回的List<Photo>去获取每一个Photo的缩略图
				for( Photo photo : listPhoto)
				{
					// Thumbnails download one at a time in list order, so a cancel during a
					// download is noticed only after that download finishes.
					photo.setBitmap(server.getImage(photo.getSmallURL()));
					//若用户取消task，则中止此操作
					if( !isCancelled() )
						handler.sendEmptyMessage(Album.ADAPTER_UPDATE_PHOTO_IMAGE);	
					else
						return null;
				}
			}
			
			result = 10001;
		} 
		catch (DouDouException e)
		{
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			result = -10000;
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) 
	{
		super.onPostExecute(result);
		
		Album.RELOAD = false;
		((Activity) context).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		
		// A null result never reaches this switch, because AsyncTask delivers a cancelled task to
		// onCancelled instead of onPostExecute.
		switch( result )
		{
			case -10000:
				Message msg = new Message();
				msg.obj = errorException;
				msg.what = -10000;
				handler.sendMessage(msg);
				break;
		}
	}
	
	/**
	 * On cancel only the default handling runs, so RELOAD and the progress bar are left as they
	 * were.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
}
