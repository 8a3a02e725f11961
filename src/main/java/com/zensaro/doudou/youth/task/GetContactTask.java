/*
 * Builds the contact screen's data for one user. It fetches the contact list from the server into
 * the caller's list, mirrors it into the local contact table, attaches each contact's latest chat
 * log, checks for unread customer-service messages, and then downloads each avatar thumbnail.
 * Progress values become handler messages on the UI thread: 1 after the chat logs sends
 * UPDATE_CONTACT_LIST, 3 after each avatar sends UPDATE_CONTACT_AVATAR, and 2 matches no case. At
 * the end only a server error is reported, as what -10000 with the ErrorException.
 */
package com.zensaro.doudou.youth.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.chat.ContactActivity;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.form.Chat;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

public class GetContactTask extends AsyncTask<Void, Integer, Integer>
{
	private Context mContext;
	private long userId;
	private List<Contact> contactList;
	private ErrorException errorException;
	private Cursor cursor;
	private Handler updateViewHandler;
	
	public GetContactTask(Context mContext, long userId, List<Contact> contactList, Handler updateViewHandler)
	{
		this.mContext = mContext;
		this.userId = userId;
		this.contactList = contactList;
		this.updateViewHandler = updateViewHandler; 
	}
	
	@Override
	protected void onPreExecute()
	{
		((Activity) mContext).findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Integer doInBackground(Void... params)
	{
		Integer result = null;
		
		DoudouServerImpl doudouServerImpl = new DoudouServerImpl();
		
		try
		{
			// addAll appends to the caller's list in place, so any entries it already held stay
			// and are also saved and processed below.
			contactList.addAll(doudouServerImpl.contact(userId));
			saveContactToDB(contactList);
			
			loadChatLogs();
			loadCustomerChatLogs();
			
			for( int i = 0; i < contactList.size(); i++)
			{
				// Fans take precedence. A follower avatar is fetched only when the contact has no
				// fans user or that user has no avatar. A contact with neither gets no download
				// but still triggers a progress update.
				if( contactList.get(i).getFans() != null && contactList.get(i).getFans().getAvatar() != null )
				{
					contactList.get(i).getFans().getAvatar().setBitmap(doudouServerImpl.getImage(contactList.get(i).getFans().getAvatar().getSmallURL()));
				}
				else if( contactList.get(i).getFollower() != null && contactList.get(i).getFollower().getAvatar() != null )
				{
					contactList.get(i).getFollower().getAvatar().setBitmap(doudouServerImpl.getImage(contactList.get(i).getFollower().getAvatar().getSmallURL()));
				}			
				
				publishProgress(3);
			}	
		} 
		catch (DouDouException e)
		{
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			result = -10000;
			return result;
		}
		
		
		
		result = 10001;
		return result;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		Message msg = updateViewHandler.obtainMessage();
		switch( values[0].intValue() )
		{
			case 1:
				msg.what = ContactActivity.UPDATE_CONTACT_LIST;
				updateViewHandler.sendMessage(msg);
				break;
			case 3:
				msg.what = ContactActivity.UPDATE_CONTACT_AVATAR;
				updateViewHandler.sendMessage(msg);
				break;
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		((Activity) mContext).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		
		Message msg = updateViewHandler.obtainMessage();
		// Success sends nothing here, because the list and avatar updates were already signalled
		// through progress.
		switch(result)
		{
		case -10000:
			msg.what = -10000;
			msg.obj = errorException;
			updateViewHandler.sendMessage(msg);		
			break;
		}
	}
	
	private void loadChatLogs()
	{
		if( contactList.size() > 0)
		{
			/////////////////////////////////////////////////////////////////////////////////
			//为每个好友绑定一条聊天记录
			    for(int i = 0; i < contactList.size(); i++ )
			   {
				    // Each contact gets a cursor of its own, closed after use; none carries over.
				    cursor = null;
				    // A fans user is looked up before a follower. A contact with neither gets no
				    // cursor, and its chat stays unset.
				    if(contactList.get(i).getFans() != null )
				    	cursor = ChatLogsDB.getInstance().queryChatLogs(userId, contactList.get(i).getFans().getId());
				    else if( contactList.get(i).getFollower() != null)
				    	cursor = ChatLogsDB.getInstance().queryChatLogs(userId, contactList.get(i).getFollower().getId());
					
				    if( cursor != null && cursor.getCount() > 0)
				    {
					  // The last row of the query result is taken as the latest message shown for
					  // the contact.
					  cursor.moveToLast();
					  
				      Chat chat = new Chat();
					  chat.setChatTime(cursor.getLong(cursor.getColumnIndex("time")));
					  chat.setChatContent(cursor.getString(cursor.getColumnIndex("content")));
					  
					  // Flag values other than 0 or 1 leave the chat's new-message state at the
					  // Chat default.
					  int msgFlag = cursor.getInt(cursor.getColumnIndex("flag"));
						if( msgFlag == 1)//有未读消息
							chat.setNewMsg(true);
						else if( msgFlag == 0 )//无未读消息
							chat.setNewMsg(false);
					  
					  
					  contactList.get(i).setChat(chat);
				    }
				    if( cursor != null)
				    	cursor.close();
			  } 
			//////////////////////////////////////////////////////////////////////////////////		
	   }

	   	// Sent even when the list is empty, so the list view refreshes either way.
	   	publishProgress(1);
	} 
		
	private void loadCustomerChatLogs()
	{
		//查询当前用户与客服（10000）之间的未读消息
	    cursor = ChatLogsDB.getInstance().queryUnread(userId, 10000L);
	    
	   // Any unread row sends CUSTOMER_NEW_MSG straight from the background thread, not through
	   // publishProgress.
	   if( cursor.getCount() > 0 )
		   updateViewHandler.sendEmptyMessage(ContactActivity.CUSTOMER_NEW_MSG);

	   cursor.close();
	      
	   	publishProgress(2);
}
		
	/**
	 * Rows are written per side of the relationship. A follower with type 1 becomes my_concern
	 * with black_list "0", a follower with type 0 becomes my_concern with black_list "1", and a
	 * fans user becomes concern_me with black_list "0". A contact carrying both a follower and a
	 * fans user yields two rows. For example, a type-0 follower with id 42 gives (userId, 42,
	 * my_concern, "1").
	 */
	private void saveContactToDB(List<Contact> contactList)	
	{
		//采用先删除后插入的方案，以同步服务器数据
		ChatLogsDB.getInstance().clearContactTB(userId);
				
		// One ContentValues is reused for every row; clear() before each fill keeps a previous
		// row's values out of the next insert.
		ContentValues cv = new ContentValues();
		for( int i = 0 ; i < contactList.size(); i++)
		{
			if (contactList.get(i).getFollower() != null && contactList.get(i).getType() == 1)
			{
				cv.clear();
						
				cv.put("userId", userId);
				cv.put("contentId", contactList.get(i).getFollower().getId());
				cv.put("status", "my_concern");
				cv.put("black_list", "0");
		
				ChatLogsDB.getInstance().insertContact(cv);
			}
		
				if (contactList.get(i).getFollower() != null && contactList.get(i).getType() == 0)
				{
					cv.clear();
						
					cv.put("userId", userId);
					cv.put("contentId", contactList.get(i).getFollower().getId());
					cv.put("status", "my_concern");
					cv.put("black_list", "1");
					
					ChatLogsDB.getInstance().insertContact(cv);
				}
					
				if( contactList.get(i).getFans() != null)
				{
					cv.clear();
						
					cv.put("userId", userId);
					cv.put("contentId", contactList.get(i).getFans().getId());
					cv.put("status", "concern_me");
					cv.put("black_list", "0");
					
					ChatLogsDB.getInstance().insertContact(cv);			
				}
			}
		}
}
