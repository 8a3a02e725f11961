/*
 * Callback that MessageReceiver calls, on its handler's thread, for each received chat message.
 */
package com.zensaro.doudou.youth.chat;

import org.jivesoftware.smack.packet.Message;

/**
 * 即时消息接收
 * 
 * 
 */
public interface OnMessageReceiver {
	public void processMessage(Message message);
}
