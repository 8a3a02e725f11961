/*
 * Plays the MM fight game end to end against real server calls. It seeds eight women and a
 * signed-in man, then steps through ReadyToFight, YouthFight and SingleFightChampion.
 * Choreographer frames are paused, so every wait also moves the app's clock. Each class of the
 * bracket halves: 4, 2, then 1 round. The fighters' records on the app's fighter list and on the
 * server are checked after each pick. Other tests cover restart, quit, the back-key confirmation
 * and the dialog shown while the next pair loads. They also cover the champion screen's stats and
 * its chat button, which needs an authenticated XMPP connection.
 */
package com.zensaro.doudou.youth.activity.fight;

import static com.zensaro.doudou.youth.AppHarness.advance;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.chat.ChatRoom;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.Fight;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.XMPPException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FightJobsTest {

	@Before
	public void setUp() {
		servers();
	}

	/** A user of the gender with a name, an area and an avatar, made through the app's server calls. */
	public static User fighter(int gender) throws Exception {
		DoudouServerImpl server = new DoudouServerImpl();
		// The nanoTime in the e-mail keeps each registration unique across calls and runs.
		User user = server.register("f" + System.nanoTime() + "@test.example", "secret1", "secret1", 1);
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The blue channel follows the id (id 300 gives 44), so neighbouring fighters get
		// different avatars.
		bitmap.eraseColor(Color.rgb(200, 60, (int) (user.getId() % 256)));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Photo avatar = server.uploadPhoto4Next(user.getId(), new ImageItem("a.jpg", jpeg.toByteArray(), 5), 1);
		user.setName("fighter" + user.getId());
		user.setGender(gender);
		user.setNationality(1100);
		user.setAvatar(avatar);
		// The user returned by the server after editing is the one used, not the local copy.
		return server.editYouthData(user);
	}

	/** 8 women to fight and a logged-in man; Home then taps MM. */
	private static Home mm() throws Exception {
		// Eight fighters fill a first class of four pairs.
		for (int i = 0; i < 8; i++)
			fighter(User.FEMALE);
		// The player is set as current user before Home opens, so Home starts signed in.
		DouDouApplication.getInstance().setUser(fighter(User.MALE));
		Home home = home();
		// From here on animations and countdowns move only with the app's clock.
		ShadowChoreographer.setPaused(true);
		home.findViewById(R.id.button_mm).performClick();
		return home;
	}

	/** waitFor, with the app's clock running on, so that frames and what waits for them go on. */
	private static void until(String what, BooleanSupplier condition) {
		// Each poll first moves the app's clock 50 ms, which frames and countdowns need now that
		// the Choreographer is paused.
		waitFor(what, () -> {
			advance(50);
			return condition.getAsBoolean();
		});
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<User> fighters() {
		return DouDouApplication.getInstance().getFighterList();
	}

	/** ReadyToFight once Go is enabled. */
	private static ReadyToFight ready() {
		ReadyToFight ready = open(ReadyToFight.class);
		// Go is enabled only once all the entrants and their photos have loaded.
		until("the entrants and their photos", () -> ready.findViewById(R.id.button_go).isEnabled());
		return ready;
	}

	/** ReadyToFight, then Go: the class's YouthFight with its first pair. */
	private static YouthFight go(int rounds) {
		ReadyToFight ready = ready();
		ready.findViewById(R.id.button_go).performClick();
		// Go closes ReadyToFight and opens the class's YouthFight.
		assertTrue(ready.isFinishing());
		YouthFight fight = open(YouthFight.class);
		until("the first pair", () -> !text(fight, R.id.textView_round).isEmpty());
		// The round label shows how many rounds the class has, for example 4 for eight fighters.
		assertEquals(rounds + "", text(fight, R.id.textView_round));
		assertNotNull(((BitmapDrawable) ((ImageView) fight.findViewById(R.id.imageView_avatar_left)).getDrawable()).getBitmap());
		return fight;
	}

	/** One round once its pair is in: the side is tapped (null: the countdown picks). Gives the pair's names. */
	private static List<String> round(YouthFight fight, View side) {
		View countDown = fight.findViewById(R.id.imageView_countDown);
		// The countdown image appears once the pair has loaded. The round number is taken before
		// tapping, so that the end can be spotted by its rising.
		until("the pair", () -> countDown.getVisibility() == View.VISIBLE);
		int round = DouDouApplication.getInstance().getFightBean().getRound();
		List<String> pair = List.of(text(fight, R.id.textView_name_left), text(fight, R.id.textView_name_right));
		if (side != null)
			side.performClick();
		// A round ends either with the next round number or, after a class's last round, with the
		// screen finishing.
		until("the round's end", () -> fight.isFinishing()
				|| DouDouApplication.getInstance().getFightBean().getRound() > round);
		return pair;
	}

	/**
	 * Reads a fighter's record from the app's fighter list by name. An unknown name fails the test
	 * with that name.
	 */
	private static Fight record(String name) {
		for (User user : fighters())
			if (user.getName().equals(name))
				return user.getTheme().getFight();
		throw new AssertionError(name);
	}

	/** The whole game, the left side winning each round: the champion screen. */
	private static SingleFightChampion play() {
		// The rounds go 4, 2, 1, and 1 / 2 = 0 ends the loop, so the whole game takes seven
		// rounds.
		for (int rounds = 4; rounds > 0; rounds /= 2) {
			YouthFight fight = go(rounds);
			for (int i = 0; i < rounds; i++)
				round(fight, fight.leftFighterLayout);
			assertTrue(fight.isFinishing());
		}
		return open(SingleFightChampion.class);
	}

	@Test
	public void youthFight() throws Exception {
		Home home = mm();
		YouthFight fight = go(4);
		// The list holds the eight women, never the male player.
		assertEquals(8, fighters().size());
		for (User user : fighters())
			assertEquals(User.FEMALE, user.getGender());
		List<String> winners = new ArrayList<String>();
		// The winner is the left name (index 0) when left is tapped, and the right name (index 1)
		// when right is tapped.
		winners.add(round(fight, fight.leftFighterLayout).get(0));
		winners.add(round(fight, fight.rightFighterLayout).get(1));
		// The countdown picks the winner, and the fighter with one win is taken as winner. Between
		// them the pair must have exactly one win and one loss.
		List<String> picked = round(fight, null);
		winners.add(record(picked.get(0)).getWin() == 1 ? picked.get(0) : picked.get(1));
		assertEquals(1, record(picked.get(0)).getWin() + record(picked.get(1)).getWin());
		assertEquals(1, record(picked.get(0)).getLose() + record(picked.get(1)).getLose());
		winners.add(round(fight, fight.leftFighterLayout).get(0));
		assertTrue(fight.isFinishing());

		// Class 2 pairs the winners in order, then the final.
		fight = go(2);
		// Class 2 pairs winners 0 and 1, then 2 and 3. Tapping right then left sends winners 1 and
		// 2 to the final.
		assertEquals(winners.subList(0, 2), round(fight, fight.rightFighterLayout));
		assertEquals(winners.subList(2, 4), round(fight, fight.leftFighterLayout));
		fight = go(1);
		// winners 1 and 2 meet in the final and left wins. That gives winners 1 three wins, no
		// loss and a title, and winners 2 two wins and one loss.
		assertEquals(List.of(winners.get(1), winners.get(2)), round(fight, fight.leftFighterLayout));
		SingleFightChampion screen = open(SingleFightChampion.class);
		Fight champion = record(winners.get(1));
		assertEquals(3, champion.getWin());
		assertEquals(0, champion.getLose());
		assertEquals(1, champion.getChampions());
		assertEquals(2, record(winners.get(2)).getWin());
		assertEquals(1, record(winners.get(2)).getLose());
		screen.findViewById(R.id.button_quit).performClick();
		assertTrue(screen.isFinishing());

		// Restart draws a new game from the start; quit leaves it.
		home.findViewById(R.id.button_mm).performClick();
		fight = go(4);
		round(fight, fight.leftFighterLayout);
		// Restart after one round resets the class to 1, and the next game's fighters all start
		// with no wins.
		fight.findViewById(R.id.button_restart).performClick();
		assertTrue(fight.isFinishing());
		assertEquals(1, DouDouApplication.getInstance().getFightBean().getClassCheck());
		fight = go(4);
		assertEquals(8, fighters().size());
		for (User user : fighters())
			assertEquals(0, user.getTheme().getFight().getWin());
		// Quitting empties the fighter list.
		fight.findViewById(R.id.button_quit).performClick();
		assertTrue(fight.isFinishing());
		assertTrue(fighters().isEmpty());
	}

	@Test
	public void championScreen() throws Exception {
		mm();
		// After a full game only the champion has three wins.
		SingleFightChampion screen = play();
		User champion = null;
		for (User user : fighters())
			if (user.getTheme().getFight().getWin() == 3)
				champion = user;
		Fight counted = shows(screen, champion.getName());
		// These are checked only as lower bounds, because they are the server's totals.
		assertTrue(counted.getChampions() >= 1 && counted.getWin() >= 3 && counted.getRank() > 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivCrownBig).getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivWinner)).getDrawable()).getBitmap());

		// Thumbnails: champion, runner-up, the two semi-finalists; a tap shows that one's record.
		GridView grid = screen.findViewById(R.id.gridView_photo);
		assertEquals(4, grid.getAdapter().getCount());
		// Cell 2 is a semi-finalist's. The first fighter with exactly one win is taken for it,
		// because semi-finalists won their first round and then lost.
		ImageView third = grid.getChildAt(2).findViewById(R.id.imageView_photo);
		assertNotNull(((BitmapDrawable) third.getDrawable()).getBitmap());
		third.performClick();
		String semiFinalist = null;
		for (User user : fighters())
			if (user.getTheme().getFight().getWin() == 1 && semiFinalist == null)
				semiFinalist = user.getName();
		shows(screen, semiFinalist);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivCrownBig).getVisibility());

		// Chat with the one shown (the player on the IM server as IMService logs in): follows, then opens the chat room.
		long player = DouDouApplication.getInstance().getCurrentUser().getId();
		XMPPConnectionManager im = XMPPConnectionManager.getInstance();
		if (!im.getConnection().isConnected())
			im.connectServer();
		if (!im.getConnection().isAuthenticated()) {
			try {
				im.createAccount(player, player);
			} catch (XMPPException takenBefore) {
				// prosody outlives the stand-in: the id may have an account already (password = id).
			}
			im.loginChat(player, player);
		}
		screen.findViewById(R.id.button_chat_ta).performClick();
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] chat = new Intent[1];
		until("the chat room", () -> (chat[0] = shadowOf(screen.getApplication()).getNextStartedActivity()) != null);
		assertEquals(ChatRoom.class.getName(), chat[0].getComponent().getClassName());
		// The contact set for the chat is the fighter being shown, not the champion.
		assertEquals(semiFinalist, DouDouApplication.getInstance().getContactUser().getName());
	}

	/** Waits for the fighter's data on the champion screen: the stand-in's record, with this game counted. */
	private static Fight shows(SingleFightChampion screen, String name) throws Exception {
		// Waits until the name matches and the rate is neither empty nor "..." (the regex matches
		// exactly those two), meaning the record has arrived. The screen is then compared with a
		// fresh userInfo from the server.
		until(name + "'s record", () -> text(screen, R.id.textView_name).equals(name)
				&& !text(screen, R.id.textView_rate).matches("|\\.\\.\\."));
		User user = null;
		for (User fighter : fighters())
			if (fighter.getName().equals(name))
				user = new DoudouServerImpl().userInfo(fighter.getId());
		Fight fight = user.getTheme().getFight();
		assertEquals(user.getNationality(), text(screen, R.id.textView_nationality));
		// The five numbers are parsed in order: rank, crowns, fans (shown as moods), wins, losses.
		assertEquals(List.of(fight.getRank(), fight.getChampions(), user.getFans(), fight.getWin(), fight.getLose()),
				List.of(text(screen, R.id.textView_rank), text(screen, R.id.textView_crown), text(screen, R.id.textView_moods),
						text(screen, R.id.textView_win), text(screen, R.id.textView_lose)).stream().map(Integer::valueOf).toList());
		assertEquals(fight.getRate() + "%", text(screen, R.id.textView_rate));
		return fight;
	}

	/** The back key, then the dialog's answer. */
	private static void back(Activity screen, int answer) {
		// Only the key-down is sent. The latest dialog must be the confirmation it opens, and the
		// 100 ms advance lets the answer take effect.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
		advance(100);
	}

	@Test
	public void backKeyAsksBeforeLeavingTheFight() throws Exception {
		Home home = mm();
		ReadyToFight ready = ready();
		// Answering No keeps the screen and the eight fighters, and Yes closes it and empties the
		// list.
		back(ready, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ready.isFinishing());
		assertEquals(8, fighters().size());
		back(ready, AlertDialog.BUTTON_POSITIVE);
		assertTrue(ready.isFinishing());
		assertTrue(fighters().isEmpty());

		// The same confirmation guards YouthFight.
		home.findViewById(R.id.button_mm).performClick();
		YouthFight fight = go(4);
		back(fight, AlertDialog.BUTTON_POSITIVE);
		assertTrue(fight.isFinishing());
		assertTrue(fighters().isEmpty());
	}

	@Test
	public void backWhileTheNextPairLoadsAsksFirst() throws Exception {
		mm();
		YouthFight fight = go(4);
		// The next pair's download waits until let go, so its loading dialog stays up.
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are collected instead of run, so the next pair's download, and with it the
		// loading dialog, stays until they are released.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		round(fight, fight.leftFighterLayout);
		SimpleLoadingDialog loading = (SimpleLoadingDialog) ShadowDialog.getLatestDialog();
		// A full back press on the loading dialog does not close it but opens the confirmation on
		// top of it.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(loading.isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(loading.isShowing());
		// The executor is restored and the held tasks are run, so the pair loads, the dialog goes
		// and the fight carries on.
		ShadowPausedAsyncTask.reset();
		held.forEach(Runnable::run);
		until("the next pair", () -> !loading.isShowing());
		assertFalse(fight.isFinishing());
	}
}
