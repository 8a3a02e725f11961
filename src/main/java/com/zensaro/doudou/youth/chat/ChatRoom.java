/*
 * Runs a one-to-one chat screen with a single contact over the shared XMPP connection. onCreate
 * takes the contact from the intent extras, or else from the application. It starts a task to
 * fetch missing user info and broadcasts a packet-filter change for this contact. It then fills
 * chatList with unread rows, or else the newest stored rows. Finally it creates the chat, either
 * directly or after ReLoginImService has logged in again. Sending and receiving both insert a row
 * into ChatLogsDB, append a Chat to the shared chatList and refresh ChatListAdapter. The back key,
 * the back button and onDestroy cancel the MessageReceiver's collector and stop its loop. Face
 * images come from the face2.0 asset folder: a grid dialog inserts one as an image span, which
 * Html.toHtml and filterHtml turn into an img tag on send.
 */
package com.zensaro.doudou.youth.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.Statistics;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.Chat;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.GetAvatarTask;
import com.zensaro.doudou.youth.task.GetChatUserInfoTask;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class ChatRoom extends Activity implements OnMessageReceiver {
	
	/**
	 * Message code matched by updateViewHandler. On it the handler reloads the contact from the
	 * application, refreshes the header and starts GetAvatarTask for both avatars.
	 */
	public static final int GET_AVATAR = 100;
	
	/**
	 * Read and reset in onResume: a value of 1 empties the in-memory chatList once, then the flag
	 * goes back to 0.
	 */
	public static int chatLogsHasClear=0;// 用于标示用户是否在删除聊天记录中删除了该聊天对象的消息记录，0为没有，1为有
	
	private Context mContext;
	/**
	 * Runs messageReceiver. Started in createMyChat; the receiver loop is stopped through its
	 * collector and flag, not through this thread.
	 */
	private Thread msgReceiveThread;
	private PacketFilter filter;
	private MessageReceiver messageReceiver;
	/**
	 * Stays null until createMyChat runs. With IM push on, that waits for ReLoginImService to
	 * finish with status 0.
	 */
	private org.jivesoftware.smack.Chat mChat;
	private User user;
	/**
	 * Built from intent extras when present, otherwise taken from the application; later replaced
	 * by the application's copy when GET_AVATAR arrives.
	 */
	private User contactUser;
	/**
	 * The one list behind ChatListAdapter; the loaders, send, receive and onResume all change it
	 * and then call notifyDataSetChanged.
	 */
	private List<Chat> chatList = null;
	
	private NotificationManager notificationManager;
	
	// UI
	private ListView lvChatList;
	private EditText etEditMsg;
	private Button btnSend;
	private Button btnFace;
	private Button btnBack;
	private Button btnChatLogs;
	private TextView tvNameNationality;
	private ChatListAdapter chatListAdapter;
	private Dialog faceDialog;// 表情dialog
	private GridView gvFace;// 表情包
	private FaceGridAdapter faceGridAdapter;// 表情适配器
	/**
	 * Both tasks post to updateViewHandler; onDestroy cancels whichever is still running.
	 */
	private GetChatUserInfoTask mGetChatUserInfoTask;
	private GetAvatarTask getAvatarTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom);
		
		mContext = this;
		
		// 获取表情包
		setFaceId();
		
		// 初始化页面
		initView();
		
		// 获取传递过来的intent,并取得收信人，收信人或为通知的点击方，或为startActivity的发送方
		Intent newMsgFromNotification = getIntent();
		Bundle b = newMsgFromNotification.getExtras();
		// A contact from the extras takes priority; the application's contact is used only when
		// the intent carries no extras.
		if (b != null) {
			contactUser = new User();
			contactUser.setId(b.getLong("contactUid"));
			contactUser.setName(b.getString("contactName"));
			contactUser.setNationality(b.getString("contactNationality"));
		}
		
		
		// 设置自己与收信人头像文字
		user = DouDouApplication.getInstance().getCurrentUser();
		if(contactUser==null){
			contactUser=DouDouApplication.getInstance().getContactUser();
		}
		// A slot stays 0 when that avatar is already loaded. For example, own avatar present and
		// contact avatar missing gives execute(0, contactId).
		long[] userIdArray = {0, 0};// 0为自己，1为收信人
		if (user.getAvatar() == null) {
			userIdArray[0] = user.getId();
		}
		if (contactUser.getAvatar() == null) {
			userIdArray[1] = contactUser.getId();
		}
		mGetChatUserInfoTask = new GetChatUserInfoTask(mContext, updateViewHandler);
		mGetChatUserInfoTask.execute(userIdArray[0], userIdArray[1]);
		// Shows the header at once from the data at hand, before the info task answers.
		updateView(contactUser);
		
		
		// 通过广播掉换消息过滤器
		Intent changeImFilterIntent = new Intent("android.broadcast.action.PACKETFILTER_CHANGED");
		// Entering sends value 5 for this contact; leaving sends 4 for the same contact, from the
		// back key, the back button, or onDestroy when the screen ends another way.
		changeImFilterIntent.putExtra("im_packet_listener", MainService.IM_NOTFILTER_LISTENER);
		changeImFilterIntent.putExtra("contactUid", contactUser.getId());
		sendBroadcast(changeImFilterIntent);
		
		// 设置聊天记录列表
		chatList = new ArrayList<Chat>();
		// The adapter reads chatList directly, so the list must exist before the adapter is
		// attached.
		chatListAdapter = new ChatListAdapter();
		lvChatList.setAdapter(chatListAdapter);
		
		// 设置监听器
		btnSend.setOnClickListener(ibtnSendOCL);
		btnFace.setOnClickListener(btnFaceOCL);
		btnBack.setOnClickListener(ibtnBackOCL);
		btnChatLogs.setOnClickListener(ibtnChatLogsOCL);
		
		// 加载聊天记录
		// 获取通知管理器
		notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		
		// 加载未读消息
		if (!loadUnreadChatLogs()) {
			// 如没有未读消息，加载历史消息
			loadReadChatLogs();
		}
		chatListAdapter.notifyDataSetChanged();
		
		// 建立消息过滤
		// 判断IMService推送是否开启，开启时，重启IM并关闭IMService推送
		// 如没有开启，直接创建会话
		if (IMService.imPushIsStart) {
			// 重启IM
			new ReLoginImService().execute();
			
			// 关闭IMService
			sendBroadcast(new Intent("stop_im_push"));
		} else {
			createMyChat();
		}
	}
	
	/**
	 * 创建会话
	 */
	private void createMyChat(){
		// Accepts only Message packets whose sender is this contact's JID, with or without a resource.
		filter = new AndFilter(new PacketTypeFilter(Message.class), new FromMatchesFilter(contactUser.getId() + "@im.example"));
		// The receiver works on the current connection with the filter above. It hands each
		// matching packet to processMessage through setOnMessageListener.
		messageReceiver = new MessageReceiver(XMPPConnectionManager.getInstance().getConnection(), filter);
		messageReceiver.setOnMessageListener(this);
		
		msgReceiveThread = new Thread(messageReceiver);
		msgReceiveThread.start();
		
		ChatManager chatManager = XMPPConnectionManager.getInstance().getConnection().getChatManager();
		// The chat uses the same JID string as the filter, so sent messages and accepted replies
		// belong to the same contact.
		mChat = chatManager.createChat(contactUser.getId() + "@im.example", null);
	}
	
	/**
	 * 发送消息
	 */
	View.OnClickListener ibtnSendOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 判断是否连接成功
			if (XMPPConnectionManager.getInstance().getConnection().isAuthenticated()) {
				Message message = new Message();
				long chatTime = Util.getSysTime();
				// Checks the raw text, so an empty field only sets an error and sends nothing.
				if (!etEditMsg.getText().toString().equals("")) {
					// Html.toHtml turns face spans into img tags, wraps the text in paragraph tags
					// and writes non-ASCII characters as numeric entities. filterHtml then strips
					// the wrapping tags and decodes the entities back.
					String chatContent = Html.toHtml(etEditMsg.getText());
					chatContent = filterHtml(chatContent);
					message.setBody(chatContent);
					// Sender name and nationality travel as message properties next to the body.
					message.setProperty("contactName", DouDouApplication.getInstance().getCurrentUser().getName());
					message.setProperty("contactNationality", DouDouApplication.getInstance().getCurrentUser().getNationality());
					
					try {
						// If sending throws, the insert, list append, broadcast and statistics
						// below are all skipped and only the connection_fail toast appears.
						mChat.sendMessage(message);
						// 存入数据库
						ContentValues cv = new ContentValues();
						cv.put("userId", user.getId());
						cv.put("fromId", user.getId());
						cv.put("toId", contactUser.getId());
						cv.put("time", chatTime);
						cv.put("content", chatContent);
						// Own messages are stored as already read.
						cv.put("flag", ChatLogsDB.READED);
						ChatLogsDB.getInstance().insertChatLog(cv);
						cv.clear();
						
						// 放入chatList 并通知适配器数据有变化
						Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_right, true);
						chatList.add(chat);
						chatListAdapter.notifyDataSetChanged();
						
						// The customer-service contact gets no NEW_MESSAGE broadcast; every other
						// contact does.
						if (contactUser.getId() != MainService.CUSTOMER_UID) {
							// 发出广播
							Intent i = new Intent("android.broadcast.action.NEW_MESSAGE");
							i.putExtra("contactUid", contactUser.getId());
							sendBroadcast(i);
						}
						
						DouDouApplication.getInstance().getmStatistics().saveItem(String.valueOf(user.getId()), Statistics.ITEM_CHATSEND);
					} catch (Exception e) {
						ToastFactory.showInfo(mContext, R.string.connection_fail, Toast.LENGTH_SHORT);
					}
				} else {
					etEditMsg.setError(getString(R.string.input_content));
				}
				// Runs after any authenticated attempt, so the field is emptied even when the send
				// failed.
				etEditMsg.setText("");
			} else {
				((DouDouApplication) getApplication()).startIMService();
				ToastFactory.showInfo(mContext, R.string.reloginIM, Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * 接受消息
	 */
	@Override
	public void processMessage(Message message){
		// uid only gates the check below; the stored fromId is always contactUser's id, which
		// matches since the filter admits only this contact.
		long uid = Util.getUid(message.getFrom());
		String chatContent = message.getBody();
		long chatTime = Util.getSysTime();
		// Messages with sender id 0 or an empty or missing body are dropped without being stored.
		if (uid != 0 && chatContent != null && !"".equals(chatContent)) {
			// 存入数据库
			ContentValues cv = new ContentValues();
			cv.put("userId", user.getId());
			cv.put("fromId", contactUser.getId());
			cv.put("toId", user.getId());
			cv.put("content", chatContent);
			cv.put("time", chatTime);
			// Stored as read because the message is shown on this screen immediately.
			cv.put("flag", ChatLogsDB.READED);
			// Only received rows set themeInviteId; sent rows leave it out.
			cv.put("themeInviteId", "0");
			ChatLogsDB.getInstance().insertChatLog(cv);
			
			// 放入chatList 并通知适配器数据有变化
			Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_left, true);
			chatList.add(chat);
			chatListAdapter.notifyDataSetChanged();
			
			if (contactUser.getId() != MainService.CUSTOMER_UID) {
				// 发出广播
				Intent i = new Intent("android.broadcast.action.NEW_MESSAGE");
				i.putExtra("contactUid", contactUser.getId());
				sendBroadcast(i);
			}
			// A system notification is raised only while the app is not in the foreground;
			// otherwise the new bubble alone shows it.
			if (!MainService.isAppOnForeground) {
				Util.showNotification(mContext, contactUser.getId(), contactUser.getName(), contactUser.getNationality(), notificationManager, mContext.getResources().getString(R.string.has_new_dou_msg), mContext.getResources().getString(R.string.dou_msg), chatContent, R.drawable.msg_new, R.drawable.icon);
			}
		}
	}

	private void updateView(User contactUser) {
		// For the customer-service uid, the header shows the customer string. The contact's name
		// is also overwritten with it, so later notifications use that string.
		if (contactUser.getId() == MainService.CUSTOMER_UID) {
			tvNameNationality.setText(R.string.customer);
			contactUser.setName(getResources().getString(R.string.customer));
		} else {
			tvNameNationality.setText(contactUser.getName() + "@" + contactUser.getNationality());
		}
	}
	
	/**
	 * 更新UI的hander
	 */
	private Handler updateViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Refresh code, used once the avatar bitmaps are ready so visible bubbles redraw with
			// them.
			case 1: {
				// 更新聊天记录列表
				chatListAdapter.notifyDataSetChanged();
			}
				break;
			case GET_AVATAR:{
				// Replaces the field, including a contact built from intent extras, with the
				// application's current contact.
				contactUser = DouDouApplication.getInstance().getContactUser();
				updateView(contactUser);
				
				//获取头像
				getAvatarTask=new GetAvatarTask(mContext, updateViewHandler);
				getAvatarTask.execute(user.getAvatar(),contactUser.getAvatar());
			}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// 如果删除聊天记录在此页面完成，则进行回显
		if (chatLogsHasClear == 1) {
			chatList.clear();
			chatLogsHasClear = 0;// 清楚标识
			chatListAdapter.notifyDataSetChanged();
		}
		
		// 取消通知
		notificationManager.cancelAll();
		// 未读数量清零
		Util.msgCount = 0;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    // Only a task still running is cancelled; a pending or finished one is left alone.
	    if(getAvatarTask!=null&&getAvatarTask.getStatus()==AsyncTask.Status.RUNNING){
	    	getAvatarTask.cancel(true);
	    }
	    if(mGetChatUserInfoTask!=null&&mGetChatUserInfoTask.getStatus()==AsyncTask.Status.RUNNING){
	    	mGetChatUserInfoTask.cancel(true);
	    }
	    // Restores the push that onCreate stopped when IMService.imPushIsStart was set.
	    if(IMService.imPushIsStart){
	    	sendBroadcast(new Intent("start_im_push"));
	    }
	    // Ended otherwise than by the back key or button (rotation, the system): IMService listens
	    // to this contact again, as after those. The receiver stops however the screen ends.
	    if(!isFinishing()){
	    	Intent intent = new Intent("android.broadcast.action.PACKETFILTER_CHANGED");
	    	intent.putExtra("im_packet_listener", MainService.IM_ALL_LISTENER);
	    	intent.putExtra("contactUid", contactUser.getId());
	    	sendBroadcast(intent);
	    }
	    // messageReceiver is null when createMyChat never ran, for example when the relogin did
	    // not reach status 0.
	    if(messageReceiver!=null){
	    	messageReceiver.mCollector.cancel();
	    	messageReceiver.setFlag(false);
	    }
	    // Cleared when the screen is left, so a later ChatRoom opened without extras does not fall
	    // back to this contact; kept when it is only recreated, as on rotation, which reads it again.
	    if(isFinishing()){
	    	DouDouApplication.getInstance().setContactUser(null);
	    }
	}
	
	// 监听back键，切换消息过滤器、停止接收消息后关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Acts only on the first back press, not on auto-repeats. Every other key returns false
		// without reaching the superclass handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent("android.broadcast.action.PACKETFILTER_CHANGED");
			intent.putExtra("im_packet_listener", MainService.IM_ALL_LISTENER);
			intent.putExtra("contactUid", contactUser.getId());
			sendBroadcast(intent);
			if (messageReceiver != null) {
				messageReceiver.mCollector.cancel();
				messageReceiver.setFlag(false);
			}
			// After finish, onDestroy sees isFinishing true and so does not send the filter
			// broadcast a second time.
			finish();
			return true;
		}
		
		return false;
	}
	
	/**
	 * 加载历史聊天记录
	 */
	private void loadReadChatLogs(){
		Cursor cursor = ChatLogsDB.getInstance().queryChatLogs(user.getId(), contactUser.getId());
		// Reads the pair's stored rows. A zero-row cursor adds nothing and is still closed below.
		if (cursor.getCount() > 0) {
			if (cursor.getCount() > 2) {
				// Moves to the third row from the end; the loop's first moveToNext steps past it.
				// With 10 rows it moves to position 7 and reads 8 and 9, so at most the last two
				// rows are shown.
				cursor.moveToPosition(cursor.getCount() - 3);
				while (cursor.moveToNext()) {
					long uid = cursor.getLong(cursor.getColumnIndex("fromId"));
					String chatContent = cursor.getString(cursor.getColumnIndex("content"));
					long chatTime = cursor.getLong(cursor.getColumnIndex("time"));
					// Rows whose sender is neither side are skipped.
					if (uid == user.getId()) {// user 右
						Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_right, false);
						chatList.add(chat);
					} else if (uid == contactUser.getId()) {// contact 左
						Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_left, false);
						chatList.add(chat);
					}
				}
			} else {
				// With one or two rows, every row is read.
				while (cursor.moveToNext()) {
					long uid = cursor.getLong(cursor.getColumnIndex("fromId"));
					String chatContent = cursor.getString(cursor.getColumnIndex("content"));
					long chatTime = cursor.getLong(cursor.getColumnIndex("time"));
					if (uid == user.getId()) {// user 右
						Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_right, false);
						chatList.add(chat);
					} else if (uid == contactUser.getId()) {// contact 左
						Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_left, false);
						chatList.add(chat);
					}
				}
			}
		}
		cursor.close();
	}
	
	/**
	 * 回显所有未读消息
	 */
	private Boolean loadUnreadChatLogs(){
		boolean hasUnRead = false;
		Cursor cursor = ChatLogsDB.getInstance().queryUnread(user.getId(), contactUser.getId());
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long uid = cursor.getLong(cursor.getColumnIndex("fromId"));
				String chatContent = cursor.getString(cursor.getColumnIndex("content"));
				long chatTime = cursor.getLong(cursor.getColumnIndex("time"));
				if (uid == user.getId()) {// user 右
					Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_right, true);
					chatList.add(chat);
				} else if (uid == contactUser.getId()) {// contact 左
					Chat chat = new Chat(chatTime, chatContent, R.layout.chat_dialog_left, true);
					chatList.add(chat);
				}
			}
			// True whenever the query returned rows, even if all were skipped as belonging to
			// another sender.
			hasUnRead = true;
			// Runs after the rows have been copied into chatList, for this user and contact pair
			// only.
			ChatLogsDB.getInstance().updateMsgFlag(user.getId(), contactUser.getId());
		}
		cursor.close();
		
		return hasUnRead;
	}
	
	/**
	 * 聊天记录列表Adapter
	 */
	public class ChatListAdapter extends BaseAdapter {
		// item类型
		private final int ITEM_TYPE_ME = 1;// 自己
		private final int ITEM_TYPE_TA = 2;// 对方
			
		/**
		 * getViewTypeCount adds one for type 0, given to a Chat whose layout is neither left nor
		 * right. View types must stay below this count, so 0, 1 and 2 need 3.
		 */
		private final int ITEM_COUNT = 2;// item总共有几种类型
		
		private LayoutInflater inflater;
		
		public ChatListAdapter(){
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount(){
			return chatList.size();
		}
		
		@Override
		public Object getItem(int position){
			// Returns the position itself, not the Chat.
			return position;
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public int getItemViewType(int position){
			// Left layout maps to 2, right to 1, anything else to 0.
			return chatList.get(position).getLayoutId() == R.layout.chat_dialog_left ? ITEM_TYPE_TA : chatList.get(position).getLayoutId() == R.layout.chat_dialog_right ? ITEM_TYPE_ME : 0;
		}
		
		@Override
		public int getViewTypeCount(){
			return ITEM_COUNT + 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			RightView rightView = null;
			LeftView leftView = null;
			int type = getItemViewType(position);
			
			if (convertView == null) {
				// For type 0 this empty View is what gets returned, with no holder attached.
				convertView = new View(mContext);
				switch (type) {
				case ITEM_TYPE_ME:
					rightView = new RightView();
					convertView = inflater.inflate(R.layout.chat_dialog_right, null);
					rightView.ivAvatarRight = (ImageView) convertView.findViewById(R.id.ivAvatar);
					rightView.tvTimeRight = (TextView) convertView.findViewById(R.id.tvTime);
					rightView.tvContentRight = (TextView) convertView.findViewById(R.id.tvContent);
					
					convertView.setTag(rightView);
					break;
				case ITEM_TYPE_TA:
					leftView = new LeftView();
					convertView = inflater.inflate(R.layout.chat_dialog_left, null);
					leftView.ivAvatarLeft = (ImageView) convertView.findViewById(R.id.ivAvatar);
					leftView.tvTimeLeft = (TextView) convertView.findViewById(R.id.tvTime);
					leftView.tvContentLeft = (TextView) convertView.findViewById(R.id.tvContent);
					
					convertView.setTag(leftView);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case ITEM_TYPE_ME:
					rightView = (RightView) convertView.getTag();
					// A recycled row is reset to the default avatar and empty texts first.
					// Otherwise it would keep the previous item's bitmap when the current sender
					// has none.
					rightView.ivAvatarRight.setImageResource(R.drawable.avatar_default_mini);
					rightView.tvTimeRight.setText(null);
					rightView.tvContentRight.setText(null);
					break;
				case ITEM_TYPE_TA:
					leftView = (LeftView) convertView.getTag();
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
				// The own avatar is read from the application's current user on every call, not
				// from the user field.
				if (DouDouApplication.getInstance().getCurrentUser().getAvatar() != null && DouDouApplication.getInstance().getCurrentUser().getAvatar().getBitmap() != null) {
					rightView.ivAvatarRight.setImageBitmap(DouDouApplication.getInstance().getCurrentUser().getAvatar().getBitmap());
				}
				// Formats the stored millisecond time in the device's default time zone; a new
				// formatter is made on each call.
				rightView.tvTimeRight.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(chatList.get(position).getChatTime()));
				rightView.tvContentRight.setText(Util.resolveFace(mContext, chatList.get(position).getChatContent()));
				rightView.tvContentRight.setTextColor(Color.BLACK);
				rightView.tvTimeRight.setTextColor(Color.BLACK);
				break;
			case ITEM_TYPE_TA:
				if (contactUser.getAvatar() != null && contactUser.getAvatar().getBitmap() != null) {
					leftView.ivAvatarLeft.setImageBitmap(contactUser.getAvatar().getBitmap());
				}
				leftView.tvTimeLeft.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(chatList.get(position).getChatTime()));
				leftView.tvContentLeft.setText(Util.resolveFace(mContext, chatList.get(position).getChatContent()));
				leftView.tvContentLeft.setTextColor(Color.BLACK);
				leftView.tvTimeLeft.setTextColor(Color.BLACK);
				break;
			default:
				break;
			}
			
			return convertView;
		}
		
		/**
		 * 左侧聊天项
		 */
		private class LeftView {
			ImageView ivAvatarLeft;
			TextView tvContentLeft;
			TextView tvTimeLeft;
		}
		
		/**
		 * 右侧聊天项
		 */
		private class RightView {
			ImageView ivAvatarRight;
			TextView tvContentRight;
			TextView tvTimeRight;
		}
	}
	
	/**
	 * ChatRoom 返回按钮
	 */
	View.OnClickListener ibtnBackOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same steps as the back key, so both exits leave the filter and receiver in the same
			// state.
			Intent intent = new Intent("android.broadcast.action.PACKETFILTER_CHANGED");
			intent.putExtra("im_packet_listener", MainService.IM_ALL_LISTENER);
			intent.putExtra("contactUid", contactUser.getId());
			sendBroadcast(intent);
			if (messageReceiver != null) {
				messageReceiver.mCollector.cancel();
				messageReceiver.setFlag(false);
			}
			finish();
		}
	};
	
	/**
	 * ChatRoom 查看聊天记录按钮
	 */
	View.OnClickListener ibtnChatLogsOCL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The ChatLogs screen may set chatLogsHasClear, which onResume acts on when this
			// screen returns.
			startActivity(new Intent(mContext, ChatLogs.class));
		}
	};
	
	/**
	 * ChatRoom表情包dialog中item单击
	 */
	AdapterView.OnItemClickListener gvFaceOICL = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			faceDialog.dismiss();
			// position indexes faceId, the same array that the grid adapter shows.
			insertFace(position);
		}
	};
	
	/**
	 * ChatRoom 表情包button
	 */
	View.OnClickListener btnFaceOCL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// showDialog rebinds the adapter and listener each time and returns the single dialog
			// built in initView.
			showDialog().show();
		}
	};
	
	/**
	 * 重启IM
	 */
	public class ReLoginImService extends AsyncTask<Void, Void, Integer> {
		private SimpleLoadingDialog mSimpleLoadingDialog;
		
		@Override
		protected void onPreExecute() {
			// 显示对话框
			mSimpleLoadingDialog = new SimpleLoadingDialog(mContext);
			mSimpleLoadingDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			((DouDouApplication) getApplication()).startIMService();
			try {
				Thread.sleep(500);
				// 等待IM登录结束
				while (IMService.loginStatusFlag == 1) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return IMService.loginStatusFlag;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 取消对话框
			mSimpleLoadingDialog.cancel();
			
			// Reads the static flag again rather than result: -1 shows a login error, 0 creates
			// the chat, and any other value does nothing.
			switch (IMService.loginStatusFlag) {
			case -1:
				ToastFactory.showInfo(mContext, R.string.error_login, Toast.LENGTH_SHORT);
				break;
			case 0:
				// No chat is created for a screen the user has already left.
				if (!isFinishing()) {
					createMyChat();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/////////////////////////////////////////chatroom 表情////////////////////////////////////////////////////////////////////
	
	private int densityDpi;
	
	/**
	 * 展示表情的dialog
	 * @return
	 */
	private Dialog showDialog(){
		
		gvFace.setAdapter(faceGridAdapter);
		gvFace.setOnItemClickListener(gvFaceOICL);
		
		return faceDialog;
	}
	
	/**
	 * 表情包item
	 */
	private String[] faceId = null;
	/**
	 * getCount uses faceId.length, so setFaceId must run before this adapter is used; onCreate
	 * calls it before initView.
	 */
	public class FaceGridAdapter extends BaseAdapter {
		private AssetManager am = null;
		private InputStream is = null;
		private LayoutInflater inflater = null;
		
		public FaceGridAdapter(){
			am = getAssets();
			inflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount(){
			return faceId.length;
		}
		
		@Override
		public Object getItem(int position){
			return faceId[position];
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			Holder h;
			if (null == convertView) {
				h = new Holder();
				convertView = inflater.inflate(R.layout.face_gridview_item, null);
				h.ivFace = (ImageView) convertView.findViewById(R.id.iv_face);
				
				convertView.setTag(h);
			}else{
				h = (Holder) convertView.getTag();
			}
				
			// Each call opens and decodes its asset again; decoded bitmaps are not cached.
			try {
				is = am.open("face2.0/" + faceId[position]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				h.ivFace.setImageBitmap(BitmapFactory.decodeStream(is));
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			return convertView;
		}
		
		private class Holder {
			private ImageView ivFace;
		}
	}
	
	/**
	 * 根据seletionStart插入表情
	 * @param face 表情资源
	 */
	private void insertFace(int face){
		// Resolves the img src as an asset path and sizes the bitmap from densityDpi.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				AssetManager am = getAssets();
				// 加载图片到资源中
				InputStream is = null;
				try {
					is = am.open(source);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Drawable d = new BitmapDrawable(BitmapFactory.decodeStream(is));
				// Integer division runs first. At 240 dpi, 240/100 is 2, times 13.3 gives 26.6,
				// cut to 26 px; at 480 dpi it gives 53 px.
				d.setBounds(0, 0, (int) (densityDpi / 100 * 13.3), (int) (densityDpi / 100 * 13.3));
				
				return d;
			}
		};
		// Html.fromHtml renders the img tag as one object-replacement character carrying an image
		// span, so the face takes a single position in the text.
		CharSequence cs1 = Html.fromHtml("<img src='face2.0/"+faceId[face]+"'/>", imageGetter, null);
		
		// 获取光标位置,即文本框当前插入位置
		int index = etEditMsg.getSelectionStart();

		Editable etb = etEditMsg.getText();// 获取EditText的文字
		int length = etb.length();
		// With text "abcd" and the cursor at 2, the field becomes "ab", the face, then "cd", and
		// the cursor moves to 3.
		if (index < length) { // 光标所在位置插入文字
			CharSequence cs = etb.subSequence(0, length);
			CharSequence cs2 = cs.subSequence(0, index);
			CharSequence cs3 = cs.subSequence(index, length);
			etEditMsg.setText(null);
			etEditMsg.append(cs2);
			etEditMsg.append(cs1);
			etEditMsg.append(cs3);
		} else { // 光标在最后一个位置插入文字
			etEditMsg.append(cs1);
		}
		
		// 设置新的光标所在位置
		etEditMsg.setSelection(index + 1);
	}
	
	/**
	 * 剔除html的tag
	 * @param html
	 * @return
	 */
	public static String filterHtml(String html){
		// Drops every tag, closing tags included, unless its name starts with br or img. For
		// example, "<p dir=\"ltr\">hi<br>\n</p>" becomes "hi<br>" after trimming.
		String result=html.replaceAll("<(?!br|img)[^>]+>","").trim();
		result=decodeNumericEntities(result);
		return result;
	}
	
	/**
	 * 字符替换
	 * @param text
	 * @return
	 */
	public static String decodeNumericEntities(String text) {
	    // Splits on ';' and turns each "&#N" piece into the character with code point N. For
	    // example "a&#20320;b" becomes "a", then char 20320, then "b". Only an entity's ';' is
	    // consumed; any other ';' (typed, or ending "&amp;", "&lt;", "&gt;") stays, so the text
	    // reads the same when the receiver's Html.fromHtml shows it. A piece whose text after
	    // "&#" is not all digits makes parseInt throw NumberFormatException.
	    String[] as = text.split(";", -1);
	    String rs = "";
	    for (int i = 0; i < as.length; i++) {
	        int kk = as[i].indexOf("&#");// 找出每条数字符号的位置
	        String ks = as[i];
	        // Text before "&#" in the piece is copied unchanged; the rest must then be the entity
	        // digits alone.
	        if (kk > -1) {
	            if (kk > 0) {
	                String ts = (String) ks.subSequence(0, kk);
	                rs = rs + ts;
	                ks = ks.substring(kk);
	            }
	            // 取代，同时将字符串添加到rs中
	            int kka = Integer.parseInt(ks.replace("&#", ""));
	            rs += new String(Character.toChars(kka));
	        } else {
	            // split with limit -1 keeps trailing empty pieces, so "a;" splits into "a" and ""
	            // and rebuilds as "a;", while the last piece gets no ';'.
	            rs += as[i] + (i < as.length - 1 ? ";" : "");// 不变
	        }
	    }
	    return rs;
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		btnBack = (Button) findViewById(R.id.button_back);
		tvNameNationality = (TextView) findViewById(R.id.tvNameNationality);
		btnChatLogs = (Button) findViewById(R.id.button_chatLogs);
		btnFace = (Button) findViewById(R.id.button_face);
		btnSend = (Button) findViewById(R.id.button_send);
		etEditMsg = (EditText) findViewById(R.id.etEditMsg);
		lvChatList = (ListView) findViewById(R.id.lvChatList);
		// Divider height 0 hides the lines between chat bubbles.
		lvChatList.setDividerHeight(0);// 取消分割线
		
		// chatroom 表情
		faceDialog = new Dialog(mContext, R.style.face_dialog);// 弹出框
		faceDialog.setContentView(R.layout.face_dialog_);// 定义content
		faceDialog.setCancelable(true);// 可取消
		gvFace = (GridView) faceDialog.findViewById(R.id.gvFace);
		faceGridAdapter = new FaceGridAdapter();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stored for insertFace, which sizes the face images from this density.
		densityDpi = metric.densityDpi;
	}
	
	/**
	 * 获取表情包资源
	 */
	private void setFaceId(){
		AssetManager assets = mContext.getAssets();
		try {
			// The order of this array fixes grid positions, and insertFace maps positions back
			// through it. If listing throws, faceId stays null.
			faceId = assets.list("face2.0");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
