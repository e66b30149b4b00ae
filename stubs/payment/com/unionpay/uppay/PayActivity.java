/*
 * Stand-in for the UnionPay payment plugin's PayActivity, so the SDK compiles and runs without
 * the vendor jar. It finishes at once with RESULT_OK and the extra "pay_result": "cancel" (unpaid)
 * unless a test's own call to setPaid(true) sets it to "success".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static volatile boolean sPaid;

	/** Tests only: true makes the activity report a completed payment. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Never answers fail here, though UnionPay's plugin can also answer pay_result fail.
		setResult(RESULT_OK, new Intent().putExtra("pay_result", sPaid ? "success" : "cancel"));
		finish();
	}
}
