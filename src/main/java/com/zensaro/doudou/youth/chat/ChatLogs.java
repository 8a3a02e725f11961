/*
 * Shows the stored chat history between the current user and the selected contact, both read from
 * the application singleton. onCreate binds the views, attaches the adapter to the empty chatList,
 * and fills that list once from ChatLogsDB. Each row becomes a Chat whose layout id marks the
 * side: the user's own messages use the right layout and the contact's use the left. The adapter
 * maps that layout id to a view type. The clear button deletes the stored rows, empties the list,
 * sets ChatRoom.chatLogsHasClear and broadcasts the contact id.
 */
package com.zensaro.doudou.youth.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.form.Chat;
import com.zensaro.doudou.youth.form.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatLogs  extends Activity  {
	
	private Context mContext = null;
	private ListView lvChatList = null;
	private ImageButton ibtnBack = null;
	private ImageButton ibtnClearChatLogs = null;
	private TextView tvNameNationality = null;
	
	private User user = null;
	private User contactUser = null;
	
	private List<Chat> chatList = null;
	private ChatListAdapter chatListAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatlogs);
		mContext = this;
		
		// initView must run before the setText and setOnClickListener calls below, because it
		// assigns the fields they use.
		initView();
		user = DouDouApplication.getInstance().getCurrentUser();
		contactUser = DouDouApplication.getInstance().getContactUser();
		tvNameNationality.setText(
				contactUser.getName() + "@" + contactUser.getNationality());
		
		ibtnBack.setOnClickListener(backOCL);
		ibtnClearChatLogs.setOnClickListener(clearOCL);
		
		// chatList must exist before the adapter is attached, because getCount reads it;
		// getChatLogs then fills it and notifies.
		chatList = new ArrayList<Chat>();
		chatListAdapter = new ChatListAdapter();
		lvChatList.setAdapter(chatListAdapter);
		
		getChatLogs();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getChatLogs() {
		// Rows are added in whatever order the query returns them.
		Cursor cursor = ChatLogsDB.getInstance().queryChatLogs(user.getId(), contactUser.getId());
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long uid = cursor.getLong(cursor.getColumnIndex("fromId"));
				String chatContent = cursor.getString(cursor.getColumnIndex("content"));
				long chatTime = cursor.getLong(cursor.getColumnIndex("time"));
				// The sender decides the bubble side, and a row whose fromId matches neither user
				// is skipped.
				if (uid == user.getId()) {
					Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_right, false);
					chatList.add(chat);
				} else if (uid == contactUser.getId()) {
					Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_left, false);
					chatList.add(chat);
				}
			}
		}
		// The cursor is closed before notifying, so the ListView only ever reads chatList.
		cursor.close();
		chatListAdapter.notifyDataSetChanged();
	}
	
	View.OnClickListener backOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChatLogs.this.finish();
		}
	};
	
	View.OnClickListener clearOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stored rows are deleted first; the list is then cleared in memory so the screen
			// empties without reloading.
			ChatLogsDB.getInstance().clearContactChatLogs(user.getId(), contactUser.getId());
			chatList.clear();
			chatListAdapter.notifyDataSetChanged();
			
			ChatRoom.chatLogsHasClear = 1;
			// The broadcast carries the contact's id under "contactUid" with the NEW_MESSAGE
			// action.
			Intent i = new Intent("android.broadcast.action.NEW_MESSAGE");
			i.putExtra("contactUid", contactUser.getId());
			ChatLogs.this.sendBroadcast(i);
		}
	};
	
	public class ChatListAdapter extends BaseAdapter {

		/**
		 * Type 1 is the user's own bubble and type 2 is the contact's bubble; getItemViewType
		 * returns 0 for any other layout id.
		 */
		private final int ITEM_TYPE_ME = 1;
		private final int ITEM_TYPE_TA = 2;
		private final int ITEM_COUNT = 2;
		private LayoutInflater inflater = null; 
		
		public ChatListAdapter() {
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// This returns the position itself, not the Chat.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// For example, a Chat built with chat_dialog_left gives 2, and one built with
			// chat_dialog_right gives 1.
			return chatList.get(position).getLayoutId() == R.layout.chat_dialog_left ? 
					ITEM_TYPE_TA : (chatList.get(position).getLayoutId() == R.layout.chat_dialog_right ? ITEM_TYPE_ME : 0) ;
		}
		
		@Override
		public int getViewTypeCount() {
			// This returns 3, so types 0, 1 and 2 all fall below the count, as the ListView
			// requires for view types.
			return 1 + ITEM_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RightView rightView = null;
			LeftView leftView = null;
			int type = getItemViewType(position);
			// A fresh row inflates the layout for its type and caches its views in a holder set as
			// the tag; type 0 gets a blank View.
			if (convertView == null) {
				convertView = new View(mContext);
				switch (type) {
				case ITEM_TYPE_ME:
						rightView = new RightView();
						convertView = inflater.inflate(R.layout.chat_dialog_right, null);
						rightView.ivAvatarRight = (ImageView)convertView.findViewById(R.id.ivAvatar);
						rightView.tvTimeRight = (TextView)convertView.findViewById(R.id.tvTime);
						rightView.tvContentRight = (TextView)convertView.findViewById(R.id.tvContent);
						convertView.setTag(rightView);
					break;
				case ITEM_TYPE_TA:
						leftView = new LeftView();
						convertView = inflater.inflate(R.layout.chat_dialog_left, null);
						leftView.ivAvatarLeft = (ImageView)convertView.findViewById(R.id.ivAvatar);
						leftView.tvTimeLeft = (TextView)convertView.findViewById(R.id.tvTime);
						leftView.tvContentLeft = (TextView)convertView.findViewById(R.id.tvContent);
						convertView.setTag(leftView);
					break;
				default:
					break;
				}
			} else {
					// A recycled view comes from a row of the same type, so the tag casts to the
					// matching holder. Resetting the avatar and texts keeps the previous row's
					// content from showing when this row has no bitmap.
					switch (type) {
					case ITEM_TYPE_ME:
						rightView = (RightView)convertView.getTag();
						rightView.ivAvatarRight.setImageResource(R.drawable.avatar_default_mini);
						rightView.tvTimeRight.setText(null);
						rightView.tvContentRight.setText(null);
						break;
					case ITEM_TYPE_TA:
						leftView = (LeftView)convertView.getTag();
						leftView.ivAvatarLeft.setImageResource(R.drawable.avatar_default_mini);
						leftView.tvTimeLeft.setText(null);
						leftView.tvContentLeft.setText(null);
						break;
					default:
						break;
					}
			}
			switch (type) {
			case ITEM_TYPE_ME:
				// The avatar is replaced only when a bitmap exists; otherwise the reset or
				// inflated image stays.
				if (DouDouApplication.getInstance().getCurrentUser().getAvatar() != null && DouDouApplication.getInstance().getCurrentUser().getAvatar().getBitmap() != null) {
					rightView.ivAvatarRight.setImageBitmap(DouDouApplication.getInstance().getCurrentUser().getAvatar().getBitmap());
				}
				// chatTime is passed as a Long, which DateFormat treats as epoch milliseconds and
				// formats in the device's default time zone.
				rightView.tvTimeRight.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(chatList.get(position).getChatTime()));
				rightView.tvContentRight.setText(Util.resolveFace(mContext, chatList.get(position).getChatContent()));
				break;
			case ITEM_TYPE_TA:
				if (contactUser.getAvatar() != null && contactUser.getAvatar().getBitmap() != null) {
					leftView.ivAvatarLeft.setImageBitmap(contactUser.getAvatar().getBitmap());
				}
				leftView.tvTimeLeft.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(chatList.get(position).getChatTime()));
				leftView.tvContentLeft.setText(Util.resolveFace(mContext, chatList.get(position).getChatContent()));
				break;
			default:
				break;
			}
				
			return convertView;
		}
		
		/**
		 * These holders save a findViewById call on every bind of a recycled row.
		 */
		private class RightView {
			ImageView ivAvatarRight;
			TextView tvTimeRight;
			TextView tvContentRight;
		}
		
		private class LeftView {
			ImageView ivAvatarLeft;
			TextView tvTimeLeft;
			TextView tvContentLeft;
		}
	}
	
	private void initView() {
		ibtnBack = (ImageButton)findViewById(R.id.ibtnBack);
		ibtnClearChatLogs = (ImageButton)findViewById(R.id.ibtnClearChatLogs);
		tvNameNationality = (TextView)findViewById(R.id.tvNameNationality);
		lvChatList = (ListView)findViewById(R.id.lvChatList);
		// A divider height of 0 lets consecutive bubbles sit without separator lines.
		lvChatList.setDividerHeight(0);
	}
	
}
