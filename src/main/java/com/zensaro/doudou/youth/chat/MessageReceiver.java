/*
 * Runs on a worker thread, draining an XMPP packet collector built from the given connection and
 * filter, and posts each chat message to a Handler so that the listener's processMessage runs on
 * that handler's thread instead of the worker. The volatile flag is the stop signal:
 * setFlag(false) ends the loop within about one second, because each wait lasts at most 1000 ms. A
 * message that arrives while no listener is set is dropped after being posted.
 */
package com.zensaro.doudou.youth.chat;

import android.os.Handler;
import android.os.Message;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 即时消息接收
 * 
 * 
 */
public class MessageReceiver implements Runnable {
	/**
	 * Volatile so that a setFlag call from another thread is seen by the loop in run.
	 */
	private volatile boolean flag = true;
	private Packet packet;
	private OnMessageReceiver mOnMessageReceiver;
	public PacketCollector mCollector;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread must have a Looper, and the listener is called there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) msg.obj;

			if (mOnMessageReceiver != null) {
				mOnMessageReceiver.processMessage(message);
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The collector is created here, not in run, so matching packets start queuing from
	 * construction on, even before the thread starts.
	 */
	public MessageReceiver(XMPPConnection connection, PacketFilter filter) {
		mCollector = connection.createPacketCollector(filter);
	}

	@Override
	public void run() {
		// nextResult returns null on timeout, and null fails the instanceof test below, so the
		// loop just checks the flag again.
		while (flag) {
			// 限时等待，停止标记在取消收集器后也能被看到
			packet = mCollector.nextResult(1000);

			//消息过滤,只取消息类型的发送到handler中做处理
			if (packet instanceof org.jivesoftware.smack.packet.Message) {
				org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
				Message message1 = new Message();
				message1.obj = msg;
				handler.sendMessage(message1);
			}
		}
	}

	public void setOnMessageListener(OnMessageReceiver listener) {
		mOnMessageReceiver = listener;
	}
	
	 /**
     * 设置消息接收线程标记,为 false 时停止消息接收线程
     */
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	/**
	 * 返回消息接收线程标记
	 * @return
	 */
	public boolean getFlag(){
		return flag;
	}
}
