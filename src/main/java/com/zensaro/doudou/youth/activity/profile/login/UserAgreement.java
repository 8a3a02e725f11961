/*
 * Shows the user agreement from a string resource as one padded TextView inside a ScrollView, so
 * long text scrolls; the screen keeps no state and returns nothing.
 */
package com.zensaro.doudou.youth.activity.profile.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zensaro.doudou.youth.R;

/**
 * 用户协议
 */
public class UserAgreement extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plain screen with no layout file: the agreement text in a scrolling view.
		ScrollView userAgreementLay = new ScrollView(this);
		TextView content = new TextView(this);
		// setPadding takes pixels, not dp, so this margin looks smaller on denser screens.
		content.setPadding(20, 20, 20, 20);
		content.setText(R.string.user_agreement_text);
		userAgreementLay.addView(content);
		setContentView(userAgreementLay);
	}
}
