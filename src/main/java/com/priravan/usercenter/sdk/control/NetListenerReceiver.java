/*
 * A broadcast receiver that, on each broadcast, gets the connectivity service from the given
 * context and asks it for the active network.
 */
package com.priravan.usercenter.sdk.control;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * 网络状态监听
 * 
 */
public class NetListenerReceiver extends BroadcastReceiver {
	private static final String TAG = "NetListenerReceiver";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		/** 获取可用网络 */
		connectivityManager.getActiveNetworkInfo();
	}
}
