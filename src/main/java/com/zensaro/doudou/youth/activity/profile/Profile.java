/*
 * Shows one user's profile, chosen by the "UID" intent extra, and lets the viewer share their own
 * profile to Sina Weibo or open a chat with someone else. The user data is loaded by a background
 * GetProfileTask, started in onResume and cancelled in onPause and onDestroy, which replies
 * through the shared handler. Messages on that handler fill the views, ask whether to bind a Sina
 * account, or open the share dialog. Binding goes through OAuthSinaActivity and comes back in
 * onActivityResult with a key and secret. A broadcast receiver keeps localUID current while the
 * screen is alive.
 */
package com.zensaro.doudou.youth.activity.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.profile.login.OAuthSinaActivity;
import com.zensaro.doudou.youth.chat.XMPPConnectionManager;
import com.zensaro.doudou.youth.dialog.ShareDialog;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.ChatTaTask;
import com.zensaro.doudou.youth.task.CheckSinaUserTask_;
import com.zensaro.doudou.youth.task.GetProfileTask;
import com.zensaro.doudou.youth.utils.BitmapProcess;
import com.zensaro.doudou.youth.utils.LogUtils;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;
import com.zensaro.doudou.youth.utils.ScreenShot;

public class Profile extends Activity implements View.OnClickListener {

