/*
 * Robolectric tests for the Editing screen that the app opens right after a new user registers
 * from Home's login dialog. registered fills in the registration form with a fresh email and
 * returns the Editing screen it leads to. The tests then check Editing's defaults, its submit
 * checks and the profile it saves on the server. They reuse the login, avatar and toast helpers of
 * AccountJobsTest.
 */
package com.zensaro.doudou.youth.activity.profile;

import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.assertLoggedIn;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.avatar;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.email;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.loginDialog;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.submit;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.text;
import static com.zensaro.doudou.youth.activity.profile.login.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountEditingTest {

	@Before
	public void setUp() {
		// Each test starts from the harness's server setup before it registers a new account.
		servers();
	}

	/** Registers from Home's login dialog and opens the Editing screen the app starts. */
	private static Editing registered(String email) {
		// The register button replaces the login dialog with the registration form, which becomes
		// the latest dialog. Its fields get the email and the password twice.
		loginDialog(home()).findViewById(R.id.button_register).performClick();
		submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_submit, email, "secret1",
				"secret1");
		// Registration starts Editing; open takes that started activity.
		return open(Editing.class);
	}

	private static String shown(Editing editing, int id) {
		return ((TextView) editing.findViewById(id)).getText().toString();
	}

	@Test
	public void completeProfile() throws Exception {
		String email = email();
		Editing editing = registered(email);
		// The new user's id comes from Editing's intent, or 0 if the extra is absent.
		long id = editing.getIntent().getLongExtra("userId", 0);
		// A new account's name defaults to the email's part before the @.
		assertEquals(email.substring(0, email.indexOf('@')), shown(editing, R.id.textView_name));
		assertEquals("1990-1-1", shown(editing, R.id.textView_birthday));
		// The area defaults to entry 18 of the nationality array.
		assertEquals(editing.getResources().getStringArray(R.array.nationality)[18], shown(editing, R.id.textView_area));
		editing.findViewById(R.id.radioButton_female).performClick();
		// Choosing a gender and an avatar is all the submit still needs on top of the defaults.
		avatar(editing, 0);
		editing.findViewById(R.id.button_submit).performClick();
		// A completed profile sends the user on to Home.
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		assertLoggedIn(id);
		User saved = new DoudouServerImpl().userInfo(id);
		// The saved profile counts as complete and keeps the defaults. Gender 0 is what the female
		// button stores, and the area code is the one for array index 18.
		assertTrue(saved.isPerfectMaterial());
		assertEquals(email.substring(0, email.indexOf('@')), saved.getName());
		assertEquals(0, saved.getGender());
		assertEquals(1990, ProfileDataConvert.getBirthdayYear(saved.getBirthday()));
		assertEquals(ProfileDataConvert.arrayId2AreaCode(18), saved.getNationalityCode());
	}

	/** Editing's name dialog: its input box, and its OK button (which the caller may leave). */
	private static EditText nameBox(Editing editing) {
		// Clicking the name row opens an AlertDialog whose content view is the input box.
		editing.findViewById(R.id.relativeLayout_name).performClick();
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void name(Editing editing, String name) {
		nameBox(editing).setText(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the OK click posted, so the name is set before the
		// next submit.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submit's checks in order, and the name box's length rule (a Chinese character counts 2). */
	@Test
	public void profileChecks() {
		Editing editing = registered(email());
		View submit = editing.findViewById(R.id.button_submit);
		// With nothing chosen, the gender check fails first.
		submit.performClick();
		assertEquals(text(R.string.choose_gender), toast());
		editing.findViewById(R.id.radioButton_male).performClick();
		// The space makes this name invalid, though "豆豆" alone counts only 4.
		name(editing, "豆 豆");
		submit.performClick();
		assertEquals(text(R.string.name_format_error), toast());
		name(editing, "");
		submit.performClick();
		assertEquals(text(R.string.entry_name), toast());
		// Chinese characters, letters, digits, underscore, dot and hyphen all pass, which leaves
		// only the missing photo.
		name(editing, "豆豆_doudou.1-2");
		submit.performClick();
		assertEquals(text(R.string.entry_photo), toast());
		EditText box = nameBox(editing);
		box.setText("");
		// Each 豆 counts 2: eight make 16 and are kept, while a ninth would make 18, so the box
		// drops it and shows the too-long toast.
		for (int i = 0; i < 9; i++)
			box.append("豆");
		assertEquals("豆豆豆豆豆豆豆豆", box.getText().toString());
		assertEquals(text(R.string.name_too_length), toast());
	}

	/** The crop returns no bitmap: the avatar stays unset and the screen stays. */
	@Test
	public void cropWithoutBitmap() {
		Editing editing = registered(email());
		// The upload button opens a chooser; item 1 starts a picker activity and then a crop
		// activity, which are answered in that order.
		editing.findViewById(R.id.button_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(editing).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
		// The crop answers OK but with a null "data" bitmap, so no avatar is set.
		shadowOf(editing).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null));
		// Picking a gender clears the first check, so the toast that follows comes from the
		// missing photo.
		editing.findViewById(R.id.radioButton_male).performClick();
		editing.findViewById(R.id.button_submit).performClick();
		assertEquals(text(R.string.entry_photo), toast());
	}
}
