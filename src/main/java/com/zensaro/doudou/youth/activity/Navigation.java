/*
 * Runs a five-page introduction held in a ViewFlipper, which the user pages through by swiping or
 * with per-page previous and next buttons. The current page number lives as an Integer tag on the
 * flipper, starting at 1, and every move updates it together with showNext or showPrevious so the
 * two stay in step. Forward moves use the slide-left animations and backward moves the slide-right
 * ones, set just before each move. The start and skip buttons both open Home and finish this
 * screen, so back does not return to it.
 */
package com.zensaro.doudou.youth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;

/**
 * 引导界面
 */
public class Navigation extends Activity implements View.OnClickListener {
	
	/**
	 * Minimum horizontal travel in pixels between the down and up events of a fling before it
	 * turns the page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Button btnStart;
	private Button btnSkip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.setTag(1); // 当前页码，1表示第一页，5表示第五页

		btnStart = (Button) findViewById(R.id.button_start);
		btnSkip = (Button) findViewById(R.id.button_skip);

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// Touches that reach the activity are forwarded to this detector by onTouchEvent; of its
		// callbacks, only flings are handled.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};

		btnStart.setOnClickListener(this);
		btnSkip.setOnClickListener(this);
		
		findViewById(R.id.button_prev1).setOnClickListener(this);
		findViewById(R.id.button_prev2).setOnClickListener(this);
		findViewById(R.id.button_prev3).setOnClickListener(this);
		findViewById(R.id.button_prev4).setOnClickListener(this);
		
		findViewById(R.id.button_next1).setOnClickListener(this);
		findViewById(R.id.button_next2).setOnClickListener(this);
		findViewById(R.id.button_next3).setOnClickListener(this);
		findViewById(R.id.button_next4).setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The page number stops swiping at the ends: there is no next from page 5 and no
			// previous from page 1.
			int tag = (Integer) viewFlipper.getTag();
			try {
				// Example: a finger moving from x=400 to x=250 travels 150 px left, which is more
				// than 120, so on page 2 the flipper shows page 3 and the tag becomes 3; a
				// rightward move of the same size on page 1 does nothing.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && tag != 5) {
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					viewFlipper.setTag(++tag);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && tag != 1) {
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					viewFlipper.setTag(--tag);
				}
			} catch (Exception e) {
			}
			// Returns false, reporting the fling as not consumed, whether or not the page changed.
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Unlike the fling handler, the button cases never check the page bounds; each press moves
		// exactly one page and changes the tag by one.
		int tag = (Integer) viewFlipper.getTag();
		switch (v.getId()) {
		case R.id.button_next1:
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			viewFlipper.setTag(++tag);
			break;
		case R.id.button_prev1:
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			viewFlipper.setTag(--tag);
			break;
		case R.id.button_next2:
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			viewFlipper.setTag(++tag);
			break;
		case R.id.button_prev2:
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			viewFlipper.setTag(--tag);
			break;
		case R.id.button_next3:
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			viewFlipper.setTag(++tag);
			break;
		case R.id.button_prev3:
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			viewFlipper.setTag(--tag);
			break;
		case R.id.button_next4:
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			viewFlipper.setTag(++tag);
			break;
		case R.id.button_prev4:
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			viewFlipper.setTag(--tag);
			break;
		case R.id.button_start:
			startActivity(new Intent(this, Home.class));
			finish();
			break;
		case R.id.button_skip:
			startActivity(new Intent(this, Home.class));
			finish();
			break;
		default:
			break;
		}
	}
}
