package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情侣档资料对象
 */
public class LoversBean {

	public static final String INVITERID = "inviterId";
	public static final String INVITEEID = "inviteeId";
	/**
	 * 双人档组合编码，总排名，冠军次数，胜利次数，失败次数，胜率；
	 */
	private String loversID = null, ranking = null, champion = null,
			win = null, lose = null, rate = null;

	/**
	 * 情侣档积分
	 */
	private int point = 0;

	/**
	 * Lover 担任推荐人的用户资料
	 */
	private UserBean inviter = null;

	/**
	 * Lover 担任被推荐人的用户资料
	 */
	private UserBean invitee = null;

	/** Empty Constructor */
	public LoversBean() {
		super();
	}

	/**
	 * Set LoversBean by JSONObject which contain lovers data.
	 * 
	 * @param json_data
	 *            JSONObject data
	 */
	public LoversBean(JSONObject json_data) {
		super();

		setLoversBean(json_data);

	}

	/**
	 * @return loversID
	 */
	public String getLoversID() {
		return loversID;
	}

	/**
	 * @param loversID
	 */
	public void setLoversID(String loversID) {
		this.loversID = loversID;
	}

	/**
	 * Get the inviter's data(UserBean).
	 * 
	 * @return inviter
	 */
	public UserBean getInviter() {
		return inviter;
	}

	/**
	 * Set the inviter's data(UserBean).
	 * 
	 * @param inviter
	 */
	public void setInviter(UserBean inviter) {
		this.inviter = inviter;
	}

	/**
	 * Get the invitee's data(UserBean).
	 * 
	 * @return invitee
	 */
	public UserBean getInvitee() {
		return invitee;
	}

	/**
	 * @return rate
	 */
	public String getRate() {
		return rate;
	}

	/**
	 * @param rate
	 *            the rate to set
	 */
	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * @return lose
	 */
	public String getLose() {
		return lose;
	}

	/**
	 * @param lose
	 */
	public void setLose(String lose) {
		this.lose = lose;
	}

	/**
	 * @return champion
	 */
	public String getChampion() {
		return champion;
	}

	/**
	 * @param champion
	 */
	public void setChampion(String champion) {
		this.champion = champion;
	}

	/**
	 * @param invitee
	 *            the invitee to set
	 */
	public void setInvitee(UserBean invitee) {
		this.invitee = invitee;
	}

	/**
	 * @return point
	 */
	public int getPoint() {
		return point;
	}

	/**
	 * @param point
	 *            the point to set
	 */
	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * Set LoversBean by JSONObject which contain lovers data.
	 * 
	 * @param json_data
	 *            JSONObject data
	 */
	private void setLoversBean(JSONObject json_data) {

		// Created before parsing so both users and photos exist even if parsing fails part way.
		inviter = new UserBean();
		invitee = new UserBean();
		PhotoBean inviterPhotoBean = new PhotoBean();
		PhotoBean inviteePhotoBean = new PhotoBean();

		// A JSONException stops at the failing key. RANKING, names and photos after it stay unset.
		try {
			// LID - 双人档对应id
			if (json_data.has("LID"))
				loversID = json_data.getString("LID");

			// GUID - inviter UID
			if (json_data.has("GUID"))
				inviter.setUid(json_data.getString("GUID"));

			// SUID - invitee UID
			if (json_data.has("SUID")
					&& !json_data.getString("SUID").equals("null"))
				invitee.setUid(json_data.getString("SUID"));

			// WIN - Win count
			if (json_data.has("WIN"))
				win = json_data.getString("WIN");

			// LOSE - Lose count
			if (json_data.has("LOSE"))
				lose = json_data.getString("LOSE");

			// 胜率
			if (json_data.has("WIN") && json_data.has("LOSE")) {
				// WIN 0 gives "0%" and skips 0/0 when LOSE is also 0. Otherwise the rate is
				// truncated: WIN 2, LOSE 1 gives 66.67, shown as "66%".
				if (json_data.getInt("WIN") == 0) {
					rate = "0%";
				} else {
					Double tmp_win = Double.parseDouble(json_data
							.getString("WIN"));
					Double tmp_lose = Double.parseDouble(json_data
							.getString("LOSE"));
					rate = ((int) (tmp_win * 100 / (tmp_win + tmp_lose))) + "%";
				}
			}

			// RANKING - 总排名
			if (json_data.has("RANKING"))
				ranking = json_data.getString("RANKING");

			// CHAMPIONS - Champion count
			if (json_data.has("CHAMPIONS"))
				champion = json_data.getString("CHAMPIONS");

			// FIRSTUSERNAME - inviter name
			if (json_data.has("FIRSTUSERNAME"))
				inviter.setName(json_data.getString("FIRSTUSERNAME"));

			// SECONDUSERNAME - invitee name
			if (json_data.has("SECONDUSERNAME"))
				invitee.setName(json_data.getString("SECONDUSERNAME"));

			// FIRSTPHOTONAME - inviter avatar path
			if (json_data.has("FIRSTPHOTONAME"))
				inviterPhotoBean.setPath(json_data.getString("FIRSTPHOTONAME"));

			// SECONDPHOTONAME - invitee avatar path
			if (json_data.has("SECONDPHOTONAME"))
				inviteePhotoBean
						.setPath(json_data.getString("SECONDPHOTONAME"));

			// FIRSTSTATUS - inviter status
			if (json_data.has("FIRSTSTATUS"))
				inviterPhotoBean.setStatus(json_data.getInt("FIRSTSTATUS"));

			// SECONDSTATUS - invitee status
			if (json_data.has("SECONDSTATUS"))
				inviteePhotoBean.setStatus(json_data.getInt("SECONDSTATUS"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Attached whether or not parsing finished.
		inviter.setAvatar(inviterPhotoBean);
		invitee.setAvatar(inviteePhotoBean);

	}

	/**
	 * @return the ranking
	 */
	public String getRanking() {
		return ranking;
	}

	/**
	 * @param ranking
	 *            the ranking to set
	 */
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	/**
	 * @return the win
	 */
	public String getWin() {
		return win;
	}

	/**
	 * @param win
	 *            the win to set
	 */
	public void setWin(String win) {
		this.win = win;
	}

}
