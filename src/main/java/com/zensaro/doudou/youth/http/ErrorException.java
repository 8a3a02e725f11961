/*
 * A plain holder, not a Throwable; the code is stored but has no getter, so only the error text
 * can be read back.
 */
package com.zensaro.doudou.youth.http;

/**
 * A caught DouDouException's code and text, handed to the UI thread in Message.obj.
 */
public class ErrorException {
	private int code;
	private String error;

	public ErrorException(int code, String error) {
		this.code = code;
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
