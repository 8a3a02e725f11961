/*
 * Drives the app's account flows under Robolectric against the running servers: email registration
 * and login from both the Login and Register screens and Home's dialogs, Sina sign-in, the user
 * agreement, and the checks each form makes before sending. Shared steps live in static helpers:
 * loginDialog and submit drive the forms, refused pairs a submit with the toast it must raise, and
 * member builds a user with a complete profile through the app's own server class. editing and
 * assertLoggedIn check where a login lands. Each test makes fresh users from email(), so no test
 * relies on another's data. started() empties the queue of started services, so its answer covers
 * only starts since the previous call.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import static com.zensaro.doudou.youth.AppHarness.authorizeSina;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.runStartedServices;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.shownText;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zensaro.doudou.youth.AppHarness;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.profile.Editing;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.services.IMService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * servers() runs before every test, so each one begins with the back ends the app talks to in
	 * place.
	 */
	@Before
	public void setUp() {
		servers();
	}

	/** Home's login dialog, as a logged-out Home button opens it. */
	public static View loginDialog(Home home) {
		// While nobody is logged in, a click on the profile button shows the login dialog instead
		// of a profile.
		home.findViewById(R.id.imageButton_profile).performClick();
		// The dialog's decor view is returned so callers can find its fields and buttons by id,
		// just as they do with a whole screen.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Types account, password (and confirmation) into a form, clicks the button and runs the UI. */
	public static void submit(View form, int button, String... texts) {
		// texts fill these fields in order, so login forms pass two strings and register forms
		// three. A fourth string would run past the array and throw
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.editText_account, R.id.editText_password, R.id.editText_password_confirm };
		for (int i = 0; i < texts.length; i++)
			((EditText) form.findViewById(ids[i])).setText(texts[i]);
		form.findViewById(button).performClick();
		// Idling the main looper runs the work the click posted, so the checks or toasts it
		// triggers are in place when submit returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits a form and expects it refused with that message. */
	public static void refused(View form, int button, int message, String... texts) {
		// Clearing earlier toasts makes the latest toast the one this submit raised. If it raises
		// none, toast() returns null and the assertion fails.
		ShadowToast.reset();
		submit(form, button, texts);
		assertEquals(text(message), toast());
	}

	public static String email() {
		return "u" + System.nanoTime() + "@example.com";
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** A user whose profile is complete (name, gender, avatar), made with the app's server calls. */
	public static User member(String email, String password) throws Exception {
		// The user is made through the same server class the app uses, so the app later finds it
		// as if it had registered itself.
		DoudouServerImpl server = new DoudouServerImpl();
		User user = server.register(email, password, password, 1);
		user.setName("m" + user.getId());
		user.setGender(1);
		// The uploaded photo becomes the avatar. With name and gender also set, editYouthData
		// stores a profile the login flows treat as complete, so login goes to Home rather than
		// Editing.
		user.setAvatar(server.uploadPhoto4Next(user.getId(), new ImageItem("a", new byte[] { 1, 2 }, 5), 1));
		server.editYouthData(user);
		return user;
	}

	/** Opens the Editing screen the app starts and checks its mode. */
	static Editing editing(String action) {
		// The intent's action tells which Editing mode was opened: "android.activity.register"
		// after email registration or an incomplete login, "android.activity.sina.register" after
		// Sina sign-in.
		Editing editing = open(Editing.class);
		assertEquals(action, editing.getIntent().getAction());
		return editing;
	}

	public static void assertLoggedIn(long id) {
		// A stored UID alone is not enough. The login must also have asked for IMService, and
		// started() consumes that request from the queue.
		assertEquals(id, DouDouMenuPreferences.getUID(RuntimeEnvironment.getApplication()));
		assertTrue(started(IMService.class));
	}

	/** Whether the app has asked to start that service (since the last call). */
	public static boolean started(Class<?> service) {
		boolean found = false;
		// The loop keeps pulling intents even after a match, so the queue is emptied and a later
		// call sees only new starts. With nothing started it returns false.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			found |= i.getComponent().getClassName().equals(service.getName());
		return found;
	}

	/**
	 * Gives Editing an avatar as the app gets one: its chooser (0 camera, 1 gallery), the crop of
	 * the taken or picked image (returning a Bitmap "data" as Android's crop does), the upload.
	 */
	public static void avatar(Editing editing, int source) {
		// Mounted external storage lets the camera path create the file it hands to the camera.
		// The provider registered for the "media" authority lets the gallery Uri below be read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(AppHarness.MediaScanner.class, "media");
		editing.findViewById(R.id.button_upload).performClick();
		// clickOnItem picks the chooser entry, and the app starts the camera or gallery activity
		// whose intent is read next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ShadowActivity shadow = shadowOf(editing);
		Intent chooser = shadow.getNextStartedActivity();
		Uri image = Uri.parse("content://media/internal/images/media/7");
		// The camera returns no data because it wrote into the app's own file, while the gallery
		// returns the picked Uri as the result's data.
		shadow.receiveResult(chooser, Activity.RESULT_OK, source == 0 ? null : new Intent().setData(image));
		Intent crop = shadow.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the camera's picture is the file the app named for it; the gallery's the picked image
		assertTrue(source == 0 ? crop.getData().getPath().contains("/Zensaro/DouDou/Photos/IMG-")
				: crop.getData().equals(image));
		// The crop result carries a 350 by 350 bitmap under "data", which the app takes as the new
		// avatar and starts uploading.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888)));
		// Read right after the crop result, the latest dialog is the upload's progress dialog, so
		// its closing marks the end of the upload.
		Dialog upload = ShadowDialog.getLatestDialog();
		waitFor("the avatar upload", () -> !upload.isShowing());
	}

	@Test
	public void registerByEmail() throws Exception {
		Home home = home();
		home.findViewById(R.id.button_login).performClick();
		open(Login.class).findViewById(R.id.button_register).performClick();
		Register register = open(Register.class);
		String email = email();
		// A valid address with matching seven-character passwords passes every check. It lands on
		// Editing in register mode, with the address and the new user id as extras.
		submit(register.getWindow().getDecorView(), R.id.button_submit, email, "secret1", "secret1");
		Intent intent = editing("android.activity.register").getIntent();
		assertEquals(email, intent.getStringExtra("email"));
		assertEquals(text(R.string.register_success), toast());
		long id = intent.getLongExtra("userId", 0);
		// Logging in with the user id as both name and password shows that registration also made
		// the user's XMPP account.
		XMPPConnection xmpp = new XMPPConnection(new ConnectionConfiguration("xmpp.example", 5222, "im.example"));
		xmpp.connect();
		xmpp.login("" + id, "" + id);
		assertTrue(xmpp.isAuthenticated());
		xmpp.disconnect();

		// The second half repeats the registration from Home's login dialog, whose register button
		// opens a dialog form rather than the Register screen.
		View dialog = loginDialog(home);
		dialog.findViewById(R.id.button_register).performClick();
		email = email();
		submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_submit, email, "secret2",
				"secret2");
		assertEquals(email, editing("android.activity.register").getIntent().getStringExtra("email"));
	}

	@Test
	public void userAgreement() {
		Home home = home();
		home.findViewById(R.id.button_login).performClick();
		open(Login.class).findViewById(R.id.button_register).performClick();
		// The Register screen's link must open UserAgreement showing the agreement string.
		open(Register.class).findViewById(R.id.button_user_agreement).performClick();
		assertTrue(shownText(open(UserAgreement.class).getWindow().getDecorView()).contains(text(R.string.user_agreement_text)));
		// The dialog register form has its own agreement button, which must open the same screen
		// with the same text.
		loginDialog(home).findViewById(R.id.button_register).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_user_agreement).performClick();
		assertTrue(shownText(open(UserAgreement.class).getWindow().getDecorView()).contains(text(R.string.user_agreement_text)));
	}

	@Test
	public void loginByEmail() throws Exception {
		String email = email();
		User user = member(email, "secret1");
		home().findViewById(R.id.button_login).performClick();
		// member gave the account a complete profile, so this login goes to Home and not to
		// Editing.
		submit(open(Login.class).getWindow().getDecorView(), R.id.button_login, email, "secret1");
		Intent intent = nextStarted();
		assertEquals(Home.class.getName(), intent.getComponent().getClassName());
		// Masking the flags checks only that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags
		// the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertLoggedIn(user.getId());
	}

	/** The dialog's login refreshes Home in place; an incomplete profile goes to Editing first. */
	@Test
	public void loginFromHomeDialog() throws Exception {
		Home home = home();
		String email = email();
		// A user made by register alone has no name, gender or avatar, so the dialog's login sends
		// it to Editing in register mode instead of logging it in.
		User fresh = new DoudouServerImpl().register(email, "secret1", "secret1", 1);
		submit(loginDialog(home), R.id.button_login, email, "secret1");
		Intent intent = editing("android.activity.register").getIntent();
		assertEquals(fresh.getId(), intent.getLongExtra("userId", 0));
		assertEquals(email, intent.getStringExtra("email"));
		assertEquals(text(R.string.add_your_information), toast());
		// The UID stays 0 until the profile is completed, so Home still counts as logged out.
		assertEquals(0, DouDouMenuPreferences.getUID(home));
		// The first login dialog is closed through the application before the second login opens
		// another.
		DouDouApplication.getInstance().loginDialogCancel();

		email = email();
		User user = member(email, "secret1");
		submit(loginDialog(home), R.id.button_login, email, "secret1");
		// The dialog this login ran from is taken now and waited on until it closes, which only
		// the complete profile allows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("the dialog to close", () -> !dialog.isShowing());
		assertLoggedIn(user.getId());
		// Home refreshes in place: the info bar becomes visible and the login button invisible,
		// without a new Home being started.
		waitFor("Home's info bar", () -> home.findViewById(R.id.linearLayout_info_bar).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.button_login).getVisibility());
	}

	@Test
	public void signInWithSina() throws Exception {
		Home home = home();
		home.findViewById(R.id.button_login).performClick();
		open(Login.class).findViewById(R.id.button_login_sina).performClick();
		// The pin is a six-digit number from 100000 to 999999 taken from the clock, so each run
		// signs in as a different Sina account.
		String pin = String.valueOf(100000 + Math.floorMod(System.nanoTime(), 900000));
		authorizeSina(open(OAuthSinaActivity.class), pin);
		Editing editing = editing("android.activity.sina.register");
		long id = editing.getIntent().getLongExtra("userId", 0);
		// The Sina info saved for the new user carries the pin plus 1000000000 as its id. For
		// example, pin 123456 gives 1000123456.
		assertEquals(1000000000L + Long.parseLong(pin), new DoudouServerImpl().sinaInfo(id).getId());
		// A gallery avatar completes the profile that Editing needs before its submit goes to
		// Home.
		avatar(editing, 1);
		editing.findViewById(R.id.button_submit).performClick();
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		assertChatsAs(id);
		// Clearing the current user and dropping the XMPP connection log the app out. The second
		// authorization, made from Home's dialog with the same pin, must then find the existing
		// user, keep its id and sign it in again.
		DouDouApplication.getInstance().setUser(null);
		XMPPConnectionManager.getInstance().disConnectServer();

		loginDialog(home).findViewById(R.id.button_login_sina).performClick();
		authorizeSina(open(OAuthSinaActivity.class), pin);
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(id, DouDouMenuPreferences.getUID(RuntimeEnvironment.getApplication()));
		assertChatsAs(id);
	}

	/** The IM service the app has started logs in to XMPP as that user. */
	private static void assertChatsAs(long id) {
		// runStartedServices runs the IMService that the login asked for, so its XMPP login can be
		// waited on.
		runStartedServices();
		waitFor("IM login", () -> XMPPConnectionManager.getInstance().getConnection().isAuthenticated());
		// The connection's full JID must begin with the user id at the "im.example" domain,
		// followed by a resource.
		assertTrue(XMPPConnectionManager.getInstance().getConnection().getUser().startsWith(id + "@im.example/"));
	}

	/** Both register forms check in order before sending; the server's refusal reaches the user. */
	@Test
	public void registerChecks() throws Exception {
		Home home = home();
		home.findViewById(R.id.button_login).performClick();
		open(Login.class).findViewById(R.id.button_register).performClick();
		View screen = open(Register.class).getWindow().getDecorView();
		loginDialog(home).findViewById(R.id.button_register).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View form : new View[] { screen, dialog }) {
			// Each refusal is tried on the Register screen and then on the dialog form. An empty
			// account or an empty confirmation gives error_null.
			refused(form, R.id.button_submit, R.string.error_null, "", "secret1", "secret1");
			refused(form, R.id.button_submit, R.string.error_null, "a@example.com", "secret1", "");
			// An address without a dot after the @, or one with a space, fails the format check.
			refused(form, R.id.button_submit, R.string.error_format, "a@example", "secret1", "secret1");
			refused(form, R.id.button_submit, R.string.error_format, "a b@example.com", "secret1", "secret1");
			// Five-character and fifteen-character passwords are both refused, while the
			// fourteen-character one submitted later passes the local checks.
			refused(form, R.id.button_submit, R.string.password_length_error, "a@example.com", "12345", "12345");
			refused(form, R.id.button_submit, R.string.password_length_error, "a@example.com", "123456789012345",
					"123456789012345");
			// Mismatched passwords are refused, and the refusal empties the confirmation field, as
			// the next assertion checks.
			refused(form, R.id.button_submit, R.string.RePasswordError, "a@example.com", "secret1", "secret2");
			assertEquals("", ((EditText) form.findViewById(R.id.editText_password_confirm)).getText().toString());
		}
		String email = email();
		new DoudouServerImpl().register(email, "secret1", "secret1", 1);
		// The upper-cased address passes every local check, so only the server can refuse it as
		// already registered. The server's text must reach a toast, and no activity may start.
		submit(dialog, R.id.button_submit, email.toUpperCase(), "12345678901234", "12345678901234");
		waitFor("the server's refusal", () -> "该邮箱已被注册".equals(toast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Both login forms check before sending; the server's refusals reach the user. */
	@Test
	public void loginChecks() throws Exception {
		Home home = home();
		home.findViewById(R.id.button_login).performClick();
		View screen = open(Login.class).getWindow().getDecorView();
		View dialog = loginDialog(home);
		for (View form : new View[] { screen, dialog }) {
			// Login forms check only for empty fields and the address format before sending.
			refused(form, R.id.button_login, R.string.error_null, "", "secret1");
			refused(form, R.id.button_login, R.string.error_null, "a@example.com", "");
			refused(form, R.id.button_login, R.string.error_format, "a@example", "secret1");
		}
		String email = email();
		member(email, "secret1");
		// The password is wrong for an existing member. The next submit uses a fresh address that
		// was never registered. The server's refusal text for each is expected as a toast.
		submit(screen, R.id.button_login, email, "secret2");
		waitFor("the wrong password refused", () -> "密码错误".equals(toast()));
		submit(dialog, R.id.button_login, email(), "secret1");
		waitFor("the unknown email refused", () -> "该邮箱尚未注册".equals(toast()));
		// Neither refusal may store a UID or start an activity.
		assertEquals(0, DouDouMenuPreferences.getUID(home));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
