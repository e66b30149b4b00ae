/*
 * Forwards each call to the android.util.Log method of the same level, passing the message through
 * String.valueOf so Log never gets a null.
 */
package com.priravan.usercenter.sdk.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the SDK's (tag, message) calls.
 */
public class LogUtils {

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs the throwable with its stack trace; callers also pass errors such as OutOfMemoryError.
	 */
	public static void e(String tag, Throwable tr) {
		// The log line is the throwable's toString, and the stack trace follows it.
		Log.e(tag, String.valueOf(tr), tr);
	}
}
