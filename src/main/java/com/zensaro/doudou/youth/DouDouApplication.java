/*
 * Application subclass holding process-wide state and the login and registration dialogs. onCreate
 * stores the object that getInstance returns, rebuilds a User from the UID saved in
 * DouDouMenuPreferences (0 means none) and fills the static nationality map. Other components
 * share state through getters and setters: the current user, room info and members, member photos,
 * the activity list and a lazily built Statistics. The login flow reuses a single Dialog field:
 * showLoginDialog creates it, the register button swaps in the registration layout, and LoginTask
 * receives it. loginDialogCancel or the register back button dismisses it and clears the field.
 */
package com.zensaro.doudou.youth;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensaro.doudou.youth.activity.DouDouMenuPreferences;
import com.zensaro.doudou.youth.activity.profile.login.OAuthSinaActivity;
import com.zensaro.doudou.youth.activity.profile.login.UserAgreement;
import com.zensaro.doudou.youth.bean.AdsBean;
import com.zensaro.doudou.youth.bean.FightBean;
import com.zensaro.doudou.youth.bean.Statistics;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.services.IMService;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.LoginTask;
import com.zensaro.doudou.youth.task.RegisterTask_;
import com.zensaro.doudou.youth.utils.CheckInput;
import com.zensaro.doudou.youth.utils.updateApp.UpdateAppConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DouDouApplication extends Application{
	
	public static final String YOUTH_SINA_ID = "YOUR_SINA_APP_ID";
	/**
	 * Null until onCreate runs, so getInstance must not be called before the application is
	 * created.
	 */
	private static DouDouApplication instance;

	/**
	 * Static and starting at "0", although the getter and setter are instance methods.
	 */
	private static String isLoginFlag = "0";
	/**
	 * Maps a nationality code to its short name. Repeated setNationalityMap calls overwrite the
	 * same keys instead of adding duplicates.
	 */
	public static  Map<Integer,String> nationalityMap = new HashMap<Integer, String>(); //存放国籍
	private User user;
	private User contactUser;//联系人Uid和Name
	private int msgPushTime = 0;//消息推送时间
	private Statistics mStatistics; // 统计日志
	
	private Dialog dialog;
	private Context mContext;
	private PowerManager.WakeLock screenWakeLock;
	private PowerManager powerManager;
	
	private AdsBean adsBean;
	
	private FightBean fightBean = new FightBean();
	private List<User> fighterList = new ArrayList<User>();
	private HashMap<String, SoftReference<Bitmap>> fighterPhoto = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Filled by addActivity and walked by finishAll; nothing in this class removes entries.
	 */
	private List<Activity> mainActivity = new ArrayList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initGlobalVariable, so code that calls getInstance (such as the
		// DoodllPreferences static initializer) gets this object.
		instance = this;
		mContext = this;
		initGlobalVariable();
	}
	
	public static DouDouApplication getInstance() {
		return instance;
	}
	
	/**
	 * 返回Activity列表
	 * @return
	 */
	public List<Activity> getMainActivity() {
		return mainActivity;
	}
	/**
	 * 添加activity 到mainActivity当中
	 * @param act
	 */
	public void addActivity(Activity act){
		mainActivity.add(act);
	}
	
	public void finishAll(){
		// Skips activities that are already finishing. The list is not cleared, so a later call
		// visits the same entries again.
		for (Activity act : mainActivity) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}
	
	public void setAdsBean(AdsBean adsBean) {
		this.adsBean = adsBean;
	}

	public AdsBean getAdsBean() {
		return adsBean ;
	}
	/**
	 * 返回用户的数据值
	 * @return
	 */
	public User getCurrentUser() {
		// Rebuilds the user only when the field is null and a UID is stored. For example, stored
		// UID 42 gives a User whose only field set is id 42. Stored 0, as written by
		// setUser(null), makes this return null.
		if (user == null) {
			if(DouDouMenuPreferences.getUID(mContext) != 0){
				user = new User();
				user.setId(DouDouMenuPreferences.getUID(mContext));
			}
		}
		return user;
	}
	
	/**
	 * 设置用户，并将其id存入pre中；user为空时存入0
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
		// A null user stores UID 0, which getCurrentUser and initGlobalVariable read as no user.
		if(user != null){
			DouDouMenuPreferences.setUID(mContext, user.getId());
		}else
			DouDouMenuPreferences.setUID(mContext, 0);
	}
	
	public String getIsLoginFlag() {
		return isLoginFlag;
	}
	public void setIsLoginFlag(String isLoginFlag) {
		DouDouApplication.isLoginFlag = isLoginFlag;
	}
	
	private void initGlobalVariable() {
		// A UID of 0 means nobody is logged in, so user stays null.
		long uid = DouDouMenuPreferences.getUID(mContext);
		if(uid != 0){
			user = new User();
			user.setId(uid);
		}
		setNationalityMap();
	}
	
	public void startMainService() {
		Intent i = new Intent(this,MainService.class);
		startService(i);
	}
	
	public void stopMainService() {
		Intent i = new Intent(this,MainService.class);
		stopService(i);
	}
	
	public void startIMService() {
		Intent i = new Intent(this,IMService.class);
		startService(i);
	}

	public void stopIMService() {
		Intent i = new Intent(this,IMService.class);
		stopService(i);
	}
	/**
	 * 存进国家的值（简写值,例如值是US）
	 * @return
	 */
	public Map<Integer,String> setNationalityMap()
	{
		String[] nationalityArray = getResources().getStringArray(R.array.nationality_simple);
		int[] nationalityCodeArray = getResources().getIntArray(R.array.nationality_code);
		// Pairs the two resource arrays by index, e.g. code[0] with name[0]. The loop runs over
		// the code array's length, so the name array must be at least as long.
		for (int i = 0; i < nationalityCodeArray.length; i++) {
			nationalityMap.put(nationalityCodeArray[i], nationalityArray[i]);
		}
		return nationalityMap;
	}
	
	/*
	 * 获取本机MAC地址
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
   }
	/*
	 * 获取机型
	 */
	public String getPhoneModel(){
		return Build.MODEL;
	}
	
	/**
	 * 关闭屏幕超时（设置不会自动锁屏）
	 */
	public void powerManager(){
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps screen and keyboard on, ACQUIRE_CAUSES_WAKEUP turns the screen on
		// at acquire, and ON_AFTER_RELEASE keeps it lit briefly after release. Pair this with
		// powerManagerCancel, which releases whichever lock this field holds.
		screenWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");  
		screenWakeLock.acquire();
	}
	
	/**
	 * 释放屏幕唤醒锁
	 */
	public void powerManagerCancel(){
		// The null check and the reset let powerManagerCancel be called again without effect.
		if (screenWakeLock != null) {  
			screenWakeLock.release();  
			screenWakeLock = null;
		}
	}	
	
	/**
	 * 点击登录时，分支出的对话框选择界面（是登陆还是用sina微博等，还是注册）
	 */
	public void showLoginDialog(final Context context){
		
		// Kept in the field so the register screen, LoginTask and loginDialogCancel all work on
		// this same dialog. Its content is set after show().
		dialog = new Dialog(context, R.style.edit_dialog);
		dialog.show();
		Dialog loginDialog = dialog;
		loginDialog.getWindow().setContentView(R.layout.login_dialog);
		
		Button btnRegister = (Button) loginDialog.findViewById(R.id.button_register);
		Button btnBack = (Button) loginDialog.findViewById(R.id.button_back);
		Button btnLogin = (Button) loginDialog.findViewById(R.id.button_login);
		final EditText edtAccount = (EditText) loginDialog.findViewById(R.id.editText_account);
		final EditText edtPassword = (EditText) loginDialog.findViewById(R.id.editText_password);
		Button btnSinaLogin = (Button) loginDialog.findViewById(R.id.button_login_sina);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog; showRegisterDialog then puts the registration layout into
				// this same Dialog object and shows it again.
				dialog.dismiss();
				//注册界面
				showRegisterDialog(context);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialogCancel();
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//登录按钮处理
				login(context, edtAccount, edtPassword);
			}
		});
		
		edtAccount.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				((EditText) arg0).setTextColor(Color.BLACK);
				return false;
			}
		});
		
		btnSinaLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, OAuthSinaActivity.class);
				intent.setAction("android.activity.sina.login");
				context.startActivity(intent);
			}
		});
	}
	
	private void login(Context context,final EditText edtAccount,final EditText edtPassword) {
		CheckInput checkInput = new CheckInput();
		// Checks for empty fields before the email format, so an empty account shows error_null,
		// not error_format. Whitespace-only text counts as non-empty.
		if ((edtAccount.getText().toString().equals("")) ||
				(edtPassword.getText().toString().equals(""))) {
			ToastFactory.showInfo(context,R.string.error_null, Toast.LENGTH_SHORT);
		}
		else {
			if (checkInput.checkEmail(edtAccount.getText().toString())) {
				String account = edtAccount.getText().toString();
				String password = edtPassword.getText().toString();
				// Hands the dialog field to LoginTask, with account and password in that order as
				// execute arguments.
				new LoginTask(context,dialog).execute(account,password);
			}
			else {
				ToastFactory.showInfo(context,R.string.error_format, Toast.LENGTH_SHORT);
				edtAccount.setTextColor(Color.RED);
			}
		}
	}
	
	/**
	 * 注册界面
	 */
	private void showRegisterDialog(final Context context) {
		//注册界面
		Dialog registerDialog = dialog;
		registerDialog.getWindow().setContentView(R.layout.register_dialog);
		Button btnBack,btnSubmit;
		ImageView ivAgreement;
		final EditText edtEmail,edtPwd,edtRePwd;
		btnBack = (Button) registerDialog.findViewById(R.id.button_back);
		btnSubmit = (Button) registerDialog.findViewById(R.id.button_submit);
		edtEmail = (EditText) registerDialog.findViewById(R.id.editText_account);
		edtPwd = (EditText) registerDialog.findViewById(R.id.editText_password);
		edtRePwd = (EditText) registerDialog.findViewById(R.id.editText_password_confirm);
		ivAgreement = (ImageView) registerDialog.findViewById(R.id.ibtn_user_agreement);
		
		View.OnClickListener btnOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.button_back:
					// Clearing the field makes a later loginDialogCancel do nothing.
					dialog.dismiss();
					dialog = null;
					break;
				case R.id.button_submit:
					register(context, edtEmail, edtPwd, edtRePwd);
					break;
				case R.id.ibtn_user_agreement:
					context.startActivity(new Intent(context,UserAgreement.class));		//用户协议
					break;
				}
				
			}
		};

		btnBack.setOnClickListener(btnOnClickListener);
		btnSubmit.setOnClickListener(btnOnClickListener);
		ivAgreement.setOnClickListener(btnOnClickListener);
		edtEmail.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				((EditText) v).setTextColor(Color.BLACK);
				return false;
			}
		});
		registerDialog.show();
		
	}
	
	private void register(Context context,final EditText edtEmail,final EditText edtPwd,final EditText edtRePwd) {
		CheckInput checkInput = new CheckInput();
		// Checks run in this order: all three fields non-empty, email format, password length,
		// then both passwords equal. Only the first failing check shows its message.
		if (edtEmail.getText().toString().equals("") || edtPwd.getText().toString().equals("")
				|| edtRePwd.getText().toString().equals("")) {
			ToastFactory.showInfo(context,R.string.error_null, Toast.LENGTH_SHORT);
		}
		else {
			if (checkInput.checkEmail(edtEmail.getText().toString())){
				// Accepts 6 to 14 characters inclusive: 5 is rejected, 14 is accepted. On a length
				// failure or mismatch both password fields are cleared but the email is kept.
				if((edtPwd.getText().length() >= 6) && (edtPwd.getText().length() <= 14)){
					if (edtPwd.getText().toString().equals(edtRePwd.getText().toString())){
						new RegisterTask_(context, edtEmail.getText().toString(),edtPwd.getText().toString(),edtRePwd.getText().toString()).execute();
					}
					else{
						ToastFactory.showInfo(context,R.string.RePasswordError, Toast.LENGTH_LONG);
						edtPwd.setText("");
						edtRePwd.setText("");
					}
				}else {
					ToastFactory.showInfo(context,R.string.password_length_error, Toast.LENGTH_LONG);
					edtPwd.setText("");
					edtRePwd.setText("");
				}
			}
			else {
				ToastFactory.showInfo(context,R.string.error_format, Toast.LENGTH_SHORT);
				edtEmail.setTextColor(Color.RED);
			}
		}
	}
	/**
	 * 取消登录dialog
	 */
	public void loginDialogCancel() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	

	
	public Statistics getmStatistics() {
		// The common fields are filled once, on the first call; UploadStatisticsDataTask sets the
		// doodllID that the server returns.
		if( mStatistics == null ){
			// Assigned through the setter before the shared fields are filled. Calling
			// setmStatistics(null) makes the next call rebuild it with the current stored ID.
			setmStatistics(new Statistics());
			/** 公共参数 */
			mStatistics.getSb().setDoodllID( DoodllPreferences.getDoodllID());//用户doodllID
			mStatistics.getSb().setVersionCode( UpdateAppConfig.getAppVerCode(DouDouApplication.getInstance()));// 客户端版本号
			mStatistics.getSb().setMacAddress( DouDouApplication.this.getLocalMacAddress());// 本地手机MAC地址
			mStatistics.getSb().setPhoneModel( DouDouApplication.this.getPhoneModel());// 机型
		}
		return mStatistics;
	}

	public void setmStatistics(Statistics mStatistics) {
		this.mStatistics = mStatistics;
	}

	/**
	 * 房间成员list
	 * @return
	 */
	public List<User> getFighterList() {
		// Returns the live list, so changes made by callers show up for all users of it.
		return fighterList;
	}

	public void setFighterList(List<User> fighterList) {
		this.fighterList = fighterList;
	}

	/**
	 * 房间信息
	 * @return
	 */
	public FightBean getFightBean() {
		return fightBean;
	}

	public void setFightBean(FightBean fightBean) {
		this.fightBean = fightBean;
	}

	/**
	 * 所要添加联系人信息
	 * @return
	 */
	public User getContactUser() {
		return contactUser;
	}

	public void setContactUser(User contactUser) {
		this.contactUser = contactUser;
	}

	public int getMsgPushTime() {
		// Re-reads the stored value on every call, replacing anything setMsgPushTime put in the
		// field. That setter does not write to preferences.
		msgPushTime = DouDouMenuPreferences.getDouMsgPushTime(mContext);
		return msgPushTime;
	}

	public void setMsgPushTime(int msgPushTime) {
		this.msgPushTime = msgPushTime;
	}
	/**
	 * 房间成员头像list
	 * @return
	 */
	public HashMap<String, SoftReference<Bitmap>> getFighterPhoto() {
		// Returns the live cache. The garbage collector may clear any SoftReference, so get() on
		// an entry can return null.
		return fighterPhoto;
	}
}
