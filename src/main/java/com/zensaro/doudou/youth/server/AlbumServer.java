/*
 * Uploads an album image. Each map entry becomes a form field, and HttpClient sends the fields and
 * the bytes as one multipart POST. The reply text is then parsed as a JSON array.
 */
package com.zensaro.doudou.youth.server;

import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.HttpClient;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.http.PostParameter;
import com.zensaro.doudou.youth.http.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumServer extends Server {

	/**
	 * Posts the fields and the image as multipart/form-data to <project>/<album source>. A failed
	 * request is thrown as IOException; a body that is not a JSON array gives null.
	 */
	public JSONArray postImageByte(Map<String, String> params, byte[] image) throws IOException {
		List<PostParameter> postParams = new ArrayList<PostParameter>();
		for (Map.Entry<String, String> entry : params.entrySet())
			postParams.add(new PostParameter(entry.getKey(), entry.getValue()));
		Response response;
		try {
			// multPartURL ignores the ImageItem's null name and type 0 and always sends the part
			// as "photo".
			response = new HttpClient().multPartURL(getInvokeNativeFunctionProject() + "/"
					+ getInvokeNativeFunctionSource(SOURCE_ALBUM_INDEX), postParams,
					new ImageItem(null, image, 0));
		} catch (DouDouException e) {
			// Only the message is kept here; the HTTP status code in the DouDouException is lost.
			throw new IOException(e.getMessage());
		}
		try {
			return new JSONArray(response.asString());
		} catch (JSONException e) {
			return null;
		}
	}
}
