/*
 * Bundles an upload's bytes with a name and a type; HttpClient.multPartURL reads only the bytes
 * and always sends a fixed file name.
 */
package com.zensaro.doudou.youth.http;

/**
 * An image to upload: its name (may be null), its bytes and the photo type.
 */
public class ImageItem {
	private String name;
	private byte[] content;
	private int type;

	public ImageItem(String name, byte[] content, int type) {
		this.name = name;
		this.content = content;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
