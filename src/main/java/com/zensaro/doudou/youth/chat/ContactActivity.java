/*
 * Shows the current user's contacts in three tabs chosen by a radio group, each one filtered out
 * of the shared contactList that is handed, along with updateViewHandler, to the background tasks
 * and thread started here. onCreate wires the listeners, checks the first tab and starts
 * GetContactTask. When UPDATE_CONTACT_LIST reaches the handler, it replays the checked tab, so
 * initTempList rebuilds and sorts tempList, which ContactAdapter renders. Tapping a row opens
 * ChatRoom only while the XMPP connection is authenticated. A long press offers actions run by
 * ContactOperateTask, and the broadcast receiver either flashes the customer-service button or
 * runs GetNewContactThread for the sender.
 */
package com.zensaro.doudou.youth.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.form.SortContactList;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.ChatTaTask;
import com.zensaro.doudou.youth.task.ContactOperateTask;
import com.zensaro.doudou.youth.task.GetContactTask;
import com.zensaro.doudou.youth.task.GetNewContactThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人界面
 */
public class ContactActivity extends Activity {

	public static final int UPDATE_CONTACT_LIST = 1;

	public static final int UPDATE_CONTACT_AVATAR = 2;

	public static final int CUSTOMER_NEW_MSG = 3;

	public static final int MYCONCERNLIST = 10;

	public static final int CONCERNMELIST = 11;

	public static final int BLACKLIST = 12;

	public static final int MOVE_TO_BLACKLIST = 20;

	public static final int ADD_FOR_FRIEND = 21;

	public static final int DELETE = 22;

	private Button btnBack;

	private Button btnCustomerService;

	private RadioGroup rgContact;

	private ListView lvContact;

	private Animation arrowsShineAnim;

	private Animation customerServiceAnim;

	private List<Contact> tempList;

	private ContactAdapter contactAdapter;

	private Context mContext;

	private User user;

	private List<Contact> contactList;

	private MsgReceiveBroadcastReceiver msgReceiver;

	private GetContactTask getContactTask;

	private ChatTaTask chatTaTask;

	private AlertDialog.Builder longClickDialog = null;

	private GetNewContactThread getNewContactThread;

