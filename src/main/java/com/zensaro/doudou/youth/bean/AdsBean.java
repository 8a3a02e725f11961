/*
 * Holds one advertisement parsed from JSON: id, image path, type, target URL, two comma-separated
 * parameter lists, a command and a version, plus two bitmaps cached from outside. The JSON
 * constructor fills the fields through init, which reads each key via getKeyValue.
 */
package com.zensaro.doudou.youth.bean;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsBean {
	public static final String TYPE_ACTIVITY = "1";

	/** 对话框广告 */
	public static final String TYPE_DIALOG = "2";

	/** 新浪微博广告 */
	public static final String TYPE_SINA_WEIBO = "0";

	/**
	 * 微博转发弹窗广告命令
	 */
	public static final String ACTION_SINA_SHARE = "ACTION_SINA_SHARE";

	/**
	 * 微博关注弹窗广告 命令
	 */
	public static final String ACTION_SINA_FOLLOW = "ACTION_SINA_FOLLOW";

	/**
	 * 弹窗显示命令
	 */
	public static final String ACTION_DIALOG_SHOW = "ACTION_DIALOG_SHOW";

	public static final String VERSION = "version";

	/**
	 * These defaults hold only for the no-arg constructor; init overwrites id, path, type and url
	 * even when their keys are missing, so a JSON-built bean has id 0 and a null type rather than
	 * -1 and TYPE_SINA_WEIBO.
	 */
	private int id = -1;

	private String path = null;

	private String type = TYPE_SINA_WEIBO;

	private String url = null;

	private String[] params = null;

	private String[] staticParams = null;

	private String action = null;

	private String version = null;

	public AdsBean() {
		super();
	}

	public AdsBean(JSONObject json_data) {
		super();

		init(json_data);
	}

	@Override
	public String toString() {
		return "id :" + id + "\npath :" + path + "\ntype :" + type + "\nurl :"
				+ url + "\nversion :" + version + "\n";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String[] getStaticParams() {
		return staticParams;
	}

	public void setStaticParams(String[] staticParams) {
		this.staticParams = staticParams;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Bitmap getBmPreview() {
		return bmPreview;
	}

	public void setBmPreview(Bitmap bmPreview) {
		this.bmPreview = bmPreview;
	}

	public Bitmap getBmFull() {
		return bmFull;
	}

	public void setBmFull(Bitmap bmFull) {
		this.bmFull = bmFull;
	}

	/** 缓存图片 */
	private Bitmap bmPreview = null, bmFull = null;

	private void init(JSONObject json_data) {
		String tmp = getKeyValue(json_data, "ID");
		// A missing or empty ID gives 0; any other text goes to Integer.parseInt, which throws
		// NumberFormatException out of the constructor if it is not a whole number.
		this.id = ((tmp != null && !tmp.equals("")) ? Integer.parseInt(tmp) : 0);
		this.path = getKeyValue(json_data, "IMG");
		this.type = getKeyValue(json_data, "TYPE");
		this.url = getKeyValue(json_data, "URL");
		tmp = getKeyValue(json_data, "PARAMS");
		// Empty text or the literal string "null" leaves params null; otherwise "a,b,c" becomes
		// three elements.
		if (tmp != null && !tmp.equals("") && !tmp.equals("null"))
			this.params = tmp.split(",");
		tmp = getKeyValue(json_data, "STATICPARAMS");
		if (tmp != null && !tmp.equals("") && !tmp.equals("null"))
			this.staticParams = tmp.split(",");
		tmp = getKeyValue(json_data, "CMD");
		if (tmp != null && !tmp.equals("") && !tmp.equals("null"))
			this.action = getKeyValue(json_data, "CMD");
	}

	/**
	 * Returns null when the key is absent or getString fails; getString turns non-string values
	 * such as numbers into their text.
	 */
	private String getKeyValue(JSONObject json_data, String key) {
		String value = null;
		if (json_data.has(key))
			try {
				value = json_data.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return value;
	}
}
