/*
 * Shows a splash image that fades in over three seconds, then sends the user either to the guide
 * screen or to Home. onCreate starts the main service, reads the app version code, builds the
 * view, prepares the animation, may upload statistics and fills in the push-time default. onStart
 * starts the fade, and the animation's end callback does the routing, so the choice is made only
 * once the fade finishes. Which stored flag decides the route depends on whether the version code
 * is a multiple of 100.
 */
package com.zensaro.doudou.youth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.task.UploadStatisticsDataTask;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

/**
 * 欢迎界面
 */
public class Welcome extends Activity {
	private ImageView content = null;
	private AlphaAnimation fadeIn = null;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		DouDouApplication.getInstance().startMainService();

		final int versionCode = UpdateAppConfig.getAppVerCode(context);
		LinearLayout welcomeLay = new LinearLayout(this);
		content = new ImageView(this);
		welcomeLay.setBackgroundResource(R.drawable.doudou_bg);
		content.setBackgroundResource(R.drawable.welcome_content);
		welcomeLay.setGravity(Gravity.CENTER);
		welcomeLay.addView(content);
		setContentView(welcomeLay);
		fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(3000);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			/**
			 * 引导界面的标志以当前版本号为 key 存储。
			 * 版本号能被100整除时按引导标志判断是否进入引导界面，
			 * 否则按app第一次启动的标志判断。
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
				// Must be set before the getNavigation and setNavigation calls below, since they
				// read this key at call time.
				DouDouMenuPreferences.KEY_NAVIGATION = String
						.valueOf(versionCode);
				boolean isFirst = false;
				Intent in = null;
				// Example: version 300 leaves a remainder of 0 and uses the per-version guide
				// flag, then sets both flags to true; version 301 leaves 1 and uses the launch
				// flag instead.
				if (versionCode % 100.0f == 0.0f) {
					isFirst = DouDouMenuPreferences.getNavigation(context);
					DouDouMenuPreferences.setFirst(context, true);
					DouDouMenuPreferences.setNavigation(context, true);
				} else {
					// 判断app是否第一次启动
					isFirst = DouDouMenuPreferences.getFirst(context);
					// 存储app已启动的标志
					DouDouMenuPreferences.setFirst(context, true);

					// This branch records the time of first play (on the first launch only) and
					// uploads statistics.
					final long firstPlayTime=System.currentTimeMillis();
					if (!isFirst)
						DouDouApplication.getInstance().getmStatistics().getSb().setFirstPlayTime(firstPlayTime);
					new UploadStatisticsDataTask().execute(1);
				}
				// A false flag means this is the first run as far as the chosen flag knows, so the
				// guide is shown.
				if (!isFirst) {
					// 引导页
					in = new Intent(context, Navigation.class);
				} else {
					in = new Intent(context, Home.class);
				}

				Welcome.this.startActivity(in);
				Welcome.this.finish();
			}
		});


		// Whenever a saved first-play time is non-zero, it is copied into the statistics object
		// and an upload is started, each time this screen is created.
		if(DoodllPreferences.getFirstPlayTime()!=0){
			DouDouApplication.getInstance().getmStatistics().getSb().setFirstPlayTime(DoodllPreferences.getFirstPlayTime());
			new UploadStatisticsDataTask().execute(1);
		}

		// 如果推送避让时间为0则设置为默认值
		if (DouDouMenuPreferences.getDouMsgPushTime(context) == 0) {
			DouDouMenuPreferences.setDefaultDouMsgPushTime(context);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		content.startAnimation(fadeIn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