	/**
	 * Created with no explicit looper, so it binds to the thread that builds the activity;
	 * messages posted by tasks and threads holding this handler are therefore handled where views
	 * may be touched.
	 */
	private Handler updateViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CONTACT_LIST:
				// Replaying the listener for the checked tab rebuilds tempList from the updated
				// contactList, so new data shows in whichever tab is open.
				onCheckedChangeListener.onCheckedChanged(rgContact, rgContact.getCheckedRadioButtonId());
				break;
			case UPDATE_CONTACT_AVATAR:
				contactAdapter.notifyDataSetChanged();
				break;
			case CUSTOMER_NEW_MSG:
				btnCustomerService.setBackgroundResource(R.drawable.btn_customerservice_new_selector);
				btnCustomerService.startAnimation(customerServiceAnim);
				break;
			// Here obj must be an ErrorException; its error text is shown as a short toast.
			case -10000:
				ToastFactory.showInfo(mContext, ((ErrorException) msg.obj).getError(), Toast.LENGTH_SHORT);
				break;
			case SimpleLoadingDialog.LOADING_DIALOG_DISMISS:
				// Cancels a ChatTaTask still running when the loading dialog is dismissed,
				// allowing interruption.
				if (chatTaTask != null && chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
					chatTaTask.cancel(true);
				}
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_customerService:
				btnCustomerService.clearAnimation();
				// At most one ChatTaTask is left running here: any running one is cancelled before
				// a new one is started for the customer-service uid.
				if (chatTaTask != null && chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
					chatTaTask.cancel(true);
				}
				chatTaTask = new ChatTaTask(mContext, user.getId(), MainService.CUSTOMER_UID, updateViewHandler);
				chatTaTask.execute();
				// Restores the normal background that CUSTOMER_NEW_MSG replaced with the
				// new-message one.
				btnCustomerService.setBackgroundResource(R.drawable.btn_customerservice_selector);
				break;
			case R.id.ivAvatar:
				Intent i = new Intent(mContext, Profile.class);
				// The avatar's tag is its row position, set in getView, and indexes tempList.
				// Follower is checked before fans; if both are null, Profile starts without a UID
				// extra.
				if (tempList.get((Integer) v.getTag()).getFollower() != null) {
					i.putExtra("UID", tempList.get((Integer) v.getTag()).getFollower().getId());
				} else if (tempList.get((Integer) v.getTag()).getFans() != null) {
					i.putExtra("UID", tempList.get((Integer) v.getTag()).getFans().getId());
				}
				startActivity(i);
				break;
			}
		}

	};

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each tab's radio id to a list code for initTempList; any other id leaves the
			// list as it is.
			switch (checkedId) {
			case R.id.rbtnMyConcern:
				initTempList(MYCONCERNLIST);
				break;
			case R.id.rbtnConcernMe:
				initTempList(CONCERNMELIST);
				break;
			case R.id.rbtnBlackList:
				initTempList(BLACKLIST);
				break;
			default:
				break;
			}
		}

	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The option order must match the which values below, e.g. in the first tab, 0 is move
			// to blacklist and 1 is delete.
			final String[] OPTION_ITEM_MYCONCERNLIST = { getString(R.string.move_to_blacklist),
					getString(R.string.delete) };
			final String[] OPTION_ITEM_CONCERNMELIST = { getString(R.string.move_to_blacklist) };
			final String[] OPTION_ITEM_BLACKLIST = { getString(R.string.add_for_friend), getString(R.string.delete) };
			// Captured as final so the dialog callback acts on the contact pressed, even if
			// tempList is rebuilt before a choice is made.
			final Contact contact = tempList.get(position);

			switch (rgContact.getCheckedRadioButtonId()) {
			case R.id.rbtnMyConcern:
				// getFollower is non-null here because initTempList only puts contacts with a
				// follower in this tab.
				longClickDialog.setItems(OPTION_ITEM_MYCONCERNLIST, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new ContactOperateTask(mContext, MOVE_TO_BLACKLIST, contactList, updateViewHandler)
									.execute(user.getId(), contact.getId(), contact.getFollower().getId());
							break;
						case 1:
							new ContactOperateTask(mContext, DELETE, contactList, updateViewHandler).execute(
									user.getId(), contact.getId(), contact.getFollower().getId());
							break;
						default:
							break;
						}
					}
				});
				break;
			case R.id.rbtnConcernMe:
				// Contacts in this tab were filtered on a non-null fans entry, so getFans is safe
				// to call.
				longClickDialog.setItems(OPTION_ITEM_CONCERNMELIST, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							new ContactOperateTask(mContext, MOVE_TO_BLACKLIST, contactList, updateViewHandler)
									.execute(user.getId(), contact.getId(), contact.getFans().getId());
							break;
						default:
							break;
						}
					}
				});
				break;
			case R.id.rbtnBlackList:
				longClickDialog.setItems(OPTION_ITEM_BLACKLIST, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blacklist entry may carry either side; when both are set, the
						// follower's id wins, and with neither the id stays 0.
						long contactUserId = 0l;
						if (contact.getFans() != null) {
							contactUserId = contact.getFans().getId();
						}
						if (contact.getFollower() != null) {
							contactUserId = contact.getFollower().getId();
						}
						switch (which) {
						case 0:
							new ContactOperateTask(mContext, ADD_FOR_FRIEND, contactList, updateViewHandler).execute(
									user.getId(), contact.getId(), contactUserId);
							break;
						case 1:
							new ContactOperateTask(mContext, DELETE, contactList, updateViewHandler).execute(
									user.getId(), contact.getId(), contactUserId);
							break;
						default:
							break;
						}
					}
				});
				break;
			default:
				break;
			}
			// The shared builder keeps the title set in onCreate; the setItems call above replaced
			// its option list for this press.
			longClickDialog.create().show();

			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	private ListView.OnItemClickListener onItemClickListener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (rgContact.getCheckedRadioButtonId()) {
			case R.id.rbtnMyConcern:
				// Chatting needs an authenticated XMPP connection; otherwise the IM service is
				// restarted and the user is asked to log in again.
				if (XMPPConnectionManager.getInstance().getConnection().isAuthenticated()) {
					// Stopping the shine and clearing the chat's new-message flag mark the
					// conversation as read in the list.
					view.findViewById(R.id.ivArrowsShine).clearAnimation();
					if (tempList.get(position).getChat() != null) {
						tempList.get(position).getChat().setNewMsg(false);
					}
					Intent i = new Intent(mContext, ChatRoom.class);
					// The chat partner is handed over through the application object, not the
					// intent; onDestroy clears it again.
					DouDouApplication.getInstance().setContactUser(tempList.get(position).getFollower());
					mContext.startActivity(i);
				} else {
					((DouDouApplication) getApplication()).startIMService();
					Toast.makeText(mContext, R.string.reloginIM, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rbtnConcernMe:
				if (XMPPConnectionManager.getInstance().getConnection().isAuthenticated()) {
					view.findViewById(R.id.ivArrowsShine).clearAnimation();
					if (tempList.get(position).getChat() != null) {
						tempList.get(position).getChat().setNewMsg(false);
					}
					Intent i = new Intent(mContext, ChatRoom.class);
					DouDouApplication.getInstance().setContactUser(tempList.get(position).getFans());
					mContext.startActivity(i);
				} else {
					((DouDouApplication) getApplication()).startIMService();
					Toast.makeText(mContext, R.string.reloginIM, Toast.LENGTH_SHORT).show();
				}
				break;
			// Rows in the blacklist tab do nothing on a plain tap.
			default:
				break;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact);
		mContext = this;

		initView();
		user = DouDouApplication.getInstance().getCurrentUser();
		contactList = new ArrayList<Contact>();
		tempList = new ArrayList<Contact>();
		// The receiver's constructor reads user and contactList, so it must be built after both
		// are set.
		msgReceiver = new MsgReceiveBroadcastReceiver();
		IntentFilter filter = new IntentFilter("android.broadcast.action.NEW_MESSAGE");
		registerReceiver(msgReceiver, filter);
		contactAdapter = new ContactAdapter();
		lvContact.setAdapter(contactAdapter);
		longClickDialog = new AlertDialog.Builder(mContext);
		longClickDialog.setTitle(R.string.contact_item_option);

		btnBack.setOnClickListener(onClickListener);
		btnCustomerService.setOnClickListener(onClickListener);
		rgContact.setOnCheckedChangeListener(onCheckedChangeListener);
		// check fires onCheckedChangeListener at once, which calls initTempList, so the lists and
		// contactAdapter must already exist; the tab stays empty until contacts arrive.
		rgContact.check(R.id.rbtnMyConcern);
		lvContact.setOnItemClickListener(onItemClickListener);
		lvContact.setOnItemLongClickListener(onItemLongClickListener);

		// The customer-service account itself gets no customer-service button.
		if (user.getId() == MainService.CUSTOMER_UID) {
			btnCustomerService.setVisibility(View.INVISIBLE);
		}

		getContactTask = new GetContactTask(mContext, user.getId(), contactList, updateViewHandler);
		getContactTask.execute();
	}

	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(msgReceiver);
		DouDouApplication.getInstance().setContactUser(null);
	}

	/**
	 * Rebuilds tempList from contactList for one tab: type 1 with a follower for the first tab,
	 * type 1 with fans for the second, type 0 for the blacklist. A type 1 contact with both
	 * follower and fans shows in both of the first two tabs, and an unknown code leaves the list
	 * empty.
	 */
	private void initTempList(int whichList) {
		tempList.clear();
		switch (whichList) {
		case MYCONCERNLIST:
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getType() == 1 && contactList.get(i).getFollower() != null) {
					tempList.add(contactList.get(i));
				}
			}
			break;
		case CONCERNMELIST:
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getType() == 1 && contactList.get(i).getFans() != null) {
					tempList.add(contactList.get(i));
				}
			}
			break;
		case BLACKLIST:
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getType() == 0) {
					tempList.add(contactList.get(i));
				}
			}
			break;
		default:
			break;
		}
		// Sorting with SortContactList and notifying the adapter happen for every code, including
		// an unknown one.
		Collections.sort(tempList, new SortContactList());
		contactAdapter.notifyDataSetChanged();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.button_back);
		btnCustomerService = (Button) findViewById(R.id.button_customerService);
		rgContact = (RadioGroup) findViewById(R.id.rgContact);
		lvContact = (ListView) findViewById(R.id.lvContact);
		lvContact.setDividerHeight(0);
		arrowsShineAnim = AnimationUtils.loadAnimation(mContext, R.anim.contact_arrows_shine);
		customerServiceAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_customerservice_shine);
	}

	/**
	 * Positions index tempList directly; getItem and getItemId both return the position itself.
	 */
	protected class ContactAdapter extends BaseAdapter {

		private class ViewHolder {

			ImageView ivAvatar;

			TextView tvName;

			TextView tvTime;

			TextView tvLastMsg;

			ImageView ivArrowsShine;
		}

		private int whichList = 0;

		private LayoutInflater inflater;

		public ContactAdapter() {
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// New rows get a ViewHolder stored as the tag. Recycled rows are reset to the default
			// avatar, empty texts and no animation, so a row never keeps the previous contact's
			// data.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item_, null);
				vh = new ViewHolder();

				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				vh.tvLastMsg = (TextView) convertView.findViewById(R.id.tvLastMsg);
				vh.ivArrowsShine = (ImageView) convertView.findViewById(R.id.ivArrowsShine);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				vh.ivAvatar.setImageResource(R.drawable.avatar_default_mini);
				vh.tvName.setText(null);
				vh.tvTime.setText(null);
				vh.tvLastMsg.setText(null);
				vh.ivArrowsShine.clearAnimation();
			}

			// The follower side is preferred over fans for avatar and name; the avatar is only
			// replaced once its bitmap is loaded, otherwise the default stays.
			if (tempList.get(position).getFollower() != null) {
				if (tempList.get(position).getFollower().getAvatar() != null) {
					if (tempList.get(position).getFollower().getAvatar().getBitmap() != null) {
						vh.ivAvatar.setImageBitmap(tempList.get(position).getFollower().getAvatar().getBitmap());
					}
				}
				vh.tvName.setText(tempList.get(position).getFollower().getName());
			} else if (tempList.get(position).getFans() != null) {
				if (tempList.get(position).getFans().getAvatar() != null) {
					if (tempList.get(position).getFans().getAvatar().getBitmap() != null) {
						vh.ivAvatar.setImageBitmap(tempList.get(position).getFans().getAvatar().getBitmap());
					}
				}
				vh.tvName.setText(tempList.get(position).getFans().getName());
			}
			if (tempList.get(position).getChat() != null) {
				// A chat time of 0 shows no time; any other value is formatted as epoch
				// milliseconds, e.g. 0 plus one day gives 1970-01-02 in UTC, shifted to the
				// device's time zone.
				if (tempList.get(position).getChat().getChatTime() == 0l) {
					vh.tvTime.setText(null);
				} else {
					vh.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tempList.get(position)
							.getChat().getChatTime()));
				}
				vh.tvLastMsg.setText(Util.resolveFace(mContext, tempList.get(position).getChat().getChatContent()));
				if (tempList.get(position).getChat().isNewMsg()) {
					vh.ivArrowsShine.startAnimation(arrowsShineAnim);
				}
			}
			vh.ivAvatar.setOnClickListener(onClickListener);
			// Tagging the avatar with its position lets onClickListener find the contact for the
			// profile screen.
			vh.ivAvatar.setTag(position);

			return convertView;
		}

		public int getWhichList() {
			return whichList;
		}

		public void setWhichList(int whichList) {
			this.whichList = whichList;
		}

	}

	private class MsgReceiveBroadcastReceiver extends BroadcastReceiver {

		/**
		 * One GetNewContactThread is built here and reused: each broadcast sets a new contact id
		 * on it and starts it on a fresh Thread.
		 */
		public MsgReceiveBroadcastReceiver() {
			getNewContactThread = new GetNewContactThread(user.getId(), contactList, updateViewHandler);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.broadcast.action.NEW_MESSAGE")) {
				// Messages from the customer-service uid only flash its button; a missing extra
				// reads as 0 and goes to GetNewContactThread.
				if (intent.getLongExtra("contactUid", 0l) == MainService.CUSTOMER_UID) {
					updateViewHandler.sendEmptyMessage(CUSTOMER_NEW_MSG);
				} else {
					getNewContactThread.setContactUserId(intent.getLongExtra("contactUid", 0l));
					new Thread(getNewContactThread).start();
				}
			}
		}
	}
}
