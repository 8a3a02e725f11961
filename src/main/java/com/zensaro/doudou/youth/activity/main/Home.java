package com.zensaro.doudou.youth.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.AboutDouDou;
import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.activity.album.Album;
import com.zensaro.doudou.youth.activity.album.UploadPhoto;
import com.zensaro.doudou.youth.activity.fight.ReadyToFight;
import com.zensaro.doudou.youth.activity.profile.Profile;
import com.zensaro.doudou.youth.activity.profile.login.Login;
import com.zensaro.doudou.youth.activity.profile.login.OAuthSinaActivity;
import com.zensaro.doudou.youth.activity.ranking.Ranking;
import com.zensaro.doudou.youth.activity.ranking.SimpleRankingAdapter;
import com.zensaro.doudou.youth.activity.widget.AlwaysMarqueeTextView;
import com.zensaro.doudou.youth.bean.ContactBean;
import com.zensaro.doudou.youth.bean.FightBean;
import com.zensaro.doudou.youth.bean.Statistics;
import com.zensaro.doudou.youth.bean.VersionBean;
import com.zensaro.doudou.youth.chat.ContactActivity;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.db.ChatLogsDB;
import com.zensaro.doudou.youth.form.PushMsg;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.AlterPwdTask;
import com.zensaro.doudou.youth.task.CheckFollowSinaTask_;
import com.zensaro.doudou.youth.task.CheckPushMsgTask;
import com.zensaro.doudou.youth.task.CheckVersion;
import com.zensaro.doudou.youth.task.FollowSinaTask;
import com.zensaro.doudou.youth.task.GetBaseInfoTask;
import com.zensaro.doudou.youth.task.UploadStatisticsDataTask;
import com.zensaro.doudou.youth.utils.LogUtils;
import com.zensaro.doudou.youth.utils.PhotoProcess;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import bravelio.Weibo;
import bravelio.andriodexamples.OAuthConstant;

/**
 * 主界面，放置入口
 */
public class Home extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener, Animation.AnimationListener {
	private static final int CHOOSE_IMAGE_DIALOG = 101;
	private static final int EXIT_CONFIRM_DIALOG = 102;
	private ImageButton ibtnTakePhoto = null;
	private ImageButton ibtnRanking = null;
	private ImageButton ibtnChat = null;
	private ImageButton ibtnAlbum = null;
	private ImageButton ibtnProfile = null;
	private ImageButton ibtnSystemNotif = null;
	private LinearLayout llInfoBar = null;
	private Button btnTheme = null;
	private Button btnGG = null;
	private Button btnMM = null;
	private Button btnLogin = null;
	private GridView gvMiniRank = null;
	private EditText editText_alterPwd01 = null;
	private EditText editText_alterPwd02 = null;
	private EditText editText_alterPwd03 = null;
	private Context context = null;
	private PhotoProcess pp = null;
	private MyHandler handler = null;
	private ProgressDialog pBar = null;
	private static final File file = new File(
			Environment.getExternalStorageDirectory(), "/Zensaro/DouDou/Update/");
	private VersionBean versionBean = null;
	private String appName;
	private SimpleRankingAdapter adapter;
	private Dialog systemMsgDialog = null;
	private Animation sysMsgAnim, pushMsgAnimIn, pushMsgAnimOut;
	private List<ContactBean> systemMsgList = null;
	private SystemMsgAdapter systemMsgAdapter;
	private CheckHasUnReadChatLogThread checkHasUnReadChatLogThread;
	private ChangeChatBtnReceiver mChangeChatBtnReceiver;
	private UpdateViewReceiver updateViewReceiver;

	private CheckPushMsgTask mCheckPushMsgTask;
	private List<PushMsg> pushMsgList = new ArrayList<PushMsg>();
	private AlwaysMarqueeTextView tvPushMsg;
	private TextView tvPushMsgCount;
	private LinearLayout lLayoutPushMsg;
	private Button btnPushMsgClose;
	private int pushMsgCount = 1;

	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		context = this;
		initView();
		pp = new PhotoProcess(context);
		handler = new MyHandler();

