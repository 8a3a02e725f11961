/*
 * Holds a stage id, time and status. The JSON constructor reads only STAGEID, so stageTime stays 0
 * and status stays -1 until they are set.
 */
package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class StageBean {

	public static final String THEME_STAGEID = "stageId";

	private int id;
	private long stageTime;
	private int status = -1;

    public StageBean(JSONObject json_data) {
        try {
			// A missing or non-integer STAGEID leaves id at 0; the exception is printed, not
			// thrown.
			if(json_data.has("STAGEID")) this.setId(json_data.getInt("STAGEID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getStageTime() {
		return stageTime;
	}

	public void setStageTime(long stageTime) {
		this.stageTime = stageTime;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
