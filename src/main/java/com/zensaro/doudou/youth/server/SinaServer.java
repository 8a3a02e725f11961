/*
 * Sends requests to the server's Sina endpoint: each method posts a UTF-8 form to P + "/" + the
 * SOURCE_SINA_INDEX segment, with every value obtained from a shared Server instance. Each request
 * carries an "action" field taken from ACTION_INDEX_ONE, TWO or THREE. All three methods follow
 * one pattern: send the request, read the whole body as text and parse it as a JSONArray. A failed
 * request returns a one-element array with result "-1" and a network-failure message, and a body
 * that does not parse as a JSON array returns null. Every call blocks on network I/O.
 */
package com.zensaro.doudou.youth.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;

public class SinaServer {
	
	/**
	 * Used only to read the native-supplied prefix, the Sina segment and the action values.
	 */
	private Server server = new Server();
	
	/**
	 * Posts sinaId, key and secret with action ONE; the caller gets the server's array, the
	 * failure array or null.
	 */
	public JSONArray oauthSina(String userId, String userKey, String userSecret) {
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sinaId", userId));
		nameValuePairs.add(new BasicNameValuePair("key", userKey));
		nameValuePairs.add(new BasicNameValuePair("secret", userSecret));
		nameValuePairs.add(new BasicNameValuePair("action", server.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_ONE)));	
	    
		InputStream is = null;
		try {
		    HttpClient httpclient = new DefaultHttpClient();
		    // All three methods post to this same URL; only the form fields and the action value
		    // differ.
		    HttpPost httppost = new HttpPost(server.getInvokeNativeFunctionProject() + "/" + server.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		     
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
		    // Any failure while building or sending the request returns this array at once;
		    // org.json accepts the single-quoted keys and values.
		    try {
				return new JSONArray("[{'result':'-1', 'msg':'网络连接失败,请检测您的网络状态!'}]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// Bodies are read for any HTTP status, with '\n' added back after each line. If is is
		// still null, the NullPointerException is swallowed and result stays "".
		try{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    is.close();
		    result = sb.toString();
		}catch(Exception e){}
		
		JSONArray jArray = null;
		// An empty or non-array body makes JSONArray throw, which leaves jArray null for the
		// caller to handle.
		try{
			jArray = new JSONArray(result);
		}catch(JSONException e){}
		
		return jArray;
	}
	
	/**
	 * Same flow as oauthSina, with userId added and action TWO.
	 */
	public JSONArray bindUser(String userId, String sinaId, String userKey, String userSecret) {
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("sinaId", sinaId));
		nameValuePairs.add(new BasicNameValuePair("key", userKey));
		nameValuePairs.add(new BasicNameValuePair("secret", userSecret));
		nameValuePairs.add(new BasicNameValuePair("action", server.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_TWO)));	
	    
		InputStream is = null;
		try {
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(
		    		server.getInvokeNativeFunctionProject() + "/" + server.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		     
		    HttpResponse response = httpclient.execute(httppost);
		    HttpEntity entity = response.getEntity();
		    is = entity.getContent();
		} catch (Exception e) {
		    try {
				return new JSONArray("[{'result':'-1', 'msg':'网络连接失败,请检测您的网络状态!'}]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    is.close();
		    result = sb.toString();
		}catch(Exception e){}
		
		JSONArray jArray = null;
		try{
			jArray = new JSONArray(result);
		}catch(JSONException e){}
		
		return jArray;
	}
	
	/**
	 * Posts only userId, with action THREE.
	 */
	public JSONArray getUserKey(String userId) {
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("action", server.getInvokeNativeFunctionAction(Server.SOURCE_SINA_INDEX, Server.ACTION_INDEX_THREE)));	
	    
		InputStream is = null;
		try {
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpPost httppost = new HttpPost(
		    		server.getInvokeNativeFunctionProject() + "/" + server.getInvokeNativeFunctionSource(Server.SOURCE_SINA_INDEX));
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		     
		    HttpResponse response = httpclient.execute(httppost);
		    HttpEntity entity = response.getEntity();
		    is = entity.getContent();
		} catch (Exception e) {
		    try {
				// Written with double quotes, but it parses to the same result and msg values as
				// the single-quoted arrays above.
				return new JSONArray("[{\"result\":\"-1\", \"msg\":\"网络连接失败,请检测您的网络状态!\"}]");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		try{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line + "\n");
		    }
		    is.close();
		    result = sb.toString();
		}catch(Exception e){}
		
		JSONArray jArray = null;
		try{
			jArray = new JSONArray(result);
		}catch(JSONException e){}
		
		return jArray;
	}
}
