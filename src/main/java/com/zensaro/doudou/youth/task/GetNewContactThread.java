/*
 * Refreshes the contact list when a message arrives from the user set by setContactUserId, which
 * must be called before start. If that user is already in the shared list, only its latest chat
 * summary is reloaded from the local chat log. Otherwise the server's contact list is fetched, and
 * the first entry whose fans user matches gets its avatar and latest chat and is appended. Either
 * way the handler gets UPDATE_CONTACT_LIST, unless stopThread was called before the server reply
 * came back.
 */
package com.zensaro.doudou.youth.task;

import android.database.Cursor;
import android.os.Handler;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.chat.ContactActivity;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.form.Chat;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

public class GetNewContactThread extends Thread
{
	private long userId;
	private List<Contact> contactList;
	private Handler updateViewHandler;
	private Cursor cursor;
	/**
	 * 0 while running and -1 once stopThread is called; volatile so this thread sees a write made
	 * from another thread.
	 */
	private volatile int flag = 0;
	private long contactUserId;
	
	public GetNewContactThread(long userId, List<Contact> contactList, Handler updateViewHandler)
	{
		this.userId = userId;
		this.contactList = contactList;
		this.updateViewHandler = updateViewHandler;
	}
	
	@Override
	public void run()
	{
		synchronized(this)
		{
			flag = 0;
			
			if( isAdded(contactList) )
			{
				updateViewHandler.sendEmptyMessage(ContactActivity.UPDATE_CONTACT_LIST);
			}
			else
			{	
				DoudouServerImpl mDoudouServerImpl = new DoudouServerImpl();
				try
				{
					List<Contact> tempList = mDoudouServerImpl.contact(userId);
					
					// The stop request is checked only here, after the network call. A stop before
					// this point returns without notifying the handler, and a stop after it has no
					// effect.
					if( flag == -1)
						return;
					
					Contact c = null;
					for(int i = 0; i < tempList.size(); i++)
					{
						// Only the fans side is matched here, while isAdded also matches
						// followers.
						if( tempList.get(i).getFans() != null && tempList.get(i).getFans().getId() == contactUserId)
						{
							c = tempList.get(i);
							break;
						}
					}
					
					if( c != null)
					{
						if( c.getFans() != null && c.getFans().getAvatar() != null)
						{
							c.getFans().getAvatar().setBitmap(mDoudouServerImpl.getImage(c.getFans().getAvatar().getSmallURL()));
						}
						
						Cursor cursor = ChatLogsDB.getInstance().queryChatLogs(userId, contactUserId);
						Chat chat = null;
						if( cursor.getCount() > 0)
						{
							  cursor.moveToLast();
							  
						      chat = new Chat();
							  chat.setChatTime(cursor.getLong(cursor.getColumnIndex("time")));
							  chat.setChatContent(cursor.getString(cursor.getColumnIndex("content")));								  
							  
							  int msgFlag = cursor.getInt(cursor.getColumnIndex("flag"));
							  if( msgFlag == 1)//有未读消息
								  chat.setNewMsg(true);
							  else if( msgFlag == 0 )//无未读消息
								  chat.setNewMsg(false);
						}
						cursor.close();
						
						if( chat != null)
							c.setChat(chat);
						
						contactList.add(c);
					}
				} 
				catch (DouDouException e)
				{
					e.printStackTrace();
				}
				
				// Also reached after a DouDouException or when no match was found, so the list
				// view still refreshes.
				updateViewHandler.sendEmptyMessage(ContactActivity.UPDATE_CONTACT_LIST);
			}
		}
	}

	public void stopThread()
	{
		flag = -1;
	}
	
	private boolean isAdded(List<Contact> contactList)
	{
		boolean isAdded = false;
		
		// The loop does not stop at the first match, so every entry for contactUserId, as follower
		// or fans, gets its chat reloaded.
		for( int i = 0; i < contactList.size(); i++)
		{
			if( contactList.get(i).getFollower() != null && contactList.get(i).getFollower().getId() == contactUserId)
			{
				loadNewChatLogs(contactList.get(i));
				isAdded = true;
			}
			else if( contactList.get(i).getFans() != null && contactList.get(i).getFans().getId() == contactUserId)
			{
				loadNewChatLogs(contactList.get(i));
				isAdded = true;
			}
		}
		
		return isAdded;
	}

	private Contact loadNewChatLogs(Contact contact)		
	{
			// The chat log is queried with the application's current user id, not the userId
			// passed to the constructor.
			long userId = DouDouApplication.getInstance().getCurrentUser().getId();
			cursor = ChatLogsDB.getInstance().queryChatLogs(userId, contactUserId);
					
				if( cursor.getCount() > 0 )
				{
					cursor.moveToLast();
			
					if( contact.getChat() == null)
						contact.setChat(new Chat());
					
					contact.getChat().setChatTime(cursor.getLong(cursor.getColumnIndex("time")));
					contact.getChat().setChatContent(cursor.getString(cursor.getColumnIndex("content")));
					
					if( cursor.getInt(cursor.getColumnIndex("flag")) == 0 )
						contact.getChat().setNewMsg(false);
					else if( cursor.getInt(cursor.getColumnIndex("flag")) == 1 )
						contact.getChat().setNewMsg(true);						
				}
				else if( contact.getChat() != null )
					contact.setChat(null);
				
				cursor.close();
				
				return contact;
	}			

	public long getContactUserId()
	{
		return contactUserId;
	}

	public void setContactUserId(long contactUserId)
	{
		this.contactUserId = contactUserId;
	}
}
