/*
 * A broadcast receiver that, once imServiceRunning is 1, asks the application to start the IM
 * service on every broadcast it gets. The two Wi-Fi checks together cover both connected and
 * disconnected states, so the service start runs either way, and the mobile-network branch does
 * nothing.
 */
package com.zensaro.doudou.youth.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zensaro.doudou.youth.DouDouApplication;

/**
 * 监听网络变化,做出处理
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Set from outside this class. Any value other than 1 makes onReceive ignore broadcasts.
	 */
	public static int imServiceRunning = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (imServiceRunning == 1) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取网络方式
			NetworkInfo mobNetInfo = mConnectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = mConnectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (!wifiNetInfo.isConnected()) {
				// The application context must be a DouDouApplication, or this cast throws
				// ClassCastException.
				DouDouApplication douDouApplication = (DouDouApplication) context
						.getApplicationContext();
				douDouApplication.startIMService();
			}
			if (wifiNetInfo.isConnected()) {
				DouDouApplication douDouApplication = (DouDouApplication) context
						.getApplicationContext();
				douDouApplication.startIMService();
			}
			if (!wifiNetInfo.isConnected()) {
				if (mobNetInfo != null && mobNetInfo.isConnected()) {
				}
			}
		}
	}

}
