/*
 * Holds one theme entry: its id, a promotion flag, win and lose counts with a derived win rate,
 * ranking and champions, an optional point value, and the PhotoBean, UserBean and StageBean tied
 * to it. setTheme reads the scalar fields from one JSON object and then builds all three sub-beans
 * from that same object, so a single flat record feeds every part. The point constructor runs
 * setTheme first and then stores the point.
 */
package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBean {

    public static final int THEME_LEG = 1;
    public static final int THEME_YOUTH = 2;
    public static final String THEME_USER_ID = "themeUserId";

    private int id;
    private boolean promotion;
    private int type;

    private UserBean user;

    private StageBean stage;
    private PhotoBean photo;

    private String win = null;
    private String lose = null;
    private String winRate = null;
    private String ranking = null;
    private String champions = null;
	private int point;

	public ThemeBean() {
    }

    public ThemeBean(JSONObject json_data) {
        setTheme(json_data);
    }

    public ThemeBean(JSONObject json_data, int point) {
        setTheme(json_data, point);
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getLose() {
        return lose;
    }

    public void setLose(String lose) {
        this.lose = lose;
    }

    public String getWinRate() {
        return winRate;
    }

    public void setWinRate(String winRate) {
        this.winRate = winRate;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getChampions() {
        return champions;
    }

    public void setChampions(String champions) {
        this.champions = champions;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PhotoBean getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoBean photo) {
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads and writes the promotion field despite the method name.
     */
    public boolean getStatus() {
        return promotion;
    }

    public void setStatus(boolean promotion) {
        this.promotion = promotion;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	private void setTheme(JSONObject json_data, int point) {
		setTheme(json_data);
		setPoint(point);
	}

	public void setTheme(JSONObject json_data) {
        try {
            if(json_data.has("ID")) this.setId(json_data.getInt("ID"));
            if(json_data.has("STATUS")) this.setStatus(json_data.getBoolean("STATUS"));
            if(json_data.has("WIN")) this.setWin(json_data.getString("WIN"));
            if(json_data.has("LOSE")) this.setLose(json_data.getString("LOSE"));

            // Both values must be present. The rate is win*100/(win+lose), truncated to int: WIN
            // "1" and LOSE "2" give 33.3, so "33%". With both zero the division yields NaN, which
            // casts to 0 and gives "0%". A non-numeric value throws NumberFormatException, which
            // this catch does not handle.
            if(json_data.has("WIN") && json_data.has("LOSE")) {
                Double win = Double.parseDouble(json_data.getString("WIN"));
                Double lose = Double.parseDouble(json_data.getString("LOSE"));
                winRate = (int)(win * 100/(win + lose)) + "%";
            }
            if(json_data.has("CHAMPIONS")) this.setChampions(json_data.getString("CHAMPIONS"));
            if(json_data.has("RANKING")) this.setRanking(json_data.getString("RANKING"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try, so these beans are built even when a JSONException stopped the reads
        // above. PhotoBean also builds its own separate UserBean from the same JSON.
        PhotoBean photo = new PhotoBean(json_data);
        UserBean user = new UserBean(json_data);
        StageBean stage = new StageBean(json_data);

        this.setPhoto(photo);
        this.setUser(user);
        this.setStage(stage);
    }

    /**
     * Replaces only the user and leaves every other field as it was.
     */
    public void setThemeChampionData(JSONObject json_data) {
        UserBean user = new UserBean(json_data);
        this.setUser(user);
    }

	public StageBean getStage() {
		return this.stage;
	}

	public void setStage(StageBean stage) {
		this.stage = stage;
	}
}
