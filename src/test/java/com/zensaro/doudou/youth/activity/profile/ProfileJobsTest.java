/*
 * Robolectric tests for the Profile screen, its Editing mode, Weibo sharing through ShareDialog,
 * and the option lists behind the profile fields. Users come from signIn and Home from home().
 * Helpers open Editing's text and picture dialogs, read view texts, and compare the centre pixel
 * of an avatar with a colour. Some tests go past the server: show posts a user straight to
 * Profile's private handler, and editingPausedWhileLoading holds back AsyncTask work to pause the
 * screen while it loads.
 */
package com.zensaro.doudou.youth.activity.profile;

import static com.zensaro.doudou.youth.AppHarness.bindSina;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.jpeg;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.pressOk;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.signIn;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.album.Album;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.activity.ranking.Ranking;
import com.zensaro.doudou.youth.dialog.ShareDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Called directly to seed photos, results, follows and Weibo bindings before the screens read
	 * them.
	 */
	private final DoudouServerImpl server = new DoudouServerImpl();

	@Before
	public void setUp() {
		servers();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the views, joined by spaces. */
	private static String texts(Activity activity, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() > 0 ? " " : "").append(text(activity, id));
		}
		return texts.toString();
	}

	/** Profile's edit button: Editing in edit mode, loaded. */
	private static Editing edit(Profile profile, User me) {
		profile.findViewById(R.id.button_edit).performClick();
		Editing editing = open(Editing.class);
		waitFor("the profile to edit", () -> text(editing, R.id.textView_name).equals(me.getName()));
		return editing;
	}

	/** The image an ImageView shows is (about, as JPEG gives it) in the colour. */
	private static void assertShows(int color, Activity activity, int id) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
		int shown = image.getBitmap().getPixel(image.getBitmap().getWidth() / 2, image.getBitmap().getHeight() / 2);
		assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - Color.red(color)) < 16
				&& Math.abs(Color.green(shown) - Color.green(color)) < 16 && Math.abs(Color.blue(shown) - Color.blue(color)) < 16);
	}

	/**
	 * Profile enables its share button only after loading, so the wait uses that button as the
	 * sign that loading is done.
	 */
	private static Profile ownProfile(Home home) {
		home.findViewById(R.id.imageButton_profile).performClick();
		Profile profile = open(Profile.class);
		waitFor("the profile", () -> profile.findViewById(R.id.button_share).isEnabled());
		return profile;
	}

	/** The position of the user's row in a list under the view (stored in list[0]), or -1. */
	private static int rowOf(View view, long uid, ListView[] list) {
		if (view instanceof ListView) {
			ListView l = (ListView) view;
			for (int i = 0; i < l.getCount(); i++) {
				if (l.getItemAtPosition(i) instanceof User && ((User) l.getItemAtPosition(i)).getId() == uid) {
					list[0] = l;
					return i;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				int at = rowOf(((ViewGroup) view).getChildAt(i), uid, list);
				if (at >= 0) {
					return at;
				}
			}
		}
		return -1;
	}

	@Test
	public void viewProfile() throws Exception {
		User other = signIn(User.FEMALE);
		// Her theme gets 300 wins, 100 losses and 1000 crowns through the same results call the
		// game uses.
		server.champions(Collections.singletonList(new User(new JSONObject("{\"id\":" + other.getId()
				+ ",\"theme\":{\"fight\":{\"win\":300,\"lose\":100,\"champions\":1000}}}"))), other.getId());
		User me = signIn(User.MALE);
		// The trailing 1 is passed as the server's third argument, unchanged.
		server.follow(me.getId(), other.getId(), 1);
		Home home = home();
		Profile mine = ownProfile(home);
		assertEquals(me.getName() + "@广东", text(mine, R.id.textView_name));
		assertEquals("3月25日", text(mine, R.id.textView_birthday));
		assertEquals("单身 标准 IT hello", texts(mine, R.id.textView_state, R.id.textView_body, R.id.textView_job,
				R.id.textView_sign));
		// Her own profile shows the avatar that signIn gave her, no review mark and the edit
		// button.
		assertShows(Color.BLUE, mine, R.id.imageView_avatar);
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.imageView_auditing).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.button_edit).getVisibility());

		home.findViewById(R.id.imageButton_ranking).performClick();
		Ranking ranking = open(Ranking.class);
		ListView[] list = new ListView[1];
		// She is female, so her row is looked for under the mm ranking pager. The ranking loads in
		// the background, hence the wait.
		waitFor("her ranking row", () -> rowOf(ranking.findViewById(R.id.viewPager_ranking_mm), other.getId(), list) >= 0);
		// rowOf runs again on the found list to get her current position for the click.
		list[0].performItemClick(null, rowOf(list[0], other.getId(), list), 0);
		Profile hers = open(Profile.class);
		waitFor("her profile", () -> hers.findViewById(R.id.button_chat_ta).isEnabled());
		String rank = String.valueOf(server.userInfo(other.getId()).getTheme().getFight().getRank());
		// Her rank is read back from the server. The rate is wins over games played, 300 / (300 +
		// 100) = 0.75, shown as 75.
		assertEquals(other.getName() + "@广东 1 " + rank + " 1000 300 100 75", texts(hers, R.id.textView_name,
				R.id.textView_moods, R.id.textView_rank, R.id.textView_crown, R.id.textView_win, R.id.textView_lose,
				R.id.textView_rate));
		assertEquals(View.INVISIBLE, hers.findViewById(R.id.button_edit).getVisibility());
	}

	@Test
	public void editProfile() throws Exception {
		User me = signIn(User.MALE);
		// A red JPEG is put in his album, so it can be chosen as the avatar later on.
		server.uploadPhoto(me.getId(), new ImageItem(null, jpeg(Color.RED), 5), 1);
		Editing editing = edit(ownProfile(home()), me);
		assertEquals("广东省", text(editing, R.id.textView_area));
		// In edit mode the gender can't be changed.
		assertFalse(editing.findViewById(R.id.radioButton_male).isEnabled());

		write(editing, R.id.relativeLayout_name, "Neo");
		editing.findViewById(R.id.relativeLayout_area).performClick();
		// Area option 5 is shown after saving as 辽宁.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		pressOk();
		editing.findViewById(R.id.relativeLayout_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0, day 10 is shown as 1月10日.
		date.updateDate(1995, 0, 10);
		pressOk();
		pick(editing, R.id.relativeLayout_body, 3);
		pick(editing, R.id.relativeLayout_job, 15);
		pick(editing, R.id.relativeLayout_state, 0);
		write(editing, R.id.relativeLayout_sign, "new sign");

		editing.findViewById(R.id.button_upload).performClick();
		Intent albumIntent = nextStarted();
		// The Album activity is built from Editing's intent. Once its progress bar hides, tapping
		// the first photo sets Album's result.
		Album album = Robolectric.buildActivity(Album.class, albumIntent).setup().get();
		waitFor("the album", () -> album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		((GridView) album.findViewById(R.id.gridView_container)).performItemClick(null, 0, 0);
		// Album's result code and intent are handed back to Editing, as the system would do.
		shadowOf(editing).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertShows(Color.RED, editing, R.id.imageView_avatar);

		editing.findViewById(R.id.button_submit).performClick();
		Profile edited = open(Profile.class);
		waitFor("the edited profile", () -> edited.findViewById(R.id.button_share).isEnabled());
		// Every changed field, as saved on the server and shown again by the new Profile.
		assertEquals("Neo@辽宁 1月10日 恋爱中 健美 其他 new sign", texts(edited, R.id.textView_name,
				R.id.textView_birthday, R.id.textView_state, R.id.textView_body, R.id.textView_job, R.id.textView_sign));
		assertShows(Color.RED, edited, R.id.imageView_avatar);
	}

	/** Opens a text dialog of Editing, types the text and presses OK. */
	private static void write(Editing editing, int row, String text) {
		editing.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		pressOk();
	}

	/** Opens a picture grid dialog of Editing and taps the option at the position. */
	private static void pick(Editing editing, int row, int position) {
		editing.findViewById(row).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView_container)).performItemClick(null, position, 0);
	}

	@Test
	public void shareToWeibo() throws Exception {
		signIn(User.MALE);
		Profile profile = ownProfile(home());
		// Not bound yet, so sharing first goes through the harness's Sina binding, with the action
		// to post afterwards.
		profile.findViewById(R.id.button_share).performClick();
		bindSina(profile, "android.activity.sina.post");

		ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
		// The dialog starts with a prefilled text counting 20 and an image 750 pixels wide.
		assertEquals("20", ((TextView) share.findViewById(R.id.textView_now_length)).getText().toString());
		ImageView image = share.findViewById(R.id.imageView_share_image);
		assertEquals(750, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		share.findViewById(R.id.button_post).performClick();
		waitFor("the post", () -> "发布成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After a successful post, the dialog closes itself.
		assertFalse(share.isShowing());

		// Bound now: sharing goes straight to a new ShareDialog.
		profile.findViewById(R.id.button_share).performClick();
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != share
				&& ShadowDialog.getLatestDialog() instanceof ShareDialog);
	}

	@Test
	public void refusedTokenAsksToBindAgainAndEditStaysEditing() throws Exception {
		User me = signIn(User.FEMALE);
		// The binding is stored with a made-up key and secret, so Weibo refuses the post.
		WeiboPlatform forged = new WeiboPlatform();
		forged.setId(me.getId());
		forged.setKey("forged");
		forged.setSecret("forged");
		server.sinaBind(forged, me.getId(), 1);
		Profile profile = ownProfile(home());
		profile.findViewById(R.id.button_share).performClick();
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_post).performClick();
		// pressOk confirms the prompt to bind again, which starts the activity with the post
		// action.
		pressOk();
		assertEquals("android.activity.sina.post", nextStarted().getAction());

		// The edit button still opens Editing for editing, not with the bind's action.
		assertNull(edit(profile, me).getIntent().getAction());
	}

	@Test
	public void editDialogsWriteTheirOwnField() throws Exception {
		User me = signIn(User.MALE);
		Editing editing = edit(ownProfile(home()), me);
		// Writing name, sign, name, area and sign in turn checks that each dialog updates only its
		// own row. Pressing OK on the area without choosing leaves 广东省.
		write(editing, R.id.relativeLayout_name, "first");
		write(editing, R.id.relativeLayout_sign, "signed");
		write(editing, R.id.relativeLayout_name, "second");
		editing.findViewById(R.id.relativeLayout_area).performClick();
		pressOk();
		write(editing, R.id.relativeLayout_sign, "signed again");
		assertEquals("second 广东省 signed again", texts(editing, R.id.textView_name, R.id.textView_area,
				R.id.textView_sign));
	}

	/** Hands the profile a user (with an avatar in the colour) as GetProfileTask does. */
	private static void show(Profile profile, String json, int color) throws Exception {
		User user = new User(new JSONObject(json));
		Bitmap avatar = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		avatar.eraseColor(color);
		user.getAvatar().setBitmap(avatar);
		Field handler = Profile.class.getDeclaredField("handler");
		handler.setAccessible(true);
		((Handler) handler.get(profile)).obtainMessage(1, user).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resource id the drawable was created from, compared with R.drawable ids.
	 */
	private static int resource(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void avatarUnderReviewAndConstellations() throws Exception {
		User me = signIn(User.MALE);
		Profile mine = ownProfile(home());
		// The JSON stops just after "birthday":, so each case appends the birthday in seconds and
		// a closing brace. Avatar status 0 is the state the later assertions show as under review.
		String user = "{\"id\":" + me.getId() + ",\"theme\":{},\"avatar\":{\"id\":1,\"url\":\"u1/1\",\"status\":0},\"birthday\":";
		// Each entry is a zero-based month, a day and the expected sign icon. 19 and 20 January
		// fall on either side of a border, and 22 December gets the same icon as 19 January.
		int[][] days = { { 0, 19, R.drawable.zuo_mo_jie_small }, { 0, 20, R.drawable.zuo_shui_ping_small },
				{ 5, 21, R.drawable.zuo_shuang_zi_small }, { 11, 22, R.drawable.zuo_mo_jie_small } };
		for (int[] day : days) {
			// getBirthdaySetTime gives milliseconds; dividing by 1000 gives the seconds the JSON
			// carries.
			show(mine, user + ProfileDataConvert.getBirthdaySetTime(1990, day[0], day[1]) / 1000 + "}", Color.RED);
			assertEquals(day[0] + 1 + "月" + day[1] + "日", text(mine, R.id.textView_birthday));
			// Index 2 of getCompoundDrawables is the right-hand drawable.
			assertEquals(day[2], resource(((TextView) mine.findViewById(R.id.textView_birthday)).getCompoundDrawables()[2]));
		}
		// Under review: the owner sees the avatar with the mark, and can't share it yet.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imageView_auditing).getVisibility());
		assertShows(Color.RED, mine, R.id.imageView_avatar);
		mine.findViewById(R.id.button_share).performClick();
		assertEquals("头像审核通过后才能分享", ShadowToast.getTextOfLatestToast());

		// Others see the mark and the default avatar.
		Profile others = Robolectric.buildActivity(Profile.class, new Intent().putExtra("UID", 1000L)).setup().get();
		waitFor("the profile", () -> others.findViewById(R.id.button_chat_ta).isEnabled());
		// The same JSON under id 1000, with birthday 0.
		show(others, user.replace("\"id\":" + me.getId(), "\"id\":1000") + "0}", Color.RED);
		assertEquals(View.VISIBLE, others.findViewById(R.id.imageView_auditing).getVisibility());
		// Visitors get the default avatar instead of the bitmap under review, along with the mark.
		assertEquals(R.drawable.avatar_default, resource(((ImageView) others.findViewById(R.id.imageView_avatar)).getDrawable()));

		// Editing marks an album photo under review that was picked as the avatar.
		Editing editing = edit(mine, me);
		editing.findViewById(R.id.button_upload).performClick();
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Status 0 in the returned extras marks the chosen album photo as under review.
		shadowOf(editing).receiveResult(nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("PID", 9L).putExtra("BITMAP", photo).putExtra("STATUS", 0));
		assertEquals(View.VISIBLE, editing.findViewById(R.id.imageView_auditing).getVisibility());
	}

	@Test
	public void optionCodesMatchTheirLists() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Area codes and names must be the same length, and each index maps to its code and back
		// again.
		int[] areaCodes = res.getIntArray(R.array.nationality_code);
		assertEquals(res.getStringArray(R.array.nationality).length, areaCodes.length);
		for (int i = 0; i < areaCodes.length; i++) {
			assertEquals(areaCodes[i], ProfileDataConvert.arrayId2AreaCode(i));
			assertEquals(i, ProfileDataConvert.areaCode2ArrayId(areaCodes[i]));
		}
		// For jobs, states and bodies, position i must map to a code whose option carries the text
		// of entry i in the string array, and bodies must match for both genders.
		Options options = new Options(RuntimeEnvironment.getApplication());
		String[] jobs = res.getStringArray(R.array.job);
		for (int i = 0; i < jobs.length; i++) {
			assertEquals(jobs[i], options.getJobs().get(ProfileDataConvert.position2CodeForJob(i)).getDescription());
		}
		String[] states = res.getStringArray(R.array.state);
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], options.getStates().get(ProfileDataConvert.position2CodeForState(i)).getDescription());
		}
		String[] bodies = res.getStringArray(R.array.body);
		for (int i = 0; i < bodies.length; i++) {
			assertEquals(bodies[i], options.getBodies(User.MALE).get(ProfileDataConvert.position2CodeForBody(i)).getDescription());
			assertEquals(bodies[i], options.getBodies(User.FEMALE).get(ProfileDataConvert.position2CodeForBody(i)).getDescription());
		}
	}

	@Test
	public void weiboTextIsCountedAndKeptWithinTheLimit() {
		// A bare Activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareDialog share = new ShareDialog(activity, R.style.edit_dialog, new WeiboPlatform(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		share.show();
		EditText content = share.findViewById(R.id.editText_share_content);
		TextView length = share.findViewById(R.id.textView_now_length);
		content.setText("abc");
		// The counts agree with two Latin letters counting as one, rounded up: "abc" gives 1.5,
		// shown as 2.
		assertEquals("2", length.getText().toString());
		// 139 characters of 字 plus "ab" count 139 + 1 = 140, the limit.
		String full = new String(new char[139]).replace('\0', '字') + "ab";
		content.setText(full);
		assertEquals("140", length.getText().toString());
		content.setSelection(full.length());
		// Appending "c" would make 140.5, which rounds up to 141. The change is undone, so the
		// text and its count stay at 140, and a toast says the limit was passed.
		content.getText().append("c");
		assertEquals(full, content.getText().toString());
		assertEquals("140", length.getText().toString());
		assertEquals("超出微博字数限制了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingPausedWhileLoading() throws Exception {
		User me = signIn(User.MALE);
		Profile profile = ownProfile(home());
		List<Runnable> loads = new ArrayList<Runnable>();
		// Until it is reset, AsyncTask work is only collected into loads instead of being run, so
		// Editing stays in its loading state.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		profile.findViewById(R.id.button_edit).performClick();
		// Editing is built from the intent Profile started, which puts it in edit mode.
		ActivityController<Editing> screen = Robolectric.buildActivity(Editing.class, nextStarted()).setup();
		// The screen goes off and on again while the profile loads.
		screen.pause().resume();
		// Putting back the default executor before running the held tasks lets any tasks they
		// start run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.forEach(Runnable::run);
		Editing editing = screen.get();
		// The screen must show its content and the loaded name even though the pause and resume
		// came before the load finished.
		waitFor("the profile to edit", () -> editing.findViewById(R.id.content).getVisibility() == View.VISIBLE
				&& text(editing, R.id.textView_name).equals(me.getName()));
	}
}
