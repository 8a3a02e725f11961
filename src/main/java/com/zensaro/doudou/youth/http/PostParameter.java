/*
 * One name and value pair for HttpClient, which sends a null value as an empty string.
 */
package com.zensaro.doudou.youth.http;

public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
