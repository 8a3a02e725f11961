/*
 * A mutable holder for ranking filters and the start index. Every field starts at 0, and the class
 * only stores values, so what each number means is decided by the code that reads them.
 */
package com.zensaro.doudou.youth.http;

/**
 * Filters and start index of a ranking request.
 */
public class Paging {
	private int gender;
	private int mode;
	private int type;
	private int themeType;
	private int start;

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getThemeType() {
		return themeType;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
}