		ibtnAlbum.setOnClickListener(this);
		ibtnChat.setOnClickListener(this);
		ibtnProfile.setOnClickListener(this);
		ibtnRanking.setOnClickListener(this);
		ibtnSystemNotif.setOnClickListener(this);
		ibtnTakePhoto.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		findViewById(R.id.linearLayout_simple_ranking).setOnClickListener(this);
		btnMM.setOnClickListener(fightEntryOCL);
		btnGG.setOnClickListener(fightEntryOCL);
		btnPushMsgClose.setOnClickListener(this);
		tvPushMsg.setOnClickListener(this);

		SimpleRankingOnItemClick simpleRankingOnItemClick = new SimpleRankingOnItemClick();
		gvMiniRank.setOnItemClickListener(simpleRankingOnItemClick);

		// 启动Doudou Service
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			// 停止wakeful service
			if (DouDouMenuPreferences.getDouNotificationState(context)) {
				Intent ii = new Intent("stop_im_push");
				sendBroadcast(ii);
			}
			DouDouApplication.getInstance().startIMService();
		}
		IMService.imPushIsStart = false;

		// changeChatBtnReceiver
		mChangeChatBtnReceiver = new ChangeChatBtnReceiver();
		IntentFilter changeChatBtnFilter = new IntentFilter(
				"android.broadcast.action.HAS_MSG");
		registerReceiver(mChangeChatBtnReceiver, changeChatBtnFilter);

		// updateViewReceiver
		IntentFilter updateViewFilter = new IntentFilter();
		updateViewFilter.addAction("android.broadcast.action.MAIN_ITEM_CHANGED");
		updateViewFilter.addAction("update_main_view");
		updateViewFilter.addAction("check_push_msg");
		updateViewReceiver = new UpdateViewReceiver();
		registerReceiver(updateViewReceiver, updateViewFilter);

		systemMsgAdapter = new SystemMsgAdapter();
		checkHasUnReadChatLogThread = new CheckHasUnReadChatLogThread();

		checkUpdate();
	}

	void initView() {
		ibtnAlbum = (ImageButton) findViewById(R.id.imageButton_album);
		ibtnRanking = (ImageButton) findViewById(R.id.imageButton_ranking);
		ibtnChat = (ImageButton) findViewById(R.id.imageButton_chat);
		ibtnProfile = (ImageButton) findViewById(R.id.imageButton_profile);
		ibtnTakePhoto = (ImageButton) findViewById(R.id.imageButton_takePhoto);
		ibtnSystemNotif = (ImageButton) findViewById(R.id.button_system_notif);
		btnLogin = (Button) findViewById(R.id.button_login);
		btnMM = (Button) findViewById(R.id.button_mm);
		btnGG = (Button) findViewById(R.id.button_gg);
		btnTheme = (Button) findViewById(R.id.button_theme);
		btnPushMsgClose = (Button) findViewById(R.id.button_pushMsgClose);
		tvPushMsg = (AlwaysMarqueeTextView) findViewById(R.id.textView_pushMsg);
		tvPushMsgCount = (TextView) findViewById(R.id.textView_pushMsgCount);
		llInfoBar = (LinearLayout) findViewById(R.id.linearLayout_info_bar);
		lLayoutPushMsg = (LinearLayout) findViewById(R.id.linearLayout_pushMsg);
		gvMiniRank = (GridView) findViewById(R.id.gridView_mini_rank);

		// 系统新消息dialog
		if (Integer.parseInt(Build.VERSION.SDK) > 8) {
			gvMiniRank.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		systemMsgDialog = new Dialog(context, R.style.system_msg_dialog);
		systemMsgDialog.setCancelable(false);

		sysMsgAnim = AnimationUtils.loadAnimation(context, R.anim.sysmsg_anim);
		pushMsgAnimIn = AnimationUtils.loadAnimation(context,
				R.anim.push_msg_in_anim);
		pushMsgAnimOut = AnimationUtils.loadAnimation(context,
				R.anim.push_msg_out_anim);
		pushMsgAnimOut.setAnimationListener(this);
	}

	/**
	 * 显示系统新消息Dialog
	 */
	private Dialog showSystemMsgDialog() {
		systemMsgDialog.setContentView(R.layout.system_msg_dialog);
		ListView lvSystemMsg = (ListView) systemMsgDialog
				.findViewById(R.id.lvSysMsg);
		Button btnClose = (Button) systemMsgDialog.findViewById(R.id.btnClose);
		lvSystemMsg.setAdapter(systemMsgAdapter);

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChatLogsDB.getInstance().updateMsgFlag(
						DouDouApplication.getInstance().getCurrentUser().getId(),
						MainService.SYSTEM_MSG_UID);
				ibtnSystemNotif.clearAnimation();
				ibtnSystemNotif.setVisibility(View.GONE);
				systemMsgDialog.dismiss();
			}
		});

		return systemMsgDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 相册
			case PhotoProcess.DATA_WITH_GALLERY:
				startActivityForResult(pp.cropImage(data.getData()), PhotoProcess.FINAL_PROCESS);
				break;
			// 照相机
			case PhotoProcess.DATA_WITH_CAMERA:
				startActivityForResult(pp.cropImage(pp.getUri()), PhotoProcess.FINAL_PROCESS);
				break;
			// 截图
			case PhotoProcess.FINAL_PROCESS:
				Bundle extras = data.getExtras();
				Intent intent = new Intent();
				intent.setAction("QUICKLY_TAKE_PICTURES");
				intent.setClass(context, UploadPhoto.class);
				intent.putExtras(extras);
				startActivity(intent);
				break;
			// 关注官方微博
			case 10000:
				Weibo weibo = OAuthConstant.getInstance().getWeibo();
				weibo.setToken(data.getStringExtra("key"), data
						.getStringExtra("secret"));
				new FollowSinaTask(this, weibo, handler).execute();
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 返回键按下时弹出退出确认对话框
			showDialog(EXIT_CONFIRM_DIALOG);
			result = true;
		} else
			result = super.dispatchKeyEvent(event);

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			// 查询是否有数据待处理
			Thread tc = new Thread(checkHasUnReadChatLogThread);
			tc.start();
		}

		adapter = new SimpleRankingAdapter(context, gvMiniRank);
		gvMiniRank.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(20);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mChangeChatBtnReceiver);
		unregisterReceiver(updateViewReceiver);
	}

	private void updateView() {
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			btnLogin.setVisibility(View.INVISIBLE);
			llInfoBar.setVisibility(View.VISIBLE);
			new GetBaseInfoTask(context, handler)
					.execute(DouDouApplication.getInstance().getCurrentUser()
							.getId());
			btnTheme.setBackgroundResource(R.drawable.home_ad);
		} else {
			llInfoBar.setVisibility(View.INVISIBLE);
			btnLogin.setVisibility(View.VISIBLE);
			((DouDouApplication) getApplication()).setUser(null);
			MainService.unReadCount = 0;
			Intent i = new Intent("android.broadcast.action.HAS_MSG");
			sendBroadcast(i);
			btnTheme.setBackgroundResource(R.drawable.recommendation_theme);
		}
	}

	private void updateView(User data) {
		((TextView) findViewById(R.id.textView_my_name)).setText(data.getName());
		((TextView) findViewById(R.id.textView_my_rank)).setText(""
				+ data.getTheme().getFight().getRank());

		// 用来宝座显示的图标
		Drawable male = context.getResources().getDrawable(
				R.drawable.bar_male_crown_icon);
		male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
		Drawable female = context.getResources().getDrawable(
				R.drawable.bar_female_crown_icon);
		female.setBounds(0, 0, female.getMinimumWidth(), female
				.getMinimumHeight());

		if (data.getGender() == User.MALE) {
			((TextView) findViewById(R.id.textView_my_crown)
					.findViewById(R.id.textView_my_crown)).setCompoundDrawables(
					male, null, null, null);
		} else {
			((TextView) findViewById(R.id.textView_my_crown)
					.findViewById(R.id.textView_my_crown)).setCompoundDrawables(
					female, null, null, null);
		}

		((TextView) findViewById(R.id.textView_my_crown)).setText(""
				+ data.getTheme().getFight().getChampions());
	}

	public void onClick(View v) {
		if (intent == null) {
			intent = new Intent();
		}

		switch (v.getId()) {
		case R.id.button_login:
			// 登陆
			startActivity(new Intent(context, Login.class));
			break;
		case R.id.button_theme:
			// 跳到活动面板
			if (isLogin()) {
				new CheckFollowSinaTask_(context, ((DouDouApplication) getApplication())
						.getCurrentUser().getId()).execute();
			}
			break;
		case R.id.linearLayout_simple_ranking:
		case R.id.imageButton_ranking:
			// 排行榜
			// 统计
			if (DouDouApplication.getInstance().getCurrentUser() != null
					&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
				DouDouApplication.getInstance().getmStatistics().saveItem(
						String.valueOf(DouDouApplication.getInstance()
								.getCurrentUser().getId()),
						Statistics.ITEM_RANKING);
			} else {
				DouDouApplication.getInstance().getmStatistics().saveItem("0",
						Statistics.ITEM_RANKING);
			}
			intent.setClass(context, Ranking.class);
			startActivity(intent);
			break;
		case R.id.imageButton_chat:
			// 跳到聊天联系人列表
			if (isLogin()) {
				if (XMPPConnectionManager.getInstance().getConnection()
						.isAuthenticated()) {
					intent.setClass(context, ContactActivity.class);
					startActivity(intent);
				} else {
					switch (IMService.loginStatusFlag) {
					case -1:
						Toast.makeText(context, R.string.reloginIM,
								Toast.LENGTH_SHORT).show();
						((DouDouApplication) getApplication())
								.startIMService();
						break;
					case 0:
						Toast.makeText(context, R.string.reloginIM,
								Toast.LENGTH_SHORT).show();
						DouDouApplication.getInstance().startIMService();
						break;
					case 1:
						Toast.makeText(context, R.string.connecting,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
			break;
		case R.id.imageButton_takePhoto:
			// 拍照
			if (isLogin()) {
				showDialog(CHOOSE_IMAGE_DIALOG);
			}
			break;
		case R.id.imageButton_album:
			// 跳到相册
			if (isLogin()) {
				// 统计
				DouDouApplication.getInstance().getmStatistics().saveItem(
						String.valueOf(DouDouApplication.getInstance()
								.getCurrentUser().getId()),
						Statistics.ITEM_ALBUM);
				intent.putExtra("UID", DouDouApplication.getInstance()
						.getCurrentUser().getId());
				intent.setClass(context, Album.class);
				startActivity(intent);
			}
			break;
		case R.id.imageButton_profile:
			// 跳到用户档案
			if (isLogin()) {
				// 统计
				DouDouApplication.getInstance().getmStatistics().saveItem(
						String.valueOf(DouDouApplication.getInstance()
								.getCurrentUser().getId()),
						Statistics.ITEM_MYPROFILE);
				intent.setClass(context, Profile.class);
				intent.putExtra("UID", DouDouApplication.getInstance()
						.getCurrentUser().getId());
				startActivity(intent);
			}
			break;
		case R.id.button_system_notif:
			Dialog dialog = showSystemMsgDialog();
			dialog.show();
			break;
		case R.id.textView_pushMsg:
			if (pushMsgList != null
					&& pushMsgList.get(pushMsgCount - 2).getLink() != null) {
				Uri uri = Uri.parse(pushMsgList.get(pushMsgCount - 2).getLink());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
			break;
		case R.id.button_pushMsgClose:
			handler.removeMessages(16);
			tvPushMsg.setText(null);
			tvPushMsgCount.setTag(null);
			pushMsgCount = 1;
			pushMsgList.clear();
			lLayoutPushMsg.startAnimation(pushMsgAnimOut);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			menu.add(Menu.NONE, 2, 1, R.string.register_login).setIcon(
					android.R.drawable.ic_menu_close_clear_cancel);
		} else {
			menu.add(Menu.NONE, 2, 1, R.string.logout).setIcon(
					android.R.drawable.ic_menu_myplaces);
		}
		menu.add(Menu.NONE, 3, 1, R.string.btnEditChangePSD).setIcon(
				R.drawable.ic_menu_login);
		menu.add(Menu.NONE, 4, 1, R.string.setting).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 5, 1, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			if (DouDouApplication.getInstance().getCurrentUser() != null
					&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
				showDialog(1);
			} else {
				startActivity(new Intent(context, Login.class));
			}
			break;
		case 3:
			LinearLayout ll = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.alert_dialog_alter_pwd, null);
			editText_alterPwd01 = (EditText) ll
					.findViewById(R.id.editText_alterPwd01);
			editText_alterPwd01.setTag(4);
			editText_alterPwd02 = (EditText) ll
					.findViewById(R.id.editText_alterPwd02);
			editText_alterPwd03 = (EditText) ll
					.findViewById(R.id.editText_alterPwd03);
			new AlertDialog.Builder(context).setTitle(
					R.string.btnEditChangePSD).setView(ll).setPositiveButton(
					R.string.sure, this).setCancelable(false)
					.setNeutralButton(R.string.display_password, this)
					.setNegativeButton(R.string.cancel, this).show();
			break;
		// 设置
		case 4:
			startActivity(new Intent(this, DouDouMenuPreferences.class));
			break;
		case 5:
			startActivity(new Intent(this, AboutDouDou.class));
			break;
		}

		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			menu.getItem(0).setTitle(R.string.logout);
			menu.getItem(0).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.getItem(1).setEnabled(true);
		} else {
			menu.getItem(0).setTitle(R.string.register_login);
			menu.getItem(0).setIcon(android.R.drawable.ic_menu_myplaces);
			menu.getItem(1).setEnabled(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 用户注销
		case 1:
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.sure_logout).setPositiveButton(
							R.string.sure, oclLogout).setNegativeButton(
							R.string.cancel, oclLogout).create();
			break;
		// 绑定对话框
		case 5:
			LogUtils.i("BIND_DIALOG", "aaa");
			dialog = new AlertDialog.Builder(context).setMessage(
					R.string.go_is_bind).setPositiveButton(R.string.sure,
					bindListener).setNegativeButton(R.string.cancel,
					bindListener).create();
			break;
		// 版本更新提示
		case 9:
			dialog = new AlertDialog.Builder(context).setTitle(
					R.string.has_update).setMessage(R.string.update_message)
					.setPositiveButton(R.string.update,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (versionBean != null
											&& versionBean.getPath() != null) {
										downApp(versionBean.getPath());
									}
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		// 选择拍照方式
		case CHOOSE_IMAGE_DIALOG:
			QuickTakePhoto quickTakePhoto = new QuickTakePhoto();
			dialog = new AlertDialog.Builder(context).setTitle(
					R.string.choose_image).setItems(R.array.photo_chooser,
					quickTakePhoto).create();
			break;
		// 退出
		case EXIT_CONFIRM_DIALOG:
			ExitListener exitListener = new ExitListener();
			dialog = new AlertDialog.Builder(context).setTitle(
					R.string.quit_doudou).setPositiveButton(R.string.sure,
					exitListener).setNegativeButton(R.string.cancel,
					exitListener).create();
			break;
		}
		return dialog;
	}

	DialogInterface.OnClickListener oclLogout = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				DouDouApplication.getInstance().setUser(null);
				DouDouApplication.getInstance().stopIMService();
				updateView();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 版本更新
	 **/
	private void checkUpdate() {
		new CheckVersion(handler).execute();
	}

	private void downApp(final String path) {
		pBar = new ProgressDialog(context);
		pBar.setTitle(R.string.updating);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.show();
		new Thread() {
			int fileSize = 0;
			int downLoadFileSize = 0;

			public void run() {
				InputStream is = null;
				try {
					URL myURL = new URL(path);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					is = conn.getInputStream();
					fileSize = conn.getContentLength();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Failures are told on the UI thread (message 15), and the download ends there.
				if (fileSize <= 0 || is == null) {
					handler.sendEmptyMessage(15);
					close(is);
					return;
				}
				file.mkdirs();
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(new File(file, appName));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(15);
					close(is);
					return;
				}
				final byte[] buf = new byte[1024];
				Message msg = handler.obtainMessage(12, fileSize);
				handler.sendMessage(msg);
				while (true) {
					int numread = 0;
					try {
						numread = is.read(buf);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(15);
						break;
					}
					if (numread == -1) {
						handler.sendEmptyMessage(14);
						break;
					}
					try {
						fos.write(buf, 0, numread);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(15);
						break;
					}
					downLoadFileSize = downLoadFileSize + numread;
					Message msg2 = handler.obtainMessage(13, downLoadFileSize);
					handler.sendMessage(msg2);
				}
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				close(fos);
			}
		}.start();
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isInUpdateDir(String name) {
		try {
			String base = file.getCanonicalPath();
			String target = new File(file, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file, appName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/** 判断是否登录 **/
	private boolean isLogin() {
		boolean result = false;
		if (DouDouApplication.getInstance().getCurrentUser() != null
				&& DouDouApplication.getInstance().getCurrentUser().getId() != 0) {
			result = true;
		} else {
			Toast.makeText(context, R.string.not_logged_in, Toast.LENGTH_SHORT)
					.show();
			DouDouApplication.getInstance().showLoginDialog(context);
		}
		return result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// 查看密码
		case AlertDialog.BUTTON_NEUTRAL:

			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (pwdFlag) {
				editText_alterPwd01
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				editText_alterPwd02
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				editText_alterPwd03
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				pwdFlag = false;
			} else {
				editText_alterPwd01
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				editText_alterPwd02
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				editText_alterPwd03
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				pwdFlag = true;
			}
			break;

		// 取消
		case AlertDialog.BUTTON_NEGATIVE:
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 确认修改
		case AlertDialog.BUTTON_POSITIVE:
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 修改密码
			if ((Integer) editText_alterPwd01.getTag() == 4) {
				String pwdOld = editText_alterPwd01.getText().toString();
				String pwdNew = editText_alterPwd02.getText().toString();
				String rePwdNew = editText_alterPwd03.getText().toString();
				if ("".equals(pwdOld) || "".equals(pwdNew)
						|| "".equals(rePwdNew)) {
					Toast.makeText(context, R.string.password_null,
							Toast.LENGTH_SHORT).show();
				} else if (pwdNew.equals(rePwdNew)) {
					// 提交
					new AlterPwdTask(context).execute(new String[] { pwdOld,
							pwdNew, rePwdNew });
				} else {
					Toast.makeText(context, R.string.RePasswordError,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	private boolean pwdFlag = true;

	/**
	 * 用户绑定对话框监听
	 */
	DialogInterface.OnClickListener bindListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				Intent intent = new Intent(context, OAuthSinaActivity.class);
				intent.setAction("android.activity.sina.follow");
				startActivityForResult(intent, 10000);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 退出Dialog
	 */
	class ExitListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				DouDouApplication.getInstance().getFighterPhoto().clear();
				// 启动wakeful service
				if (DouDouMenuPreferences.getDouNotificationState(context)) {
					Intent i = new Intent("start_im_push");
					sendBroadcast(i);
					IMService.imPushIsStart = true;
				} else {
					((DouDouApplication) getApplication()).stopIMService();
				}
				// 上传统计数据
				new UploadStatisticsDataTask()
						.execute(2);

				Home.this.finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	}

	class SimpleRankingOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, Ranking.class);

			startActivity(intent);
		}
	}

	/**
	 * 针对挑战赛男女两个入口的监听器
	 */
	View.OnClickListener fightEntryOCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			switch (v.getId()) {
			// 女生入口
			case R.id.button_mm:
				DouDouApplication.getInstance().getFightBean()
						.setSelectGender(0);
				DouDouApplication.getInstance().getFightBean().setClassCheck(1);
				DouDouApplication.getInstance().getFightBean().setRound(1);
				DouDouApplication.getInstance().getFightBean()
						.setSelectMode(FightBean.THEME_MODE);
				DouDouApplication.getInstance().getFightBean()
						.setSelectThemeTypeId(FightBean.YOUTH_THEME_TYPE);
				i.setClass(context, ReadyToFight.class);
				break;
			// 男生入口
			case R.id.button_gg:
				DouDouApplication.getInstance().getFightBean()
						.setSelectGender(1);
				DouDouApplication.getInstance().getFightBean().setClassCheck(1);
				DouDouApplication.getInstance().getFightBean().setRound(1);
				DouDouApplication.getInstance().getFightBean()
						.setSelectMode(FightBean.THEME_MODE);
				DouDouApplication.getInstance().getFightBean()
						.setSelectThemeTypeId(FightBean.YOUTH_THEME_TYPE);
				i.setClass(context, ReadyToFight.class);
				break;
			}
			startActivity(i);
		}
	};

	/**
	 * 快速拍照
	 */
	class QuickTakePhoto implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 照相机
			case 0:
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					startActivityForResult(pp.takeToolChooser(), PhotoProcess.DATA_WITH_CAMERA);
				} else {
					Toast.makeText(context, R.string.sdcard_not_mount,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 相册
			case 1:
				startActivityForResult(pp.pickToolChooser(), PhotoProcess.DATA_WITH_GALLERY);
				break;
			}
		}
	}

	/**
	 * 处理后台任务的结果，在UI线程更新界面
	 */
	private class MyHandler extends Handler {
		public MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			super.handleMessage(msg);
			User user;
			switch (msg.what) {
			case 1:
				user = (User) msg.obj;
				updateView(user);
				break;
			case -10000:
				Toast.makeText(context, ((ErrorException) msg.obj).getError(),
						Toast.LENGTH_SHORT).show();
				break;
			// 更新版本检查
			case 11:
				versionBean = (VersionBean) msg.obj;
				appName = "doodll" + versionBean.getVersionName() + ".apk";
				if (versionBean.getVersionCode() > UpdateAppConfig.getAppVerCode(context)
						&& isInUpdateDir(appName))
					showDialog(9);
				break;
			case 12:
				pBar.setMax((Integer) msg.obj);
				break;
			case 13:
				pBar.setProgress((Integer) msg.obj);
				break;
			case 14:
				pBar.dismiss();
				update();
				break;
			case 15:
				pBar.dismiss();
				Toast.makeText(context, R.string.update_error,
						Toast.LENGTH_SHORT).show();
				break;
			case MainService.SHOW_BIND:
				showDialog(5);
				break;
			case MainService.ACCESSOR_WAS_REVOKED:
				showDialog(5);
				break;
			case MainService.GET_USER_BASE:
				btnLogin.setVisibility(View.INVISIBLE);
				llInfoBar.setVisibility(View.VISIBLE);
				new GetBaseInfoTask(context, handler)
						.execute(DouDouApplication.getInstance().getCurrentUser()
								.getId());
				break;
			// 有新的系统消息
			case 10:
				ibtnSystemNotif.setVisibility(View.VISIBLE);
				ibtnSystemNotif.startAnimation(sysMsgAnim);
				break;
			// 显示推送消息
			case 16:
				removeMessages(16);
				if (lLayoutPushMsg.getVisibility() == View.INVISIBLE) {
					lLayoutPushMsg.setVisibility(View.VISIBLE);
					lLayoutPushMsg.startAnimation(pushMsgAnimIn);
				}
				if (pushMsgList.size() > 0) {
					if (pushMsgCount > pushMsgList.size()) {
						pushMsgCount = 1;
					}
					tvPushMsgCount.setText(pushMsgCount + "/"
							+ pushMsgList.size());
					tvPushMsg
							.setText(pushMsgList.get(pushMsgCount - 1).getTitle());
					pushMsgCount += 1;
					if (pushMsgList.size() > 1) {
						sendEmptyMessageDelayed(
								16, 5000);
					}
				} else {
					tvPushMsg.setText(null);
					tvPushMsgCount.setTag(null);
					pushMsgCount = 1;
					pushMsgList.clear();
					lLayoutPushMsg.startAnimation(pushMsgAnimOut);
				}
				break;
			}
		}
	}

	/** 按钮变化Receiver **/
	private class ChangeChatBtnReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.broadcast.action.HAS_MSG")) {
				if (MainService.unReadCount > 0) {
					ibtnChat.setImageResource(R.drawable.chat_icon_msg);
				} else {
					ibtnChat.setImageResource(R.drawable.chat_icon_text);
				}
			}
		}
	}

	// 查询未读的系统消息和聊天消息，并通知聊天按钮变化
	public class CheckHasUnReadChatLogThread extends Thread {

		@Override
		public void run() {
			synchronized (this) {
				// 查询系统消息是否最新的
				// Read into a list of its own: the dialog's list changes on the UI thread only.
				final List<ContactBean> list = new ArrayList<ContactBean>();
				Cursor cursor = ChatLogsDB.getInstance().queryUnread(
						DouDouApplication.getInstance().getCurrentUser().getId(),
						MainService.SYSTEM_MSG_UID);

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ContactBean cb = new ContactBean();
						cb.setChatTime(cursor.getLong(cursor
								.getColumnIndex("time")));
						cb.setChatContent(cursor.getString(cursor
								.getColumnIndex("content")));
						list.add(cb);
					}
				}
				cursor.close();
				handler.post(new Runnable() {
					public void run() {
						systemMsgList.clear();
						systemMsgList.addAll(list);
						systemMsgAdapter.notifyDataSetChanged();
					}
				});
				if (list.size() > 0) {
					handler.sendEmptyMessage(10);
				}

				// 通知未读
				MainService.unReadCount = 0;
				cursor = ChatLogsDB.getInstance().queryUnread(
						DouDouApplication.getInstance().getCurrentUser().getId(), 0);
				if (cursor.getCount() > 0) {
					MainService.unReadCount = cursor.getCount();
				}

				Intent i = new Intent("android.broadcast.action.HAS_MSG");
				sendBroadcast(i);
				cursor.close();
			}
		}
	}

	View.OnClickListener sysMsgOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			System.out.println("home textView " + textView.getText().toString());

		}
	};

	private class SystemMsgAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(Home.this.context);

		public SystemMsgAdapter() {
			systemMsgList = new ArrayList<ContactBean>();
		}

		@Override
		public int getCount() {
			return systemMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			if (convertView == null) {
				h = new Holder();
				convertView = this.inflater.inflate(
						R.layout.system_msg_dialog_item, null);
				h.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				h.tvContent = (TextView) convertView
						.findViewById(R.id.tvContent);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			h
					.tvTime
					.setText(df.format(systemMsgList.get(position).getChatTime()));
			h.tvContent
					.setText(systemMsgList.get(position).getChatContent());
			if (systemMsgList.get(position).getChatContent().equals("123456789")) {
				h.tvContent.setOnClickListener(sysMsgOnclickListener);
			}
			return convertView;
		}

		public class Holder {
			TextView tvTime;
			TextView tvContent;
		}
	}

	private class UpdateViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.broadcast.action.MAIN_ITEM_CHANGED")) {
				Thread t = new Thread(checkHasUnReadChatLogThread);
				t.start();
			}

			if (intent.getAction().equals("update_main_view")) {
				handler.sendEmptyMessage(MainService.GET_USER_BASE);
			}

			// 检查推送消息
			if (intent.getAction().equals("check_push_msg")) {
				if ((mCheckPushMsgTask != null)
						&& (mCheckPushMsgTask.getStatus() == AsyncTask.Status.RUNNING)) {
					mCheckPushMsgTask.cancel(true);
				}
				mCheckPushMsgTask = new CheckPushMsgTask(pushMsgList, handler);
				mCheckPushMsgTask.execute();
			}
		}
	}
	
	// 推送消息栏退出动画结束后隐藏
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation.equals(pushMsgAnimOut)) {
			lLayoutPushMsg.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}
}
