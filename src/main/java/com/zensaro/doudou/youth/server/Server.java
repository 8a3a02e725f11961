/*
 * Builds image URLs and downloads bitmaps, taking the server base address, path segments and
 * action values from the native library "server", which is loaded when the class initialises.
 * Every URL builder starts from getInvokeNativeFunctionProject() as prefix P, appends "/" plus the
 * segment S returned for SOURCE_IMAGE_INDEX, and then adds an optional folder, the image path and
 * a suffix. The SOURCE_* and ACTION_* constants are only numbers passed to the native methods,
 * which turn them into strings. getBitmap fetches any such URL with up to three attempts.
 */
package com.zensaro.doudou.youth.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Server {
	
	/**
	 * Source numbers passed to getInvokeNativeFunctionSource and as the first argument of
	 * getInvokeNativeFunctionAction; SOURCE_IMAGE_INDEX picks the segment S used by every URL
	 * builder below.
	 */
	public static final int	 SOURCE_IMAGE_INDEX		= 0;
	public static final int	 SOURCE_ALBUM_INDEX		= 1;
	public static final int	 SOURCE_CHALLENGE_INDEX	= 2;
	public static final int	 SOURCE_COMPETITION_INDEX = 3;
	public static final int	 SOURCE_CONTACT_INDEX		= 4;
	public static final int	 SOURCE_LOG_INDEX			= 5;
	public static final int	 SOURCE_LOVER_INDEX		 = 6;
	 public static final int	 SOURCE_RANKING_INDEX		 = 7;
	 public static final int	 SOURCE_SINA_INDEX			 = 8;
	 public static final int	 SOURCE_USER_INDEX			 = 9;
	 public static final int	 SOURCE_ADS_INDEX			 = 10;
	 public static final int	 SOURCE_VERSION_INDEX		 = 11;
	 
	 /**
	  * Action numbers used as the second argument of getInvokeNativeFunctionAction.
	  */
	 public static final int ACTION_INDEX_ONE 	 = 1;
	 public static final int ACTION_INDEX_TWO 	 = 2;
	 public static final int ACTION_INDEX_THREE = 3;
	 public static final int ACTION_INDEX_FOUR  = 4;
	 public static final int ACTION_INDEX_FIVE  = 5;
	 public static final int ACTION_INDEX_SIX   = 6;
	 public static final int ACTION_INDEX_SEVEN   = 7;
	 public static final int ACTION_INDEX_EIGHT   = 8;
	 public static final int ACTION_INDEX_NINE   = 9;
	 public static final int ACTION_INDEX_TEN   = 10;
	 public static final int ACTION_INDEX_ELEVEN   = 11;
	 public static final int ACTION_INDEX_TWELVE   = 12;
	 
	 /**
	  * Key strings; SinaServer posts its action value under the same literal "action" field name.
	  */
	 public final static String SERVER_PATH_TEXT = "path";
	 public final static String SERVER_ACTION_TEXT = "action";
	
	static{
		// Runs once, when the class is first loaded; the private native methods below throw
		// UnsatisfiedLinkError if this library could not be bound.
		System.loadLibrary("server");
	}
	
	/**
	 * Downloads and decodes an image with up to three attempts and stops at the first non-null
	 * bitmap; returns null for a null or empty path or when every attempt fails. Any exception,
	 * including a malformed URL, is swallowed and counts as a failed attempt.
	 */
	public Bitmap getBitmap(String picpath)  
	{
		Bitmap bm = null;
		if(picpath == null || picpath.equals("")) return bm;
		
		int retriedCount = 0;
		int retryCount = 3;
		
		for (retriedCount = 0; retriedCount < retryCount; retriedCount++)
		{
			try{
				URL myFileURL = new URL(picpath);  
		        HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
		        conn.setRequestMethod("GET");
		        // This bounds only the time to connect, not the time to read the body.
		        conn.setConnectTimeout(10 * 1000);
		        InputStream stream = null;
		        // Only a 200 response supplies a stream; for any other code no response body is
		        // read.
		        if(conn.getResponseCode() == 200)
		        	stream = conn.getInputStream();
		        bm = BitmapFactory.decodeStream(stream);
		        conn.disconnect();
		    }catch(Exception e){
		    }
			if(bm!=null) break;
		}
		
		return bm;
	}
	
	/**
	 * Full-size image as P/S/<image>.jpg; for example, "d1/abc" gives P/S/d1/abc.jpg. There is no
	 * null check, so a null image yields P/S/null.jpg.
	 */
	public String getImgUrl(String image)
	{
		String url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + image;
		url = url + ".jpg";
		
		return url;
	}
	
	/**
	 * Splits image at its last '/' into folder and file and rebuilds it as
	 * P/S/folder/small/file_small.jpg; for example, "d1/abc" gives P/S/d1/small/abc_small.jpg.
	 * Returns "" for null, empty or the literal "null". The image must contain '/', or
	 * substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public String getSmallImgUrl(String image)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null"))
			return url;
		
		String date = image.substring(0, image.lastIndexOf("/"));
		String file = image.substring(image.lastIndexOf("/")+1);
		url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + date + "/small/";
		url = url + file;
		url = url + "_small.jpg";
		
		return url;
	}
	
	/**
	 * Same as getImgUrl with a "lover/" folder inserted: P/S/lover/<image>.jpg.
	 */
	public String getLoverImgUrl(String image)
	{
		String url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + "lover/";
		url = url + image;
		url = url + ".jpg";
		
		return url;
	}
	
	/**
	 * Lover thumbnail: "d1/abc" gives P/S/lover/d1/small/abc_small.jpg; it has the same
	 * empty-input and '/' rules as getSmallImgUrl.
	 */
	public String getSmallLoverImgUrl(String image)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null"))
			return url;
		
		String date = image.substring(0, image.lastIndexOf("/"));
		String file = image.substring(image.lastIndexOf("/")+1);
		url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + "lover/" + date + "/small/";
		url = url + file;
		url = url + "_small.jpg";
		
		return url;
	}
	
	/**
	 * Adds "lover/" only when SUID is null or the text "null"; any other SUID gives
	 * P/S/<image>.jpg, as getImgUrl does.
	 */
	public String getLoverImgUrl(String image, String SUID)
	{
		String url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		if(SUID == null || SUID.equals("null"))
			url = url + "lover/";
		url = url + image;
		url = url + ".jpg";
		
		return url;
	}
	
	/**
	 * Singled variant: P/S/singled/<image>.jpg.
	 */
	public String getSingledImgUrl(String image)
	{
		String url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + "singled/";
		url = url + image;
		url = url + ".jpg";
		
		return url;
	}
	
	/**
	 * "d1/abc" gives P/S/singled/d1/small/abc_small.jpg; it has the same empty-input and '/' rules
	 * as getSmallImgUrl.
	 */
	public String getSmallSingledImgUrl(String image)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null"))
			return url;
		
		String date = image.substring(0, image.lastIndexOf("/"));
		String file = image.substring(image.lastIndexOf("/")+1);
		url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		url = url + "singled/" + date + "/small/";
		url = url + file;
		url = url + "_small.jpg";
		
		return url;
	}
	
	/**
	 * Adds "singled/" only when suid is null or exactly "0"; for example, suid "5" with image
	 * "d1/abc" gives P/S/d1/abc.jpg.
	 */
	public String getSingledImgUrl(String image, String suid)
	{
		String url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		if(suid == null || suid.equals("0"))
			url = url + "singled/";
		url = url + image;
		url = url + ".jpg";
		
		return url;
	}
	
	/**
	 * Thumbnail form that adds "singled/" only when suid is null or the text "null"; it returns ""
	 * for empty input, and the image must contain '/'.
	 */
	public String getSingledSmallImgUrl(String image, String suid)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null"))
			return url;
		String date = image.substring(0, image.lastIndexOf("/"));
		String file = image.substring(image.lastIndexOf("/")+1);
		url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		if(suid == null || suid.equals("null"))
			url = url + "singled/";
		url = url + date + "/small/";
		url = url + file;
		url = url + "_small.jpg";
		
		return url;
	}
	
	/**
	 * Thumbnail form that adds "lover/" only when suid is null or the text "null"; otherwise it
	 * has the same shape and rules as getSmallImgUrl.
	 */
	public String getLoverSmallImgUrl(String image, String suid)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null"))
			return url;
		String date = image.substring(0, image.lastIndexOf("/"));
		String file = image.substring(image.lastIndexOf("/")+1);
		url = getInvokeNativeFunctionProject();
		url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
		if(suid == null || suid.equals("null"))
			url = url + "lover/";
		url = url + date + "/small/";
		url = url + file;
		url = url + "_small.jpg";
		
		return url;
	}
	
	/**
	 * Never returns "": a null, empty or "null" image maps to P/S/default/avatar_default_mini.png,
	 * and any other image is handled as in getSmallImgUrl.
	 */
	public String getFirstSmallImgUrl(String image)
	{
		String url = "";
		if(image == null || image.equals("") || image.equals("null")){
			url = getInvokeNativeFunctionProject();
			url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
			url = url + "default/avatar_default_mini.png";
		}else{
			String date = image.substring(0, image.lastIndexOf("/"));
			String file = image.substring(image.lastIndexOf("/")+1);
			url = getInvokeNativeFunctionProject();
			url = url + "/" + getInvokeNativeFunctionSource(SOURCE_IMAGE_INDEX) + "/";
			url = url + date + "/small/";
			url = url + file;
			url = url + "_small.jpg";
		}		
		
		return url;
	}
	
	/**
	 * Public wrappers over the private natives, so that other classes such as SinaServer can read
	 * the prefix, the source segments and the action values.
	 */
	public String getInvokeNativeFunctionProject() {
        return invokeNativeFunctionProject();
    }
	
	public String getInvokeNativeFunctionI() {
        return invokeNativeFunctionI();
    }
	
	public String getInvokeNativeFunctionSource(int source) {
        return invokeNativeFunctionSource(source);
    }
	
	/**
	 * SinaServer calls this with SOURCE_SINA_INDEX and an ACTION_INDEX_* number to fill the posted
	 * "action" field.
	 */
	public String getInvokeNativeFunctionAction(int source, int action) {
        return invokeNativeFunctionAction(source, action);
    }
	
	private native String invokeNativeFunctionProject();
	private native String invokeNativeFunctionI();
	private native String invokeNativeFunctionSource(int source);
	private native String invokeNativeFunctionAction(int source, int action);
}
