/*
 * Covers Home's account menu for a member who logged in before. The user is set and Home opened,
 * with IMService started. Logging out clears the stored UID, stops IMService, brings back the
 * login button and renames the first menu item. Changing the password goes through the three-field
 * dialog. Empty and mismatched fields are refused in the app, and a wrong old password is refused
 * by the server. The final change is checked by logging in with the new password.
 */
package com.zensaro.doudou.youth.activity.main;

import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.email;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.member;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.started;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.services.IMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {

	@Before
	public void setUp() {
		servers();
	}

	/** Home of a user who logged in before (the stored UID). */
	private static Home loggedIn(User user) {
		DouDouApplication.getInstance().setUser(user);
		Home home = home();
		// Home starts IMService only for a signed-in user.
		assertTrue(started(IMService.class));
		return home;
	}

	/** Home's options menu as Android builds it before showing it. */
	private static Menu menu(Home home) {
		// The menu is built and then prepared, because the prepare step is where the first item's
		// title follows the login state.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static AlertDialog menuDialog(Home home, int item) {
		// Menu items are clicked by position, and the answer is the dialog that the item opened.
		shadowOf(home).clickMenuItem(item);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void alterPassword(Home home, String... passwords) {
		// Item 3 opens the password dialog. Its three fields are filled in order (old, new,
		// repeat), and the main looper is idled so the click's work runs.
		AlertDialog dialog = menuDialog(home, 3);
		int[] ids = { R.id.editText_alterPwd01, R.id.editText_alterPwd02, R.id.editText_alterPwd03 };
		for (int i = 0; i < ids.length; i++)
			((EditText) dialog.findViewById(ids[i])).setText(passwords[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logOut() throws Exception {
		Home home = loggedIn(member(email(), "secret1"));
		// The info bar appears once the user's data is in, and only then is logging out tested.
		waitFor("the info bar", () -> home.findViewById(R.id.linearLayout_info_bar).getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.logout), menu(home).getItem(0).getTitle());
		// Item 2 asks before logging out. Confirming sets the stored UID to 0 and stops IMService.
		menuDialog(home, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DouDouMenuPreferences.getUID(home));
		assertEquals(IMService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()
				.getComponent().getClassName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_login).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.linearLayout_info_bar).getVisibility());
		assertEquals(home.getString(R.string.register_login), menu(home).getItem(0).getTitle());
	}

	@Test
	public void changePassword() throws Exception {
		String email = email();
		User user = member(email, "secret1");
		Home home = loggedIn(user);
		// An empty new password and a mismatched repeat are rejected in the app, with toasts
		// straight away.
		alterPassword(home, "secret1", "", "");
		assertEquals(home.getString(R.string.password_null), toast());
		alterPassword(home, "secret1", "secret2", "secret3");
		assertEquals(home.getString(R.string.RePasswordError), toast());
		// A wrong old password gets through the app and is refused by the server, so its text is
		// waited for.
		alterPassword(home, "wrong1", "secret2", "secret2");
		waitFor("the server's refusal", () -> "原密码错误".equals(toast()));
		alterPassword(home, "secret1", "secret2", "secret2");
		waitFor("the server's answer", () -> "密码修改成功".equals(toast()));
		// Logging in with the new password gives the same account id.
		assertEquals(user.getId(), new DoudouServerImpl().login(email, "secret2").getId());
	}
}
