/*
 * Shows the result of a finished knockout. It ranks the shared fighter list by win count, marks
 * the fighter with the most possible wins as champion, and shows that fighter's statistics and
 * large photo above a grid of all promoted fighters. onCreate builds promotedList first, because
 * the adapter and the handler message 15 both read it and the selected fighter. GetYouthChampTask
 * then fetches statistics and reports back through updateViewHandler; tapping a thumbnail switches
 * the shown fighter and starts another fetch when that fighter has no data yet. Quitting cancels
 * the running fetch and clears the application-wide fighter list.
 */
package com.zensaro.doudou.youth.activity.fight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.bean.FightBean;
import com.zensaro.doudou.youth.bean.Statistics;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.task.ChatTaTask;
import com.zensaro.doudou.youth.task.GetYouthChampTask;

import java.util.ArrayList;
import java.util.List;

public class SingleFightChampion extends Activity {

	private Context mContext;

	private Button btnQuit = null; // 退出按钮
	private Button btnIM = null; // 和Ta聊天按钮

	private TextView tvName = null; // 姓名
	private TextView tvNationality = null; // 国籍
	private TextView tvRank = null; // 排名
	private TextView tvChampCount = null; // 冠军次数
	private TextView tvImFans = null; // 粉丝数
	private TextView tvWin = null; // 胜
	private TextView tvLose = null; // 负
	private TextView tvRate = null;// 胜率
	private GridView gvPhoto = null;
	private ImageView ivWinner = null; // 显示当前选中者的大图
	private ImageView ivCrownBig = null; // 显示皇冠，标记冠军

	private List<User> promotedList = null; // 晋级名单
	private GridViewAdapter gva = null; // 图集适配器
	private User fighter;
	private User user;
	private SingleFightChampionBroadcast sfcBroadcast;
	private GetYouthChampTask getYouthDataTask; // 获取数据
	private ChatTaTask chatTaTask;

