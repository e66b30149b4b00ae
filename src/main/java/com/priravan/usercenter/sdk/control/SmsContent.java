/*
 * On each content change it queries the inbox for the newest unread message from a sender starting
 * with 106. It checks that the body contains a fixed marker word, pulls out the six digits after
 * one of two known prefixes, and posts them into codeEdit on the UI thread. The Handler passed to
 * the constructor goes to ContentObserver and decides which thread runs onChange.
 */
package com.priravan.usercenter.sdk.control;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

/**
 * 短信监听类: fills the auth-code field with the code of the newest unread verification SMS.
 */
public class SmsContent extends ContentObserver {

	public static final String SMS_URI_INBOX = "content://sms/inbox";

	/** Prefixes that stand right before the six-digit code; the first that matches wins. */
	private static final String[] CODE_PREFIXES = { "验证码是：", "验证码为:" };

	private final Activity activity;
	private final EditText codeEdit;

	public SmsContent(Activity activity, Handler handler, EditText codeEdit) {
		super(handler);
		this.activity = activity;
		this.codeEdit = codeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Only unread inbox messages from addresses starting with 106 are read, newest first,
		// and only the first row is examined.
		Cursor cursor = activity.getContentResolver().query(Uri.parse(SMS_URI_INBOX),
				new String[] { "_id", "address", "body", "read" }, "address like '106%' and read=?",
				new String[] { "0" }, "date desc");
		// The resolver may return null; the change is then ignored.
		if (cursor == null) {
			return;
		}
		String body = null;
		try {
			if (cursor.moveToFirst()) {
				body = cursor.getString(cursor.getColumnIndex("body"));
			}
		} finally {
			cursor.close();
		}
		// Only the newest unread message is checked; if it lacks the marker, older unread messages
		// are not looked at.
		if (body == null || !body.contains("安智")) {
			return;
		}
		for (String prefix : CODE_PREFIXES) {
			// Pattern.quote makes the prefix match literally. A prefix followed by 123456 gives
			// 123456, seven digits give their first six, and fewer than six digits do not match.
			Matcher matcher = Pattern.compile(Pattern.quote(prefix) + "(\\d{6})").matcher(body);
			if (matcher.find()) {
				final String code = matcher.group(1);
				// setText must run on the UI thread, while onChange runs on the handler's thread,
				// so the update is posted.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						codeEdit.setText(code);
					}
				});
				return;
			}
		}
	}
}
