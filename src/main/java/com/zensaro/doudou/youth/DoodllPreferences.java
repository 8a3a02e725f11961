/*
 * Keeps a few app values in one private SharedPreferences file: the first-play time, an ID string
 * saved after registration, an IM-account flag and four credential strings. Callers use static
 * put, get and remove methods. The single instance is built when the class is first loaded, and
 * its constructor fills the static preferences and editor fields that every method uses. So
 * DouDouApplication.getInstance() must already return the application at that point. Each put or
 * remove commits at once through the one shared editor.
 */
package com.zensaro.doudou.youth;

import android.content.Context;
import android.content.SharedPreferences;

public class DoodllPreferences {
	public static final String PREFS_NAME = "DoodllPrefsFile";
	private static Context mContext;
	/**
	 * One editor shared by all put and remove calls, since each of them commits its own change
	 * before returning.
	 */
	public static SharedPreferences.Editor editor;
	private static SharedPreferences mSharedPreferences;
	private static final DoodllPreferences mDoodllPreferences = new DoodllPreferences(DouDouApplication.getInstance());
	
	private DoodllPreferences(Context context){
		mContext = context;
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
		mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, 0);
		editor = mSharedPreferences.edit();
	}
	
	/**
	 * Returns the object built when the class loads; the static methods work without it.
	 */
	public synchronized DoodllPreferences getInstance(){
		return mDoodllPreferences;
	}
	/**
	 * 首次启动所使用的时间判断key。
	 * @param firstPlayTime
	 */
	public static void putFirstPlayTime(long firstPlayTime){
		editor.putLong("firstPlayTime",firstPlayTime).commit();
	}
	
	public static long getFirstPlayTime(){	
		// Returns 0 if no time was ever stored or after removeFirstPlayTime.
		return mSharedPreferences.getLong("firstPlayTime", 0);
	}
	
	public static void removeFirstPlayTime(){
		editor.remove("firstPlayTime").commit();
	}
	
	/**
	 * 注册后获取到的doodllID的存储。
	 * @param doodllID
	 */
	public static void putDoodllID(String doodllID){
		editor.putString("doodllId",doodllID).commit();
	}
	
	public static String getDoodllID(){	
		// Returns "" if no ID is stored; DouDouApplication.getmStatistics copies this value into
		// the statistics it builds.
		return mSharedPreferences.getString("doodllId","");
	}
	
	/**
	 * 判断是否注册IM账号的key
	 */
	public static void putIsCreateIMAccount(){  // 存入-1
		// The only value ever written is -1; getIsCreateIMAccount returns 0 until then, and again
		// after removeIsCreateIMAccount, so -1 means set and 0 means not set.
		editor.putInt("isCreateIMAccount",-1).commit();
	}
	
	public static int getIsCreateIMAccount(){	
		return mSharedPreferences.getInt("isCreateIMAccount", 0);
	}
	
	public static void removeIsCreateIMAccount(){
		editor.remove("isCreateIMAccount").commit();
	}
	
	/**
	 * 新浪微博 ConsumerKey的存储。
	 */
	public static void putSinaConsumerKey(String consumerKey){
		editor.putString("sinaConsumerKey",consumerKey).commit();
	}
	
	public static String getSinaConsumerKey(){	
		return mSharedPreferences.getString("sinaConsumerKey","");
	}
	
	/**
	 * 新浪微博 ConsumerSecret的存储。
	 */
	public static void putSinaConsumerSecret(String consumerSecret){
		editor.putString("sinaConsumerSecret",consumerSecret).commit();
	}
	
	public static String getSinaConsumerSecret(){	
		return mSharedPreferences.getString("sinaConsumerSecret","");
	}
	
	/**
	 * 新浪微博 SystemKey的存储。
	 */
	public static void putSinaSystemKey(String systemKey){
		editor.putString("sinaSystemKey",systemKey).commit();
	}
	
	public static String getSinaSystemKey(){	
		return mSharedPreferences.getString("sinaSystemKey","");
	}
	
	/**
	 * 新浪微博 SystemSecret的存储。
	 */
	public static void putSinaSystemSecret(String systemSecret){
		editor.putString("sinaSystemSecret",systemSecret).commit();
	}
	
	public static String getSinaSystemSecret(){	
		return mSharedPreferences.getString("sinaSystemSecret","");
	}
}
