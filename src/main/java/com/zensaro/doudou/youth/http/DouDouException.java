/*
 * Carries a message for the user and an optional code. HttpClient uses the two-argument form with
 * the HTTP status, and the form classes use it with the server's "code" field.
 */
package com.zensaro.doudou.youth.http;

/**
 * An error reply from the DouDou server or a failed request. The status code is -1 when there is
 * none.
 */
public class DouDouException extends Exception {
	private static final long serialVersionUID = 1L;

	private int statusCode = -1;

	public DouDouException(String msg) {
		super(msg);
	}

	public DouDouException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
