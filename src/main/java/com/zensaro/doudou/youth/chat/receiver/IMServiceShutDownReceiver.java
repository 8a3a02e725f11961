/*
 * Receives broadcasts and compares their action with the service-stop action string. A match leads
 * to no action.
 */
package com.zensaro.doudou.youth.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * IM服务关闭事件
 *
 */
public class IMServiceShutDownReceiver extends BroadcastReceiver {

	/**
	 * Each incoming intent's action is compared against this string.
	 */
	private static final String ACTION = "android.intent.action.ACTION_SERVICE_STOP";

	@Override
	public void onReceive(Context context, Intent intent) {

		// 判断是否是本程序IM关闭事件
		if (intent.getAction().equals(ACTION)) {

		}
	}

}
