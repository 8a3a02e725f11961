/*
 * Holds the action strings, intent extra keys and Handler message codes that other components
 * share. It also runs a started service that polls for push messages. A background thread
 * refreshes the static isAppOnForeground flag every second. A Timer fires MsgPushTimerTask at the
 * user-set interval: when the app is in front it broadcasts ACTION_CHECK_PUSH_MSG, and otherwise
 * it runs CheckPushMsgTask with pushMsgList and msgPushHandler. Two receivers start ads loading
 * and reschedule the timer when the interval changes, and onDestroy stops the thread and the
 * timer.
 */
package com.zensaro.doudou.youth.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.chat.Util;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.PushMsg;
import com.zensaro.doudou.youth.task.AdsTask;
import com.zensaro.doudou.youth.task.CheckPushMsgTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
	/**
	 * Appended to a numeric user id to form a chat address, as IMService does when building its
	 * sender filter.
	 */
	public static final String IM_SERVER_NAME = "@im.example";

	public static final int UPDATE_VIEW = 1;

	public static final int UPDATE_INFO_VIEW = 2;

	public static final int UPDATE_AVATAR_VIEW = 3;

	/** 聊天界面IMListener */
	public static final int IM_ALL_LISTENER = 4;

	/** 除与好友的聊天之外的IMListener */
	public static final int IM_NOTFILTER_LISTENER = 5;

	/**
	 * Message codes sent by IMService's LoginThread to its loginMsgHandler.
	 */
	public static final int LOGIN_IM_SUCCEED = 6;

	public static final int LOGIN_IM_FAIL = 7;

	public static final int UPDATE_ALBUM_COUNT = 8;

	public static final int UPDATE_ALBUM_PHOTO = 9;

	/** 修改更多按钮和删除按钮的可见或不可见 */
	public static final int UPDATE_BTN_VISIBILITY = 10;

	public static final int UPDATE_UPLOAD_AVATAR = 11;

	public static final int UPDATE_PROFILE_SUCCESS = 12;

	public static final int UPDATE_ALBUM_DELETE = 13;

	public static final String USER_UID = "userUid";

	public static final String USER_NAME = "userName";

	public static final String USER_NATIONALITY = "userNationality";

	/**
	 * Intent extra key that ChangePacketFilterReceiver in IMService reads together with
	 * IM_PACKET_LISTENER.
	 */
	public static final String CONTACT_UID = "contactUid";

	public static final String CONTACT_NAME = "contactName";

	public static final String CONTACT_NATIONALITY = "contactNationality";

	public static final String CHAT_TIME = "chatTime";

	/** IM消息列表监听 */
	public static final String IM_PACKET_LISTENER = "im_packet_listener";

	/** 发送系统消息action */
	public static final String ACTION_SYSTEM_MSG = "android.broadcast.action.SYSTEM_MSG";

	/** 发送新消息action */
	public static final String ACTION_NEW_MESSAGE = "android.broadcast.action.NEW_MESSAGE";

	/** 改变IMListener过滤器的Action */
	public static final String ACTION_PACKETFILTER_CHANGED = "android.broadcast.action.PACKETFILTER_CHANGED";

	public static final String ACTION_UPDATE_MAIN_VIEW = "update_main_view";

	public static final String ACTION_MAIN_ITEM_CHANGED = "android.broadcast.action.MAIN_ITEM_CHANGED";

	/** 登录IM **/
	public static final String ACTION_LOGIN_IM = "login_im";

	public static final String ACTION_LOGOUT_IM = "login_out_im";

	/** 是否有推送消息 **/
	public static final String ACTION_HAS_MSG = "android.broadcast.action.HAS_MSG";

	/** 新浪 注册绑定 **/
	public static final String ACTION_SINA_REGISTER = "android.activity.sina.register";

	/** 新浪 登录绑定 **/
	public static final String ACTION_SINA_LOGIN = "android.activity.sina.login";

	/** 新浪 分享 **/
	public static final String ACTION_SINA_POST = "android.activity.sina.post";

	public static final String ACTION_SINA_FOLLOW = "android.activity.sina.follow";

	public static final String ACTION_REGISTER = "android.activity.register";

	/** 注册的邮箱 **/
	public static final String REGISTER_EMAIL = "email";

	public static final String REGISTER_ID = "userId";

	public static final String ACTION_RECOMMEND = "recommend";

	/** 格式化时间 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static int unReadCount = 0;

	/** 消息Push定时器启动 */
	public static final String ACTION_CHECK_PUSH_MSG = "check_push_msg";

	/**
	 * The start and stop actions handled by IMService.StartIMPushReceiver.
	 */
	public static final String ACTION_START_IM_PUSH = "start_im_push";

	public static final String ACTION_STOP_IM_PUSH = "stop_im_push";

	public static final String ACTION_MSG_PUSH_TIME_CHANGE = "msg_push_time_change";

	public static final long SYSTEM_MSG_UID = 1000;

	public static final long CUSTOMER_UID = 10000;

	/**
	 * Volatile because CheckIsAppOnForeground writes it on its own thread and MsgPushTimerTask
	 * reads it on the timer thread.
	 */
	public static volatile boolean isAppOnForeground = false;

	/**
	 * The what codes used by IMService's imPushHandler for opening and closing a push connection
	 * window.
	 */
	public static final int START_CATCH_IM_MSG = 13;

	public static final int STOP_CATCH_IM_MSG = 14;

	public static final int SHOW_SHARE = 15;

	public static final int DISMISS_SHARE = 16;

	public static final int SHOW_BIND = 17;

	public static final int BIND_SUCCESS = 18;

	public static final int ACCESSOR_WAS_REVOKED = 19;

	public static final int RECOMEND_USER = 20;

	public static final int GET_USER_BASE = 21;

	public static final int UPDATE_ADS = 22;

	public static final String ACTION_GET_ADS = "UPDATE_ADS";

	public static final int UPDATE_RECOMMENDATION_INFO = 23;

	public static final int UPDATE_RECOMMENDATION_AVATAR = 24;

	public static final int UPDATE_VISIT_INFO = 25;

	public static final int UPDATE_VISIT_AVATAR = 26;

	public static final int CHECK_MSG = 27;

	private Context mContext;

	private ActivityManager activityManager;
	private MsgPushTimerTask msgPushTimerTask;
	private Timer msgPushTimer;
	/**
	 * Handed to CheckPushMsgTask along with msgPushHandler, and emptied on the main thread when
	 * DISMISS_SHARE is handled.
	 */
	private List<PushMsg> pushMsgList = new ArrayList<PushMsg>();
	private NotificationManager notificationManager;

	private String packageName;

	private CheckIsAppOnForeground mCheckIsAppOnForeground;
	private MainBroadcast mainBroadcast;

	private MsgPushTimeChangeBroadcast mMsgPushTimeChangeBroadcast;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mainBroadcast = new MainBroadcast();
		mMsgPushTimeChangeBroadcast = new MsgPushTimeChangeBroadcast();
		registerReceiver(mainBroadcast, new IntentFilter(ACTION_GET_ADS));
		registerReceiver(mMsgPushTimeChangeBroadcast, new IntentFilter(ACTION_MSG_PUSH_TIME_CHANGE));
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageName = getPackageName();
		mCheckIsAppOnForeground = new CheckIsAppOnForeground();
		// Paired with ToastFactory.recycleThread in onDestroy.
		ToastFactory.cycle();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mainBroadcast);
		unregisterReceiver(mMsgPushTimeChangeBroadcast);
		ToastFactory.recycleThread();
		if (mCheckIsAppOnForeground != null) {
			mCheckIsAppOnForeground.stopThread();
		}
		// The handler's pending CHECK_MSG is removed too, so no check fires after the service
		// stops.
		if (msgPushTimer != null) {
			msgPushTimer.cancel();
			msgPushHandler.removeMessages(CHECK_MSG);
			msgPushTimer = null;
			msgPushTimerTask = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 前台检查线程只启动一次
		if (mCheckIsAppOnForeground.getState() == Thread.State.NEW) {
			mCheckIsAppOnForeground.start();
		}
		// A cancelled Timer cannot take new tasks, so both branches build a fresh Timer and task.
		// The first run comes after 5000 ms, then every getMsgPushTime() * 1000 ms, for example 60
		// gives 60000 ms. Timer.schedule rejects a period of zero or less.
		if (msgPushTimer != null) {
			msgPushTimer.cancel();
			msgPushHandler.removeMessages(CHECK_MSG);
			msgPushTimer = new Timer();
			msgPushTimerTask = new MsgPushTimerTask();
			msgPushTimer.schedule(msgPushTimerTask, 5000, DouDouApplication.getInstance().getMsgPushTime() * 1000);
		} else {
			msgPushTimer = new Timer();
			msgPushTimerTask = new MsgPushTimerTask();
			msgPushTimer.schedule(msgPushTimerTask, 5000, DouDouApplication.getInstance().getMsgPushTime() * 1000);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Created as a service field, so it handles messages on the main thread. The timer thread and
	 * CheckPushMsgTask post here.
	 */
	private Handler msgPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_SHARE:
				if (notificationManager == null) {
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				}
				// Shows one notification for each collected PushMsg, then clears the list so the
				// same messages are not shown again.
				for (PushMsg pushMsg : pushMsgList) {
					Util.showPushMsgNotification(mContext, pushMsg, notificationManager);
				}
				pushMsgList.clear();
				break;
			case CHECK_MSG:
				sendBroadcast(new Intent(ACTION_CHECK_PUSH_MSG));
				break;
			}

		}
	};

	private boolean isAppOnForeground() {
		// A null process list counts as not in the foreground.
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// True only for the process whose name equals this package and whose importance is
			// IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 定时器
	 */
	public class MsgPushTimerTask extends TimerTask {
		@Override
		public void run() {
			// In the foreground, the timer only broadcasts ACTION_CHECK_PUSH_MSG through the
			// main-thread handler; otherwise it fetches messages itself with CheckPushMsgTask.
			if (isAppOnForeground) {
				msgPushHandler.sendEmptyMessage(CHECK_MSG);
			} else {
				new CheckPushMsgTask(pushMsgList, msgPushHandler).execute();
			}
		}
	}

	/*
	 * 检查是否是程序在前台运行
	 */
	public class CheckIsAppOnForeground extends Thread {

		/**
		 * Volatile so stopThread, called from onDestroy on another thread, is seen by the loop.
		 */
		private volatile boolean running = true;

		public void run() {
			super.run();
			while (running) {
				try {
					// Polls once a second. An interrupt is only logged, and the loop keeps running
					// while running is true.
					Thread.sleep(1000);
					if (isAppOnForeground()) {
						isAppOnForeground = true;
					} else {
						isAppOnForeground = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void stopThread() {
			// The loop ends after its current sleep, so within about a second.
			running = false;
		}
	}

	private class MainBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Passes the VERSION_CODE extra to AdsTask, or 0 when the extra is missing.
			new AdsTask(context).execute(intent.getIntExtra("VERSION_CODE", 0));

		}

	}

	public class MsgPushTimeChangeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_MSG_PUSH_TIME_CHANGE)) {
				// Reschedules only if onStart has already created a timer. Unlike onStart, the
				// first run waits one full new period rather than 5000 ms.
				if (msgPushTimer != null) {
					msgPushTimer.cancel();
					msgPushHandler.removeMessages(CHECK_MSG);
					msgPushTimer = new Timer();
					msgPushTimerTask = new MsgPushTimerTask();
					msgPushTimer.schedule(msgPushTimerTask, DouDouApplication.getInstance().getMsgPushTime() * 1000,
							DouDouApplication.getInstance().getMsgPushTime() * 1000);
				}
			}
		}

	}
}
