/*
 * Screen where the player picks one of two fighters. updataFightView fills in names, photos and
 * round counters and slides both panels in; the end of the right slide-in starts a 3-2-1 countdown
 * and enables taps on both panels. A tap, or a random pick when the countdown reaches zero, stops
 * the countdown, disables taps, stores the chosen panel in view and plays its win animation. That
 * animation's repeat starts the other panel's lose animation, whose end hides the loser and calls
 * fight(). Quit and Restart both clear the shared fighter list.
 */
package com.zensaro.doudou.youth.activity.fight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;

public class SingleFightBase extends Activity implements Animation.AnimationListener, View.OnClickListener {

	/**
	 * The panel chosen last; null until the first pick. The lose handler and updataFightView use
	 * it to hide and then re-show the losing side.
	 */
	protected View view;
	public RelativeLayout leftFighterLayout;
	public RelativeLayout rightFighterLayout;

	private Animation countDownAnim, fighterInFromLeft, fighterInFromRight;

	private TextView tvLeftName;
	private TextView tvRightName;
	private TextView tvRound;
	private TextView tvRoundMax;
	private ImageView ivLeftPic;
	private ImageView ivRightPic;
	private ImageView ivCountDown;

	private ImageView ivChooseYourLove;

	private Button btnQuit;
	private Button btnRestart;

	private Animation winLeftAnim, loseLeftAnim;
	private Animation winRightAnim, loseRightAnim;

	/**
	 * Digit still to show, counting 3, 2, 1; onClick resets it to 3 after a pick.
	 */
	private int countDown = 3;
	private Context mContext;

