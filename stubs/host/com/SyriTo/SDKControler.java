package com.SyriTo;

import android.util.Log;

/**
 * Stand-in for the host program's controller: reports payment outcomes to its log.
 */
public class SDKControler {
	private static final String TAG = "SDKControler";

	public static void buyFailed() {
		Log.w(TAG, "buy failed");
	}
}
