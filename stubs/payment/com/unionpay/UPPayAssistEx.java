/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx, so the SDK compiles and runs without
 * the vendor jar. It opens the given pay activity (com.unionpay.uppay.PayActivity), which answers
 * unpaid unless a test's own call to PayActivity.setPaid(true) sets it to paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the pay activity; its result comes back in onActivityResult. */
	public static final int REQUEST_CODE = 10;

	/**
	 * Starts payActivity for result with the trade number (tn) and the mode ("00" production).
	 *
	 * @return 0, the plugin was started
	 */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
