/*
 * Serves two roles: a settings screen built from the setting XML resource, and static getters and
 * setters over the default SharedPreferences that other screens call with any Context. Each setter
 * writes one key and commits synchronously, and each getter returns a fixed default when its key
 * is absent. The push-time setting is kept as a string because the list preference saves strings,
 * so readers parse it with Integer.valueOf. Changes made on this screen are also copied into the
 * application object and announced by broadcast.
 */
package com.zensaro.doudou.youth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;

/**
 * DouDouMenuPreferences 设置
 * 同时提供本地缓存数据的读写
 */
public class DouDouMenuPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	// 推送避让时间
	private static final String KEY_MSG_PUSH_TIME = "DOU_MSG_PUSH_TIME";
	// 是否接收推送通知
	private static final String KEY_NOTIFICATION = "DOU_NOTIFICATION";
	// 第一次启动
	private static final String KEY_FIRST = "FIRST";
	// 引导画面
	public static String KEY_NAVIGATION = "";
	// 用户uid
	private static final String KEY_UID = "UID";
	// 姓名
	private static final String KEY_NAME = "USER_NAME";
	// 国籍
	private static final String KEY_NATIONALITY = "nationality";

	private ListPreference msgPushTimeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// 推送避让时间
		msgPushTimeList = (ListPreference) findPreference(KEY_MSG_PUSH_TIME);
		msgPushTimeList.setOnPreferenceChangeListener(this);
		// A stored 0 is also the default when nothing is saved and means no interval has been
		// chosen yet, so the list moves to its second entry, whose value comes from the setting
		// resource.
		if (getDouMsgPushTime(this) == 0) {
			msgPushTimeList.setValueIndex(1);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(KEY_MSG_PUSH_TIME)) {
			DouDouApplication.getInstance().setMsgPushTime(
					Integer.valueOf(newValue.toString()));
			// The new value goes to the application object and a broadcast with action
			// msg_push_time_change is sent; returning true lets the preference save the value.
			this.sendBroadcast(new Intent("msg_push_time_change"));
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 是否接收推送
	 */
	public static boolean getDouNotificationState(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_NOTIFICATION, false);
	}

	/**
	 * 推送避让时间
	 */
	public static int getDouMsgPushTime(Context mContext) {
		// Parses the saved string; text that is not a whole number makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(
				mContext).getString(KEY_MSG_PUSH_TIME, "0"));
	}

	/**
	 * 设置默认推送避让时间
	 */
	public static void setDefaultDouMsgPushTime(Context mContext) {
		// Stored as a string to match what the list preference saves and getDouMsgPushTime parses.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(KEY_MSG_PUSH_TIME, "30").commit();
	}

	/**
	 * 添加用户uid
	 */
	public static void setUID(Context mContext, long uid) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putLong(KEY_UID, uid).commit();
	}

	/**
	 * 获取用户的uid
	 */
	public static long getUID(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(
				KEY_UID, 0);
	}

	/**
	 * 添加用户名称
	 */
	public static void setName(Context mContext, String name) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(KEY_NAME, name).commit();
	}

	/**
	 * 获取用户的名称
	 */
	public static String getName(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(KEY_NAME, "");
	}

	/**
	 * 添加用户国籍
	 */
	public static void setNationality(Context mContext, String nationality) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(KEY_NATIONALITY, nationality).commit();
	}

	/**
	 * 获取用户国籍
	 */
	public static String getNationality(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(KEY_NATIONALITY, "");
	}

	/**
	 * 存储引导界面是否第一次启动
	 */
	public static void setNavigation(Context mContext, boolean isFirst) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putBoolean(KEY_NAVIGATION, isFirst).commit();
	}

	/**
	 * 获得引导界面是否第一次启动
	 */
	public static boolean getNavigation(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_NAVIGATION, false);
	}

	/**
	 * 存储app是否第一次启动
	 */
	public static void setFirst(Context mContext, boolean isFirst) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putBoolean(KEY_FIRST, isFirst).commit();
	}

	/**
	 * 获得app是否第一次启动
	 */
	public static boolean getFirst(Context mContext) {
		// The default false means not launched before; setFirst(true) flips it after the first
		// launch.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_FIRST, false);
	}
}
