/*
 * Registers a SmsContent observer for a plain EditText and feeds it one message at a time through
 * SmsInbox, checking what the field holds once the main looper has drained. Before each message
 * the inbox is marked read and the field is cleared, so each assertion sees only that message's
 * effect.
 */
package com.priravan.usercenter.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.priravan.usercenter.sdk.SmsInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The code-SMS observer that the bind and pay-password screens register before asking for a code. */
@RunWith(RobolectricTestRunner.class)
public class SmsContentTest {

	@Test
	public void fillsTheCodeOfTheNewestUnreadCodeSms() {
		SmsInbox.install();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		EditText code = new EditText(screen);
		screen.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
				new SmsContent(screen, new Handler(), code));

		assertEquals("123456", arrive(screen, code, "10690001", "【安智】您的验证码是：123456，请勿告诉他人"));
		assertEquals("654321", arrive(screen, code, "1065502", "安智账号验证码为:654321"));
		// The same text from 13800138000 fills nothing, so the sender matters as well as the body.
		assertEquals("", arrive(screen, code, "13800138000", "【安智】您的验证码是：111111"));
		assertEquals("", arrive(screen, code, "10690001", "您的验证码是：222222"));
		assertEquals("", arrive(screen, code, "10690001", "【安智】您的验证码是：33333"));
		assertEquals("", arrive(screen, code, "10690001", "【安智】您的校验码：444444"));
		// only the newest unread one counts
		SmsInbox.receive(screen, "10690001", "【安智】您的验证码是：555555");
		// arrive() marks 555555 read before the promotion lands, so no unread code message is left
		// and the field stays empty.
		assertEquals("", arrive(screen, code, "10690002", "【某店】优惠通知"));
	}

	/** Clears the field, lets the message arrive and returns what the field then holds. */
	private static String arrive(Activity screen, EditText code, String from, String body) {
		SmsInbox.readAll(screen);
		// Runs callbacks still pending from earlier messages before the field is cleared, so they
		// cannot write into this case's result.
		shadowOf(Looper.getMainLooper()).idle();
		code.setText("");
		SmsInbox.receive(screen, from, body);
		shadowOf(Looper.getMainLooper()).idle();
		return code.getText().toString();
	}
}
