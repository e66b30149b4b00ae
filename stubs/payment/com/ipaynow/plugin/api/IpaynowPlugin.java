/*
 * Stand-in for the ipaynow payment plugin's IpaynowPlugin, so the SDK compiles and runs without
 * the vendor jar. It answers unpaid: the calling code reads no result from this plugin, so the
 * stand-in takes the order and reports nothing back; there is no paid mode to set.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;

public class IpaynowPlugin {

	/** Takes the pre-signed order; no payment happens and no result is delivered. */
	public static void pay(Activity activity, String preSignStr) {
	}
}
