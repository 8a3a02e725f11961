/*
 * Holds match statistics read from JSON: champions, the "ranking" key stored as rank, wins,
 * losses, and a derived win rate as a whole percentage. dataflag is true only when the object was
 * built from JSON.
 */
package com.zensaro.doudou.youth.form;

import org.json.JSONObject;

public class Fight extends Base {
	private int champions = 0;
	private int win = 0;
	private int lose = 0;
	private int rate = 0;
	private int rank = 0;

	private boolean dataflag = false;

	public Fight() {
		super();
	}

	public Fight(JSONObject json_data) {
		this.champions = getKeyValue4Int(getKeyValue4String(json_data,
				"champions"));
		this.rank = getKeyValue4Int(getKeyValue4String(json_data, "ranking"));
		this.win = getKeyValue4Int(getKeyValue4String(json_data, "win"));
		this.lose = getKeyValue4Int(getKeyValue4String(json_data, "lose"));

		// The rate is truncated: 3 wins and 1 loss give 75, and 2 wins and 1 loss give 66. With no
		// games it is 0, which avoids dividing by zero.
		if (win + lose != 0)
			this.rate = (int) (((double) win / (win + lose)) * 100);
		else
			this.rate = 0;
		this.dataflag = true;
	}

	public int getChampions() {
		return champions;
	}

	public void setChampions(int champions) {
		this.champions = champions;
	}

	public int getWin() {
		return win;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public int getLose() {
		return lose;
	}

	public void setLose(int lose) {
		this.lose = lose;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Changes only the count; rate is not worked out again.
	 */
	public void addWin() {
		win++;
	}

	public void addLose() {
		lose++;
	}

	public boolean isDataflag() {
		return dataflag;
	}

	public void setDataflag(boolean dataflag) {
		this.dataflag = dataflag;
	}

}