	/**
	 * Message codes sent to ReadyToFight's handler when fighters and photos have loaded.
	 */
	public static final int GET_FIGHTERS_SUCCESS = 1;
	public static final int GET_PHOTO_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlefight);
		mContext = this;
		
		initView();
		initAnim();

		// Gender 0 and 1 choose the prompt image; any other value keeps the layout's default.
		if(DouDouApplication.getInstance().getFightBean().getSelectGender() == 0){
			ivChooseYourLove.setBackgroundResource(R.drawable.txt_choose_young_mm);
		}else if(DouDouApplication.getInstance().getFightBean().getSelectGender() == 1){
			ivChooseYourLove.setBackgroundResource(R.drawable.txt_choose_young_gg);
		}
		
		btnQuit.setOnClickListener(this);
		btnRestart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.leftFighter_layout:
		case R.id.rightFighter_layout:
			// Its listener goes first: clearing ends the countdown, which must not pick a side too.
			countDownAnim.setAnimationListener(null);
			ivCountDown.clearAnimation();
			ivCountDown.setVisibility(View.INVISIBLE);
			countDown = 3;
			leftFighterLayout.setOnClickListener(null);
			rightFighterLayout.setOnClickListener(null);
			view = v;
		}

		// This second switch runs after the countdown has been stopped, so a panel tap ends up in
		// its win animation.
		switch (viewId) {
		case R.id.button_quit:
			quitFight();
			break;
		case R.id.button_restart:
			restartFight();
			break;
		case R.id.leftFighter_layout:
			leftFighterLayout.startAnimation(winLeftAnim);
			break;
		case R.id.rightFighter_layout:
			rightFighterLayout.startAnimation(winRightAnim);
			break;
		}
	}

	/**
	 * Does nothing in this class; it is called once the loser's animation ends.
	 */
	public void fight() {

	}

	public void quitFight() {
		DouDouApplication.getInstance().getFighterList().clear();
		finish();
	}

	public void restartFight() {
		// Setting classCheck to 1 makes ReadyToFight load fighters and photos again before Go is
		// enabled.
		DouDouApplication.getInstance().getFightBean().setClassCheck(1);
		DouDouApplication.getInstance().getFighterList().clear();
		startActivity(new Intent(mContext, ReadyToFight.class));
		finish();
	}

	/**
	 * Both arrays need at least two entries: index 0 fills the left panel and index 1 the right,
	 * and shorter arrays throw ArrayIndexOutOfBoundsException.
	 */
	public void updataFightView(String[] name, Bitmap[] photo) {
		// Re-shows the panel hidden as last round's loser, which is the opposite of view; on the
		// first round view is null and visibility is left as it is.
		if (view != null) {
			switch (view.getId()) {
			case R.id.leftFighter_layout:
				rightFighterLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.rightFighter_layout:
				leftFighterLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		tvRound.setText(String.valueOf(DouDouApplication.getInstance().getFightBean().getRound()));
		tvRoundMax.setText(String.valueOf(DouDouApplication.getInstance().getFightBean().getRoundMax()));

		tvLeftName.setText(name[0]);
		tvRightName.setText(name[1]);
		ivLeftPic.setImageBitmap(photo[0]);
		ivRightPic.setImageBitmap(photo[1]);

		leftFighterLayout.startAnimation(fighterInFromLeft);
		rightFighterLayout.startAnimation(fighterInFromRight);
	}

	public void randomSelected() {
		// random is an integer from 0 to 9. The even values 0, 2, 4, 6 and 8 pick left, so each
		// side gets 5 of the 10 values; for example Math.random() of 0.37 gives 3, which is odd
		// and picks right.
		int random = (int) (Math.random() * 10);
		if (random % 2 == 0) {
			onClick(leftFighterLayout);
		} else {
			onClick(rightFighterLayout);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the right slide-in starts the countdown; both slide-ins last 500 ms, so both panels
		// are in place by then.
		if (animation.equals(fighterInFromRight)) {
			ivCountDown.setVisibility(View.VISIBLE);
			// A fresh countdown animation is loaded and stored in the field, so the check below
			// matches only the newest run.
			countDownAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.countdown_anim);
			countDownAnim.setAnimationListener(this);
			ivCountDown.startAnimation(countDownAnim);

			leftFighterLayout.setOnClickListener(this);
			rightFighterLayout.setOnClickListener(this);
		}

		// Tracing from 3: the first end leaves 2 and replays, the second leaves 1 and replays, and
		// the third reaches 0 and makes a random pick, so three digits are shown.
		if (animation.equals(countDownAnim)) {
			countDown--;
			if (countDown == 0) {
				randomSelected();
			} else {
				countDownAnim = AnimationUtils.loadAnimation(mContext,
						R.anim.countdown_anim);
				countDownAnim.setAnimationListener(this);
				ivCountDown.startAnimation(countDownAnim);
			}
		}
		if (animation.equals(loseLeftAnim) || animation.equals(loseRightAnim)) {
			// view is always set by onClick before a win animation, and so before any lose
			// animation.
			switch (view.getId()) {
			case R.id.leftFighter_layout:
				rightFighterLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.rightFighter_layout:
				leftFighterLayout.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			fight();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// The win animation runs forward 300 ms, repeats once in reverse, and this callback fires
		// at that turn, so the loser starts falling as the winner pulls back.
		if (animation.equals(winLeftAnim)) {
			rightFighterLayout.startAnimation(loseRightAnim);
		} else if (animation.equals(winRightAnim)) {
			leftFighterLayout.startAnimation(loseLeftAnim);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Sets the digit before each countdown run, using the value left by the previous end
		// callback: 3, then 2, then 1.
		if (animation.equals(countDownAnim)) {
			switch (countDown) {
			case 1:
				ivCountDown.setBackgroundResource(R.drawable.one);
				break;
			case 2:
				ivCountDown.setBackgroundResource(R.drawable.two);
				break;
			case 3:
				ivCountDown.setBackgroundResource(R.drawable.three);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Must run before initAnim, which attaches the slide-ins to the panel layouts found here.
	 */
	protected void initView() {
		btnQuit = (Button) findViewById(R.id.button_quit);
		btnRestart = (Button) findViewById(R.id.button_restart);

		tvRound = (TextView) findViewById(R.id.textView_now);
		tvRoundMax = (TextView) findViewById(R.id.textView_round);
		tvLeftName = (TextView) findViewById(R.id.textView_name_left);
		tvRightName = (TextView) findViewById(R.id.textView_name_right);

		ivLeftPic = (ImageView) findViewById(R.id.imageView_avatar_left);
		ivRightPic = (ImageView) findViewById(R.id.imageView_avatar_right);

		ivCountDown = (ImageView) findViewById(R.id.imageView_countDown);
		ivChooseYourLove = (ImageView) findViewById(R.id.imageView_chooseYourLove);

		leftFighterLayout = (RelativeLayout) findViewById(R.id.leftFighter_layout);
		rightFighterLayout = (RelativeLayout) findViewById(R.id.rightFighter_layout);
	}

	protected void initAnim() {
		countDownAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.countdown_anim);
		countDownAnim.setAnimationListener(this);

		// RELATIVE_TO_SELF -1.0 starts the panel one of its own widths to the left and ends it at
		// its laid-out position.
		fighterInFromLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		fighterInFromLeft.setDuration(500);
		// setAnimation only attaches the animation; updataFightView starts it.
		leftFighterLayout.setAnimation(fighterInFromLeft);
		fighterInFromLeft.setAnimationListener(this);

		fighterInFromRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		fighterInFromRight.setDuration(500);
		rightFighterLayout.setAnimation(fighterInFromRight);
		fighterInFromRight.setAnimationListener(this);

		// Moves the left winner 0.4 of its own width to the right and back; winRightAnim moves the
		// right winner the same distance to the left.
		winLeftAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0f, TranslateAnimation.RELATIVE_TO_SELF, 0.4f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		winLeftAnim.setDuration(300);
		// One reverse repeat makes the whole animation 600 ms and triggers onAnimationRepeat once.
		winLeftAnim.setRepeatCount(1);
		winLeftAnim.setRepeatMode(Animation.REVERSE);
		winLeftAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_interpolator));
		winLeftAnim.setAnimationListener(this);

		winRightAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0f, TranslateAnimation.RELATIVE_TO_SELF, -0.4f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		winRightAnim.setDuration(300);
		winRightAnim.setRepeatCount(1);
		winRightAnim.setRepeatMode(Animation.REVERSE);
		winRightAnim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_interpolator));
		winRightAnim.setAnimationListener(this);

		loseLeftAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.lose_left_anim);
		loseLeftAnim.setAnimationListener(this);

		loseRightAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.lose_right_anim);
		loseRightAnim.setAnimationListener(this);
	}
}
