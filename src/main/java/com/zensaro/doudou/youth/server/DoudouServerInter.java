/*
 * Contract for every call the app makes to the remote service: accounts and passwords, third-party
 * platform login and binding, contacts and blocking, photo uploads and albums, fights and
 * rankings, theme contests, invites, push notices and statistics. Every method declares
 * DouDouException for failures, and callers receive either parsed form objects or, for the theme
 * calls, a raw JSONObject.
 */
package com.zensaro.doudou.youth.server;

import android.graphics.Bitmap;

import com.zensaro.doudou.youth.bean.StatisticsBean;
import com.zensaro.doudou.youth.bean.ThemeBean;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.PushMsg;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.http.Paging;

import java.util.List;

import org.json.JSONObject;

public interface DoudouServerInter {
	/**
	 * Returns a decoded bitmap for a URL; DoudouServerImpl throws rather than returning null when
	 * none can be fetched.
	 */
	Bitmap
	getImage(String imageURL) throws DouDouException;

	User register(String email, String password, String repeatPassword,
			int versionCode) throws DouDouException;

	User login(String email, String password) throws DouDouException;

	User sinaLogin(WeiboPlatform weibo, int versionCode)
			throws DouDouException;

	User sinaBind(WeiboPlatform weibo, long userId, int versionCode)
			throws DouDouException;

	WeiboPlatform sinaInfo(long userId) throws DouDouException;

	Info updatePassword(long userId, String password,
			String secondPassword, String repeatPassword)
			throws DouDouException;

	/**
	 * Takes the whole User, avatar included, and returns the User parsed from the server's reply.
	 */
	User editYouthData(User user) throws DouDouException;

	User editProfileInfo(long userId) throws DouDouException;

	User userInfo(long userId) throws DouDouException;

	List<Contact> contact(long userId) throws DouDouException;

	User follow(long userId, long followId, int type) throws DouDouException;

	Info removeFollow(long userId, long contactId) throws DouDouException;

	Info black(long userId, long contactId) throws DouDouException;

	Info removeBlack(long userId, long contactId) throws DouDouException;

	/**
	 * The two upload variants take the same arguments and differ only in the action they request.
	 */
	Photo uploadPhoto(long userId,
			ImageItem imageItem, int versionCode) throws DouDouException;

	Photo uploadPhoto4Next(long userId,
			ImageItem imageItem, int versionCode) throws DouDouException;

	List<Photo> album(long userId, int type) throws DouDouException;

	Info deletePhoto(long userId, long photoId) throws DouDouException;

	List<User> fight(long userId, int gender, int mode, int round)
			throws DouDouException;

	User champions(List<User> users, long userId)
			throws DouDouException;

	List<User> ranking(Paging paging) throws DouDouException;

	/**
	 * Theme calls from here on return the raw JSONObject and leave parsing to the caller.
	 */
	public JSONObject getThemeUserMessage(int themeType, String userId)
			throws DouDouException;

	public JSONObject joinTheme(int themeType, String userId, int photoId)
			throws DouDouException;

	public JSONObject uploadPhotoToFight(int type, String userId,
			ImageItem imageItem, int versionCode) throws DouDouException;

	/**
	 * themeList supplies each participant's id and points; themeFightUser is the winner and must
	 * carry a stage.
	 */
	public JSONObject getFightWinnerThemeUserMessage(String userId,
			ThemeBean themeFightUser, List<ThemeBean> themeList)
			throws DouDouException;

	public JSONObject getFightThemeUserMessage(ThemeBean themeFightUser)
			throws DouDouException;

	public JSONObject inviteToHelp(String userId) throws DouDouException;

	/**
	 * Takes no arguments, so no user id is sent with the request.
	 */
	public List<PushMsg> getPushMessage() throws DouDouException;

	public Info uploadStatistics(StatisticsBean statisticsBean)
			throws DouDouException;
}
