/*
 * Parses a user profile from a JSON response. An object that has a "code" key is a server error
 * and is thrown as DouDouException with the server's message and code. Otherwise it reads the
 * scalar fields, derives the nationality text from its code, and builds the avatar, theme, fight
 * and Weibo binding when each is present as a JSON object. constructUsers applies this to every
 * element of the "users" array.
 */
package com.zensaro.doudou.youth.form;

import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends Base {
	/**
	 * Gender codes; the parsed gender is stored as read and is not checked against these values.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 0;

	private long id;
	private String name;
	private Photo avatar;
	private long birthday;
	private int gender;
	private int nationalityCode;
	private String nationality;
	private int bodyCode;
	private String body;
	private int relationshipCode;
	private String relationship;
	private int jobCode;
	private String job;
	private String sign;

	/**
	 * Never filled in by parsing; only setPhotos sets it.
	 */
	private List<Photo> photos;
	private boolean perfectMaterial;

	private Theme theme;
	private Fight fight;

	private boolean follow;
	/**
	 * A count read from "fans", not a User like the fans field in Contact.
	 */
	private int fans;
	private WeiboPlatform sina;

	public User() {
		super();
	}

	public User(JSONObject json_data) throws DouDouException {
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			else {
				id = getKeyValue4Long(getKeyValue4String(json_data, "id"));
				name = getKeyValue4String(json_data, "name");
				// The stored value is scaled by 1000, so a JSON value of 86400 becomes 86400000.
				birthday = getKeyValue4Long(getKeyValue4String(json_data,
						"birthday")) * 1000;
				gender = getKeyValue4Int(getKeyValue4String(json_data, "gender"));
				nationalityCode = getKeyValue4Int(getKeyValue4String(json_data,
						"nationalityCode"));
				// nationality is not read from JSON; it is looked up from nationalityCode through
				// ProfileDataConvert.
				setNationality(nationalityCode);
				bodyCode = getKeyValue4Int(getKeyValue4String(json_data,
						"bodyCode"));
				body = getKeyValue4String(json_data, "body");
				relationshipCode = getKeyValue4Int(getKeyValue4String(
						json_data, "relationshipCode"));
				relationship = getKeyValue4String(json_data, "relationship");
				jobCode = getKeyValue4Int(getKeyValue4String(json_data,
						"jobCode"));
				job = getKeyValue4String(json_data, "job");
				sign = getKeyValue4String(json_data, "sign");
				fans = getKeyValue4Int(getKeyValue4String(json_data, "fans"));

				// Unlike the numeric fields, these become false when missing, through
				// getKeyValue4Boolean.
				perfectMaterial = getKeyValue4Boolean(getKeyValue4String(
						json_data, "perfectMaterial"));
				follow = getKeyValue4Boolean(getKeyValue4String(json_data,
						"follow"));

				// Each nested object is parsed twice, once to test and once to build; when it is
				// absent or unparsable the field stays null.
				if(getKeyValue4JSONObject(getKeyValue4String(json_data, "avatar"))!=null)
					avatar = new Photo(getKeyValue4JSONObject(getKeyValue4String(
						json_data, "avatar")));
				if(getKeyValue4JSONObject(getKeyValue4String(json_data, "theme"))!=null)
					theme = new Theme(getKeyValue4JSONObject(getKeyValue4String(
							json_data, "theme")));
				if(getKeyValue4JSONObject(getKeyValue4String(json_data, "fight"))!=null)
					fight = new Fight(getKeyValue4JSONObject(getKeyValue4String(
							json_data, "fight")));
				// If the nested object has its own "code" key, WeiboPlatform throws
				// DouDouException, which fails this whole user.
				if(getKeyValue4JSONObject(getKeyValue4String(json_data, "sina"))!=null)
					sina = new WeiboPlatform(getKeyValue4JSONObject(getKeyValue4String(
							json_data, "sina")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException becomes the generic busy message, and the original error is only
			// printed.
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
	}

	public static List<User> constructUsers(JSONObject json_data)
			throws DouDouException {
		List<User> users = null;
		try {
			if (json_data.has("code"))
				throw new DouDouException(json_data.getString("message"),
						json_data.getInt("code"));
			JSONArray json_array = getKeyValue4JSONArray(getKeyValue4String(
					json_data, "users"));
			// A missing or unparsable "users" array is reported with the generic busy message.
			if (json_array == null)
				throw new DouDouException("系统繁忙,请稍后重试!");
			int count = json_array.length();
			users = new ArrayList<User>(count);
			for (int i = 0; i < count; i++) {
				// An element that fails to parse stops the loop, so no partial list is returned.
				users.add(new User(json_array.getJSONObject(i)));
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			throw new DouDouException("系统繁忙,请稍后重试!");
		}
		return users;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Photo getAvatar() {
		return avatar;
	}

	public void setAvatar(Photo avatar) {
		this.avatar = avatar;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getNationalityCode() {
		return nationalityCode;
	}

	public void setNationalityCode(int nationalityCode) {
		this.nationalityCode = nationalityCode;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	/**
	 * Sets nationalityCode and the looked-up text together, so the two stay in step; the String
	 * overload sets only the text.
	 */
	public void setNationality(int nationalityCode) {
		setNationalityCode(nationalityCode);
		this.nationality = ProfileDataConvert.CodeToNationality(nationalityCode);
	}

	public int getBodyCode() {
		return bodyCode;
	}

	public void setBodyCode(int bodyCode) {
		this.bodyCode = bodyCode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getRelationshipCode() {
		return relationshipCode;
	}

	public void setRelationshipCode(int relationshipCode) {
		this.relationshipCode = relationshipCode;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public int getJobCode() {
		return jobCode;
	}

	public void setJobCode(int jobCode) {
		this.jobCode = jobCode;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public boolean isPerfectMaterial() {
		return perfectMaterial;
	}

	public void setPerfectMaterial(boolean perfectMaterial) {
		this.perfectMaterial = perfectMaterial;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public Fight getFight() {
		return fight;
	}

	public void setFight(Fight fight) {
		this.fight = fight;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public WeiboPlatform getSina() {
		return sina;
	}

	public void setSina(WeiboPlatform sina) {
		this.sina = sina;
	}

}