	/**
	 * Id of the fighter whose win count equals maxPoint; updateView compares against it to decide
	 * whether the crown is shown. It stays 0 if no fighter reached maxPoint.
	 */
	private long championId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fight_champion);
		mContext = this;

		initView();
		sfcBroadcast = new SingleFightChampionBroadcast();
		// The receiver is unregistered in onDestroy, so each creation registers exactly one
		// instance.
		registerReceiver(sfcBroadcast, new IntentFilter("update_main_view"));
		// A User with id 0 stands for "not logged in"; the chat button checks for this id.
		if (DouDouApplication.getInstance().getCurrentUser() != null) {
			user = DouDouApplication.getInstance().getCurrentUser();
		} else {
			user = new User();
			user.setId(0);
		}

		// Gender 0 and 1 each record their own statistics item for the current user id; any other
		// value records nothing.
		if(DouDouApplication.getInstance().getFightBean().getSelectGender() == 0){
			DouDouApplication.getInstance().getmStatistics().saveItem(String.valueOf(user.getId()), Statistics.ITEM_MM);
		}else if (DouDouApplication.getInstance().getFightBean().getSelectGender() == 1){
			DouDouApplication.getInstance().getmStatistics().saveItem(String.valueOf(user.getId()), Statistics.ITEM_GG);
		}
		// Must run before the adapter and message 15, since both dereference promotedList and
		// fighter.
		getPromotedList();
		gva = new GridViewAdapter();
		gvPhoto.setAdapter(gva);
		// Message 15 with no obj keeps the champion chosen by getPromotedList as the shown
		// fighter.
		updateViewHandler.sendEmptyMessage(15);
		btnQuit.setOnClickListener(onClickListener);
		btnIM.setOnClickListener(onClickListener);

		// 获取冠军信息，并实例化GetYouthChampTask
		getYouthDataTask = new GetYouthChampTask(mContext, DouDouApplication
				.getInstance().getFighterList(), promotedList,
				 user.getId(), updateViewHandler);
		// The task gets the same fighter and promoted lists plus the handler, so its results
		// arrive as handler messages on the UI thread.
		getYouthDataTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sfcBroadcast);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press quits; auto-repeated key events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			quit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 15:
				// When present, obj is an Integer index into promotedList that selects the fighter
				// to show.
				if (msg.obj != null) {
					fighter = promotedList.get((Integer) msg.obj);
				}
				updateView();
				break;
			// Closing the loading dialog also stops the statistics fetch if it is still running.
			case SimpleLoadingDialog.LOADING_DIALOG_DISMISS:
				if (getYouthDataTask != null
						&& getYouthDataTask.getStatus() == AsyncTask.Status.RUNNING) {
					getYouthDataTask.cancel(true);
				}
				break;
			case -10000:
				// Message -10000 carries an ErrorException whose error text is shown as a toast.
				ToastFactory.showInfo(mContext, ((ErrorException) msg.obj)
						.getError(), Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	// 获取晋级名单
	private void getPromotedList() {
		promotedList = new ArrayList<User>();
		int listSize = DouDouApplication.getInstance().getFighterList().size();
		// The number of wins a champion needs: log2 of FIGHTER_COUNT, truncated to int; for a
		// field of 8 this is 3.
		int maxPoint = (int) (Math.log(FightBean.FIGHTER_COUNT) / Math.log(2));

		if (DouDouApplication.getInstance().getFightBean().getSelectMode() == FightBean.THEME_MODE) {
			// Walking the win counts from maxPoint down to 1 orders the list from most wins to
			// fewest. Each fighter is added once, at its own count, and fighters with 0 wins are
			// left out.
			for (int i = maxPoint; i >= 1; i--) {
				for (int j = 0; j < listSize; j++) {
					if (DouDouApplication.getInstance().getFighterList().get(j)
							.getTheme().getFight().getWin() == i) {
						promotedList.add(DouDouApplication.getInstance()
								.getFighterList().get(j));
					}

					// This check runs on every pass of the outer loop but always finds the same
					// fighters; the last one in list order with maxPoint wins becomes the shown
					// fighter and champion.
					if (DouDouApplication.getInstance().getFighterList().get(j)
							.getTheme().getFight().getWin() == maxPoint) {
						fighter = DouDouApplication.getInstance()
								.getFighterList().get(j);
						championId = fighter.getId();
					}
				}
			}
		} else if (DouDouApplication.getInstance().getFightBean()
				.getSelectMode() == FightBean.RANDOM_MODE) {
			// Same ranking as the theme branch; any other mode leaves promotedList empty and
			// fighter unset.
			for (int i = maxPoint; i >= 1; i--) {
				for (int j = 0; j < listSize; j++) {
					if (DouDouApplication.getInstance().getFighterList().get(j)
							.getTheme().getFight().getWin() == i) {
						promotedList.add(DouDouApplication.getInstance()
								.getFighterList().get(j));
					}

					if (DouDouApplication.getInstance().getFighterList().get(j)
							.getTheme().getFight().getWin() == maxPoint) {
						fighter = DouDouApplication.getInstance()
								.getFighterList().get(j);
						championId = fighter.getId();
					}
				}
			}
		}
	}

	// 更新显示晋级名单
	private synchronized void updateView() {
		if ("".equals(fighter.getName()) == false) {
			tvName.setText(fighter.getName());
		}
		// Statistics are written only once the fighter's data flag is set. Otherwise the labels
		// keep their previous text, which the thumbnail click sets to "...".
		if (fighter.getTheme().getFight().isDataflag() == true) {
			if ("".equals(fighter.getNationality()) == false) {
				tvNationality.setText(fighter.getNationality());
			}
			if ("".equals(fighter.getFans()) == false) {
				tvImFans.setText(String.valueOf(fighter.getFans()));
			}
			if ("".equals(fighter.getTheme().getFight().getRank()) == false) {
				tvRank.setText(String.valueOf(fighter.getTheme().getFight().getRank()));
			}
			if ("".equals(fighter.getTheme().getFight().getChampions()) == false) {
				tvChampCount.setText(String.valueOf(fighter.getTheme().getFight().getChampions()));
			}
			if ("".equals(fighter.getTheme().getFight().getWin()) == false) {
				tvWin.setText(String.valueOf(fighter.getTheme().getFight().getWin()));
			}
			if ("".equals(fighter.getTheme().getFight().getLose()) == false) {
				tvLose.setText(String.valueOf(fighter.getTheme().getFight().getLose()));
			}
			if ("".equals(fighter.getTheme().getFight().getRate()) == false) {
				tvRate.setText(fighter.getTheme().getFight().getRate() + "%");
			}
		}
		// The theme photo is preferred; the avatar is the fallback, and if both URLs are null the
		// big image stays unchanged.
		if (fighter.getTheme().getPhoto().getLargeURL() != null) {
			ivWinner.setImageBitmap(LoadFighterPhoto.loadPhoto(
					DouDouApplication.getInstance().getFighterPhoto(), fighter
							.getTheme().getPhoto().getLargeURL()));
		} else {
			if (fighter.getAvatar().getLargeURL() != null) {
				ivWinner.setImageBitmap(LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						fighter.getAvatar().getLargeURL()));
			}
		}
		if (fighter.getId() == championId) {
			ivCrownBig.setVisibility(View.VISIBLE);
		} else {
			ivCrownBig.setVisibility(View.INVISIBLE);
		}
	}

	// 退出
	private void quit() {
		if (getYouthDataTask != null
				&& getYouthDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getYouthDataTask.cancel(true);
		}
		// The list is application-wide, so it is emptied here rather than left for the next fight.
		DouDouApplication.getInstance().getFighterList().clear();
		finish();
	}

	// 初始化控件
	private void initView() {
		btnQuit = (Button) findViewById(R.id.button_quit);
		btnIM = (Button) findViewById(R.id.button_chat_ta);
		tvName = (TextView) findViewById(R.id.textView_name);
		tvNationality = (TextView) findViewById(R.id.textView_nationality);
		tvRank = (TextView) findViewById(R.id.textView_rank);
		tvChampCount = (TextView) findViewById(R.id.textView_crown);
		tvImFans = (TextView) findViewById(R.id.textView_moods);
		tvWin = (TextView) findViewById(R.id.textView_win);
		tvLose = (TextView) findViewById(R.id.textView_lose);
		tvRate = (TextView) findViewById(R.id.textView_rate);
		gvPhoto = (GridView) findViewById(R.id.gridView_photo);
		ivWinner = (ImageView) findViewById(R.id.ivWinner);
		ivCrownBig = (ImageView) findViewById(R.id.ivCrownBig);
		// 2.2版本以上才能设置边界滚动效果
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			gvPhoto.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		}
	}

	/**
	 * Grid adapter over promotedList; each thumbnail carries its list position as a tag so the
	 * shared click listener can find the fighter.
	 */
	class GridViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageView ivPhoto;

		public GridViewAdapter() {
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			return promotedList.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the User; nothing here reads the item.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fight_champion_gridview_item, null);
				ivPhoto = (ImageView) convertView
						.findViewById(R.id.imageView_photo);
				// The ImageView is kept as the recycled cell's tag, so reused cells skip
				// findViewById.
				convertView.setTag(ivPhoto);
			} else {
				ivPhoto = (ImageView) convertView.getTag();
			}

			// All thumbnails share the activity listener, which routes them by the imageView_photo
			// id.
			ivPhoto.setOnClickListener(onClickListener);

			// Mode 6 shows theme photos and mode 1 shows avatars.
			if (DouDouApplication.getInstance().getFightBean().getSelectMode() == FightBean.THEME_MODE) {
				ivPhoto.setImageBitmap(LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList.get(position).getTheme().getPhoto()
								.getLargeURL()));
			} else if (DouDouApplication.getInstance().getFightBean()
					.getSelectMode() == FightBean.RANDOM_MODE) {
				ivPhoto.setImageBitmap(LoadFighterPhoto.loadPhoto(
						DouDouApplication.getInstance().getFighterPhoto(),
						promotedList.get(position).getAvatar().getLargeURL()));
			}

			// The click handler casts this tag back to Integer to index promotedList.
			ivPhoto.setTag(position);
			return convertView;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_quit:
				quit();
				break;
			case R.id.button_chat_ta:
				// Id 0 means nobody is logged in, so the user gets a toast and the login dialog
				// instead of a chat.
				if (user.getId() != 0) {
					if (XMPPConnectionManager.getInstance().getConnection()
							.isAuthenticated()) {
						// A chat task still running from an earlier tap is cancelled before a new
						// one starts.
						if (chatTaTask != null
								&& chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
							chatTaTask.cancel(true);
						}
						chatTaTask = new ChatTaTask(mContext,
								user.getId(), fighter.getId(),
								updateViewHandler);
						chatTaTask.execute();
					} else {
						// Status 0 and -1 restart the IM service and 1 only reports that it is
						// connecting; any other value does nothing.
						switch (IMService.loginStatusFlag) {
						case 0:
							Toast.makeText(mContext, R.string.reloginIM,
									Toast.LENGTH_SHORT).show();
							DouDouApplication.getInstance().startIMService();
							break;
						case -1:
							Toast.makeText(mContext, R.string.reloginIM,
									Toast.LENGTH_SHORT).show();
							((DouDouApplication) getApplication())
									.startIMService();
							break;
						case 1:
							Toast.makeText(mContext, R.string.connecting,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				} else {
					ToastFactory.showInfo(mContext, R.string.not_logged_in, Toast.LENGTH_SHORT);
					DouDouApplication.getInstance().showLoginDialog(mContext);
				}
				break;
			case R.id.imageView_photo:
				// Placeholders stay visible until data arrives, because updateView writes
				// statistics only when the data flag is set.
				tvNationality.setText("...");
				tvRank.setText("...");
				tvChampCount.setText("...");
				tvImFans.setText("...");
				tvWin.setText("...");
				tvLose.setText("...");
				tvRate.setText("...");

				fighter = promotedList.get((Integer) v.getTag());
				updateViewHandler.sendEmptyMessage(15);
				// Only fighters without loaded data trigger a fetch. The field is replaced, so
				// quit and dialog dismissal cancel the latest task.
				if (fighter.getTheme().getFight().isDataflag() == false) {
					getYouthDataTask = new GetYouthChampTask(mContext,
							fighter.getId(), promotedList, updateViewHandler);
					getYouthDataTask.execute();
				}
				break;
			default:
				break;
			}
		}
	};
	
	class SingleFightChampionBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes user after a login state change, using the same id-0 convention as
			// onCreate.
			if (intent.getAction().equals("update_main_view")) {	
				User loginUser = DouDouApplication.getInstance().getCurrentUser();
				if (loginUser != null) {
					user = loginUser;
				} else {
					user = new User();
					user.setId(0);
				}
			}			
		}	
	}
}
