/*
 * Robolectric tests that drive the Home screen and the jobs it starts: the mini ranking, the
 * logged-in info bar and chat icon, the settings and About screens, quitting, version updates and
 * push notices. Each test first seeds data through a DoudouServerImpl it calls directly, or
 * through a JSON file that publish points a system property at. It then launches the app through
 * AppHarness and waits on the views, because the screens load their data in the background.
 * tearDown clears both properties. It also destroys a MainService that startMainService built, so
 * the service's timer and foreground flag do not reach the next test.
 */
package com.zensaro.doudou.youth.activity.main;

import static com.zensaro.doudou.youth.AppHarness.advance;
import static com.zensaro.doudou.youth.AppHarness.launch;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.shownText;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.AboutDouDou;
import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.AppHarness;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.db.StatisticsDB;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.CheckVersion;
import com.zensaro.doudou.youth.utils.BitmapProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Called directly to create users and game results before the app reads them; it is never
	 * wired into the screens.
	 */
	private final DoudouServerImpl server = new DoudouServerImpl();

	/**
	 * Set only by startMainService; while it stays null, tearDown skips the destroy and the
	 * one-second wait.
	 */
	private ServiceController<MainService> mainService;
	/** Notice ids: seen ones stay in the app's database, so each test takes newer ones. */
	private static long noticeId = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the harness's server setup.
		servers();
		// Every test starts with the first-run flag set to true, whatever an earlier test's
		// screens changed it to.
		DouDouMenuPreferences.setFirst(DouDouApplication.getInstance(), true);
	}

	@After
	public void tearDown() {
		// publish leaves these properties pointing at temp files; clearing them keeps a later test
		// from reading this test's versions or notices.
		System.clearProperty("doudou.versions");
		System.clearProperty("doudou.notices");
		// Only tests that called startMainService pay the 1.1 second wait below.
		if (mainService != null) {
			mainService.destroy();
			// Its foreground check runs on for up to a second; then the flag gets its start value back.
			SystemClock.sleep(1100);
			MainService.isAppOnForeground = false;
		}
	}

	/** Welcome's start of MainService, run as Android would (its push timer goes). */
	private MainService startMainService() {
		// launch is expected to have queued the start of MainService; this takes that intent off
		// the shadow application's queue, so no other service start may come between launch and
		// this call.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
		// The service is built with the app's own intent, then created and given one start command
		// (flags 0, start id 1). pushNotices later calls startCommand again on the same controller
		// to run another check.
		mainService = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		return mainService.get();
	}

	/**
	 * Writes the JSON to a temp file named after the property and points the property at its path.
	 * A second call for the same property simply repoints it. The file is returned so a caller can
	 * put more files beside it, as versionUpdate does with the APK.
	 */
	private static File publish(String property, String json) throws Exception {
		File file = AppHarness.tempFile(property + ".json");
		Files.write(file.toPath(), json.getBytes("UTF-8"));
		System.setProperty(property, file.getPath());
		return file;
	}

	private static String notices(long id, String... titles) {
		StringBuilder json = new StringBuilder("[");
		// The comma test relies on "[" being the only character before the first notice: a length
		// above 1 means an element has already been written.
		for (String title : titles)
			json.append(json.length() > 1 ? "," : "").append("{\"id\": ").append(id++).append(", \"title\": \"")
					.append(title).append("\", \"url\": \"http://example.org/").append(title).append("\"}");
		return json.append("]").toString();
	}

	/** A registered user with a name, gender and avatar, as the server returns it. */
	private User user(String name, int gender) throws Exception {
		// The nanoTime suffix makes every email new, so repeated runs never collide on
		// registration.
		User u = server.register(name + System.nanoTime() + "@home.example", "secret1", "secret1", 1);
		u.setName(name);
		u.setGender(gender);
		// The avatar is an 8x8 blank bitmap uploaded as a photo; the value the upload returns
		// becomes the user's avatar.
		u.setAvatar(server.uploadPhoto(u.getId(), new ImageItem(null,
				BitmapProcess.bitmap2byteArray(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), 1), 1));
		// Name and gender are stored through editYouthData. The user is then read back, so callers
		// hold the server's view, not the local object.
		server.editYouthData(u);
		return server.userInfo(u.getId());
	}

	/** One game's results, through the server's younthChampions: crowns[i] for users[i]. */
	private void results(List<User> users, int... crowns) throws Exception {
		// crowns must have at least users.size() entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < users.size(); i++)
			users.get(i).getTheme().getFight().setChampions(crowns[i]);
		// The whole list goes in one call, with the first user's id as the second argument.
		server.champions(users, users.get(0).getId());
	}

	@Test
	public void homeScreen() throws Exception {
		// The suffix is below 100000, so names from this run differ from players left by earlier
		// runs.
		String tag = "H" + System.nanoTime() % 100000;
		List<User> players = new ArrayList<User>();
		// Even i gives "mm" with gender 0, odd i gives "gg" with gender 1, and i / 2 numbers each
		// pair. The order is therefore mm0, gg0, mm1, gg1, mm2, gg2.
		for (int i = 0; i < 6; i++)
			players.add(user(tag + (i % 2 == 0 ? "mm" : "gg") + i / 2, i % 2 == 0 ? 0 : 1));
		// Crowns fall in list order, from 900006 down to 900001, so each player's rank follows
		// their position; the assertion below needs these counts to top the mini ranking.
		results(players, 900006, 900005, 900004, 900003, 900002, 900001);

		launch();
		Home home = open(Home.class);
		GridView grid = home.findViewById(R.id.gridView_mini_rank);
		// The ranking loads in the background; seeing the first two names means the grid has been
		// filled.
		waitFor("the mini ranking", () -> shownText(grid).startsWith(tag + "mm0\n" + tag + "gg0\n"));
		assertEquals(tag + "mm0\n" + tag + "gg0\n" + tag + "mm1\n" + tag + "gg1\n" + tag + "mm2\n" + tag + "gg2\n",
				shownText(grid));
		// Before login, the login button shows and the info bar stays hidden.
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_login).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.linearLayout_info_bar).getVisibility());

		// No unread chat messages yet, so the chat button shows the text icon.
		assertEquals(R.drawable.chat_icon_text, chatIcon(home));
		// Logged in, with an unread chat message (as MessageListener stores it).
		User me = players.get(1);
		DouDouApplication.getInstance().setUser(me);
		ContentValues message = new ContentValues();
		message.put("userId", me.getId());
		message.put("fromId", players.get(0).getId());
		message.put("toId", me.getId());
		message.put("content", "hi");
		message.put("time", System.currentTimeMillis());
		message.put("flag", 1);
		ChatLogsDB.getInstance().insertChatLog(message);
		// Relaunching makes Home read the now logged-in user and the unread message.
		launch();
		Home in = open(Home.class);
		waitFor("the info bar", () -> ((TextView) in.findViewById(R.id.textView_my_name)).getText().length() > 0);
		// The bar's texts in order: the user's name, 1, and the 900005 crowns set by results.
		assertEquals(tag + "gg0\n1\n900005\n", shownText(in.findViewById(R.id.linearLayout_info_bar)));
		assertEquals(View.INVISIBLE, in.findViewById(R.id.button_login).getVisibility());
		// The icon changes only after Home has read the unread row, so the test waits instead of
		// asserting at once.
		waitFor("the chat icon", () -> chatIcon(in) == R.drawable.chat_icon_msg);
	}

	/**
	 * Returns the resource id the chat button's drawable was created from, for comparison with
	 * R.drawable ids.
	 */
	private static int chatIcon(Home home) {
		return shadowOf(((ImageButton) home.findViewById(R.id.imageButton_chat)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void settings() throws Exception {
		launch();
		// The service must be running so that the push-time change can be seen replacing its
		// timer.
		MainService service = startMainService();
		Home home = open(Home.class);
		// Menu item 4 opens the settings screen, which open then picks up.
		shadowOf(home).clickMenuItem(4);
		DouDouMenuPreferences settings = open(DouDouMenuPreferences.class);
		// The private timer is read by reflection; a different object later shows that MainService
		// rescheduled.
		Field timer = MainService.class.getDeclaredField("msgPushTimer");
		timer.setAccessible(true);
		Object before = timer.get(service);

		ListView list = settings.getListView();
		// Row 0 opens the push-time choices; advance(100) lets the dialog appear before its first
		// option is clicked.
		list.performItemClick(null, 0, 0);
		advance(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first option stores 10, both in the preferences and in the application's value.
		waitFor("the push time", () -> DouDouMenuPreferences.getDouMsgPushTime(settings) == 10);
		assertEquals(10, DouDouApplication.getInstance().getMsgPushTime());
		// This compares references, so the wait ends only when MainService holds a newly built
		// timer.
		waitFor("MainService's new timer", () -> before != get(timer, service));

		// Notifications start off, and clicking row 1 turns them on at once.
		assertFalse(DouDouMenuPreferences.getDouNotificationState(settings));
		list.performItemClick(null, 1, 1);
		assertTrue(DouDouMenuPreferences.getDouNotificationState(settings));
	}

	/**
	 * Wraps the reflective read for use inside a lambda, turning the checked exception into a test
	 * failure.
	 */
	private static Object get(Field field, Object of) {
		try {
			return field.get(of);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void about() {
		launch();
		Home home = open(Home.class);
		// Menu item 5 opens the About screen.
		shadowOf(home).clickMenuItem(5);
		AboutDouDou about = open(AboutDouDou.class);
		// The layout's root is the first child of the content frame; its own first child carries
		// the about picture as its background.
		ViewGroup screen = (ViewGroup) ((ViewGroup) about
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.about_doudou_content,
				shadowOf(screen.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	private static int statisticsRows() {
		// The cursor is closed by try-with-resources once the rows are counted.
		try (Cursor rows = StatisticsDB.getInstance().getStatistics()) {
			return rows.getCount();
		}
	}

	@Test
	public void quit() throws Exception {
		// A logged-in user is needed for the quit path to upload statistics.
		DouDouApplication.getInstance().setUser(user("quitter", 1));
		launch();
		Home home = open(Home.class);
		// The start fills in a doodllID; it is kept here so the assertion after quitting can
		// compare against it.
		waitFor("the start's doodllID", () -> !DoodllPreferences.getDoodllID().isEmpty());
		String doodllID = DoodllPreferences.getDoodllID();
		// Opening the ranking records a statistics row, so the quit has something to upload.
		home.findViewById(R.id.imageButton_ranking).performClick();
		assertTrue(statisticsRows() > 0);
		// Back opens the quit dialog, and its positive button confirms; advance(10) runs the work
		// the click posted.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(10);
		assertTrue(home.isFinishing());
		// getNextStoppedService takes the entry off the queue, so the later null check only sees
		// stops made after this point.
		assertEquals(IMService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Rows are removed once the upload succeeds, so an empty table means it went through.
		waitFor("the statistics upload", () -> statisticsRows() == 0);
		// The quit's upload carried the start's doodllID: the server kept it.
		assertEquals(doodllID, DoodllPreferences.getDoodllID());

		// With IM notifications on, quitting hands over to the offline IM push instead.
		PreferenceManager.getDefaultSharedPreferences(home).edit()
				.putBoolean("DOU_NOTIFICATION", true).commit();
		// A fresh Home is built directly so the quit reads the notification preference set just
		// above.
		Home again = Robolectric.buildActivity(Home.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(10);
		assertTrue(again.isFinishing());
		// With notifications on, the quit starts the IM push, stops no service, and sends the
		// ACTION_START_IM_PUSH broadcast.
		assertTrue(IMService.imPushIsStart);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> MainService.ACTION_START_IM_PUSH.equals(i.getAction())));
	}

	@Test
	public void versionUpdate() throws Exception {
		// Version code 2 with name 1.1. The apk field names a file that the download resolves
		// beside this JSON, so the package is written next to it.
		File versions = publish("doudou.versions",
				"[{\"id\": 7, \"versionCode\": 2, \"versionName\": \"1.1\", \"apk\": \"new.apk\"}]");
		byte[] apk = "the new version's package".getBytes("UTF-8");
		Files.write(new File(versions.getParentFile(), "new.apk").toPath(), apk);
		launch();
		Home home = open(Home.class);
		// The check runs in the background after launch, so the dialog is waited for.
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.has_update), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming downloads the package and then starts the installer's VIEW intent with the
		// APK MIME type.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File downloaded = new File(install.getData().getPath());
		// The saved name is built from the versionName: "1.1" gives doodll1.1.apk under Update.
		assertTrue(downloaded.getPath().endsWith("/Zensaro/DouDou/Update/doodll1.1.apk"));
		// The downloaded bytes must match the published file exactly.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(downloaded.toPath())));
	}

	@Test
	public void noNewerVersion() throws Exception {
		// Two cases: an empty list, and a list whose only version has code 1. Neither counts as
		// newer, so no dialog may appear.
		for (String published : new String[] { "[]",
				"[{\"id\": 1, \"versionCode\": 1, \"versionName\": \"1.0\", \"apk\": \"same.apk\"}]" }) {
			publish("doudou.versions", published);
			Home home = Robolectric.buildActivity(Home.class).setup().get();
			// AsyncTasks run one after another: once this check is done, Home's has been handled.
			AsyncTask<Void, Void, ?> after = new CheckVersion(new Handler()).execute();
			waitFor("Home's version check", () -> after.getStatus() == AsyncTask.Status.FINISHED);
			// The published JSON is the failure message, so a failure shows which case it came
			// from.
			assertNull(published, ShadowAlertDialog.getLatestAlertDialog());
			// Each case finishes its Home before the next one publishes a new list.
			home.finish();
		}
	}

	@Test
	public void pushNotices() throws Exception {
		// The counter moves on by 10 and this test uses ids id to id+2, so it never reuses ids
		// seen in earlier runs.
		long id = noticeId += 10;
		publish("doudou.notices", notices(id, "away"));
		// Listing the app's one process at background importance makes MainService post system
		// notifications instead of updating Home.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf(am).setProcesses(Arrays.asList(process));
		launch();
		startMainService();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// MainService's check runs in the background; the first notification marks its end.
		waitFor("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("away", notification.tickerText.toString());
		// The notification id is the notice id cast to int, so the cancel below clears the one
		// just tapped.
		notification.contentIntent.send();
		nm.cancel((int) id); // tapped, it is cleared (auto-cancel)
		// Tapping opens the notice's url with ACTION_VIEW.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/away", view.getDataString());

		// A second round in the background posts only the new notice.
		publish("doudou.notices", notices(id, "away", "again"));
		// Start id 2 runs the check again. "away" has already been seen, so only "again" (id+1) is
		// posted.
		mainService.startCommand(0, 2);
		waitFor("the second notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("again", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

		// id+2 is new; with the process now in the foreground, it goes to Home's push bar.
		publish("doudou.notices", notices(id + 2, "home"));
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		Home home = open(Home.class);
		mainService.startCommand(0, 2);
		TextView bar = home.findViewById(R.id.textView_pushMsg);
		waitFor("the push bar", () -> "home".contentEquals(bar.getText()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayout_pushMsg).getVisibility());
		// The counter reads position/total, here 1 of 1.
		assertEquals("1/1", ((TextView) home.findViewById(R.id.textView_pushMsgCount)).getText().toString());
		bar.performClick();
		assertEquals("http://example.org/home", nextStarted().getDataString());
		// No new notification was posted in the foreground; the one left is "again".
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void pushBarShowsEachNewNoticeOnce() throws Exception {
		long id = noticeId += 10;
		publish("doudou.notices", notices(id, "a", "b"));
		// Home is built without MainService, so only the broadcast below makes it check for
		// notices.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		TextView bar = home.findViewById(R.id.textView_pushMsg);
		TextView count = home.findViewById(R.id.textView_pushMsgCount);
		// This broadcast is the same action MainService's timer uses to make Home check.
		home.sendBroadcast(new Intent(MainService.ACTION_CHECK_PUSH_MSG));
		waitFor("the push bar", () -> "a".contentEquals(bar.getText()));
		assertEquals("1/2", count.getText().toString());
		// The bar moves to the next notice every 5000 ms and wraps from the last back to the
		// first: a, b, a.
		advance(5000);
		assertEquals("b 2/2", bar.getText() + " " + count.getText());
		// A click opens the url of the notice currently shown, not of the first one.
		bar.performClick();
		assertEquals("http://example.org/b", nextStarted().getDataString());
		advance(5000);
		assertEquals("a 1/2", bar.getText() + " " + count.getText());
		bar.performClick();
		assertEquals("http://example.org/a", nextStarted().getDataString());

		// Closing hides the bar, with the hide taking effect within 2000 ms.
		home.findViewById(R.id.button_pushMsgClose).performClick();
		advance(2000);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.linearLayout_pushMsg).getVisibility());
		// Notices already shown are not shown again; a newer one is, alone.
		publish("doudou.notices", notices(id, "a", "b", "c"));
		// ids id and id+1 were shown before, so only c (id+2) comes up, counted as 1/1.
		home.sendBroadcast(new Intent(MainService.ACTION_CHECK_PUSH_MSG));
		waitFor("the new notice", () -> "c".contentEquals(bar.getText()));
		assertEquals("1/1", count.getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearLayout_pushMsg).getVisibility());
	}

	@Test
	public void pushIntervalDefault() {
		// Unset (0), the settings screen selects 30 seconds, which MainService then schedules with.
		DouDouMenuPreferences settings = Robolectric.setupActivity(DouDouMenuPreferences.class);
		assertEquals(30, DouDouMenuPreferences.getDouMsgPushTime(settings));
		// The application's value follows the preference the screen chose.
		assertEquals(30, DouDouApplication.getInstance().getMsgPushTime());
	}

	@Test
	public void updateDownloadFails() throws Exception {
		// The published package is missing on the server: the download can't connect.
		publish("doudou.versions",
				"[{\"id\": 8, \"versionCode\": 2, \"versionName\": \"1.2\", \"apk\": \"missing.apk\"}]");
		// The update dialog appears as usual, since the version list itself is valid.
		launch();
		Home home = open(Home.class);
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A failed download shows update_error as a toast.
		waitFor("the error", () -> home.getString(R.string.update_error).equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is closed after the failure, and no installer activity was started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
