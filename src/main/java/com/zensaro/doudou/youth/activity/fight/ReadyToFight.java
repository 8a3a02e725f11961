/*
 * Screen shown before a fight starts. It resets the shared FightBean round to 1 and sets the round
 * image and roundMax from classCheck. When classCheck is 1 it chains GetSingleFighterTask and then
 * GetSingleFighterPhoto through updateViewHandler before enabling Go. Go opens YouthFight only for
 * the youth theme in theme mode, and closes this screen in every case. Back opens a confirm
 * dialog; confirming cancels running tasks, recycles and clears the shared fighter list, and
 * finishes.
 */
package com.zensaro.doudou.youth.activity.fight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.FightBean;
import com.zensaro.doudou.youth.dialog.SubmitCancelDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.task.GetSingleFighterPhoto;
import com.zensaro.doudou.youth.task.GetSingleFighterTask;
import com.zensaro.doudou.youth.utils.BitmapProcess;

public class ReadyToFight extends Activity implements View.OnClickListener {

	private Context mContext;

	private ImageView ivRoundOf;
	private Button btnGo;

	/**
	 * Id of the current user passed to GetSingleFighterTask, or 0 when no user is set.
	 */
	private long userId;

	private GetSingleFighterTask getSingleFighterTask;
	private GetSingleFighterPhoto getSingleFighterPhoto;

	private SubmitCancelDialog submitCancelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ready_to_fight);
		mContext = this;

		initView();

		// The round must be reset before the next fight screen reads it; changeRoundOfBg then sets
		// roundMax for the same FightBean.
		DouDouApplication.getInstance().getFightBean().setRound(1);
		changeRoundOfBg();

		btnGo.setOnClickListener(this);

		if (null != DouDouApplication.getInstance().getCurrentUser()) {
			userId = DouDouApplication.getInstance().getCurrentUser().getId();
		}else {
			userId = 0;
		}

		// Only classCheck 1 loads fighters here (GET_FIGHTERS_SUCCESS, then photos, then
		// GET_PHOTO_SUCCESS). Any other value enables Go at once.
		if (DouDouApplication.getInstance().getFightBean().getClassCheck() == 1) {
			getSingleFighterTask = new GetSingleFighterTask(userId, updateViewHandler);
			getSingleFighterTask.execute();
		} else {
			btnGo.setBackgroundResource(R.drawable.go);
			btnGo.setEnabled(true);
		}

		// The Go button's frame animation is started 50 ms later on the main thread rather than
		// directly in onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				btnGoAD.start();
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.button_go:
			if (DouDouApplication.getInstance().getFightBean()
					.getSelectMode() == FightBean.THEME_MODE) {
				if (DouDouApplication.getInstance().getFightBean()
						.getSelectThemeTypeId() == FightBean.YOUTH_THEME_TYPE) {
					Intent intent = new Intent(mContext, YouthFight.class);
					startActivity(intent);
				}
			}
			// Reached for any mode, so a selection other than the youth theme just closes this
			// screen without opening a fight.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first back event, so holding the key does not
		// call show again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The dialog is built once and reused on later back presses.
			if(submitCancelDialog == null) {
				submitCancelDialog = new SubmitCancelDialog(mContext);
				submitCancelDialog.setDialogTitle(R.string.back_to_main);
				submitCancelDialog.setDialogMessage(R.string.is_sure_back_to_main);
				submitCancelDialog.setHandler(updateViewHandler);
			}
			submitCancelDialog.show();
			// The dialog reports confirmation to updateViewHandler with SUBMIT_DIALOG.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * classCheck 1 sets roundMax 4, 2 sets 2 and 3 sets 1, each with its own image; any other
	 * value leaves both the image and roundMax unchanged.
	 */
	private void changeRoundOfBg() {
		switch (DouDouApplication.getInstance().getFightBean().getClassCheck()) {
		case 1:
			ivRoundOf.setBackgroundResource(R.drawable.round_of_eight);
			DouDouApplication.getInstance().getFightBean().setRoundMax(4);
			break;
		case 2:
			ivRoundOf.setBackgroundResource(R.drawable.round_of_four);
			DouDouApplication.getInstance().getFightBean().setRoundMax(2);
			break;
		case 3:
			ivRoundOf.setBackgroundResource(R.drawable.round_of_two);
			DouDouApplication.getInstance().getFightBean().setRoundMax(1);
			break;

		default:
			break;
		}
	}

	private AnimationDrawable btnGoAD;

	private void initView() {
		btnGo = (Button) findViewById(R.id.button_go);
		// Stays disabled until GET_PHOTO_SUCCESS arrives, unless classCheck is not 1.
		btnGo.setEnabled(false);
		ivRoundOf = (ImageView) findViewById(R.id.imageView_round);
		Drawable drawable = btnGo.getBackground();
		// The cast needs the button's layout background to be an AnimationDrawable, or a
		// ClassCastException is thrown here.
		btnGoAD = (AnimationDrawable) drawable;
	}

	/**
	 * Codes: GET_FIGHTERS_SUCCESS, GET_PHOTO_SUCCESS, -10000 error (obj must be an
	 * ErrorException), SUBMIT_DIALOG back confirmed.
	 */
	private Handler updateViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 对战者查询完成,开始获取头像
			case SingleFightBase.GET_FIGHTERS_SUCCESS:
				// The photo task is started only after the fighter list is loaded and reports to
				// the same handler, which then receives GET_PHOTO_SUCCESS.
				getSingleFighterPhoto = new GetSingleFighterPhoto(
						updateViewHandler);
				getSingleFighterPhoto.execute();
				break;
			// 出错
			case -10000:
				// An error only shows a toast, so Go stays disabled.
				ToastFactory.showInfo(mContext, ((ErrorException)msg.obj).getError(), Toast.LENGTH_SHORT);
				break;
			// 头像获取完成
			case SingleFightBase.GET_PHOTO_SUCCESS:
				btnGo.setBackgroundResource(R.drawable.go);
				btnGo.setEnabled(true);
				break;
			// 确认返回主页
			case SubmitCancelDialog.SUBMIT_DIALOG:
				// Only tasks still running are cancelled, with interruption; tasks that are
				// pending or finished are left alone.
				if(getSingleFighterTask != null && getSingleFighterTask.getStatus() == AsyncTask.Status.RUNNING) {
					getSingleFighterTask.cancel(true);
				}
				if(getSingleFighterPhoto != null && getSingleFighterPhoto.getStatus() == AsyncTask.Status.RUNNING) {
					getSingleFighterPhoto.cancel(true);
				}
				// The bitmaps are recycled before the list is cleared, since clearing drops the
				// only references the list holds to them.
				BitmapProcess.recycleBitmap(DouDouApplication.getInstance().getFighterList());
				DouDouApplication.getInstance().getFighterList().clear();
				finish();
				break;
			default:
				break;
			}
		};
	};
}
