/*
 * Validates form input with two patterns and one counting rule. getUnits gives each char below 128
 * one unit and every other char two. Name length compares units directly, while Weibo length
 * halves them.
 */
package com.zensaro.doudou.youth.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the forms. Weibo text is measured as Sina does: a Chinese (non-ASCII)
 * character counts 1, two ASCII characters count 1, rounded up, at most 140. A name counts a
 * Chinese character 2 and an ASCII character 1, at most 16.
 */
public class CheckInput {
	private static final int WEIBO_MAX_LENGTH = 140;
	private static final int NAME_MAX_LENGTH = 16;

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern USER_NAME = Pattern
			.compile("^[\\u4e00-\\u9fa5\\w.-]+$");

	public boolean checkEmail(String email) {
		// A null email fails instead of throwing; the domain needs at least one dot.
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Chinese characters, letters, digits, "_", "." and "-", within the name length.
	 */
	public boolean checkUserName(String name) {
		return name != null && USER_NAME.matcher(name).matches()
				&& checkNamelength(name);
	}

	public boolean checkNamelength(String name) {
		// A null name throws here, unlike in checkUserName, which tests for null first.
		return getUnits(name) <= NAME_MAX_LENGTH;
	}

	public boolean checkWeibolength(String content) {
		return getWeibolength(content) <= WEIBO_MAX_LENGTH;
	}

	public int getWeibolength(String content) {
		// Adding 1 before halving rounds up: one Chinese char plus one letter is 3 units, which
		// gives 2, and 280 units give 140.
		return (getUnits(content) + 1) / 2;
	}

	private int getUnits(String text) {
		int units = 0;
		for (int i = 0; i < text.length(); i++) {
			units += text.charAt(i) < 128 ? 1 : 2;
		}
		return units;
	}
}
