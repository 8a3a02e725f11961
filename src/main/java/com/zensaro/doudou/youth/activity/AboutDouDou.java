/*
 * Shows one centred image over the app background, built entirely in code: a LinearLayout with
 * centre gravity holds a single ImageView.
 */
package com.zensaro.doudou.youth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensaro.doudou.youth.R;

/**
 * 关于豆豆的介绍
 * 纯图片布局
 */
public class AboutDouDou extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout aboutDouDouLay = new LinearLayout(this);
		aboutDouDouLay.setGravity(Gravity.CENTER);
		ImageView content = new ImageView(this);
		aboutDouDouLay.addView(content);
		aboutDouDouLay.setBackgroundResource(R.drawable.doudou_bg);
		content.setBackgroundResource(R.drawable.about_doudou_content);
		// Passing a bare view to setContentView makes it fill the window, so the centre gravity
		// puts the image in the middle of the screen.
		setContentView(aboutDouDouLay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
