package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

/**
 * Fills in missing thumbnails for the given photos, setting each Photo's bitmap in place, then
 * tells the handler to redraw.
 */
public class GetAvatarTask extends AsyncTask<Photo, Void, Integer>
{
	private Context mContext;
	private Handler updateViewHandler;
	private ErrorException errorException;
	
	public GetAvatarTask(Context mContext, Handler updateViewHandler)
	{
		this.mContext = mContext;
		this.updateViewHandler = updateViewHandler;
	}
	
	@Override
	protected Integer doInBackground(Photo... params)
	{
		if( params.length > 0 )
		{
			try
			{
				DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
				
				for( int i = 0; i < params.length; i++ )
				{
					// Photos that already hold a bitmap are skipped, so an image is never fetched
					// twice; so is a user without an avatar (a null photo).
					if( params[i] != null && params[i].getBitmap() == null )
						params[i].setBitmap(mDoudouServerImpl.getImage(params[i].getSmallURL()));
				}
				
				if( isCancelled() )
					return null;
				
				// 10001 is the success code; onPostExecute answers it with message 1 to the
				// handler.
				return 10001;
			} 
			catch (DouDouException e)
			{
				e.printStackTrace();
				// The error is kept so onPostExecute can toast its text on the UI thread.
				errorException = new ErrorException(e.getStatusCode(), e.getMessage());
				return -10000;
			}
		}
		
		// No photos: nothing to fill in, which is success too.
		return 10001;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		
		switch(result)
		{
		case -10000:
			Toast.makeText(mContext, errorException.getError(), Toast.LENGTH_SHORT).show();
			break;
		case 10001:
			updateViewHandler.sendEmptyMessage(1);
			break;
		}
	}
}
