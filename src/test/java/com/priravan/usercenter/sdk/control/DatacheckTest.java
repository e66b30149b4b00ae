/*
 * Runs each Datacheck rule on empty, malformed, boundary and valid input against a
 * GameReminderActivity, asserting both the boolean answer and exactly which toasts appeared.
 * Toasts are cleared after the screen opens and again after every refusal, so each case counts
 * only its own toasts, and passes() demands that none was shown at all.
 */
package com.priravan.usercenter.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.GameReminderActivity;
import com.priravan.usercenter.sdk.SdkTestCase;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules V2-V7 of Datacheck (phone, auth code, email, pay password, password change and the bind
 * composites): each answer with the toasts it shows, in order.
 */
public class DatacheckTest extends SdkTestCase {

	private BaseActivity screen;

	@Before
	public void openScreen() {
		initSdk(CPInfo.ONLINE_GAME);
		screen = open(GameReminderActivity.class, null);
		ShadowToast.reset();
	}

	/** The rule refused and toasted these messages (resource names), the last one last. */
	private void fails(boolean ok, String... messages) {
		assertFalse(ok);
		// An exact count, so an extra toast fails the case as surely as a missing one does.
		assertEquals(messages.length, ShadowToast.shownToastCount());
		for (String m : messages) {
			assertTrue(m, ShadowToast.showedToast(screen.getString(m)));
		}
		// Every call passes at least one name. The newest toast must be the last of them, which
		// fixes the order where a rule shows two toasts.
		assertEquals(screen.getString(messages[messages.length - 1]), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	private static void passes(boolean ok) {
		assertTrue(ok);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** V2 checkTel and V3 checkCode. */
	@Test
	public void phoneAndCode() {
		fails(Datacheck.checkTel("", screen), "anzhi_user_tel_txt");
		// Ten digits, a leading 2 and twelve digits are refused; only the 11-digit number
		// beginning with 1 passes.
		fails(Datacheck.checkTel("1380013800", screen), "anzhi_user_tel_error");
		fails(Datacheck.checkTel("23800138000", screen), "anzhi_user_tel_error");
		fails(Datacheck.checkTel("138001380001", screen), "anzhi_user_tel_error");
		passes(Datacheck.checkTel("13800138000", screen));

		fails(Datacheck.checkCode("", screen), "anzhi_user_auth_code_txt");
		fails(Datacheck.checkCode(null, screen), "anzhi_user_auth_code_txt");
		// Five and seven characters fail while the mixed '12ab5z' passes, so letters count and six
		// characters is the accepted length in these cases.
		fails(Datacheck.checkCode("12345", screen), "anzhi_user_auth_code_txt");
		fails(Datacheck.checkCode("1234567", screen), "anzhi_user_auth_code_txt");
		passes(Datacheck.checkCode("12ab5z", screen));
	}

	/** V4 checkEmail: the pattern only has to be found in the text. */
	@Test
	public void email() {
		fails(Datacheck.checkEmail("", screen), "anzhi_user_email_null");
		fails(Datacheck.checkEmail("ab.com", screen), "anzhi_user_email_error");
		fails(Datacheck.checkEmail("a@b", screen), "anzhi_user_email_error");
		fails(Datacheck.checkEmail("a@.com", screen), "anzhi_user_email_error");
		passes(Datacheck.checkEmail("first.last-1@mail.example.com", screen));
		// The address inside other text passes. 'a@b' has no dot after the @ and 'a@.com' has
		// nothing between the @ and the dot, and both fail.
		passes(Datacheck.checkEmail("mail: a@b.cn!", screen));
	}

	/** V5 checkPwd(pwd, again) for the pay password: empty, characters, sameness, then UTF-8 length. */
	@Test
	public void payPassword() {
		fails(Datacheck.checkPwd("", "", screen), "anzhi_user_pwd_is_null");
		fails(Datacheck.checkPwd("abc,def", "abc,def", screen), "anzhi_user_pwd_error2");
		// A '>' is refused even though the second entry differs, so the character check runs
		// before the sameness check.
		fails(Datacheck.checkPwd("abc>def", "other1", screen), "anzhi_user_pwd_error2");
		fails(Datacheck.checkPwd("abcdef", "abcdeg", screen), "anzhi_user_pwd_no_same");
		// Sameness comes before length, so the 3-character 'abc' gives no_same and not error1.
		fails(Datacheck.checkPwd("abc", "abcd", screen), "anzhi_user_pwd_no_same");
		fails(Datacheck.checkPwd("abcde", "abcde", screen), "anzhi_user_pwd_error1");
		fails(Datacheck.checkPwd("abcdefghijklmnopq", "abcdefghijklmnopq", screen), "anzhi_user_pwd_error1");
		// Six Chinese characters are 18 UTF-8 bytes, over the 16 that still pass. '密码12' is
		// 3+3+1+1 = 8 bytes and passes.
		fails(Datacheck.checkPwd("密码密码密码", "密码密码密码", screen), "anzhi_user_pwd_error1");
		passes(Datacheck.checkPwd("密码12", "密码12", screen));
		passes(Datacheck.checkPwd("abcdefghijklmnop", "abcdefghijklmnop", screen));
	}

	/** V6 checkPwd(old, new, confirm): both by GB2312 length as at login, the new one's length before sameness. */
	@Test
	public void passwordChange() {
		fails(Datacheck.checkPwd("", "newpw1", "newpw1", screen), "anzhi_user_pwd_is_null");
		fails(Datacheck.checkPwd("12345", "newpw1", "newpw1", screen), "anzhi_user_pwd_error1");
		fails(Datacheck.checkPwd("12345678901234567", "newpw1", "newpw1", screen), "anzhi_user_pwd_error1");
		fails(Datacheck.checkPwd("old%pw1", "", "", screen), "anzhi_user_pwd_is_null");
		// 'new<pw1' is 7 characters, yet two toasts are expected: error1 and then error2, with
		// error2 the latest.
		fails(Datacheck.checkPwd("oldpw1", "new<pw1", "new<pw1", screen), "anzhi_user_pwd_error1", "anzhi_user_pwd_error2");
		// 'new' against 'other' gives error1 alone, because the new password's length is judged
		// before the two entries are compared.
		fails(Datacheck.checkPwd("oldpw1", "new", "other", screen), "anzhi_user_pwd_error1");
		fails(Datacheck.checkPwd("oldpw1", "密码", "密码", screen), "anzhi_user_pwd_error1");
		fails(Datacheck.checkPwd("oldpw1", "newpw1", "newpw2", screen), "anzhi_user_pwd_no_same");
		// Eight Chinese characters are 16 GB2312 bytes (2 each), within the limit, whereas '密码' is
		// 4 bytes and failed above.
		passes(Datacheck.checkPwd("密码密码密码密码", "newpw1", "newpw1", screen));
	}

	/** V7: the bind checks stop at the first failing field. */
	@Test
	public void bindComposites() {
		// Only the phone toast appears, because the empty code is never checked once the phone
		// fails.
		fails(Datacheck.bindTelCheck("2380013800", "", screen), "anzhi_user_tel_error");
		fails(Datacheck.bindTelCheck("13800138000", "12", screen), "anzhi_user_auth_code_txt");
		passes(Datacheck.bindTelCheck("13800138000", "123456", screen));
		fails(Datacheck.bindEmailCheck("", "", screen), "anzhi_user_email_null");
		fails(Datacheck.bindEmailCheck("a@b.cn", "", screen), "anzhi_user_auth_code_txt");
		passes(Datacheck.bindEmailCheck("a@b.cn", "654321", screen));
	}
}
