/*
 * Keeps the user's XMPP chat session going from a started service. Each start runs a LoginThread
 * that connects, attaches a single MessageListener and logs in, retrying a few times, then reports
 * the outcome to loginMsgHandler on the main thread. Broadcasts can change which incoming packets
 * that listener sees, or switch to a push mode in which a Timer opens a 30-second connection
 * window every three minutes. The static loginStatusFlag coordinates these paths: it is 1 while a
 * login loop runs, 0 after success and -1 after failure or a stop request.
 */
package com.zensaro.doudou.youth.services;

import static com.zensaro.doudou.youth.services.MainService.ACTION_PACKETFILTER_CHANGED;
import static com.zensaro.doudou.youth.services.MainService.ACTION_START_IM_PUSH;
import static com.zensaro.doudou.youth.services.MainService.ACTION_STOP_IM_PUSH;
import static com.zensaro.doudou.youth.services.MainService.CONTACT_UID;
import static com.zensaro.doudou.youth.services.MainService.IM_ALL_LISTENER;
import static com.zensaro.doudou.youth.services.MainService.IM_NOTFILTER_LISTENER;
import static com.zensaro.doudou.youth.services.MainService.IM_PACKET_LISTENER;
import static com.zensaro.doudou.youth.services.MainService.IM_SERVER_NAME;
import static com.zensaro.doudou.youth.services.MainService.LOGIN_IM_FAIL;
import static com.zensaro.doudou.youth.services.MainService.LOGIN_IM_SUCCEED;
import static com.zensaro.doudou.youth.services.MainService.START_CATCH_IM_MSG;
import static com.zensaro.doudou.youth.services.MainService.STOP_CATCH_IM_MSG;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.chat.MessageListener;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.chat.receiver.ConnectionChangeReceiver;
import com.zensaro.doudou.youth.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.XMPPError;

public class IMService extends Service
{

	private Context mContext;

	/**
	 * Read from the current user in onCreate and passed as both arguments to loginChat and
	 * createAccount; it also keys the MessageListener.
	 */
	private long userId = 0;

	/**
	 * Sender excluded by the IM_NOTFILTER_LISTENER filter; set only by ChangePacketFilterReceiver
	 * and 0 until then.
	 */
	private long contactUserId = 0;

	/* 未读消息条数 */
	public static int msgCount = 0;

	/* IM消息监听的过滤方式 */
	private int imPacketFilter = 0;

	private LoginThread loginThread;

	/**
	 * Static so it outlives a service instance; login() refuses to start a second LoginThread
	 * while it is 1.
	 */
	public static int loginStatusFlag = 0;

	private ChangePacketFilterReceiver cpfr;

	private IntentFilter chatFilter;

	private IntentFilter imPushIntentFilter;

	private StartIMPushReceiver mStartIMPushReceiver;

	private ImPushTimerTask imPushTimerTask;

	private Timer imPushTimer;

	private MessageListener messageListener;

	private PacketFilter packetFilter;

