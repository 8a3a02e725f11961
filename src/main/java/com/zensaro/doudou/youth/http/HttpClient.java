/*
 * Turns parameter lists into request bodies and sends them through one private request method.
 * httpRequest builds a name=value&name=value body, and multPartURL builds a multipart body with
 * the image last. request writes the body only for POST, checks the status and reads the reply
 * into a Response. An IOException anywhere becomes a DouDouException with a fixed network message,
 * while a non-200 status keeps its code.
 */
package com.zensaro.doudou.youth.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Requests to the DouDou server over HttpURLConnection: form-urlencoded POST and
 * multipart/form-data upload, both in UTF-8. A null parameter value is sent empty. A network
 * failure or a status other than 200 is thrown as DouDouException.
 */
public class HttpClient {
	/**
	 * Must not occur inside any part; it opens each part and, followed by "--", ends the body.
	 */
	private static final String BOUNDARY = "----DouDouFormBoundary7MA4YWxkTrZu0gW";

	public Response httpRequest(String url, List<PostParameter> params, String method)
			throws DouDouException {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (PostParameter param : params) {
					// The separator goes only between pairs, so the first pair has no leading "&",
					// and an empty list gives an empty body.
					if (sb.length() > 0)
						sb.append("&");
					sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append("=")
							.append(URLEncoder.encode(valueOf(param), "UTF-8"));
				}
			}
			// request writes a body only for POST, so with method "GET" the parameters encoded
			// here are not sent.
			return request(url, method, "application/x-www-form-urlencoded",
					sb.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			throw new DouDouException("网络连接失败,请检测您的网络状态!");
		}
	}

	/**
	 * The image goes as the file part "photo" (photo.jpg, image/jpeg) after the parameters.
	 */
	public Response multPartURL(String url, List<PostParameter> params, ImageItem item)
			throws DouDouException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (PostParameter param : params) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ param.getName() + "\"\r\n\r\n" + valueOf(param) + "\r\n").getBytes("UTF-8"));
			}
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"photo\"; "
					+ "filename=\"photo.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			body.write(item.getContent());
			// The CRLF ends the image bytes before the closing boundary, and the trailing "--"
			// marks the last part.
			body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return request(url, "POST", "multipart/form-data; boundary=" + BOUNDARY,
					body.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			throw new DouDouException("网络连接失败,请检测您的网络状态!");
		}
	}

	private String valueOf(PostParameter param) {
		return param.getValue() == null ? "" : param.getValue();
	}

	private Response request(String url, String method, String contentType, byte[] body)
			throws IOException, DouDouException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Only the connect phase has a 10 second limit; no read timeout is set here.
		conn.setConnectTimeout(10 * 1000);
		if (method.equals("POST")) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		if (code != 200)
			throw new DouDouException("系统繁忙,请稍后重试!", code);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Reads 4 KB chunks to end of stream and decodes the whole reply as UTF-8 at once, so a
		// multi-byte character split across two chunks still decodes correctly.
		while ((count = in.read(buffer)) != -1)
			reply.write(buffer, 0, count);
		in.close();
		return new Response(reply.toString("UTF-8"));
	}
}
