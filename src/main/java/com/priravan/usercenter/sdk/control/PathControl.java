/*
 * Builds storage paths for the SDK's databases. The shared path uses a "usercenter" folder on
 * external storage when it is mounted, otherwise the app's internal files directory.
 */
package com.priravan.usercenter.sdk.control;

import android.content.Context;
import android.os.Environment;

/**
 * @Description: 数据库路径获取
 * 
 */
public class PathControl {
	public static String getCommonalityPath(Context mContext) {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			path = new StringBuilder()//
					.append(Environment.getExternalStorageDirectory().getAbsolutePath())//
					.append("/usercenter") //
					.toString();
		} else {
			path = mContext.getFilesDir().getAbsolutePath();
		}
		return path;
	}

	/**
	 * 
	 * 获取城市数据库路径
	 * 
	 * @return
	 */
	public static String getCityDBPath(Context mContext) {
		// With the usual "/data" data directory this gives
		// "/data/data/<package>/anChina_Province_city_zone".
		String path = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ "/" + mContext.getPackageName()
				+ "/anChina_Province_city_zone";
		return path;
	}
}
