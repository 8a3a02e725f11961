/*
 * Runs one stage of a knockout. initFighterList keeps the fighters whose win count equals
 * classCheck - 1, and round r pairs the entries at 2r-2 (left) and 2r-1 (right). Each tap records
 * a win and a loss, advances the round, and shows the next pair. Only the first stage fetches
 * photos from the server with GetSingleFighterPhoto; later stages read cached photos. After the
 * last round of a stage, classCheck advances and the activity opens ReadyToFight, or
 * SingleFightChampion once every stage is done.
 */
package com.zensaro.doudou.youth.activity.fight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.FightBean;
import com.zensaro.doudou.youth.dialog.SubmitCancelDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.task.GetSingleFighterPhoto;

import java.util.ArrayList;
import java.util.List;

public class YouthFight extends SingleFightBase {

	private Context mContext; // 本activity的上下文
	private GetSingleFighterPhoto getSingleFighterPhoto;
	private ArrayList<User> promotedList = null; // 晋级名单

	private SubmitCancelDialog submitCancelDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// promotedList has to be filled before the first handler message, because
		// GET_PHOTO_SUCCESS indexes it.
		initFighterList(DouDouApplication.getInstance().getFighterList());
		updateViewHandler.sendEmptyMessage(GET_PHOTO_SUCCESS);

		submitCancelDialog = new SubmitCancelDialog(mContext);
		submitCancelDialog.setDialogTitle(R.string.back_to_main);
		submitCancelDialog.setDialogMessage(R.string.is_sure_back_to_main);
	}

	@Override
	public void fight() {
		super.fight();
		// Switches on the tapped fighter layout; the round number decides which pair of entries is
		// scored.
		switch (view.getId()) {
		case R.id.leftFighter_layout:
			// Round r scores entries 2r-2 and 2r-1; for example, round 3 compares indices 4 and 5.
			promotedList.get((DouDouApplication.getInstance().getFightBean()
					.getRound()) * 2 - 2).getTheme().getFight().addWin();
			promotedList.get((DouDouApplication.getInstance().getFightBean()
					.getRound()) * 2 - 1).getTheme().getFight().addLose();

			// In the final stage, where classCheck equals log2 of FIGHTER_COUNT, the winner's
			// champion count is set to 1.
			if (DouDouApplication.getInstance().getFightBean().getClassCheck() == (int) (Math
					.log(FightBean.FIGHTER_COUNT) / Math.log(2))) {
				promotedList.get((DouDouApplication.getInstance()
						.getFightBean().getRound()) * 2 - 2).getTheme()
						.getFight().setChampions(1);	// 设置冠军次数
			}

			break;
		case R.id.rightFighter_layout:
			promotedList.get((DouDouApplication.getInstance().getFightBean()
					.getRound()) * 2 - 1).getTheme().getFight().addWin();
			promotedList.get((DouDouApplication.getInstance().getFightBean()
					.getRound()) * 2 - 2).getTheme().getFight().addLose();

			if (DouDouApplication.getInstance().getFightBean().getClassCheck() == (int) (Math
					.log(FightBean.FIGHTER_COUNT) / Math.log(2))) {
				promotedList.get((DouDouApplication.getInstance()
						.getFightBean().getRound()) * 2 - 1).getTheme()
						.getFight().setChampions(1);	// 设置冠军次数

			}

			break;
		default:
			break;
		}

		// The round is advanced before the bounds check, so the pair read below is the next one.
		DouDouApplication.getInstance().getFightBean().nextRound();

		if (DouDouApplication.getInstance().getFightBean().getRound() <= DouDouApplication
				.getInstance().getFightBean().getRoundMax()) {
			// Only the first stage loads photos from the server; later stages reuse the photo
			// cache keyed by each fighter's large theme URL.
			if (DouDouApplication.getInstance().getFightBean().getClassCheck() == 1) {
				// 服务器拿数据
				getSingleFighterPhoto = new GetSingleFighterPhoto(mContext,
						promotedList, updateViewHandler, submitCancelDialog);
				getSingleFighterPhoto.execute();

			} else {
				// 表示不是从服务器获取数据
				String[] name = {
						promotedList.get(
								(DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 2)
								.getName(),
						promotedList.get(
								(DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 1)
								.getName() };
				Bitmap leftPhoto = null;
				Bitmap rightPhoto = null;

				leftPhoto = LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList
								.get((DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 2)
								.getTheme().getPhoto().getLargeURL());
				rightPhoto = LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList
								.get((DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 1)
								.getTheme().getPhoto().getLargeURL());

				Bitmap[] photo = { leftPhoto, rightPhoto };
				super.updataFightView(name, photo);
			}
		} else { // 表示一轮结束
			// The stage is over. Clearing both listeners stops further taps from scoring while the
			// next activity starts.
			DouDouApplication.getInstance().getFightBean().nextClassCheck();
			leftFighterLayout.setOnClickListener(null);
			rightFighterLayout.setOnClickListener(null);
			// 表示用户所有轮次均进行完毕，进入冠军页面
			if (DouDouApplication.getInstance().getFightBean().getClassCheck() == (int) (Math
					.log(FightBean.FIGHTER_COUNT) / Math.log(2) + 1)) {
				Intent intent = new Intent(mContext,
						SingleFightChampion.class);
				startActivity(intent);
				finish();
			} else { // 否则，进入下一轮的准备页面
				Intent intent = new Intent(mContext, ReadyToFight.class);
				startActivity(intent);
				finish();
			}
		}
	}

	public void initFighterList(List<User> list) {
		promotedList = new ArrayList<User>();
		// In stage k a fighter must have won exactly k-1 times; stage 3, for example, takes the
		// fighters with 2 wins.
		int promotedPoint = DouDouApplication.getInstance().getFightBean()
				.getClassCheck() - 1;
		if (DouDouApplication.getInstance().getFightBean().getSelectMode() == FightBean.THEME_MODE) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTheme().getFight().getWin() == promotedPoint) {
					promotedList.add(list.get(i));
				}
			}
		} else if (DouDouApplication.getInstance().getFightBean()
				.getSelectMode() == FightBean.RANDOM_MODE) {
			// Same filter as the theme branch; any other mode leaves promotedList empty.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTheme().getFight().getWin() == promotedPoint) {
					promotedList.add(list.get(i));
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back asks for confirmation instead of leaving at once. This handler receives the
			// reply, and SUBMIT_DIALOG ends the fight.
			submitCancelDialog.setHandler(updateViewHandler);
			submitCancelDialog.show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the current round's pair, using the same 2r-2 and 2r-1 indexing that fight()
			// uses for scoring.
			case GET_PHOTO_SUCCESS:
				// 显示本回合的两位对战者
				String leftName = promotedList.get(
						(DouDouApplication.getInstance().getFightBean()
								.getRound()) * 2 - 2).getName();
				String rightName = promotedList.get(
						(DouDouApplication.getInstance().getFightBean()
								.getRound()) * 2 - 1).getName();
				Bitmap leftPhoto = LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList
								.get((DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 2)
								.getTheme().getPhoto().getLargeURL());
				Bitmap rightPhoto = LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList
								.get((DouDouApplication.getInstance()
										.getFightBean().getRound()) * 2 - 1)
								.getTheme().getPhoto().getLargeURL());

				updataFightView(new String[] { leftName, rightName },
						new Bitmap[] { leftPhoto, rightPhoto });
				break;
			// Sent by the confirmation dialog opened on Back; confirming ends the fight.
			case SubmitCancelDialog.SUBMIT_DIALOG:
				quitFight();
				break;
			default:
				break;
			}
		}
	};
}
