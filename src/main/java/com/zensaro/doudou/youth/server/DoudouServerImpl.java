/*
 * Client-side gateway to the remote service. Each request method builds a list of form fields,
 * always ending with an action name that picks the server operation, and posts them through the
 * shared HttpClient to a script under baseUrl. The JSON reply is handed to a User, Info, Photo or
 * WeiboPlatform constructor or to a static construct method that makes a list; the theme,
 * fight-upload and invite calls return the raw JSONObject instead. Photo uploads go through
 * multPartURL so the image bytes travel with the fields. Image downloads bypass HttpClient, use
 * HttpURLConnection directly and are kept in PhotoCache.
 */
package com.zensaro.doudou.youth.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.zensaro.doudou.youth.bean.StatisticsBean;
import com.zensaro.doudou.youth.bean.ThemeBean;
import com.zensaro.doudou.youth.form.Contact;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.PushMsg;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.HttpClient;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.http.Paging;
import com.zensaro.doudou.youth.http.PostParameter;
import com.zensaro.doudou.youth.utils.MD5Util;
import com.zensaro.doudou.youth.utils.PhotoCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoudouServerImpl implements DoudouServerInter {

	/**
	 * One client instance is shared by every request method of this object.
	 */
	private HttpClient http = new HttpClient();
	/**
	 * Root that every script name is appended to, e.g. baseUrl + "_user.php"; the trailing slash
	 * is what separates it from the script name.
	 */
	private String baseUrl = "http://server.example/";

	/**
	 * Returns the bitmap for imageURL, first from PhotoCache, else by up to three GET attempts; a
	 * null or empty URL skips both steps and goes straight to the exception, as does running out
	 * of attempts.
	 */
	@Override
	public Bitmap getImage(String imageURL) throws DouDouException {
		Bitmap bm = null;

		int retryCount = 3;
		if (!(imageURL == null || imageURL.equals(""))) {
			// A cache hit skips the network loop entirely.
			bm = PhotoCache.getCachePhoto(imageURL);
			if (bm == null) {
				int retriedCount = 0;
				// Each pass counts as one attempt whether it threw or decoded nothing; with
				// retryCount 3 the passes run with retriedCount 0, 1 and 2.
				while (retriedCount < retryCount) {
					try {

						URL url = new URL(imageURL);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						// Only connecting is bounded, at 10 000 ms; no read timeout is set here.
						conn.setConnectTimeout(1000 * 10);

						InputStream inputStream = null;
						// Only a 200 response supplies a body to decode.
						if (conn.getResponseCode() == 200) {
							inputStream = conn.getInputStream();
						}
						BitmapFactory.Options options = new BitmapFactory.Options();

						// An inSampleSize of 4 keeps every fourth pixel in each direction, so a
						// 1024×768 image decodes to 256×192, about a sixteenth of the memory.
						options.inSampleSize = 4;
						bm = BitmapFactory.decodeStream(inputStream, null, options);
						conn.disconnect();
					} catch (Exception e) {

					}
					// Any exception in the attempt is swallowed above and leaves bm null, so the
					// loop just tries again; a successful decode is cached under the URL and ends
					// the loop.
					if (bm != null) {
						PhotoCache.saveCachePhoto(imageURL, bm);
						break;
					}
					retriedCount++;
				}

			}
		}
		// Reached with null after an empty URL or three failed attempts, so callers never receive
		// a null bitmap.
		if (bm == null) {
			throw new DouDouException("图片获取失败!");
		}
		return bm;
	}

	/**
	 * Both password fields go through MD5Util.MD5, so the request carries their digests rather
	 * than the typed text; versionCode is sent as a decimal string.
	 */
	@Override
	public User register(String email, String password,
			String repeatPassword, int versionCode) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("email", email));
		postParams.add(new PostParameter("password", MD5Util.MD5(password)));
		postParams.add(new PostParameter("repeatPassword", MD5Util
				.MD5(repeatPassword)));
		postParams
				.add(new PostParameter("versionCode", versionCode + ""));
		postParams.add(new PostParameter("action", "register"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Uses the same MD5Util.MD5 digest as register, so a password set there is sent in the same
	 * form here.
	 */
	@Override
	public User login(String email, String password) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("email", email));
		postParams.add(new PostParameter("password", MD5Util.MD5(password)));
		postParams.add(new PostParameter("action", "login"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * The whole WeiboPlatform is serialised by Gson into a single sina field; the reply from
	 * _sina.php is parsed as a User.
	 */
	@Override
	public User sinaLogin(WeiboPlatform weibo, int versionCode)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("sina", new Gson()
				.toJson(weibo)));
		postParams
				.add(new PostParameter("versionCode", versionCode + ""));
		postParams.add(new PostParameter("action", "authorized"));
		return new User(http.httpRequest(baseUrl + "_sina.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Same payload as sinaLogin plus userId, with action bind instead of authorized.
	 */
	@Override
	public User sinaBind(WeiboPlatform weibo, long userId, int versionCode)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("sina", new Gson()
				.toJson(weibo)));
		postParams.add(new PostParameter("userId", userId + ""));
		postParams
				.add(new PostParameter("versionCode", versionCode + ""));
		postParams.add(new PostParameter("action", "bind"));
		return new User(http.httpRequest(baseUrl + "_sina.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * The reply feeds the WeiboPlatform JSON constructor rather than a User.
	 */
	@Override
	public WeiboPlatform sinaInfo(long userId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "sinaInfo"));
		return new WeiboPlatform(http.httpRequest(baseUrl + "_sina.php",
				postParams, "POST").asJSONObject());
	}

	/**
	 * All three password strings are hashed with MD5Util.MD5 before sending; the reply is wrapped
	 * in Info rather than a User.
	 */
	@Override
	public Info updatePassword(long userId, String password,
			String secondPassword, String repeatPassword)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("password", MD5Util.MD5(password)));
		postParams.add(new PostParameter("secondPassword", MD5Util
				.MD5(secondPassword)));
		postParams.add(new PostParameter("repeatPassword", MD5Util
				.MD5(repeatPassword)));
		postParams.add(new PostParameter("action", "updatePassword"));
		return new Info(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());

	}

	/**
	 * The avatar bitmap is detached before Gson serialisation and put back right after, so the
	 * user JSON carries no bitmap, because Gson leaves out null fields by default, while the
	 * caller's object ends up unchanged.
	 */
	@Override
	public User editYouthData(User user) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		Bitmap bitmap = null;
		if (user.getAvatar() != null) {
			bitmap = user.getAvatar().getBitmap();
			// Must happen before toJson below, or Gson would walk into the Bitmap object.
			user.getAvatar().setBitmap(null);
		}
		postParams.add(new PostParameter("user", new Gson().toJson(user)));
		postParams.add(new PostParameter("action", "editYounthData"));

		// Restored before the network call, so even if httpRequest throws, the caller's avatar
		// still holds its bitmap.
		if (user.getAvatar() != null) {
			user.getAvatar().setBitmap(bitmap);
		}
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Sends only userId with action editProfileInfo and parses the reply as a User.
	 */
	@Override
	public User editProfileInfo(long userId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "editProfileInfo"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Same shape as editProfileInfo but with action userYounthInfo.
	 */
	@Override
	public User userInfo(long userId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "userYounthInfo"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Contact.constructContacts expands the reply object into a list.
	 */
	@Override
	public List<Contact> contact(long userId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "contact"));
		return Contact.constructContacts(http.httpRequest(baseUrl
				+ "_user.php", postParams, "POST").asJSONObject());
	}

	/**
	 * type is forwarded unchanged as a decimal string; the reply is parsed as a User.
	 */
	@Override
	public User follow(long userId, long followId, int type)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("followId", followId + ""));
		postParams.add(new PostParameter("type", type + ""));
		postParams.add(new PostParameter("action", "follow"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Sends contactId and userId with action removeFollow; the reply is wrapped in Info.
	 */
	@Override
	public Info removeFollow(long userId, long contactId)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("contactId", contactId + ""));
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "removeFollow"));
		return new Info(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * Same fields as removeBlack; only the action name differs.
	 */
	@Override
	public Info black(long userId, long contactId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("contactId", contactId + ""));
		postParams.add(new PostParameter("action", "black"));
		return new Info(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	@Override
	public Info removeBlack(long userId, long contactId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("contactId", contactId + ""));
		postParams.add(new PostParameter("action", "removeBlack"));
		return new Info(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * multPartURL sends the bytes of imageItem along with the fields; type and photoName are read
	 * from the item itself, and the reply becomes a Photo.
	 */
	@Override
	public Photo uploadPhoto(long userId, ImageItem imageItem, int versionCode)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("type", imageItem.getType() + ""));
		postParams.add(new PostParameter("photoName", imageItem.getName()));
		postParams.add(new PostParameter("action", "uploadPhoto"));
		return new Photo(http.multPartURL(baseUrl + "_photo.php", postParams,
				imageItem).asJSONObject());
	}

	/**
	 * Identical request to uploadPhoto except for the action name uploadPhoto4Next.
	 */
	@Override
	public Photo uploadPhoto4Next(long userId, ImageItem imageItem,
			int versionCode) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("type", imageItem.getType() + ""));
		postParams.add(new PostParameter("photoName", imageItem.getName()));
		postParams.add(new PostParameter("action", "uploadPhoto4Next"));
		return new Photo(http.multPartURL(baseUrl + "_photo.php", postParams,
				imageItem).asJSONObject());
	}

	/**
	 * Photo.constructPhotos expands the reply into a list.
	 */
	@Override
	public List<Photo> album(long userId, int type) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("type", type + ""));
		postParams.add(new PostParameter("action", "album"));
		return Photo.constructPhotos(http.httpRequest(baseUrl + "_photo.php",
				postParams, "POST").asJSONObject());
	}

	/**
	 * The action sent is the plain word delete, scoped to _photo.php.
	 */
	@Override
	public Info deletePhoto(long userId, long photoId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("photoId", photoId + ""));
		postParams.add(new PostParameter("action", "delete"));
		return new Info(http.httpRequest(baseUrl + "_photo.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * type is always the literal "2" here, whatever the arguments; gender, mode and round are sent
	 * as given, and User.constructUsers expands the reply.
	 */
	@Override
	public List<User> fight(long userId, int gender, int mode, int round)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("gender", gender + ""));
		postParams.add(new PostParameter("mode", mode + ""));
		postParams.add(new PostParameter("round", round + ""));
		postParams.add(new PostParameter("type", "2"));
		postParams.add(new PostParameter("action", "fight"));
		return User.constructUsers(http.httpRequest(baseUrl + "_fight.php",
				postParams, "POST").asJSONObject());
	}

	/**
	 * The whole users list is serialised by Gson into one users field, so every field of each User
	 * travels inside that array.
	 */
	@Override
	public User champions(List<User> users, long userId)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("users", new Gson()
				.toJson(users)));
		postParams.add(new PostParameter("userId", userId + ""));
		postParams.add(new PostParameter("action", "younthChampions"));
		return new User(http.httpRequest(baseUrl + "_user.php", postParams,
				"POST").asJSONObject());
	}

	/**
	 * All filter values and the start offset come from paging, and User.constructUsers turns the
	 * reply into a list.
	 */
	@Override
	public List<User> ranking(Paging paging) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("gender", paging.getGender() + ""));
		postParams.add(new PostParameter("mode", paging.getMode() + ""));
		postParams.add(new PostParameter("type", paging.getType() + ""));
		postParams.add(new PostParameter("themeType", paging.getThemeType()
				+ ""));

		// No page size is sent; only start positions the window.
		postParams.add(new PostParameter("start", paging.getStart() + ""));
		postParams.add(new PostParameter("action", "ranking"));
		return User.constructUsers(http.httpRequest(baseUrl + "_fight.php",
				postParams, "POST").asJSONObject());
	}

	/**
	 * userId is a String here and passed through untouched, unlike the long ids above; the raw
	 * JSONObject goes back to the caller.
	 */
	@Override
	public JSONObject getThemeUserMessage(int themeType, String userId)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId));
		postParams.add(new PostParameter("type", themeType + ""));
		postParams.add(new PostParameter("action", "getThemeUserMessage"));
		return http.httpRequest(baseUrl + "theme.php", postParams,
				"POST").asJSONObject();
	}

	/**
	 * photoId and themeType go out as decimal strings with action joinTheme to theme.php.
	 */
	@Override
	public JSONObject joinTheme(int themeType, String userId, int photoId)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId));
		postParams.add(new PostParameter("photoId", photoId + ""));
		postParams.add(new PostParameter("type", themeType + ""));
		postParams.add(new PostParameter("action", "joinTheme"));
		return http.httpRequest(baseUrl + "theme.php", postParams,
				"POST").asJSONObject();
	}

	/**
	 * A multipart upload like uploadPhoto, but sent to album_.php with versionCode included, and
	 * the raw JSONObject is returned.
	 */
	@Override
	public JSONObject uploadPhotoToFight(int type, String userId,
			ImageItem imageItem, int versionCode) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId));
		postParams.add(new PostParameter("type", type + ""));
		postParams.add(new PostParameter("photoName", imageItem.getName()));
		postParams
				.add(new PostParameter("versionCode", versionCode + ""));
		postParams
				.add(new PostParameter("action", "uploadAvatarByteToFight"));
		return http.multPartURL(baseUrl + "album_.php", postParams,
				imageItem).asJSONObject();
	}

	/**
	 * Flattens themeList into indexed fields: two entries give fightSize=2, themeUserId_0,
	 * winPoint_0, themeUserId_1 and winPoint_1, so the suffix ties each id to its points.
	 */
	@Override
	public JSONObject getFightWinnerThemeUserMessage(String userId,
			ThemeBean themeFightUser, List<ThemeBean> themeList)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("winnerId", themeFightUser.getId()
				+ ""));
		postParams.add(new PostParameter("userId", userId));
		// themeFightUser.getStage() must be non-null, because its id is read here.
		postParams.add(new PostParameter("stageId", themeFightUser.getStage()
				.getId() + ""));
		// Matches the loop bound below, so the receiver knows how many indexed pairs follow.
		postParams.add(new PostParameter("fightSize", themeList.size() + ""));
		for (int i = 0; i < themeList.size(); i++) {
			postParams.add(new PostParameter("themeUserId_" + i, themeList
					.get(i).getId() + ""));
			postParams.add(new PostParameter("winPoint_" + i, themeList.get(i)
					.getPoint() + ""));
		}
		postParams.add(new PostParameter("action", "getFightWinnerThemeUserMessage"));
		return http.httpRequest(baseUrl + "theme.php", postParams,
				"POST").asJSONObject();
	}

	/**
	 * Sends the theme user id and its stage id; as above, getStage() must return a non-null stage.
	 */
	@Override
	public JSONObject getFightThemeUserMessage(ThemeBean themeFightUser)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("themeUserId", themeFightUser.getId() + ""));
		postParams.add(new PostParameter("stageId", themeFightUser.getStage().getId() + ""));
		postParams.add(new PostParameter("action", "getFightThemeUserMessage"));
		return http.httpRequest(baseUrl + "theme.php", postParams, "POST").asJSONObject();
	}

	/**
	 * Goes to weibo.php with only userId and the action name.
	 */
	@Override
	public JSONObject inviteToHelp(String userId) throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("userId", userId));
		postParams.add(new PostParameter("action", "inviteToHelp"));
		return http.httpRequest(baseUrl + "weibo.php", postParams,
				"POST").asJSONObject();
	}

	/**
	 * The only request sent with no parameter list at all, not even an action: null goes to
	 * httpRequest, and PushMsg.constructPushMsgs expands the reply.
	 */
	@Override
	public List<PushMsg> getPushMessage() throws DouDouException {
		return PushMsg.constructPushMsgs(http.httpRequest(
				baseUrl + "_notice.php", null, "POST").asJSONObject());
	}

	/**
	 * The StatisticsBean is serialised whole by Gson into one statistics field and posted to
	 * _log.php under action ccd_log.
	 */
	@Override
	public Info uploadStatistics(StatisticsBean statisticsBean)
			throws DouDouException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		postParams.add(new PostParameter("statistics", new Gson()
				.toJson(statisticsBean)));
		postParams.add(new PostParameter("action", "ccd_log"));
		return new Info(http.httpRequest(baseUrl + "_log.php", postParams,
				"POST").asJSONObject());
	}

}
