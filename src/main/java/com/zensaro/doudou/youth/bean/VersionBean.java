/*
 * Turns one JSON object into a version record holding an id, a version code, a version name and a
 * path, with each key read as a string first. VID and VERSIONCODE are then parsed as ints, and
 * fall back to 0 when the key is absent or empty. toString prints all four fields on separate
 * lines.
 */
package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionBean {
	
	public String toString() {
		return  "id :" + id + 
		"\nversionCode :" + versionCode + 
		"\nversionName :" + versionName + 
		"\npath :" + path;
	}
	private int    id;
	private int    versionCode;//版本号
	private String versionName;//版本名
	private String path;//路径
	
	public VersionBean(JSONObject json_data) {
		init(json_data);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	// Json拆分
	private void init(JSONObject json_data) {
		
		String tmpId        = getKeyValue(json_data, "VID");
		// Empty or missing gives 0 and "12" gives 12, but a non-numeric string makes
		// Integer.parseInt throw out of the constructor.
		this.id 	        = tmpId == null || tmpId.equals("")? 0 : Integer.parseInt(tmpId);
		
		String tmpVersionCode = getKeyValue(json_data, "VERSIONCODE");
		this.versionCode 	  = tmpVersionCode == null || tmpVersionCode.equals("")? 0 : Integer.parseInt(tmpVersionCode);
		
		// Name and path stay null when their keys are absent.
		this.versionName 	= getKeyValue(json_data, "VERSIONNAME");
			
		this.path 		    = getKeyValue(json_data, "PATH");

	}
	
	// 获取json的值
	private String getKeyValue(JSONObject json_data, String key) {
		String tmp = null;
		// Null comes back both when the key is absent and when getString throws (after printing
		// the trace), so init cannot tell these apart.
		if (json_data.has(key)) {
			try {
				tmp = json_data.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
}