	/**
	 * Day of the month on which each month's sign starts, indexed by month minus one;
	 * date2Constellation reads it.
	 */
	private final int[] ConstellationEdgeDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };

	/**
	 * Request code passed with the OAuthSinaActivity launch in bindListener.
	 */
	private static final int BIND_REQUEST_CODE = 10000;

	/**
	 * Kinds of row passed as the first argument of setDrawable.
	 */
	private static final int STATE = 1;
	private static final int BODY = 2;
	private static final int JOB = 3;
	private static final int BIRTHDAY = 4;

	/**
	 * When true, onResume skips reloading the profile; onCreate resets it to false.
	 */
	public static boolean Reload = false;

	private FrameLayout container = null;

	private Button btnBack = null;
	private Button btnEdit = null;
	/**
	 * Holds the share button on the viewer's own profile and the chat button on anyone else's, as
	 * picked in initView.
	 */
	private Button btnShareOrChat = null;

	private ImageView ivAvatar = null;
	private ImageView ivAuditing = null;

	private TextView tvName = null;
	private TextView tvRank = null;
	private TextView tvCrown = null;
	private TextView tvMoods = null;
	private TextView tvWin = null;
	private TextView tvLose = null;
	private TextView tvRate = null;
	private TextView tvBirthday = null;
	private TextView tvState = null;
	private TextView tvBody = null;
	private TextView tvJob = null;
	private TextView tvSign = null;

	private Dialog dialog = null;
	private Context context = null;
	private User user = null;
	private ChatTaTask chatTaTask = null;

	private ProfileBroadcast profileBroadcast = null;

	/**
	 * Id of the signed-in user, or 0 when nobody is signed in; compared with uid to tell own
	 * profile from others.
	 */
	private long localUID;

	/**
	 * Id of the profile shown, taken from the "UID" extra, defaulting to 0.
	 */
	private long uid;

	private GetProfileTask getProfileTask = null;
	/**
	 * Created lazily in onClick and later filled in by bindListener to launch the Sina login.
	 */
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		context = this;
		initView();
		Reload = false;

		profileBroadcast = new ProfileBroadcast();
		// Unregistered in onDestroy, so each created screen registers exactly once.
		registerReceiver(profileBroadcast, new IntentFilter("update_main_view"));

		btnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		btnShareOrChat.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new task runs on every resume, so returning from Editing reloads the profile unless
		// Reload was set.
		if (!Reload) {
			getProfileTask = new GetProfileTask(context, handler);
			getProfileTask.execute(uid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a running task is cancelled; onResume then starts a fresh one instead of resuming
		// this one.
		if (getProfileTask != null && getProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
			getProfileTask.cancel(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(profileBroadcast);
		if (chatTaTask != null && chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
			chatTaTask.cancel(true);
		}
		if (getProfileTask != null && getProfileTask.getStatus() == AsyncTask.Status.RUNNING) {
			getProfileTask.cancel(true);
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.button_back);
		btnEdit = (Button) findViewById(R.id.button_edit);
		ivAvatar = (ImageView) findViewById(R.id.imageView_avatar);
		ivAuditing = (ImageView) findViewById(R.id.imageView_auditing);
		tvName = (TextView) findViewById(R.id.textView_name);
		tvRank = (TextView) findViewById(R.id.textView_rank);
		tvCrown = (TextView) findViewById(R.id.textView_crown);
		tvMoods = (TextView) findViewById(R.id.textView_moods);
		tvWin = (TextView) findViewById(R.id.textView_win);
		tvLose = (TextView) findViewById(R.id.textView_lose);
		tvRate = (TextView) findViewById(R.id.textView_rate);
		tvBirthday = (TextView) findViewById(R.id.textView_birthday);
		tvState = (TextView) findViewById(R.id.textView_state);
		tvBody = (TextView) findViewById(R.id.textView_body);
		tvJob = (TextView) findViewById(R.id.textView_job);
		tvSign = (TextView) findViewById(R.id.textView_sign);

		// Must run after setContentView, since every lookup here needs the inflated layout.
		Intent intent = getIntent();
		long paramUID = intent.getLongExtra("UID", 0);
		uid = paramUID;

		if (DouDouApplication.getInstance().getCurrentUser() != null) {
			localUID = DouDouApplication.getInstance().getCurrentUser().getId();
		} else {
			localUID = 0;
		}

		container = (FrameLayout) findViewById(R.id.frameLayout_function);
		LinearLayout function;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both ids can be 0, with no one signed in and no "UID" extra, in which case the
		// own-profile layout is shown.
		if (paramUID == localUID) {
			function = (LinearLayout) mInflater.inflate(R.layout.profile_function_myself_youth, null);
			btnShareOrChat = (Button) function.findViewById(R.id.button_share);
		} else {
			function = (LinearLayout) mInflater.inflate(R.layout.profile_function_others_youth, null);
			btnShareOrChat = (Button) function.findViewById(R.id.button_chat_ta);
			btnEdit.setVisibility(View.INVISIBLE);

			// Profiles opened with fromClass "contact" hide the chat button.
			if (intent.getStringExtra("fromClass") != null
					&& intent.getStringExtra("fromClass").equals("contact")) {
				btnShareOrChat.setVisibility(View.INVISIBLE);
			}
		}
		container.addView(function);
	}

	/**
	 * Returns an index into the Options constellation list. For 10 January, i starts at 0, 10 < 20
	 * makes it -1, and that wraps to 11. For 25 March, i is 2 and 25 >= 21 keeps it at 2.
	 */
	private int date2Constellation(int month, int day) {
		int i = month - 1;
		if (day < ConstellationEdgeDay[i]) {
			i--;
		}
		return i < 0 ? 11 : i;
	}

	/**
	 * Puts the row's label icon on the left of its text view and the chosen option's small image
	 * on the right. The image is scaled to the label icon's height with its aspect ratio kept.
	 * With a label 30 high and an image 40 by 60, width is 40 * (30 / 60) = 20. The value which is
	 * used directly as a list index.
	 */
	private void setDrawable(int type, int which) {
		Drawable textDrawable;
		Drawable drawable;
		int height;
		int width;
		Resources res = getResources();
		Options op = new Options(context);
		switch (type) {
		case STATE:
			textDrawable = res.getDrawable(R.drawable.state);
			textDrawable.setBounds(0, 0, textDrawable.getMinimumWidth(), textDrawable.getMinimumHeight());

			drawable = res.getDrawable(op.getStates().get(which).getSmallImage());
			height = textDrawable.getMinimumHeight();
			width = (int) (drawable.getMinimumWidth() * ((float) textDrawable.getMinimumHeight() / drawable.getMinimumHeight()));
			drawable.setBounds(0, 0, width, height);
			tvState.setCompoundDrawables(textDrawable, null, drawable, null);
			tvState.setText(op.getStates().get(which).getDescription());
			break;
		case BODY:
			textDrawable = res.getDrawable(R.drawable.body);
			textDrawable.setBounds(0, 0, textDrawable.getMinimumWidth(), textDrawable.getMinimumHeight());
			drawable = res.getDrawable(op.getBodies(user.getGender()).get(which).getSmallImage());
			height = textDrawable.getMinimumHeight();
			width = (int) (drawable.getMinimumWidth() * ((float) textDrawable.getMinimumHeight() / drawable.getMinimumHeight()));
			drawable.setBounds(0, 0, width, height);
			tvBody.setCompoundDrawables(textDrawable, null, drawable, null);
			tvBody.setText(op.getBodies(user.getGender()).get(which).getDescription());
			break;
		case JOB:
			textDrawable = res.getDrawable(R.drawable.job);
			textDrawable.setBounds(0, 0, textDrawable.getMinimumWidth(), textDrawable.getMinimumHeight());
			drawable = res.getDrawable(op.getJobs().get(which).getSmallImage());
			height = textDrawable.getMinimumHeight();
			width = (int) (drawable.getMinimumWidth() * ((float) textDrawable.getMinimumHeight() / drawable.getMinimumHeight()));
			drawable.setBounds(0, 0, width, height);
			tvJob.setCompoundDrawables(textDrawable, null, drawable, null);
			tvJob.setText(op.getJobs().get(which).getDescription());
			break;
		// Unlike the other rows, no text is set here; updateView writes the month and day itself.
		case BIRTHDAY:
			textDrawable = res.getDrawable(R.drawable.birthday);
			textDrawable.setBounds(0, 0, textDrawable.getMinimumWidth(), textDrawable.getMinimumHeight());
			drawable = res.getDrawable(op.getConstellations().get(which).getSmallImage());
			height = textDrawable.getMinimumHeight();
			width = (int) (drawable.getMinimumWidth() * ((float) textDrawable.getMinimumHeight() / drawable.getMinimumHeight()));
			drawable.setBounds(0, 0, width, height);
			tvBirthday.setCompoundDrawables(textDrawable, null, drawable, null);
			break;
		}
	}

	private void updateView(User data) {
		// Stored so that the share button and the body row can read it later.
		user = data;
		// Nationality is set from its code before being read for the "name@area" label.
		data.setNationality(data.getNationalityCode());
		String area = data.getNationality();
		tvName.setText(data.getName() + "@" + area);
		tvMoods.setText(data.getFans() + "");

		if (data.getTheme().getFight() != null) {
			tvRank.setText(data.getTheme().getFight().getRank() + "");
			tvCrown.setText(data.getTheme().getFight().getChampions() + "");
			tvWin.setText(data.getTheme().getFight().getWin() + "");
			tvLose.setText(data.getTheme().getFight().getLose() + "");
			tvRate.setText(data.getTheme().getFight().getRate() + "");
		} else {
			tvRank.setText("0");
			tvCrown.setText("0");
			tvWin.setText("0");
			tvLose.setText("0");
			tvRate.setText("0");
		}

		// Codes -1 and 0 are treated as unset, so the row keeps its layout defaults.
		if (data.getRelationshipCode() != -1 && data.getRelationshipCode() != 0) {
			setDrawable(STATE, data.getRelationshipCode());
		}
		if (data.getBodyCode() != -1 && data.getBodyCode() != 0) {
			setDrawable(BODY, data.getBodyCode());
		}
		if (data.getJobCode() != -1 && data.getJobCode() != 0) {
			setDrawable(JOB, data.getJobCode());
		}
		if (data.getBirthday() != -1 && data.getBirthday() != 0) {
			// The constellation index comes from the converted month and day, not straight from
			// the stored birthday value.
			int month = ProfileDataConvert.getBirthdayMonth(data.getBirthday());
			int day = ProfileDataConvert.getBirthdayDay(data.getBirthday());
			tvBirthday.setText(month + context.getString(R.string.month) + day + context.getString(R.string.day));
			setDrawable(BIRTHDAY, date2Constellation(month, day));
		}
		tvSign.setText(data.getSign());

		if (data.getAvatar() != null) {
			updateAvatarView(data);
		}
	}

	private void updateAvatarView(User data) {
		// The share or chat button is enabled only once an avatar bitmap has arrived.
		if (data.getAvatar().getBitmap() != null) {
			btnShareOrChat.setEnabled(true);
			// Status 1 shows the real avatar. Any other status shows the auditing marker, and the
			// real picture only to the profile's owner.
			if (data.getAvatar().getStatus() == 1) {
				ivAvatar.setImageBitmap(data.getAvatar().getBitmap());
			} else {
				ivAuditing.setVisibility(View.VISIBLE);
				if (localUID == uid) {
					ivAvatar.setImageBitmap(data.getAvatar().getBitmap());
				} else {
					ivAvatar.setImageResource(R.drawable.avatar_default);
				}
			}
		}
	}

	/**
	 * Receives replies from the tasks that are given this handler, keyed by msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The message carries the loaded User in obj.
				updateView((User) msg.obj);
				break;
			case 5:
				showDialog(5);
			case MainService.ACCESSOR_WAS_REVOKED:
				showDialog(5);
				break;
			case 10003:
				// Receives the bound Weibo platform in obj and goes straight to the share dialog.
				showShareDialog((WeiboPlatform) msg.obj);
				break;
			case 16:
				// No dialog is kept in this field when nothing is showing.
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
				break;
			case SimpleLoadingDialog.LOADING_DIALOG_DISMISS:
				// The loading dialog was dismissed, so a chat request still running is abandoned.
				if (chatTaTask != null && chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
					chatTaTask.cancel(true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// bindListener reuses this Intent field; edit opens Editing with an Intent of its own.
		if (intent == null) {
			intent = new Intent();
		}
		switch (v.getId()) {
		// back
		case R.id.button_back:
			finish();
			break;
		// edit
		case R.id.button_edit:
			startActivity(new Intent(context, Editing.class));
			break;
		// chat ta
		case R.id.button_chat_ta:
			if (localUID != 0) {
				// A chat task starts only when the XMPP connection is authenticated; any earlier
				// running task is cancelled first, so at most one runs.
				if (XMPPConnectionManager.getInstance().getConnection().isAuthenticated()) {
					if (chatTaTask != null && chatTaTask.getStatus() == AsyncTask.Status.RUNNING) {
						chatTaTask.cancel(true);
					}
					chatTaTask = new ChatTaTask(context, localUID, uid, handler);
					chatTaTask.execute();
				} else {
					// Status 1 only tells the user a connection is in progress. Statuses 0 and -1
					// also restart the IM service. Any other value does nothing.
					switch (IMService.loginStatusFlag) {
					case 1:
						Toast.makeText(context, R.string.connecting, Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(context, R.string.reloginIM, Toast.LENGTH_SHORT).show();
						DouDouApplication.getInstance().startIMService();
						break;
					case -1:
						Toast.makeText(context, R.string.reloginIM, Toast.LENGTH_SHORT).show();
						((DouDouApplication) getApplication()).startIMService();
						break;
					}
				}
			} else {
				Toast.makeText(context, R.string.not_logged_in, Toast.LENGTH_SHORT).show();
				// With no signed-in user, the login dialog is shown instead of a chat.
				DouDouApplication.getInstance().showLoginDialog(Profile.this);
			}
			break;
		// share my profile
		case R.id.button_share:
			// Needs user and its avatar to be set, which happens once a loaded profile has passed
			// through updateView. Sharing is allowed only for an avatar whose status is 1.
			if (user.getAvatar().getStatus() == 1) {
				// 检测sina用户绑定关系
				new CheckSinaUserTask_(this, uid, handler).execute();
			} else {
				Toast.makeText(context, R.string.weibo_share_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Positive answer to the bind prompt. It turns the reused intent into an OAuthSinaActivity
	 * launch whose result lands in onActivityResult. The negative answer just closes the prompt.
	 */
	DialogInterface.OnClickListener bindListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				intent.setClass(Profile.this, OAuthSinaActivity.class);
				intent.setAction("android.activity.sina.post");
				startActivityForResult(intent, BIND_REQUEST_CODE);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		// Builds the bind prompt that showDialog(5) opens, with both buttons wired to
		// bindListener.
		case 5:
			builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.go_is_bind).setPositiveButton(R.string.sure, bindListener).setNegativeButton(R.string.cancel, bindListener);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showShareDialog(WeiboPlatform sina) {
		View view = findViewById(R.id.profile);
		// Takes a screenshot of the profile root, passing the back and edit buttons and the
		// function container to ScreenShot.shot.
		Bitmap screenShot = ScreenShot.shot(view, new View[] { btnBack, btnEdit, container }, null);
		Bitmap poster = BitmapFactory.decodeResource(getResources(), R.drawable.poster);
		LogUtils.i("poster", "width : " + poster.getWidth());
		LogUtils.i("poster", "height : " + poster.getHeight());

		// Both images are scaled to a width of 750 before merging. A 1080-wide screenshot, for
		// example, is scaled by 750 / 1080, about 0.69.
		Bitmap zoomScreenShot = BitmapProcess.zoomBitmap(screenShot, 750.0F / screenShot.getWidth());
		Bitmap zoomPoster = BitmapProcess.zoomBitmap(poster, 750.0F / poster.getWidth());

		Bitmap shareBitmap = BitmapProcess.mergeBitmaps(zoomScreenShot, zoomPoster);
		ShareDialog shareDialog = new ShareDialog(context, R.style.edit_dialog, sina, shareBitmap);
		shareDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked; the key and secret extras become the platform credentials
		// for sharing.
		if (resultCode == RESULT_OK) {
			WeiboPlatform sina = new WeiboPlatform();
			sina.setKey(data.getStringExtra("key"));
			sina.setSecret(data.getStringExtra("secret"));

			showShareDialog(sina);
		}
	}

	/**
	 * Listens for "update_main_view" and reloads localUID from the current user. The layout chosen
	 * in initView is not rebuilt.
	 */
	class ProfileBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_main_view")) {
				localUID = DouDouApplication.getInstance().getCurrentUser().getId();
			}
		}
	}
}
