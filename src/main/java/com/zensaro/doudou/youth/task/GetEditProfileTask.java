/*
 * Loads the editable profile for the user id passed first to execute, hiding the screen's content
 * and showing the progress bar meanwhile. When the server returns a user, its large avatar bitmap
 * is downloaded and the user is posted to the handler as what 1. A server error is posted as what
 * -10000 with the ErrorException. Both messages are sent from the background thread.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetEditProfileTask extends AsyncTask<Long, Void, Void>
{
	private Context mContext;
	private ErrorException errorException;
	private Handler handler;
	
	public GetEditProfileTask(Context mContext, Handler handler)
	{
		this.mContext = mContext;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		((Activity) mContext).findViewById(R.id.content).setVisibility(View.INVISIBLE);
		((Activity) mContext).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Void doInBackground(Long... params)
	{
		DoudouServerImpl server = new DoudouServerImpl();
		
		try
		{
			User user = server.editProfileInfo(params[0]);
			
			// A null user sends no message at all, though the screen is still restored in
			// onPostExecute.
			if( user != null)
			{
				if( user.getAvatar() != null)
				{
					Bitmap bitmap = server.getImage(user.getAvatar().getLargeURL());
			    
					user.getAvatar().setBitmap(bitmap);
				}
				
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = user;
				handler.sendMessage(msg);
			}
				
			
		} 
		catch (DouDouException e)
		{
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			
			Message msg = handler.obtainMessage();
			msg.what = -10000;
			msg.obj = errorException;
			handler.sendMessage(msg);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		((Activity) mContext).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		((Activity) mContext).findViewById(R.id.content).setVisibility(View.VISIBLE);
		// Set after every run, whether or not a user came back.
		Profile.Reload = true;
	}
}
