/*
 * Loads the profiles for the user ids passed to execute while a non-cancelable loading dialog is
 * shown, and files each one into the application. The one matching the current user's id replaces
 * the current user, and any other becomes the contact user. The first server error stops the loop
 * and is handed to the handler. Full success sends ChatRoom.GET_AVATAR so the caller can go on to
 * avatars.
 */
package com.zensaro.doudou.youth.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.chat.ChatRoom;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetChatUserInfoTask extends AsyncTask<Long, Void, Integer>
{
	private Context mContext;
	private SimpleLoadingDialog mSimpleLoadingDialog;
	private Handler handler;
	private ErrorException errorException;
	
	public GetChatUserInfoTask(Context mContext, Handler handler)
	{
		this.mContext = mContext;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute()
	{
		mSimpleLoadingDialog = new SimpleLoadingDialog(mContext);
		mSimpleLoadingDialog.show(R.string.loading, false);
	}
	
	@Override
	protected Integer doInBackground(Long... params)
	{
		DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
		
		for(Long userId : params)
		{
			try
			{
				// An id of 0 is skipped without a request, so execute(0L, 42L) fetches only 42.
				if( userId != 0)
				{
					User user = mDoudouServerImpl.userInfo(userId);
					
					if( isCancelled() )
						return -1;
					
					// With several ids that differ from the current user's, each setContactUser
					// overwrites the previous one, so the last such id wins.
					if( user.getId() == DouDouApplication.getInstance().getCurrentUser().getId())
					{
						DouDouApplication.getInstance().setUser(user);
					}
					else
						DouDouApplication.getInstance().setContactUser(user);
				}
				
			} 
			catch (DouDouException e)
			{
				e.printStackTrace();
				errorException = new ErrorException(e.getStatusCode(), e.getMessage());
				return -10000;
			}
		}
		
		return 10001;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if( mSimpleLoadingDialog != null )
			mSimpleLoadingDialog.dismiss();
		
		if( !isCancelled() )
		{
			switch(result)
			{
			case -10000:
				// The error message keeps the default what of 0 and carries the ErrorException in
				// obj.
				Message msg = handler.obtainMessage();
				msg.obj = errorException;
				handler.sendMessage(msg);
				break;
			case 10001:
				handler.sendEmptyMessage(ChatRoom.GET_AVATAR);
				break;
			}
		}
	}
}
