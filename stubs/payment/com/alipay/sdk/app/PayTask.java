/*
 * Stand-in for the Alipay client SDK's PayTask, so the SDK compiles and runs without the vendor
 * jar. It answers unpaid (cancelled by the user) unless a test's own call to setPaid(true) sets
 * it to paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean sPaid;

	public PayTask(Activity activity) {
	}

	/** Tests only: true makes pay() report a completed payment. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * @return the result in the client's form, "resultStatus={..};memo={..};result={..}":
	 *         9000 when paid, otherwise 6001 (cancelled)
	 */
	public String pay(String orderInfo) {
		// Returns at once, whereas Alipay's own pay() blocks until the user finishes paying.
		return sPaid ? "resultStatus={9000};memo={};result={}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
