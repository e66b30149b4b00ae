/*
 * Writes to the Android log under the fixed tag middle. String.valueOf turns a null message into
 * the text null instead of failing.
 */
package com.priravan.sdk.middle.single.util;

import android.util.Log;

/**
 * Tag-less logger of the middle package; everything goes out under one tag.
 */
public class LogUtils {
	private static final String TAG = "middle";

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * The throwable's own toString serves as the message, and its stack trace is logged with it.
	 */
	public static void e(Throwable tr) {
		Log.e(TAG, String.valueOf(tr), tr);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
