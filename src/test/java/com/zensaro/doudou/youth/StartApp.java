/*
 * Drives the app from launch to its first real screen and prints what that screen shows. servers()
 * comes first so that the launch has servers to talk to. launch() and runStartedServices() then
 * leave an activity intent queued. The test builds that intent with Robolectric itself, because
 * Robolectric does not follow it.
 */
package com.zensaro.doudou.youth;

import static com.zensaro.doudou.youth.AppHarness.advance;
import static com.zensaro.doudou.youth.AppHarness.launch;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.runStartedServices;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.shownText;

import android.app.Activity;
import android.content.Intent;

import com.zensaro.doudou.youth.activity.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (./start): the app as the launcher opens it, under Robolectric, against the DouDou
 * server stand-in and prosody. Welcome runs on (through the guide on a first run) to Home, whose
 * screen is printed. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		servers();
		launch();
		runStartedServices();
		Intent next = nextStarted();
		// A first run queues the guide instead of Home, and skipping it queues the next screen.
		if (next.getComponent().getClassName().equals(Navigation.class.getName())) {
			Robolectric.buildActivity(Navigation.class, next).setup().get()
					.findViewById(R.id.button_skip).performClick();
			next = nextStarted();
		}
		// Whatever screen is queued is built by its class name, so the same code serves whichever
		// screen follows Welcome.
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		// Thirty steps of 100 ms move both the app's clock and real time by about three seconds,
		// so that background loads and clock-driven views settle before printing.
		for (int i = 0; i < 30; i++) {
			advance(100);
			Thread.sleep(100);
		}
		System.out.println("== " + home.getClass().getSimpleName() + " shows:");
		System.out.println(shownText(home.getWindow().getDecorView()));
	}
}
