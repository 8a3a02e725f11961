package com.zensaro.doudou.youth.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 比赛对象
 *
 */
public class ChallengeBean {
	
	/**
	 * 对赛编号
	 */
	private String challengeID = null;
	
	/**
	 * 获胜者编号
	 */
	private String winnerUID = null;
	
	/**
	 * 第一位用户赛果
	 */
	private String leftScore = null;
	
	/**
	 * 第二位用户赛果
	 */
	private String rightScore = null;
	
	/**
	 * 第一位用户
	 */
	private UserBean leftFighter = null;
	
	/**
	 * 第二位用户
	 */
	private UserBean rightFighter = null;

	/**
	 * 本场比赛是否结束
	 */
	private boolean over = false;
	
	/**
	 *  Empty Constructor
	 */
	public ChallengeBean(){
		
	}
	
	/**
	 *  Constructor by JSONObject which contain challenge result data.
	 * 
	 * @param json_data JSONObject data
	 */
	public ChallengeBean(JSONObject json_data) {
		// Always creates both fighters and their photos, even for an empty object.
		setChallengeBean(json_data);
	}
	
	@Override
	public String toString() {
		// Both fighters must be non-null. After the empty constructor they stay null until set.
		return	"challengeID :"+
				this.challengeID+
				
				"\nwinnerUID :"+
				this.winnerUID+
				
				"\nleftScore :"+
				this.leftScore+
				
				"\nrightScore :"+
				this.rightScore+
				
				"\nleftFighter :"+
				this.leftFighter.toString()+
				
				"\nrightFighter :"+
				this.rightFighter.toString();
	}
		
	/**
	 * 设置参赛编号
	 * @param challengeID
	 */
	public void setChallengeID(String challengeID) {
		this.challengeID = challengeID;
	}
	
	/**
	 * 获取参赛编号
	 * 
	 * @return challengeID 参赛编号
	 */
	public String getChallengeID() {
		return challengeID;
	}	
		
	/**
	 * 设置左侧参赛者为获胜者
	 */
	public void setWinnerUIDLeft() {
		// winnerUID is never read from JSON; only these two setters fill it. It copies the
		// fighter's UID at call time, so the left fighter must already be set.
		this.winnerUID = leftFighter.getUid();
	}
	
	/**
	 * 设置右侧参赛者为获胜者
	 */
	public void setWinnerUIDRight() {
		this.winnerUID = rightFighter.getUid();
	}
	
	/**
	 * 获取获胜者编号 
	 * 
	 * @return winnerUID 获胜者编号
	 */
	public String getWinnerUID() {
		return winnerUID;
	}
	
	/**
	 * 设置第一位参赛者的赛果
	 * 
	 * @param leftScore
	 */
	public void setLeftScore(String leftScore) {
		this.leftScore = leftScore;
	}
	
	/**
	 * 取得第一位参赛者的赛果
	 * 
	 * @return leftScore 第一位参赛者的赛果
	 */
	public String getLeftScore() {
		return leftScore;
	}
	
	/**
	 * 设置第二位参赛者的赛果
	 * 
	 * @param rightScore
	 */
	public void setRightScore(String rightScore) {
		this.rightScore = rightScore;
	}
	
	/**
	 * 取得第二位参赛者的赛果
	 * 
	 * @return rightScore 第二位参赛者的赛果
	 */
	public String getRightScore() {
		return rightScore;
	}
	
	/**
	 * 设置第一位参赛者
	 * 
	 * @param leftFighter
	 */
	public void setLeftFighter(UserBean leftFighter) {
		this.leftFighter = leftFighter;
	}
	
	/**
	 * 获取第一位参赛者 
	 * 
	 * @return leftFighter 第一位参赛者
	 */
	public UserBean getLeftFighter() {
		return leftFighter;
	}
	
	/**
	 * 设置第二位参赛者
	 * 
	 * @param rightFighter
	 */
	public void setRightFighter(UserBean rightFighter) {
		this.rightFighter = rightFighter;
	}
	
	/**
	 * 获取第二位参赛者
	 * 
	 * @return rightFighter 第二位参赛者
	 */
	public UserBean getRightFighter() {
		return rightFighter;
	}
	
	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	/**
	 * Set ChallengeBean by JSONObject which contain challenge result data.
	 * 
	 * @param json_data JSONObject data
	 */
	private void setChallengeBean(JSONObject json_data){
		
		// Created before parsing so a partial or failed parse still leaves non-null fighters.
		this.leftFighter = new UserBean();
		this.rightFighter = new UserBean();
		
		PhotoBean leftFighterPhoto = new PhotoBean();
		PhotoBean rightFighterPhoto = new PhotoBean();

		// The first JSONException, such as a non-int FIRSTSTATUS or a non-boolean OVER, skips
		// every later key. Values read before it are kept.
		try {
			// SID - 对赛编号
			if(json_data.has("SID"))
				challengeID = json_data.getString("SID");
			
			// FUID - 第一位参赛者的UID
			if(json_data.has("FUID"))
				leftFighter.setUid(json_data.getString("FUID"));
			
			// SUID - 第二位参赛者的UID
			if(json_data.has("SUID"))
				rightFighter.setUid(json_data.getString("SUID"));
			
			// FIRSTNAME - 第一位参赛者的昵称
			if(json_data.has("FIRSTNAME"))
				leftFighter.setName(json_data.getString("FIRSTNAME"));

			// SECONDNAME - 第二位参赛者的昵称
			if(json_data.has("SECONDNAME"))
				rightFighter.setName(json_data.getString("SECONDNAME"));
				
			// FIRSTSCORE - 第一位参赛者的赛果
			if(json_data.has("FIRSTSCORE"))
				leftScore = json_data.getString("FIRSTSCORE");
			
			// SECONDSCORE - 第二位参赛者的赛果
			if(json_data.has("SECONDSCORE"))
				rightScore = json_data.getString("SECONDSCORE");
			
			// FIRSTPHOTO - 第一位参赛者的头像地址
			if(json_data.has("FIRSTPHOTO"))
				leftFighterPhoto.setPath(json_data.getString("FIRSTPHOTO"));
			
			// SECONDPHOTO - 第二位参赛者的头像地址
			if(json_data.has("SECONDPHOTO"))
				rightFighterPhoto.setPath(json_data.getString("SECONDPHOTO"));
			
			// FIRSTSTATUS - 第一位参赛者的状态
			if(json_data.has("FIRSTSTATUS"))
				leftFighterPhoto.setStatus(json_data.getInt("FIRSTSTATUS"));
			
			// SECONDSTATUS - 第二位参赛者的状态
			if(json_data.has("SECONDSTATUS"))
				rightFighterPhoto.setStatus(json_data.getInt("SECONDSTATUS"));
			
			// OVER - Match State
			if(json_data.has("OVER"))
				over = json_data.getBoolean("OVER");
			
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Outside the try, so photos are attached even when parsing stops early.
		leftFighter.setAvatar(leftFighterPhoto);
		rightFighter.setAvatar(rightFighterPhoto);
	}
}
