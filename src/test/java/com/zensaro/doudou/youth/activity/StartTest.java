/*
 * Checks the first steps of the app. A first launch with no stored doodllID opens the Navigation
 * guide, starts MainService and sets the push time, and a later launch goes straight to Home. The
 * guide test walks the ViewFlipper's five pages with its buttons and with swipes made of raw touch
 * events. It ends on both of the guide's exits, Start and Skip, each of which leads to Home.
 */
package com.zensaro.doudou.youth.activity;

import static com.zensaro.doudou.youth.AppHarness.launch;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		servers();
	}

	@Test
	public void start() {
		// An empty doodllID marks a first run, which is what sends the launch to the guide.
		DoodllPreferences.putDoodllID("");
		launch();
		assertEquals(Navigation.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(MainService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(DouDouMenuPreferences.getDouMsgPushTime(DouDouApplication.getInstance()) > 0);
		// The doodllID is filled in by the statistics upload, and the second launch depends on it
		// being set.
		waitFor("the statistics upload's doodllID", () -> !DoodllPreferences.getDoodllID().isEmpty());

		// With the doodllID now stored, the same launch goes to Home instead of the guide.
		launch();
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void guide() {
		launch();
		Navigation navigation = open(Navigation.class);
		ViewFlipper flipper = navigation.findViewById(R.id.viewFlipper);
		assertEquals(5, flipper.getChildCount());
		// next1 goes to page 1 and next2 to page 2, then prev2 goes back to page 1.
		navigation.findViewById(R.id.button_next1).performClick();
		navigation.findViewById(R.id.button_next2).performClick();
		navigation.findViewById(R.id.button_prev2).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		// Each right-to-left swipe (x from 400 to 100) moves one page on, so three of them go from
		// page 1 to page 4.
		fling(navigation, 400, 100);
		fling(navigation, 400, 100);
		fling(navigation, 400, 100);
		assertEquals(4, flipper.getDisplayedChild());
		// A fourth swipe on the last page leaves it there, and a left-to-right swipe moves back to
		// page 3.
		fling(navigation, 400, 100);
		assertEquals(4, flipper.getDisplayedChild());
		fling(navigation, 100, 400);
		assertEquals(3, flipper.getDisplayedChild());
		// next4 leads to the last page, where Start closes the guide.
		navigation.findViewById(R.id.button_next4).performClick();
		navigation.findViewById(R.id.button_start).performClick();
		assertTrue(navigation.isFinishing());
		open(Home.class);

		// A second, fresh guide is used to check that Skip also leads to Home.
		navigation = Robolectric.setupActivity(Navigation.class);
		navigation.findViewById(R.id.button_skip).performClick();
		open(Home.class);
	}

	/**
	 * Sends one swipe: a down, a move halfway and an up, 10 ms apart at y 300. It asserts that the
	 * activity does not report the final up as consumed.
	 */
	private static void fling(Navigation navigation, float fromX, float toX) {
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0);
		MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0);
		navigation.onTouchEvent(down);
		navigation.onTouchEvent(move);
		assertFalse(navigation.onTouchEvent(up));
	}
}
