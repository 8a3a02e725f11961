/*
 * Checks that Home's theme button follows the official account. On the first tap the user has no
 * binding, so the bindSina helper completes the binding and the follow goes through. On a second
 * tap the binding exists and the follow happens straight away. Each follow is confirmed by its
 * toast.
 */
package com.zensaro.doudou.youth.activity.main;

import static com.zensaro.doudou.youth.AppHarness.bindSina;
import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.signIn;
import static com.zensaro.doudou.youth.AppHarness.waitFor;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowWeiboJobsTest {

	/**
	 * The toast is reset after matching, so that the second wait cannot be met by the first
	 * follow's toast.
	 */
	private static void followed() {
		waitFor("the follow", () -> "关注成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
	}

	@Test
	public void followOfficialWeibo() throws Exception {
		servers();
		signIn(User.MALE);
		Home home = home();
		home.findViewById(R.id.button_theme).performClick();
		bindSina(home, "android.activity.sina.follow");
		followed();

		// Bound now: the button follows at once.
		home.findViewById(R.id.button_theme).performClick();
		followed();
	}
}
