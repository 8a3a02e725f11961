/*
 * Holds the state of one fight session: the chosen gender, mode and theme type, plus a class-check
 * counter and a round counter that start at 1 and step up through nextClassCheck and nextRound.
 */
package com.zensaro.doudou.youth.bean;

public class FightBean {

	public static final int FIGHTER_COUNT = 8;

	public static final int RANDOM_MODE = 1;

	public static final int BEST_MODE = 4;

	public static final int THEME_MODE = 6;

	public static final int YOUTH_THEME_TYPE = 2;

	private int selectGender = 0;

	private int selectMode = 0;
	
	private int selectThemeTypeId = 0;

	private int classCheck = 1;

	/**
	 * nextRound only increments round; nothing in this class caps it at roundMax.
	 */
	private int roundMax = 4;

	private int round = 1;

	public int getSelectGender() {
		return selectGender;
	}

	public void setSelectGender(int selectGender) {
		this.selectGender = selectGender;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
	}
	
	public int getSelectThemeTypeId() {
		return selectThemeTypeId;
	}

	public void setSelectThemeTypeId(int selectThemeTypeId) {
		this.selectThemeTypeId = selectThemeTypeId;
	}

	public int getClassCheck() {
		return classCheck;
	}

	public void setClassCheck(int classCheck) {
		this.classCheck = classCheck;
	}

	public void nextClassCheck() {
		this.classCheck++;
	}

	public int getRoundMax() {
		return roundMax;
	}

	public void setRoundMax(int roundMax) {
		this.roundMax = roundMax;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public void nextRound() {
		this.round++;
	}

}
