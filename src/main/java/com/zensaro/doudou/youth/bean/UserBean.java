/*
 * Holds a user profile parsed from a flat JSON record. It covers identity, personal details with
 * numeric codes, win and lose statistics with a derived win rate, follow and fan counts, an
 * avatar, a photo list and a linked ThemeBean. setUser reads each upper-case key only when it is
 * present, builds a new avatar PhotoBean from AVATAR, PICNAME and PICSTATUS, and stores that
 * avatar after the reads finish. setThemeBean(JSONObject) builds a ThemeBean whose setTheme builds
 * another UserBean; setUser never calls setThemeBean, so the chain does not loop. This class does
 * not read its static string constants.
 */
package com.zensaro.doudou.youth.bean;

import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean {
    public static final String USERID = "userId";
    public static final String GENDER = "gender";
    public static final String USERNAME = "userName";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String REPEAT_PASSWORD = "repeatPassword";
    public static final String SECOND_PASSWORD = "secondPassword";
    public static final String BIRTHDAY = "birthday";
    public static final String BODY = "body";
    public static final String JOB_CODE = "jobCode";
    public static final String JOB = "job";
    public static final String RELATIONSHIP_CODE = "relationshipCode";
    public static final String RELATIONSHIP = "relationship";
    public static final String NATIONALITY = "nationality";
    public static final String NATIONALITY_CODE = "nationalityCode";
    public static final String COMMENTS = "comments";

    /**
     * Only the two setThemeBean overloads fill this; setUser leaves it untouched.
     */
    private ThemeBean themeBean;

    private String uid = null;
    private String email = null;
    private String name = null;
    private String gender = null;
    private String age = null;
    /**
     * Stays -1 until BIRTHDAY is read; after that it holds 1000 times the JSON number.
     */
    private long birthday = -1;
    private String nationality = null;
    /**
     * Each code stays -1 until one is read or set.
     */
    private int nationalityCode = -1;
    /**
     * setUser does not fill the text forms of relationship and job; it reads only their codes, so
     * these stay null unless set directly.
     */
    private String relationship = null;
    private int relationshipCode = -1;
    private String job = null;
    private int jobCode = -1;
    private String school = null;
    private int body = -1;
    private String constellation = null;
    private String comments = null;

    private String win = null;
    private String lose = null;
    /**
     * Derived in setUser from WIN and LOSE, never read directly from JSON.
     */
    private String winRate = null;
    private String ranking = null;
    private String champions = null;

    private String follow = null;
    private String fans = null;
    private String lastTime = null;

	/**
	 * Stays 0 unless the point constructor or setPoint sets it.
	 */
	private int point = 0;

    /**
     * Null by default; nothing here fills it from JSON.
     */
    private List<PhotoBean> photos = null;

    private PhotoBean avatar = null;

    /**
     * Stays 0 until EDITTIME is read.
     */
    private int editTime;

    public UserBean() {
    }

    public UserBean(JSONObject json_data) {
        setUser(json_data);
    }

    /**
     * Parses the JSON through setUser, then stores the given point, which setUser never touches.
     */
    public UserBean(JSONObject json_data, int point) {
		setUser(json_data, point);
	}

    /**
     * Prints the avatar through PhotoBean.toString, which leaves out its user, so printing does
     * not recurse.
     */
    @Override
    public String toString() {

        return "uid :" + uid +
                "\nemail :" + email +
                "\nname :" + name +
                "\navatar :" + avatar +
                "\ngender :" + gender +
                "\nage :" + age +
                "\nbirthday :" + birthday +
                "\nnationality :" + nationality +
                "\nnationalityCode :" + nationalityCode +
                "\nrelationship :" + relationship +
                "\nrelationshipCode :" + relationshipCode +
                "\njob :" + job +
                "\njobCode :" + jobCode +
                "\nschool :" + school +
                "\nbody :" + body +
                "\ncomments :" + comments +
                "\nwin :" + win +
                "\nlose :" + lose +
                "\nwinRate :" + winRate +
                "\nranking :" + ranking +
                "\nchampions :" + champions +
                "\nfollow :" + follow +
                "\nfans :" + fans +
                "\neditTime :" + editTime +
                "\nranking :" + ranking +
                "\nphotos :" + photos;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PhotoBean getAvatar() {
        return avatar;
    }

    public void setAvatar(PhotoBean avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getNationality() {
        return nationality;
    }

    public int getNationalityCode() {
        return nationalityCode;
    }

    public void setNationalityCode(int nationalityCode) {
        this.nationalityCode = nationalityCode;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    /**
     * Sets the code and derives the text through ProfileDataConvert.CodeToNationality, so the two
     * stay paired. The String overload sets only the text and leaves the code as it was.
     */
    public void setNationality(int nationalityCode) {
        this.setNationalityCode(nationalityCode);
        this.nationality = ProfileDataConvert.CodeToNationality(nationalityCode);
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

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getComments() {
        return comments;
    }

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setComments(String comments) {
        this.comments = comments;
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

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public int getEditTime() {
        return editTime;
    }

    public void setEditTime(int editTime) {
        this.editTime = editTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public List<PhotoBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoBean> photos) {
        this.photos = photos;
    }

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

    public ThemeBean getThemeBean() {
        return themeBean;
    }

    public void setThemeBean(ThemeBean themeBean) {
        this.themeBean = themeBean;
    }

    /**
     * Builds a new ThemeBean from the JSON and replaces any previous one. That ThemeBean gets its
     * own UserBean, not this one.
     */
    public void setThemeBean(JSONObject json_data) {
        ThemeBean theme = new ThemeBean(json_data);
        this.themeBean = theme;
    }

    /**
     * Works in place on an existing bean, so a second call merges. Keys absent from the second
     * object keep the values from the first, except the avatar, which is replaced whenever the
     * method completes.
     */
    public void setUser(JSONObject json_data) {
        // A fresh avatar on each call, so anything this JSON lacks comes back at PhotoBean
        // defaults rather than from the previous avatar.
        PhotoBean avatar = new PhotoBean();
        // A JSONException on any read skips every later key, and the trace is only printed; the
        // avatar is still assigned afterwards.
        try {
            if(json_data.has("UID")) this.setUid(json_data.getString("UID"));
            if(json_data.has("EMAIL")) this.setEmail(json_data.getString("EMAIL"));
            if(json_data.has("USERNAME")) this.setName(json_data.getString("USERNAME"));
            // AVATAR becomes the avatar's photo id, while PICNAME and PICSTATUS fill its path and
            // status. PhotoBean reads these same two keys for its own path and status.
            if(json_data.has("AVATAR")) avatar.setPid(json_data.getString("AVATAR"));
            if(json_data.has("PICNAME")) avatar.setPath(json_data.getString("PICNAME"));
            if(json_data.has("PICSTATUS")) avatar.setStatus(json_data.getInt("PICSTATUS"));
            if(json_data.has("GENDER")) this.setGender(json_data.getString("GENDER"));
            if(json_data.has("AGE")) this.setAge(json_data.getString("AGE"));
            // Scaled by 1000, e.g. 1234 becomes 1234000.
            if(json_data.has("BIRTHDAY")) this.setBirthday(json_data.getLong("BIRTHDAY") * 1000);
            if(json_data.has("NATIONALITYCODE")) this.setNationalityCode(json_data.getInt("NATIONALITYCODE"));
            // Must follow the line above, because it passes the field just set. An int argument
            // selects the int overload, which derives the nationality text from that code.
            if(json_data.has("NATIONALITYCODE")) this.setNationality(nationalityCode);
            if(json_data.has("RELATIONSHIPCODE")) this.setRelationshipCode(json_data.getInt("RELATIONSHIPCODE"));
            if(json_data.has("JOBCODE")) this.setJobCode(json_data.getInt("JOBCODE"));
            if(json_data.has("SCHOOL")) this.setSchool(json_data.getString("SCHOOL"));
            if(json_data.has("WIN")) this.setWin(json_data.getString("WIN"));
            if(json_data.has("LOSE")) this.setLose(json_data.getString("LOSE"));
            // Uses the same rate rule as ThemeBean: WIN "3" and LOSE "1" give 3*100/4 = 75, so
            // "75%", and both zero gives NaN, cast to 0, so "0%". A non-numeric value throws
            // NumberFormatException, which escapes the JSONException catch and skips the avatar
            // assignment.
            if(json_data.has("WIN") && json_data.has("LOSE")) {
                Double win = Double.parseDouble(json_data.getString("WIN"));
                Double lose = Double.parseDouble(json_data.getString("LOSE"));
                this.setWinRate((int)(win * 100/(win + lose)) + "%");
            }
            if(json_data.has("CHAMPIONS")) this.setChampions(json_data.getString("CHAMPIONS"));
            if(json_data.has("RANKING")) this.setRanking(json_data.getString("RANKING"));

            if(json_data.has("FOLLOW")) this.setFollow(json_data.getString("FOLLOW"));
            if(json_data.has("FANS")) this.setFans(json_data.getString("FANS"));

            // A value getInt cannot convert throws JSONException here and skips the remaining
            // keys.
            if(json_data.has("EDITTIME")) this.setEditTime(json_data.getInt("EDITTIME"));
            if(json_data.has("LASTTIME")) this.setLastTime(json_data.getString("LASTTIME"));

            if(json_data.has("BODY")) this.setBody(json_data.getInt("BODY"));
            if(json_data.has("COMMENTS")) this.setComments(json_data.getString("COMMENTS"));
            if(json_data.has("CONSTELLATION")) this.setConstellation(json_data.getString("CONSTELLATION"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setAvatar(avatar);
    }

    /**
     * Private and reached only from the point constructor: it parses first, then sets the point.
     */
    private void setUser(JSONObject json_data, int point) {
		setUser(json_data);
		setPoint(point);
	}
}
