/*
 * Runs the chat features end to end with the app logged in to XMPP: the IM service, contact lists,
 * chat rooms, chat logs and unread counts. Other users talk to the app over their own Smack
 * connections. home(me) logs the app in and waits for its IM login. newUser makes a user with a
 * complete profile and an XMPP account, and xmpp and send act as the other side. Lists lay out
 * only as the app's clock moves, so checks on what is shown go through until(), which advances
 * that clock while polling. Stored messages are read back through ChatLogsDB cursors that count()
 * closes. setUp and tearDown drop the shared XMPPConnectionManager session and stop the push
 * timer, so tests do not inherit each other's connection.
 */
package com.zensaro.doudou.youth.chat;

import static com.zensaro.doudou.youth.AppHarness.advance;
import static com.zensaro.doudou.youth.AppHarness.launch;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.runStartedServices;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.shownText;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.ChatTaTask;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J25 IM service, J26 Contacts, J27 Chat room, J28 Chat logs, against the stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The application every test reads system services, preferences and started intents from.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	/**
	 * One server client serves each test's setup: registering users, follows, uploads and contact
	 * lookups.
	 */
	private final DoudouServerImpl server = new DoudouServerImpl();
	/**
	 * Kept from home() so a test can pause and resume the Home it started, as unreadCounts does.
	 */
	private org.robolectric.android.controller.ActivityController<Home> homeScreen;

	@Before
	public void setUp() {
		servers();
		// The connection manager is a singleton, so a session left by an earlier test is dropped
		// before this one logs in.
		XMPPConnectionManager.getInstance().disConnectServer();
	}

	@After
	public void tearDown() {
		// Stopping the offline push keeps its timer from logging in again while later tests run.
		app.sendBroadcast(new Intent(MainService.ACTION_STOP_IM_PUSH));
		XMPPConnectionManager.getInstance().disConnectServer();
	}

	@Test
	public void imService() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		Home home = home(me);
		XMPPConnection other = xmpp(ta.getId());
		// ta's message arrives while Home shows, so it is stored unread and lights the chat icon.
		send(other, me, "hello");
		waitFor("the message stored", () -> unread(me, ta.getId()) == 1);
		ImageButton chat = home.findViewById(R.id.imageButton_chat);
		waitFor("the chat icon lit", () -> shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.chat_icon_msg);

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> foreground = am.getRunningAppProcesses();
		// With an empty process list, MainService sees the app in the background, so the next
		// message raises a notification instead.
		shadowOf(am).setProcesses(Collections.emptyList());
		waitFor("the app in the background", () -> !MainService.isAppOnForeground);
		send(other, me, "there?");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("a notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		shadowOf(am).setProcesses(foreground); // MainService's thread lives on, for the next tests too

		// Messages from SYSTEM_MSG_UID count as system notices. They show the bell on Home and
		// open in a dialog rather than a chat.
		XMPPConnection system = xmpp(MainService.SYSTEM_MSG_UID);
		send(system, me, "notice 1");
		system.disconnect();
		View bell = home.findViewById(R.id.button_system_notif);
		waitFor("the system bell", () -> bell.getVisibility() == View.VISIBLE);
		bell.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		until("the system message shown", () -> shownText(dialog.getWindow().getDecorView()).contains("notice 1"));

		// With notifications on, confirming the quit dialog disconnects IM but leaves the offline
		// push to fetch later messages.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DOU_NOTIFICATION", true).commit();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor("IM off", () -> !XMPPConnectionManager.getInstance().getConnection().isConnected());
		Thread.sleep(1000); // until prosody has closed the session, so that it keeps the message offline
		send(other, me, "offline");
		other.disconnect();
		// The offline push timer logs in again 30 s after the quit and fetches the message.
		long end = System.currentTimeMillis() + 45000;
		// Each pass advances the app's clock 100 ms and sleeps 100 ms of real time, so the push
		// timer both comes due and has time to log in. The wait ends after 45 s of real time.
		while (unread(me, ta.getId()) < 3 && System.currentTimeMillis() < end) {
			advance(100);
			Thread.sleep(100);
		}
		// Three messages are unread: the first, the one sent in the background and the one sent
		// while offline.
		assertEquals(3, unread(me, ta.getId()));
	}

	@Test
	public void contacts() throws Exception {
		User me = newUser("me"), ta = newUser("ta"), fan = newUser("fan");
		// me follows ta and fan follows me, so ta shows under my concern and fan under concern me.
		// Type 1 is a plain follow.
		server.follow(me.getId(), ta.getId(), 1);
		server.follow(fan.getId(), me.getId(), 1);
		Home home = home(me);
		XMPPConnection other = xmpp(ta.getId());
		send(other, me, "hi from ta");
		other.disconnect();
		waitFor("the message stored", () -> unread(me, ta.getId()) == 1);
		ContactActivity contacts = contacts(home);
		ListView list = contacts.findViewById(R.id.lvContact);
		// A contact's row shows the name first and the last message after it.
		until("my concern listed", () -> shownText(list).startsWith("ta\n") && shownText(list).contains("hi from ta\n"));
		RadioGroup tabs = contacts.findViewById(R.id.rgContact);
		tabs.check(R.id.rbtnConcernMe);
		until("concern me listed", () -> shownText(list).equals("fan\n"));
		XMPPConnection fans = xmpp(fan.getId());
		send(fans, me, "news from fan");
		fans.disconnect();
		until("the fan's last message", () -> shownText(list).contains("news from fan\n"));

		tabs.check(R.id.rbtnMyConcern);
		// On the my-concern tab, item 0 of the long-press dialog blacklists the contact. The
		// server then reports type 0 and the row leaves this tab.
		longPress(list, 0, 0);
		until("blacklisted", () -> contactType(me, ta) == 0 && shownText(list).isEmpty());
		tabs.check(R.id.rbtnBlackList);
		until("in the blacklist", () -> shownText(list).startsWith("ta\n"));
		// On the blacklist tab, item 0 unblocks ta, giving type 1 again. Item 1 of the my-concern
		// dialog deletes the contact, leaving no relation (-1).
		longPress(list, 0, 0);
		until("unblocked", () -> contactType(me, ta) == 1 && shownText(list).isEmpty());
		tabs.check(R.id.rbtnMyConcern);
		longPress(list, 0, 1);
		until("deleted", () -> contactType(me, ta) == -1 && shownText(list).isEmpty());
		// Deleting the contact also removes its unread message.
		assertEquals(0, unread(me, ta.getId()));

		// The customer service button opens a ChatRoom whose title is the customer string.
		contacts.findViewById(R.id.button_customerService).performClick();
		ChatRoom room = open(ChatRoom.class);
		assertEquals(app.getString(R.string.customer), room.<TextView>findViewById(R.id.tvNameNationality).getText().toString());
	}

	@Test
	public void chatRoom() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		server.follow(me.getId(), ta.getId(), 1);
		XMPPConnection other = xmpp(ta.getId());
		// The collector gathers every message reaching ta, so the app's send can be checked as ta
		// received it.
		PacketCollector received = other.createPacketCollector(new PacketTypeFilter(Message.class));
		ContactActivity contacts = contacts(home(me));
		ChatRoom room = chatWithFirst(contacts, "ta");
		room.<EditText>findViewById(R.id.etEditMsg).append("hello ");
		room.findViewById(R.id.button_face).performClick();
		GridView faces = ShadowDialog.getLatestDialog().findViewById(R.id.gvFace);
		shadowOf(faces).populateItems();
		// Picking the first face adds it to the typed text. It is sent as an img tag after "hello
		// ".
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		room.findViewById(R.id.button_send).performClick();
		Message got = (Message) received.nextResult(10000);
		assertEquals("hello <img src=\"face2.0/face01.png\">", got.getBody());
		// The sender's name travels with the message as a "contactName" property.
		assertEquals("me", got.getProperty("contactName"));
		send(other, me, "hi back");
		ListView chat = room.findViewById(R.id.lvChatList);
		until("the reply shown", () -> shownText(chat).endsWith("hi back\n"));
		// Both directions are logged: the sent message and the reply.
		assertEquals(2, count(ChatLogsDB.getInstance().queryChatLogs(me.getId(), ta.getId())));
		TextView mine = (TextView) chat.getChildAt(0).findViewById(R.id.tvContent);
		// In the room, the face in the sent text shows as exactly one ImageSpan.
		assertEquals(1, ((Spanned) mine.getText()).getSpans(0, mine.length(), ImageSpan.class).length);

		room.findViewById(R.id.button_back).performClick();
		// Reopening the same contact shows the two logged messages as the history.
		ListView history = chatWithFirst(contacts, "ta").findViewById(R.id.lvChatList);
		until("the history", () -> shownText(history).endsWith("hi back\n") && history.getChildCount() == 2);
		other.disconnect();

		// The avatar on the contact row opens Profile. Its chat button, once enabled, opens a
		// ChatRoom with ta as the application's contact user.
		contacts.<ListView>findViewById(R.id.lvContact).getChildAt(0).findViewById(R.id.ivAvatar).performClick();
		Profile profile = open(Profile.class);
		until("the chat button on", () -> profile.findViewById(R.id.button_chat_ta).isEnabled());
		profile.findViewById(R.id.button_chat_ta).performClick();
		ChatRoom fromProfile = open(ChatRoom.class);
		assertEquals(ta.getId(), DouDouApplication.getInstance().getContactUser().getId());
		until("ta's name", () -> shownText(fromProfile.findViewById(R.id.tvNameNationality)).startsWith("ta@"));
	}

	@Test
	public void chatLogs() throws Exception {
		User me = newUser("me"), ta = newUser("ta"), third = newUser("third");
		server.follow(me.getId(), ta.getId(), 1);
		XMPPConnection other = xmpp(third.getId());
		ContactActivity contacts = contacts(home(me));
		// A third user's unread message is kept apart, to show that clearing affects only this
		// conversation.
		send(other, me, "from third");
		other.disconnect();
		waitFor("third's message", () -> unread(me, third.getId()) == 1);
		ChatRoom room = chatWithFirst(contacts, "ta");
		room.<EditText>findViewById(R.id.etEditMsg).setText("first");
		room.findViewById(R.id.button_send).performClick();
		room.<EditText>findViewById(R.id.etEditMsg).setText("second");
		room.findViewById(R.id.button_send).performClick();

		room.findViewById(R.id.button_chatLogs).performClick();
		ChatLogs logs = open(ChatLogs.class);
		ListView lines = logs.findViewById(R.id.lvChatList);
		until("the conversation", () -> shownText(lines).contains("first") && shownText(lines).endsWith("second\n"));
		// The clear button empties the list and deletes the me–ta logs, while the third user's
		// unread message stays.
		logs.findViewById(R.id.ibtnClearChatLogs).performClick();
		until("cleared", () -> lines.getChildCount() == 0);
		assertEquals(0, count(ChatLogsDB.getInstance().queryChatLogs(me.getId(), ta.getId())));
		assertEquals(1, unread(me, third.getId()));
	}

	@Test
	public void blacklistedSendersDropped() throws Exception {
		User me = newUser("me"), ta = newUser("ta"), fan = newUser("fan");
		// Follow type 0 makes ta blacklisted from the start, while fan follows me normally.
		server.follow(me.getId(), ta.getId(), 0);
		server.follow(fan.getId(), me.getId(), 1);
		contacts(home(me));
		// Both contacts must be in the local store before ta writes, so the app knows ta is
		// blacklisted.
		until("the contacts stored", () -> count(ChatLogsDB.getInstance().queryContacts(me.getId(), null)) == 2);
		XMPPConnection blocked = xmpp(ta.getId()), friend = xmpp(fan.getId());
		// This collector on the app's own connection proves the blocked message did reach the app.
		PacketCollector read = XMPPConnectionManager.getInstance().getConnection()
				.createPacketCollector(new FromContainsFilter(ta.getId() + MainService.IM_SERVER_NAME));
		send(blocked, me, "blocked");
		assertNotNull(read.nextResult(10000));
		send(friend, me, "ok"); // its listener runs after the blocked one's
		waitFor("the friend's message", () -> unread(me, fan.getId()) == 1);
		blocked.disconnect();
		friend.disconnect();
		// The friend's message was stored, but nothing from ta was logged.
		assertEquals(0, count(ChatLogsDB.getInstance().queryChatLogs(me.getId(), ta.getId())));
	}

	@Test
	public void unreadCounts() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		server.follow(me.getId(), ta.getId(), 1);
		Home home = home(me);
		XMPPConnection other = xmpp(ta.getId()), system = xmpp(MainService.SYSTEM_MSG_UID);
		send(other, me, "one");
		send(other, me, "two");
		send(system, me, "notice");
		other.disconnect();
		system.disconnect();
		// Two messages from ta and one system notice must all be stored unread before the counts
		// are read.
		waitFor("all stored", () -> unread(me, ta.getId()) == 2 && unread(me, MainService.SYSTEM_MSG_UID) == 1);
		until("two unread chats", () -> MainService.unReadCount == 2);
		ImageButton chat = home.findViewById(R.id.imageButton_chat);
		assertEquals(R.drawable.chat_icon_msg, shadowOf(chat.getDrawable()).getCreatedFromResId());

		ChatRoom room = chatWithFirst(contacts(home), "ta");
		// Once the room shows ta's messages, they count as read, clearing ta's unread entries.
		until("the unread shown", () -> shownText(room.findViewById(R.id.lvChatList)).endsWith("two\n"));
		assertEquals(0, unread(me, ta.getId()));
		// Pausing and resuming Home makes it count again, after which the chat icon goes back to
		// its plain drawable.
		homeScreen.pause().resume();
		until("no unread chats", () -> MainService.unReadCount == 0
				&& shadowOf(chat.getDrawable()).getCreatedFromResId() == R.drawable.chat_icon_text);

		home.findViewById(R.id.button_system_notif).performClick();
		// Closing the system notice dialog marks the notice read and hides the bell.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
		assertEquals(0, unread(me, MainService.SYSTEM_MSG_UID));
		assertEquals(View.GONE, home.findViewById(R.id.button_system_notif).getVisibility());
	}

	@Test
	public void chatTaError() throws Exception {
		User me = newUser("me");
		ContactActivity contacts = contacts(home(me));
		ShadowToast.reset();
		// The task is run for contact id 999999999. The expected outcome is a non-empty toast and
		// no started activity.
		new ChatTaTask(contacts, me.getId(), 999999999L, new android.os.Handler()).execute();
		until("the error toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * J25: a quit's push start stops a login still running, the next start logs in again, a network
	 * change on a phone without mobile radio restarts the service, and the push timer ends with it.
	 */
	@Test
	public void imServiceStopsAndStarts() throws Exception {
		User me = newUser("me");
		DouDouApplication.getInstance().setUser(me);
		// IMService is built directly, so the test controls its startCommand and destroy calls.
		ServiceController<IMService> im = Robolectric.buildService(IMService.class);
		XMPPConnection connection = XMPPConnectionManager.getInstance().getConnection();
		// Threads left by an earlier test's IMService would otherwise be mistaken for this one's
		// login.
		waitFor("no IM work of an earlier test", () -> !imServiceWorking());
		Thread login;
		synchronized (XMPPConnectionManager.class) { // the login waits here until the quit is done
			im.create().startCommand(0, 1);
			// The login thread is recognised as BLOCKED with an IMService$LoginThread frame on its
			// stack, that is, waiting for the class lock held here.
			login = thread("a login attempt", t -> t.getState() == Thread.State.BLOCKED && Arrays.stream(t.getStackTrace())
					.anyMatch(f -> f.getClassName().endsWith("IMService$LoginThread")));
			// The push start is sent while the login is blocked, so it must stop that login once
			// the lock is released.
			app.sendBroadcast(new Intent(MainService.ACTION_START_IM_PUSH));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Leaving the synchronized block frees the login thread, which is given up to 20 s to end.
		login.join(20000);
		waitFor("the login stopped", () -> !imServiceWorking() && !connection.isConnected());
		app.sendBroadcast(new Intent(MainService.ACTION_STOP_IM_PUSH));
		// With the push stopped again, a second start command must log in afresh on the same
		// connection.
		im.startCommand(0, 2);
		waitFor("IM login again", connection::isAuthenticated);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network and Wi-Fi disconnected, the connectivity broadcast must make the
		// app start IMService again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Threads alive before the push start are recorded, so the timer thread found next is the
		// one this broadcast made.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		app.sendBroadcast(new Intent(MainService.ACTION_START_IM_PUSH));
		Thread timer = thread("the push timer", t -> t.getName().startsWith("Timer-") && !before.contains(t));
		// Destroying the service must end the push timer within five seconds.
		im.destroy();
		timer.join(5000);
		assertFalse("the push timer outlived the service", timer.isAlive());
	}

	/**
	 * J27: text goes as typed, only the contact's messages show (not those of an id ending in
	 * theirs), a typing notice stores nothing, and a turn of the phone shows each message once.
	 */
	@Test
	public void chatRoomMessages() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		server.follow(me.getId(), ta.getId(), 1);
		// The namesake's id is "1" followed by ta's id. For example, 10001 gives 110001, whose
		// address ends with ta's digits, yet its messages must stay out of ta's room.
		long namesake = Long.parseLong("1" + ta.getId());
		// The namesake has no account yet, so its connection registers it first.
		XMPPConnection other = xmpp(ta.getId()), third = xmpp(namesake, true);
		PacketCollector received = other.createPacketCollector(new PacketTypeFilter(Message.class));
		ContactActivity contacts = contacts(home(me));
		ListView list = contacts.findViewById(R.id.lvContact);
		until("ta listed", () -> shownText(list).startsWith("ta\n"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// ChatRoom is built from the intent the row click started, then recreated once, as a turn
		// of the phone would do.
		ChatRoom room = Robolectric.buildActivity(ChatRoom.class, nextStarted()).setup().recreate().get();
		String text = "1;2 & <3> \u4F60 \uD83D\uDE00";
		room.<EditText>findViewById(R.id.etEditMsg).setText(text);
		room.findViewById(R.id.button_send).performClick();
		// Turned back by Util.resolveFace, the received body must equal the typed text, which
		// mixes separators, markup characters and non-ASCII characters.
		assertEquals(text, Util.resolveFace(app, ((Message) received.nextResult(10000)).getBody()).toString());
		send(third, me, "not ta");
		waitFor("the namesake's message stored", () -> unread(me, namesake) == 1);
		// A typing notice has no body, so it must add neither a row nor a log.
		other.sendPacket(typing(me));
		send(other, me, "hi");
		ListView chat = room.findViewById(R.id.lvChatList);
		until("ta's reply", () -> shownText(chat).endsWith("hi\n"));
		// Only two rows appear, the sent text and ta's reply, each shown once after the recreate.
		assertEquals(2, chat.getAdapter().getCount());
		assertEquals(2, count(ChatLogsDB.getInstance().queryChatLogs(me.getId(), ta.getId())));

		room.findViewById(R.id.button_back).performClick();
		// After the room is left, ta's later message goes to the contact list and stays unread.
		advance(100);
		other.sendPacket(typing(me));
		send(other, me, "later");
		until("ta's last message", () -> shownText(list).contains("later\n"));
		assertEquals(1, unread(me, ta.getId()));
		other.disconnect();
		third.disconnect();
	}

	/** J27: after a quit with notifications on, a chat opened from a notification is left before the IM is back. */
	@Test
	public void chatRoomLeftBeforeRelogin() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		Home home = home(me);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DOU_NOTIFICATION", true).commit();
		// Quitting with notifications on turns IM off, which is the state the app is in when a
		// message notification is tapped.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor("IM off", () -> !XMPPConnectionManager.getInstance().getConnection().isConnected());
		// The intent carries what a notification passes: the contact's uid, name and nationality.
		Intent tap = new Intent(app, ChatRoom.class).putExtra("contactUid", ta.getId())
				.putExtra("contactName", "ta").putExtra("contactNationality", "1100");
		ChatRoom room = Robolectric.buildActivity(ChatRoom.class, tap).setup().get();
		ShadowDialog.getLatestDialog().cancel(); // the first back closes the loading dialog
		// Once the loading dialog is gone, a back must finish the room even though IM is not back
		// yet.
		room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(room.isFinishing());
	}

	/** Home for the logged-in user, with the IM service the app starts logged in. */
	private Home home(User me) {
		// The user is set before launch, so the app starts already logged in.
		DouDouApplication.getInstance().setUser(me);
		DouDouMenuPreferences.setFirst(app, true);
		launch();
		// Home is built from the intent the launch started, and its controller is kept in
		// homeScreen.
		homeScreen = org.robolectric.Robolectric.buildActivity(Home.class, nextStarted()).setup();
		Home home = homeScreen.get();
		// This runs the services the app asked for, including the IM login waited on next.
		runStartedServices();
		waitFor("IM login", () -> XMPPConnectionManager.getInstance().getConnection().isAuthenticated());
		assertTrue(XMPPConnectionManager.getInstance().getConnection().getUser().startsWith(me.getId() + "@"));
		return home;
	}

	private static ContactActivity contacts(Home home) {
		home.findViewById(R.id.imageButton_chat).performClick();
		return open(ContactActivity.class);
	}

	/** Opens ChatRoom with the first contact listed, as a tap on its row does. */
	private static ChatRoom chatWithFirst(ContactActivity contacts, String name) {
		ListView list = contacts.findViewById(R.id.lvContact);
		until(name + " listed", () -> shownText(list).startsWith(name + "\n"));
		// A tap on row 0 opens ChatRoom, which is ready once its header begins with the contact's
		// name followed by "@".
		list.performItemClick(list.getChildAt(0), 0, 0);
		ChatRoom room = open(ChatRoom.class);
		until(name + "'s name", () -> shownText(room.findViewById(R.id.tvNameNationality)).startsWith(name + "@"));
		return room;
	}

	/** Presses a row of the list for a long time, as a finger would, and picks the dialog's item. */
	private static void longPress(ListView list, int row, int item) {
		// The clock moves first, so the touch comes after the frames already pending.
		advance(100);
		View child = list.getChildAt(row);
		// The touch lands in the middle of the row.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for 1000 ms of app clock passes the long-press timeout before the finger lifts.
		advance(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		advance(100);
		// A long press must not also count as a tap, which would open ChatRoom.
		assertNull("a long press opens nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** Runs the app's clock on until the condition holds (lists lay out on the clock's frames). */
	private static void until(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// Each poll advances the clock 20 ms, giving the lists frames to lay out in.
			advance(20);
			return condition.getAsBoolean();
		});
	}

	/** The type the stand-in gives me's relation with the other user: 1, 0 (blacklisted), -1 (none). */
	private int contactType(User me, User other) {
		try {
			// The relation is the type of the server's contact whose follower is the other user.
			// No such contact gives -1.
			for (Contact c : server.contact(me.getId()))
				if (c.getFollower() != null && c.getFollower().getId() == other.getId())
					return c.getType();
			return -1;
		} catch (Exception e) {
			// Wrapping the exception lets this run inside until conditions, which cannot throw
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static int unread(User me, long from) {
		return count(ChatLogsDB.getInstance().queryUnread(me.getId(), from));
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		// The cursor is closed after counting, so no helper leaves a chat-log cursor open.
		c.close();
		return n;
	}

	/** A typing notice to the user, as chat clients send: a message without a body. */
	private static Message typing(User to) {
		Message notice = new Message(to.getId() + MainService.IM_SERVER_NAME, Message.Type.chat);
		// The composing element in the chat states namespace marks the message as a typing notice
		// with no body.
		notice.addExtension(new DefaultPacketExtension("composing", "http://jabber.org/protocol/chatstates"));
		return notice;
	}

	/** Whether a thread of IMService runs (a login, or a disconnect it has handed to a thread). */
	private static boolean imServiceWorking() {
		// Any stack frame from a nested class of IMService counts, so both a login and a
		// disconnect handed to a thread are found.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getClassName().startsWith(IMService.class.getName() + "$"));
	}

	/** Waits for a live thread that matches. */
	private static Thread thread(String what, java.util.function.Predicate<Thread> matches) {
		// The one-element array lets the lambda hand back the thread it found.
		Thread[] found = new Thread[1];
		waitFor(what, () -> (found[0] = Thread.getAllStackTraces().keySet().stream().filter(matches).findFirst().orElse(null)) != null);
		return found[0];
	}

	private static void send(XMPPConnection from, User to, String text) throws Exception {
		// The chat goes to the user's id plus IM_SERVER_NAME, with no listener, since replies are
		// not read here.
		from.getChatManager().createChat(to.getId() + MainService.IM_SERVER_NAME, null).sendMessage(text);
	}

	/** A user with a complete profile on the stand-in (name, area, avatar), and its XMPP account. */
	private User newUser(String name) throws Exception {
		User user = server.register(name + System.nanoTime() + "@example.com", "secret", "secret", 1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG made in memory serves as the avatar upload.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		user.setAvatar(server.uploadPhoto4Next(user.getId(), new ImageItem("a.png", png.toByteArray(), 2), 1));
		user.setName(name);
		user.setGender(1);
		user.setNationality(1100);
		user = server.editYouthData(user);
		// This creates the XMPP account, with the id as both name and password, then disconnects
		// so later xmpp(id) calls can log in.
		xmpp(user.getId(), true).disconnect();
		return user;
	}

	private static XMPPConnection xmpp(long id) throws Exception {
		return xmpp(id, false);
	}

	/** A second Smack connection, logged in as id (password = id), registering the account first if asked. */
	private static XMPPConnection xmpp(long id, boolean register) throws Exception {
		// The connection uses the same host as XMPPConnectionManager, port 5222 and service
		// "im.example", like the app's own connection.
		XMPPConnection x = new XMPPConnection(new ConnectionConfiguration(XMPPConnectionManager.HOST, 5222, "im.example"));
		x.connect();
		try {
			if (register)
				x.getAccountManager().createAccount("" + id, "" + id);
		} catch (XMPPException exists) {
			// prosody may outlive the stand-in, whose user ids start again at 10001
		}
		// The id is also the password, matching how newUser and the app's registration create
		// accounts.
		x.login("" + id, "" + id);
		return x;
	}

	@Test
	public void manyContactsSortedByLastChat() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		for (int i = 0; i < 32; i++) // ta is the 17th of 32, the only one with a chat
			server.follow(me.getId(), i == 16 ? ta.getId()
					: server.register("c" + System.nanoTime() + "@example.com", "secret", "secret", 1).getId(), 1);
		Home home = home(me);
		XMPPConnection other = xmpp(ta.getId());
		send(other, me, "hi from ta");
		other.disconnect();
		waitFor("the message stored", () -> unread(me, ta.getId()) == 1);
		ListView list = contacts(home).findViewById(R.id.lvContact);
		// ta's row must head the list with its last message, so contacts with a chat sort ahead of
		// those without one.
		until("ta first", () -> shownText(list).startsWith("ta\nhi from ta\n"));
	}

	/**
	 * Contacts close every chat-log cursor they open; a new fan without an avatar is listed when
	 * the fan writes, and a chat with the fan loads the avatars there are, with no thread crashing.
	 */
	@Test
	public void contactsAndChatWithoutAvatar() throws Exception {
		User me = newUser("me"), ta = newUser("ta");
		server.follow(me.getId(), ta.getId(), 1);
		server.follow(ta.getId(), me.getId(), 1);
		List<Throwable> crashes = new java.util.Vector<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of reported. The finally block
		// restores the old handler for later tests.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			ContactActivity contacts = contacts(home(me));
			ListView list = contacts.findViewById(R.id.lvContact);
			until("ta listed", () -> shownText(list).startsWith("ta\n"));
			// CloseGuard errors record where each unclosed resource was opened, and none may come
			// from GetContactTask.
			for (Throwable open : ShadowCloseGuard.getErrors())
				for (StackTraceElement at : open.getStackTrace())
					assertFalse("a chat-log cursor left open", at.getClassName().endsWith("GetContactTask"));

			// The fan gets a name but no avatar.
			User fan = server.register("fan" + System.nanoTime() + "@example.com", "secret", "secret", 1);
			fan.setName("fan");
			fan = server.editYouthData(fan);
			server.follow(fan.getId(), me.getId(), 1);
			XMPPConnection fans = xmpp(fan.getId(), true);
			send(fans, me, "no avatar");
			fans.disconnect();
			contacts.<RadioGroup>findViewById(R.id.rgContact).check(R.id.rbtnConcernMe);
			until("the new fan listed", () -> shownText(list).startsWith("fan\n"));

			com.zensaro.doudou.youth.form.Photo mine = DouDouApplication.getInstance().getCurrentUser().getAvatar();
			// Clearing my avatar's bitmap makes the chat load it again, so loading runs with one
			// avatar present and one missing.
			mine.setBitmap(null);
			chatWithFirst(contacts, "fan");
			until("my avatar", () -> mine.getBitmap() != null);
			// A short pause gives the avatar threads time to fail before the crash list is
			// checked.
			Thread.sleep(300);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void systemMessageWhileTheListShows() throws Exception {
		User me = newUser("me");
		Home home = home(me);
		XMPPConnection system = xmpp(MainService.SYSTEM_MSG_UID);
		send(system, me, "notice 1");
		View bell = home.findViewById(R.id.button_system_notif);
		waitFor("the system bell", () -> bell.getVisibility() == View.VISIBLE);
		bell.performClick();
		View list = ShadowDialog.getLatestDialog().findViewById(R.id.lvSysMsg);
		until("the system message shown", () -> shownText(list).contains("notice 1"));
		// A second notice sent while the dialog's list is showing must be added to that list.
		send(system, me, "notice 2");
		system.disconnect();
		until("both shown", () -> shownText(list).contains("notice 1") && shownText(list).contains("notice 2"));
	}
}
