/*
 * Stand-in for the ipaynow payment plugin's pay screen, so the SDK runs without the vendor jar.
 * It finishes at once with RESULT_OK and the extra "pay_result": "cancel" (unpaid) unless a
 * test's own call to setPaid(true) sets it to "success".
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPayActivity extends Activity {

	private static volatile boolean sPaid;

	/** Tests only: true makes the screen report a completed payment. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", sPaid ? "success" : "cancel"));
		finish();
	}
}