	public static boolean imPushIsStart = false;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mContext = this;
		// Requires a logged-in current user when the service is created; the id is never refreshed
		// afterwards.
		userId = DouDouApplication.getInstance().getCurrentUser().getId();
		loginThread = new LoginThread();
		cpfr = new ChangePacketFilterReceiver();
		chatFilter = new IntentFilter(ACTION_PACKETFILTER_CHANGED);
		registerReceiver(cpfr, chatFilter);
		// 注册IntentFilter
		imPushIntentFilter = new IntentFilter();
		imPushIntentFilter.addAction(ACTION_START_IM_PUSH);
		imPushIntentFilter.addAction(ACTION_STOP_IM_PUSH);
		mStartIMPushReceiver = new StartIMPushReceiver();
		registerReceiver(mStartIMPushReceiver, imPushIntentFilter);
		// Tells ConnectionChangeReceiver that this service is alive; onDestroy sets it back to 0.
		ConnectionChangeReceiver.imServiceRunning = 1;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Runs on every start command, but login() does nothing while a login loop is already
		// running.
		login();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(cpfr);
		unregisterReceiver(mStartIMPushReceiver);
		// A running loop is only signalled to stop and then disconnects on its own; otherwise the
		// disconnect is done here on a separate thread.
		if (loginStatusFlag == 1)
		{
			loginThread.stopConnect();
		} else
		{
			disconnectFromServer();
		}
		loginMsgHandler.removeCallbacks(loginThread);
		if (imPushTimer != null)
		{
			imPushTimer.cancel();
		}
		// Drops pending START_CATCH_IM_MSG and STOP_CATCH_IM_MSG so no login is started after the
		// service is gone.
		imPushHandler.removeCallbacksAndMessages(null);
		ConnectionChangeReceiver.imServiceRunning = 0;
		// These are reset by hand because the static fields keep their values after the instance
		// is destroyed.
		imPacketFilter = 0;
		loginStatusFlag = 0;
		msgCount = 0;
		userId = 0;
		contactUserId = 0;
	}

	private void login()
	{

		if (loginStatusFlag != 1)
		{
			// A new thread each time, because a Thread object cannot be started twice.
			loginThread = new LoginThread();
			loginThread.start();
		}

	}

	Handler loginMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Re-registers the listener with the filter chosen by imPacketFilter. A null filter
			// lets every packet through, while the NotFilter drops packets from contactUserId, for
			// example 42 gives "42" + IM_SERVER_NAME. With the default value 0, neither branch
			// runs and the current registration is kept.
			case LOGIN_IM_SUCCEED:
				/* 登录成功 */
				if (imPacketFilter == IM_ALL_LISTENER)
				{
					/* 监听所有IM消息 */
					packetFilter = null;
					// Removing before adding keeps the listener from being registered twice on the
					// same connection.
					XMPPConnectionManager.getInstance().getConnection().removePacketListener(messageListener);
					XMPPConnectionManager.getInstance().getConnection().addPacketListener(messageListener, packetFilter);
				} else if (imPacketFilter == IM_NOTFILTER_LISTENER)
				{
					/* 不监听当前联系人发来的IM消息 */
					packetFilter = new NotFilter(new FromMatchesFilter(String.valueOf(contactUserId) + IM_SERVER_NAME));
					XMPPConnectionManager.getInstance().getConnection().removePacketListener(messageListener);
					XMPPConnectionManager.getInstance().getConnection().addPacketListener(messageListener, packetFilter);
				}

				break;

			case LOGIN_IM_FAIL:
				/* 登录失败 */
				break;
			}

		}
	};

	/**
	 * 登录IM的线程类，每次登录新建一个
	 */
	public class LoginThread extends Thread
	{
		/**
		 * Volatile because stopConnect writes it from the main thread while run reads it on this
		 * thread.
		 */
		private volatile int flag = 0;

		@Override
		public void run()
		{
			flag = 0;
			int loginCount = 0;
			// Loops until authenticated. flag is checked between each blocking step, so a stop
			// request takes effect at the next checkpoint rather than mid-call.
			while (!XMPPConnectionManager.getInstance().getConnection().isAuthenticated())
			{
				loginStatusFlag = 1;
				// A value of -1 in this preference makes the loop try to create the chat account
				// before logging in.
				if (DoodllPreferences.getIsCreateIMAccount() == -1)
				{
					createAccountAgain();
				}
				try
				{
					if (flag == -1)
					{
						break;
					}
					if (!XMPPConnectionManager.getInstance().getConnection().isConnected())
					{
						XMPPConnectionManager.getInstance().connectServer();
					}
					if (flag == -1)
					{
						break;
					}
					if (XMPPConnectionManager.getInstance().getConnection().isConnected())
					{
						// The listener is created once per service. Later rounds remove it and add
						// it again so that it uses the current packetFilter without a duplicate
						// registration.
						if (messageListener == null)
						{
							messageListener = new MessageListener(mContext, userId);
							XMPPConnectionManager.getInstance().getConnection().addPacketListener(messageListener, packetFilter);
						} else
						{
							XMPPConnectionManager.getInstance().getConnection().removePacketListener(messageListener);
							XMPPConnectionManager.getInstance().getConnection().addPacketListener(messageListener, packetFilter);
						}
						XMPPConnectionManager.getInstance().loginChat(userId, userId);
					}
				} catch (XMPPException e)
				{
					e.printStackTrace();
					if (e.getXMPPError() != null)
					{
						if (e.getXMPPError().getCondition() != null && XMPPError.Condition.request_timeout.toString().equals(e.getXMPPError().getCondition()))
						{ // 如果XMPP连接超时
							LogUtils.i("IMService", "连接IM超时--" + loginCount);
						}
						// A 401 not_authorized error stores the same preference marker that
						// createAccountAgain stores after a failed creation.
						if (e.getXMPPError().getCode() == 401 && e.getXMPPError().getCondition().equals(XMPPError.Condition.not_authorized.toString()))
						{
							DoodllPreferences.putIsCreateIMAccount();
						}
					}
					// An exception round adds 1 here and 1 more below. Without exceptions, the
					// counter goes 1, 2, 3 and the fourth failed round exits. If every round
					// throws, the counter is 2 after the first round and 3 after the second, which
					// then exits.
					loginCount++;
				} catch (IllegalStateException e)
				{
					e.printStackTrace();
					// An IllegalStateException is taken to mean the connection is already logged
					// in, so the loop ends.
					LogUtils.i("IMService", "已经登录");
					break;
				}
				if (flag == -1)
				{
					break;
				} else if (loginCount >= 3)
				{
					break;
				} else
				{
					loginCount++;
				}
			}
			// Only a loop that was not stopped reports to the handler. A stopped loop disconnects
			// itself, and in both failure cases the flag ends at -1 so login() may run again.
			if (flag != -1)
			{
				if (XMPPConnectionManager.getInstance().getConnection().isAuthenticated())
				{
					loginMsgHandler.sendEmptyMessage(LOGIN_IM_SUCCEED);
					loginStatusFlag = 0;
				} else
				{
					loginMsgHandler.sendEmptyMessage(LOGIN_IM_FAIL);
					loginStatusFlag = -1;
				}

			} else
			{

				disconnectFromServer();
				loginStatusFlag = -1;
			}
		}

		/**
		 * Only sets the flag; the thread notices it at its next check.
		 */
		private void stopConnect()
		{
			flag = -1;
		}
	}

	/**
	 * 重新注册豆聊
	 */
	private void createAccountAgain()
	{
		// Connects if needed, then creates the account with userId as both arguments and clears
		// the marker on success. On failure it stores the marker, except for error code 409
		// (conflict), where it clears the marker so creation is not retried.
		LogUtils.i("IMService", "重新注册豆聊");
		try
		{
			if (!XMPPConnectionManager.getInstance().getConnection().isConnected())
			{
				XMPPConnectionManager.getInstance().connectServer();
			}
			if (XMPPConnectionManager.getInstance().getConnection().isConnected())
			{
				XMPPConnectionManager.getInstance().createAccount(userId, userId);
				DoodllPreferences.removeIsCreateIMAccount();
			}

		} catch (XMPPException e)
		{
			e.printStackTrace();
			DoodllPreferences.putIsCreateIMAccount();
			if (e.getXMPPError() != null && e.getXMPPError().getCode() == 409)
			{
				DoodllPreferences.removeIsCreateIMAccount();
			}
		}
	}

	/**
	 * 断开与IM的连接
	 */
	private void disconnectFromServer()
	{
		// The listener is removed and the connection closed on a new thread, so callers on the
		// main thread (receivers and handlers) do not block on the network.
		new Thread()
		{
			public void run()
			{
				if (messageListener != null)
				{
					XMPPConnectionManager.getInstance().getConnection().removePacketListener(messageListener);
				}
				XMPPConnectionManager.getInstance().disConnectServer();
			}
		}.start();
	}

	/**
	 * 接收IM消息监听过滤方式变更的广播
	 */
	class ChangePacketFilterReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_PACKETFILTER_CHANGED))
			{
				// The filter mode defaults to 0 and the contact to 0 when the extras are missing.
				imPacketFilter = intent.getIntExtra(IM_PACKET_LISTENER, 0);
				contactUserId = intent.getLongExtra(CONTACT_UID, 0);
				// Reuses the success path only to re-apply the packet filter; it does not log in.
				loginMsgHandler.sendEmptyMessage(LOGIN_IM_SUCCEED);
			}
		}
	}

	public class StartIMPushReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_START_IM_PUSH))
			{
				// Entering push mode first ends any continuous session, either by signalling the
				// running login loop or by disconnecting directly.
				if (loginThread.isAlive())
				{
					loginThread.stopConnect();
				} else
				{
					disconnectFromServer();
				}
				if (imPushTimerTask == null)
				{
					imPushTimerTask = new ImPushTimerTask();
				}
				// A timer is created only if none exists, so repeated START broadcasts do not
				// stack timers. The first window opens after 30000 ms and repeats every 30000 * 6
				// = 180000 ms.
				if (imPushTimer == null)
				{
					imPushTimer = new Timer();
					imPushTimer.schedule(imPushTimerTask, 30000, 30000 * 6);
				}
			} else if (intent.getAction().equals(ACTION_STOP_IM_PUSH))
			{
				if (imPushTimer != null)
				{
					imPushTimer.cancel();
					// A pending stop is also dropped. The fields are then cleared because a
					// cancelled Timer cannot be scheduled again, so the next START builds new
					// ones.
					imPushHandler.removeMessages(STOP_CATCH_IM_MSG);
					imPushTimer = null;
					imPushTimerTask = null;
				}
			}
		}
	}

	public class ImPushTimerTask extends TimerTask
	{

		@Override
		public void run()
		{
			// Runs on the timer thread. It posts to the main-thread handler, which starts a login
			// now and schedules a disconnect 30 s later.
			imPushHandler.sendEmptyMessage(START_CATCH_IM_MSG);
			imPushHandler.sendEmptyMessageDelayed(STOP_CATCH_IM_MSG, 30000);
		}

	}

	private Handler imPushHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case START_CATCH_IM_MSG:
				login();
				break;
			case STOP_CATCH_IM_MSG:
				// The same stop logic as entering push mode: a loop still trying is signalled,
				// otherwise the connection is closed.
				if (loginThread.isAlive())
				{
					loginThread.stopConnect();
				} else
				{
					disconnectFromServer();
				}
				break;

			}
		}
	};

}
