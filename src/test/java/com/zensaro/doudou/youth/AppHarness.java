/*
 * Drives the app end to end in Robolectric tests. Call servers() first, so that DouDouServer and
 * the XMPP server answer and nothing carries over from earlier tests. launch, home and open then
 * walk the activity chain: each one takes the next started intent from ShadowApplication and
 * builds that activity. waitFor idles the main looper between checks, so work posted by background
 * threads can run. signIn, authorizeSina, pressOk and bindSina play out what a user would do on
 * the server, the Sina page and the dialogs.
 */
package com.zensaro.doudou.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensaro.doudou.youth.activity.profile.login.OAuthSinaActivity;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.BitmapProcess;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import standin.DouDouServer;

/**
 * Runs the app under Robolectric as Android would: the activities and services the app starts are
 * created in turn, background work is waited for, and the stand-in server and prosody are up.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/**
	 * Starts the DouDou server stand-in and prosody (xmpp/start-prosody.sh) unless they run. Each
	 * test then starts as a fresh app: no XMPP session left from an earlier test, no fight results
	 * of other tests in the rankings.
	 */
	public static void servers() {
		DouDouServer.ensureStarted();
		DouDouServer.clearResults();
		XMPPConnectionManager.getInstance().disConnectServer();
		// A successful connect to the XMPP client port means the server is already up, so the
		// script runs only when the connect fails.
		try (Socket s = new Socket("xmpp.example", 5222)) {
			return;
		} catch (Exception notRunning) {
		}
		try {
			// waitFor blocks until the script exits, so the test goes on only after it returns;
			// its exit code is not checked.
			new ProcessBuilder("xmpp/start-prosody.sh").inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new AssertionError("prosody did not start", e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; background threads go on. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The 20 second limit is real wall-clock time, not the looper's clock, so slow network
		// steps count against it.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs every task now due on the main looper, so results posted by background threads
			// are delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The 20 ms pause gives background threads time to work without spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets posted and delayed work run for the given time of the app's clock. */
	public static void advance(long millis) {
		// idleFor moves the looper's clock forward, so postDelayed work due within that time runs
		// at once without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Waits for the app to start an activity and returns the intent it started it with. */
	public static Intent nextStarted() {
		// Each poll removes the intent from the queue, so the lambda keeps it in this one-element
		// array, since a lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = app().getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start the given activity and creates it, as Android would. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = nextStarted();
		// Intents are taken in the order they were started, so this fails if the app started some
		// other activity first.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible with the app's own intent, so
		// its extras and action arrive as sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates and starts every service the app has asked to start so far. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		// Drains the started-service queue; a service started during another's startCommand is
		// picked up by the same loop.
		while ((intent = app().getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				// startCommand passes no flags and start id 1; the services are never destroyed
				// here.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher activity, Welcome, run through its 3 second splash. */
	public static void launch() {
		Robolectric.buildActivity(com.zensaro.doudou.youth.activity.Welcome.class).setup();
		// Half a second past the splash, so the next activity's intent is already queued when a
		// caller asks for it.
		advance(3500);
	}

	/** The text of every shown TextView (buttons included) under a view, one per line. */
	public static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// A hidden view hides its whole subtree, so GONE and INVISIBLE views and everything under
		// them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** A file in a fresh temp dir, for data the stand-in server reads. */
	public static File tempFile(String name) throws java.io.IOException {
		File dir = java.nio.file.Files.createTempDirectory("doudou").toFile();
		return new File(dir, name);
	}

	/**
	 * A new user on the stand-in with a complete profile (Guangdong, born 25 March 1990, body
	 * 302, job 105, state 203, a sign and an uploaded avatar), signed in to the app as a login
	 * leaves it.
	 */
	public static User signIn(int gender) throws Exception {
		DoudouServerImpl server = new DoudouServerImpl();
		// nanoTime makes each address unique, so many tests can register users on one server run.
		User user = server.register("u" + System.nanoTime() + "@example.com", "secret", "secret", 1);
		user.setAvatar(server.uploadPhoto4Next(user.getId(), new ImageItem(null, jpeg(Color.BLUE), 5), 1));
		user.setName("user" + user.getId());
		user.setGender(gender);
		user.setNationalityCode(4400);
		user.setBirthday(ProfileDataConvert.getBirthdaySetTime(1990, 2, 25));
		user.setBodyCode(302);
		user.setJobCode(105);
		user.setRelationshipCode(203);
		user.setSign("hello");
		server.editYouthData(user);
		// Reloads the user so the app holds the server's copy, including fields the server fills
		// in, rather than the object built here.
		user = server.userInfo(user.getId());
		DouDouApplication.getInstance().setUser(user);
		return user;
	}

	/** A photo in one colour, as the app uploads it. */
	public static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return BitmapProcess.bitmap2byteArray(bitmap);
	}

	/** Welcome on a later start (guide seen), run on to Home. */
	public static com.zensaro.doudou.youth.activity.main.Home home() {
		// Set before launch, so the Welcome built there finds both flags true.
		com.zensaro.doudou.youth.activity.DouDouMenuPreferences.setFirst(RuntimeEnvironment.getApplication(), true);
		com.zensaro.doudou.youth.activity.DouDouMenuPreferences.setNavigation(RuntimeEnvironment.getApplication(), true);
		launch();
		return open(com.zensaro.doudou.youth.activity.main.Home.class);
	}

	/**
	 * Signs in on the Sina authorization page that OAuthSinaActivity shows: the page finishes
	 * loading and its HTML, holding the PIN, reaches the "Methods" JavaScript interface.
	 */
	public static void authorizeSina(OAuthSinaActivity sina, String pin) throws Exception {
		WebView web = sina.findViewById(R.id.web);
		ShadowWebView page = shadowOf(web);
		// Waits until the activity has both added the Methods interface and loaded a URL, so the
		// callbacks and the call below have something to act on.
		waitFor("the authorization page", () -> page.getJavascriptInterface("Methods") != null
				&& page.getLastLoadedUrl() != null);
		String url = page.getLastLoadedUrl();
		// Robolectric does not fetch pages, so the page-load callbacks are called by hand, in the
		// order a real WebView calls them.
		page.getWebViewClient().onPageStarted(web, url, null);
		page.getWebViewClient().onPageFinished(web, url);
		Object methods = page.getJavascriptInterface("Methods");
		// The interface object is only known as an Object here, so getHTML is looked up by
		// reflection; setAccessible lets the call through even when the declaring class is not
		// public.
		java.lang.reflect.Method getHTML = methods.getClass().getMethod("getHTML", String.class);
		getHTML.setAccessible(true);
		getHTML.invoke(methods, "<head><title>授权</title></head><body><p>PIN <span>" + pin + "</span></p></body>");
	}

	/** Waits for an alert dialog with OK to show (not a loading one) and presses OK, as on Android. */
	public static void pressOk() {
		// A ProgressDialog is also an AlertDialog, so a shown OK button is what tells a real alert
		// from a loading one.
		waitFor("a dialog with OK", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
						.getVisibility() == View.VISIBLE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The bind dialog's OK: OAuthSinaActivity opens with the action, the user signs in to a new Sina
	 * account there, and the key and secret go back to the caller.
	 */
	public static void bindSina(Activity caller, String action) throws Exception {
		pressOk();
		Intent bind = nextStarted();
		assertEquals(action, bind.getAction());
		OAuthSinaActivity sina = Robolectric.buildActivity(OAuthSinaActivity.class, bind).setup().get();
		// The last six digits of nanoTime, zero-padded by %06d (42 gives "000042"), make each call
		// sign in with a different PIN.
		authorizeSina(sina, String.format("%06d", System.nanoTime() % 1000000));
		// isFinishing turns true once OAuthSinaActivity calls finish, after which its result code
		// and intent are final.
		waitFor("the binding", sina::isFinishing);
		// Robolectric does not pass results between activities, so the result is handed to the
		// caller's onActivityResult here, matched by the intent the caller started.
		shadowOf(caller).receiveResult(bind, shadowOf(sina).getResultCode(), shadowOf(sina).getResultIntent());
	}

	/** The device's media provider as far as Android asks it for a camera's output file (scan_file). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Static, so a test can read the path without holding the provider instance.
		 */
		public static String scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			scanned = path;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
