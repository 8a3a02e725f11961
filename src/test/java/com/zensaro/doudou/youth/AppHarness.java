package com.zensaro.doudou.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.DouDouServer;

/**
 * Runs the app under Robolectric as Android would: the activities and services the app starts are
 * created in turn, background work is waited for, and the stand-in server and prosody are up.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/** Starts the DouDou server stand-in and prosody (xmpp/start-prosody.sh) unless they run. */
	public static void servers() {
		DouDouServer.ensureStarted();
		try (Socket s = new Socket("xmpp.example", 5222)) {
			return;
		} catch (Exception notRunning) {
		}
		try {
			new ProcessBuilder("xmpp/start-prosody.sh").inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new AssertionError("prosody did not start", e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; background threads go on. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets posted and delayed work run for the given time of the app's clock. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Waits for the app to start an activity and returns the intent it started it with. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = app().getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app to start the given activity and creates it, as Android would. */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Creates and starts every service the app has asked to start so far. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		while ((intent = app().getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The launcher activity, Welcome, run through its 3 second splash. */
	public static void launch() {
		Robolectric.buildActivity(com.zensaro.doudou.youth.activity.Welcome.class).setup();
		advance(3500);
	}

	/** The text of every shown TextView (buttons included) under a view, one per line. */
	public static String shownText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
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
}
