/*
 * Static helpers for chat: converting avatar bitmaps to and from PNG bytes, pulling ids out of
 * account strings, and posting status-bar notifications for chat and push messages. Chat
 * notifications carry a running count in msgCount and render their text through resolveFace, which
 * loads inline images from the app's assets.
 */
package com.zensaro.doudou.youth.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.PushMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
	public static final String TAG = "Util";
	/**
	 * Shared by all chat notifications and never reset in this class, so it grows by one with each
	 * showNotification call.
	 */
	public static int msgCount = 0;
	public static long getSysTime() {
        return System.currentTimeMillis();
	}
	
	public static byte[] saveContactsAvatar(Bitmap bitmap){    
		// Starting capacity equals the uncompressed size at 4 bytes per pixel, for example 40000
		// for 100x100. This is only a hint, and the stream grows if needed.
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		try {
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		} catch(IOException e) {
		} 
		
		// An IOException from close is ignored, and whatever was written is still returned.
		return out.toByteArray();
	}
	
	public static Bitmap getContactsAvatar(byte[] avatarByte) {
		 Bitmap bitmap = null;
		 try {
		  // decodeByteArray yields null for undecodable bytes. A null array throws at .length,
		  // which the catch turns into a null result.
		  bitmap = BitmapFactory.decodeByteArray(avatarByte, 0, avatarByte.length);
		 } catch (Exception ex) {
		 }
		 return bitmap;
	}
	
	public static String getChatName(String accounts){
		int firstIndex= accounts.indexOf("@");
		int secondIndex = accounts.indexOf(".");
		return accounts.substring(0, firstIndex)+"_"+accounts.substring(firstIndex+1,secondIndex);
	}
		
	/**
	 * "123@host/res" gives 123, and a string with no "@" is parsed whole. Non-numeric text throws
	 * NumberFormatException.
	 */
	public static long getUid(String jid){
		int index = jid.indexOf("@");
		if(index>-1){
			return Long.valueOf(jid.substring(0, index));
		}else{
			return Long.valueOf(jid);
		}
		
	}
	
		/**
	     * 在通知栏上显示消息
	     * @param context 上下文
	     * @param contactUserId 发送人ID
	     * @param contactName 发送人昵称
	     * @param contactNationality 发送人国籍
	     * @param notificationManager 状态栏对象
	     * @param tickerText 状态栏显示字样
	     * @param contentTitle 消息标题
	     * @param icon 消息ICON
	     * @param iconId 通知ID
	     */
	public static void showNotification(Context context, long contactUserId,
			String contactName, String contactNationality,
			NotificationManager notificationManager, String tickerText,
			String contentTitle, String contentText, int icon, int iconId) {
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		Intent intent = new Intent();
		intent.setClass(context, ChatRoom.class);
		Bundle bundel = new Bundle();
		bundel.putLong("contactUid", contactUserId);
		bundel.putString("contactName", contactName);
		bundel.putString("contactNationality", contactNationality);
		intent.putExtras(bundel);
		// With request code 0 and FLAG_UPDATE_CURRENT, every chat notification shares one
		// PendingIntent, whose extras are replaced by the latest sender's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);
		msgCount++;
		// The title shows the cumulative count, so the third call shows contentTitle followed by
		// "(3)".
		notification.setLatestEventInfo(context, contentTitle+"("+msgCount+")",contactName+":"+resolveFace(context, contentText),
				pendingIntent);

		// Reusing the same iconId replaces the earlier notification instead of adding another.
		notificationManager.notify(iconId, notification);
	}
	
	
	public static void showPushMsgNotification(Context mContext,PushMsg pushMsg,NotificationManager notificationManager){
		Notification notification = new Notification(R.drawable.icon,pushMsg.getTitle(), System.currentTimeMillis());
		// The notification is dismissed when the user taps it.
		notification.flags=Notification.FLAG_AUTO_CANCEL;
		// Tapping opens the push message's link with ACTION_VIEW.
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(pushMsg.getLink()));
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext, "青亲逗推送消息",pushMsg.getTitle(), pendingIntent);
		// The push id goes through its string form to an int and becomes the notification id, so a
		// repeated id replaces the earlier push notification.
		notificationManager.notify(Integer.valueOf(pushMsg.getId()+""), notification);
	}
	
	/**
	 * 显示表情
	 * @param mContext
	 * @param text
	 * @return
	 */
	public static  Spanned resolveFace(Context mContext,String text ){
		Spanned spannedString=null;
		// Null text returns null without parsing.
		if(text!=null){
			Html.ImageGetter imageGetter = new Html.ImageGetter() {     
			@Override  
			public Drawable getDrawable(String source) {  
				AssetManager am = mContext.getAssets();  
				InputStream is = null;  
	            try {  
	            	is = am.open(source);  
	            } catch (IOException e) {  
	            	e.printStackTrace();  
	            }  
	            Drawable d = new BitmapDrawable(BitmapFactory.decodeStream(is));  
	            if (is != null) {
	            	try {
	            		is.close();
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	            }
	            d.setBounds(0, 0, 32, 32);//设置表情图片的显示大小  
	            return d; 
			}  
		};  
		// fromHtml calls imageGetter once for each img tag it meets in the text.
		spannedString =  Html.fromHtml(text, imageGetter, null);
		}
		return spannedString;
	}

}
