/*
 * Stand-in for the ipaynow payment plugin's IpaynowPlugin, so the SDK compiles and runs without
 * the vendor jar. pay opens the plugin's pay screen (com.ipaynow.plugin.api.IpaynowPayActivity)
 * for result, which answers unpaid unless a test's own call to IpaynowPayActivity.setPaid(true)
 * sets it to paid.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class IpaynowPlugin {

	/** Starts the pay screen for result with the pre-signed order; the answer comes back in onActivityResult. */
	public static void pay(Activity activity, String preSignStr) {
		activity.startActivityForResult(new Intent(activity, IpaynowPayActivity.class).putExtra("order", preSignStr), 1);
	}
}
