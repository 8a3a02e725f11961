/*
 * Fetches one user's profile by the id passed first to execute and stores it as the application's
 * user. Results go to the caller's handler from the background thread: what 1 on success, or what
 * -10000 with an ErrorException on a server error. Nothing is done in onPostExecute, so every
 * result goes through the handler.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetBaseInfoTask extends AsyncTask<Long, Void, Void>
{
	private Context context;
	private Handler handler;
	private ErrorException errorException;
	
	public GetBaseInfoTask(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	protected Void doInBackground(Long... params)
	{
		DoudouServerImpl server = new DoudouServerImpl();
		
		try
		{
			// Only params[0] is read; any further ids passed to execute are ignored.
			User user = server.userInfo(params[0]);
			((DouDouApplication) context.getApplicationContext()).setUser(user);
			
			// Message 1 carries getCurrentUser() read back from the application after setUser, not the
			// fetched object itself.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = ((DouDouApplication) context.getApplicationContext()).getCurrentUser();
			handler.sendMessage(msg);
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
		
		// The return value carries nothing; the handler messages are the task's only output.
		return null;
	}
}
