/*
 * Exercises the account-security screens reached from the user center with Robolectric: binding
 * and unbinding a phone or email, changing the login password, and setting then clearing the
 * payment password. Every test enters through fromCenter, which logs in, installs SmsInbox and
 * keeps the built center in the `center` field. fromSecurity chains on it to open the security
 * screen and one of its buttons, and asserts which activity that button started. Each outcome is
 * checked on both sides: the user center singleton's local user info and the account record
 * StubServers holds. SMS codes are injected through SmsInbox, and 60-second countdowns are crossed
 * by idling the main looper.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.AfterLoginTest.finishing;
import static com.priravan.usercenter.sdk.AfterLoginTest.waitForCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** Issue 9: account security (J32-J39) from the user center, against the stand-in. */
public class AccountSecurityTest extends SdkTestCase {

	/**
	 * Controller of the center built by the latest fromCenter call. waitForRefresh reads it, and
	 * the pay-password test pauses and resumes it so the center shows the new state.
	 */
	private ActivityController<UserCenterMainActivity> center;

	/** Logs in and opens the user center, then clicks its row {@code row} (if any) and tells what started. */
	private Intent fromCenter(String name, String pwd, String row) throws Exception {
		// Initialises only when no CPInfo is set yet, so a test that already ran initSdk and
		// login() itself, like changePassword, is not initialised twice.
		if (AnzhiUserCenter.getInstance().getCPInfo() == null) {
			initSdk(CPInfo.ONLINE_GAME);
		}
		loginWithPassword(name, pwd);
		// getNextStartedActivity removes each intent it returns, so the loop condition alone
		// drains every screen the login started. Later reads on the game then see only what
		// follows.
		while (shadowOf(game).getNextStartedActivity() != null) {
			// the screens the login opened (notice, bind window) are not looked at here
		}
		SmsInbox.install();
		// setup() takes the center through create, start and resume, so its rows exist before one
		// is clicked. With a null row the caller clicks the center itself, as the pay-password
		// test must in order to read a start-for-result.
		center = Robolectric.buildActivity(UserCenterMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserCenterMainActivity.class)).setup();
		if (row == null) {
			return null;
		}
		click(center.get(), row);
		// Null when the click started nothing; callers hand the intent straight to open.
		return shadowOf(center.get()).getNextStartedActivity();
	}

	/** Opens the user center's account security screen and clicks one of its buttons. */
	private <T extends Activity> T fromSecurity(String name, String pwd, String button, Class<T> expected)
			throws Exception {
		AccountSafeActivity safe = open(fromCenter(name, pwd, "ll_account_saft"));
		click(safe, button);
		Intent next = shadowOf(safe).getNextStartedActivity();
		// A button that started nothing makes next null and fails here with a NullPointerException
		// before open is reached.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/**
	 * Casts the view found by id name, so it fails with a ClassCastException on a view that is not
	 * a TextView. Used for labels and for the masked values the screens fill in.
	 */
	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	/**
	 * Compares only the latest toast, so a matching toast followed by any other one no longer
	 * counts.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Builds the comparison as a condition so waitFor can re-check it while the screen updates the
	 * view.
	 */
	private static void waitForText(final Activity a, final String id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** J32: the login name's phone cannot be unbound; an empty email leads to binding one. */
	@Test
	public void securityMasksValuesAndKeepsTheLoginPhone() throws Exception {
		// The login name is the phone itself. It is masked as its first 3 digits, 5 stars and last
		// 3 digits, which is 11 characters for an 11-digit number. Its unbind button is expected
		// to stay disabled.
		AccountSafeActivity safe = open(fromCenter("13700137003", "phone777", "ll_account_saft"));
		assertEquals("137*****003", text(safe, "tel_et"));
		assertEquals("解绑", text(safe, "bindtel_button"));
		assertFalse(view(safe, "bindtel_button").isEnabled());
		// Even on the disabled button, the click is expected to give the explanation toast and
		// start no screen.
		click(safe, "bindtel_button");
		assertEquals("该号码是您的登录账号，不能解绑", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(safe).getNextStartedActivity());
		// With no email bound, the field is empty and the button leads to binding
		// (BindEmailActivity) rather than unbinding.
		assertEquals("", text(safe, "emailet_et"));
		assertEquals("绑定", text(safe, "bind_email_button"));
		click(safe, "bind_email_button");
		assertEquals(BindEmailActivity.class.getName(),
				shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
	}

	/** J33: the code is fetched (countdown, field locked), filled from the SMS, and binds the phone. */
	@Test
	public void bindPhone() throws Exception {
		// player02 has no phone bound, so the security button opens BindTelActivity, whose risk
		// label is expected to show the high level.
		BindTelActivity bind = fromSecurity("player02", "secret99", "bindtel_button", BindTelActivity.class);
		assertEquals("高风险", text(bind, "safe_level_tim"));
		type(bind, "tel_et", "13900000002");
		click(bind, "getcode_b");
		// The countdown label shows the code request went through; both the button and the number
		// field are then locked.
		waitForText(bind, "getcode_b", "60秒后重新获取");
		assertFalse(view(bind, "tel_et").isEnabled());
		assertFalse(view(bind, "getcode_b").isEnabled());
		SmsInbox.deliverCode("13900000002");
		// idle runs the main looper so the delivered SMS reaches the screen, which should fill in
		// exactly the code the server issued for that number.
		idle();
		assertEquals(StubServers.authCode("13900000002"), text(bind, "code_et"));

		// The countdown's end restores the button and the field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertFalse(view(bind, "getcode_b").isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("获取验证码", text(bind, "getcode_b"));
		assertTrue(view(bind, "getcode_b").isEnabled());
		assertTrue(view(bind, "tel_et").isEnabled());
		// a second code request keeps one SMS observer, which fills the new code
		int observers = smsObservers(bind);
		click(bind, "getcode_b");
		waitForText(bind, "getcode_b", "60秒后重新获取");
		assertEquals(observers, smsObservers(bind));
		SmsInbox.deliverCode("13900000002");
		idle();
		assertEquals(StubServers.authCode("13900000002"), text(bind, "code_et"));

		// The bind is checked both in the local user info and in the server's account record.
		click(bind, "bind_tv");
		waitFor(finishing(bind));
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", AnzhiUserCenter.getInstance().getUserInfo().getTel());
		assertEquals("13900000002", StubServers.account("player02").getString("telphone"));
	}

	/** J33's failures: the server's refusals are shown; an ended session sends the player to log in. */
	@Test
	public void bindPhoneFailures() throws Exception {
		BindTelActivity bind = fromSecurity("player02", "secret99", "bindtel_button", BindTelActivity.class);
		// This number is expected to belong to another account already. The server refuses the
		// code request, and the button keeps its plain label with no countdown.
		type(bind, "tel_et", "13800138001");
		click(bind, "getcode_b");
		waitFor(toast("该手机号已被其他账号绑定"));
		assertEquals("获取验证码", text(bind, "getcode_b"));

		type(bind, "tel_et", "13900000002");
		// Picks a code that surely differs from the issued one: "000000", or "111111" when the
		// issued code happens to be "000000".
		type(bind, "code_et", "000000".equals(StubServers.authCode("13900000002")) ? "111111" : "000000");
		click(bind, "bind_tv");
		waitFor(toast("验证码错误"));
		// A wrong code leaves the screen open so the player can retry.
		assertFalse(bind.isFinishing());

		// A session token the server does not know makes the next bind fail with the
		// expired-session answer. The screen should then start NewLoginActivity with relogin 1,
		// and the server's phone stays empty.
		AnzhiUserCenter.getInstance().setSessionToken("ended-session");
		click(bind, "bind_tv");
		waitFor(toast("登录信息已失效，请重新登录"));
		Intent next = shadowOf(bind).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("relogin", 0));
		assertEquals("", StubServers.account("player02").getString("telphone"));
	}

	/** J34: a VIP confirms the unbinding of the masked phone. */
	@Test
	public void unbindPhone() throws Exception {
		// player01 already has a phone bound, so the same button opens UnbindTelActivity, which
		// shows the phone masked like the security screen does.
		UnbindTelActivity unbind = fromSecurity("player01", "pass1234", "bindtel_button", UnbindTelActivity.class);
		assertEquals("138*****001", text(unbind, "tel_et"));
		click(unbind, "getcode_b");
		waitForText(unbind, "getcode_b", "60秒后重新获取");
		askAgainKeepsOneObserver(unbind, "getcode_b");
		SmsInbox.deliverCode("13800138001");
		idle();
		click(unbind, "bind_tv");
		// Unbinding asks first. The dialog's views are looked up by ids resolved from the
		// activity's package.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		assertEquals("您是会员用户，解绑手机后可能影响会员服务，确定要解绑吗？",
				((TextView) confirm.findViewById(id(unbind, "tv_desc"))).getText().toString());
		confirm.findViewById(id(unbind, "btn_confirm")).performClick();
		waitFor(finishing(unbind));
		assertEquals("手机解绑成功", ShadowToast.getTextOfLatestToast());
		// After unbinding, the local phone is null while the server record holds an empty string.
		assertNull(AnzhiUserCenter.getInstance().getUserInfo().getTel());
		assertEquals("", StubServers.account("player01").getString("telphone"));
	}

	/** J35: an email address gets a code and is bound. */
	@Test
	public void bindEmail() throws Exception {
		BindEmailActivity bind = fromSecurity("player02", "secret99", "bind_email_button", BindEmailActivity.class);
		type(bind, "email_et", "p2@example.com");
		click(bind, "getcode_b");
		waitForText(bind, "getcode_b", "60秒后重新获取");
		assertFalse(view(bind, "email_et").isEnabled());
		// Email codes come by no SMS, so the issued code is typed in by hand.
		type(bind, "code_et", StubServers.authCode("p2@example.com"));
		click(bind, "bind_tv");
		waitFor(finishing(bind));
		assertEquals("邮箱绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("p2@example.com", AnzhiUserCenter.getInstance().getUserInfo().getEmail());
		assertEquals("p2@example.com", StubServers.account("player02").getString("email"));
	}

	/** J36 (and J32's masks of a bound phone and email): the masked email is unbound after its code. */
	@Test
	public void unbindEmail() throws Exception {
		// player01 has both a phone and an email bound. For its 8-character local part, the
		// security screen keeps the first 2 characters, writes 5 stars and keeps the last
		// character, which is still 8 characters. The unbind screen instead keeps 3 characters and
		// writes 4 stars, which is 7.
		AccountSafeActivity safe = open(fromCenter("player01", "pass1234", "ll_account_saft"));
		assertEquals("138*****001", text(safe, "tel_et"));
		assertEquals("pl*****1@example.com", text(safe, "emailet_et"));
		assertTrue(view(safe, "bind_email_button").isEnabled());
		click(safe, "bind_email_button");
		UnbindEmailActivity unbind = open(shadowOf(safe).getNextStartedActivity());
		assertEquals("pla****@example.com", text(unbind, "email_et"));
		click(unbind, "getcode_b");
		// Waits for the email-code request to reach StubServers before the countdown label is
		// checked.
		waitForCall("getemailcode");
		waitForText(unbind, "getcode_b", "60秒后重新获取");
		type(unbind, "code_et", StubServers.authCode("player01@example.com"));
		click(unbind, "bind_tv");
		waitFor(finishing(unbind));
		assertEquals("邮箱解绑成功", ShadowToast.getTextOfLatestToast());
		assertNull(AnzhiUserCenter.getInstance().getUserInfo().getEmail());
		assertEquals("", StubServers.account("player01").getString("email"));
	}

	/** J37: a wrong old password shows the server's message; the change forgets the saved one and logs out. */
	@Test
	public void changePassword() throws Exception {
		// The game's login(): the logo screen installs the account databases, then the form opens.
		initSdk(CPInfo.ONLINE_GAME);
		AnzhiUserCenter.getInstance().login(game, true);
		LogoActivity logo = open(shadowOf(game).getNextStartedActivity());
		// The login form's start confirms the logo step ran before the center is opened with the
		// saved account.
		assertEquals(NewLoginActivity.class.getName(), waitForStarted(logo).getComponent().getClassName());
		ModifyPwdActivity modify = open(fromCenter("player02", "secret99", "ll_change_pwd"));
		type(modify, "oldPwd_et", "wrong-old");
		type(modify, "newPwd_et", "newpass1");
		EditText confirm = view(modify, "confirmPwd_et");
		confirm.requestFocus();
		shadowOf(modify).setCurrentFocus(confirm); // Robolectric's Activity keeps its own focus record
		// A confirmation that is only a prefix of the new password keeps submit disabled; only the
		// exact match enables it.
		confirm.setText("newpa");
		assertFalse(view(modify, "submit").isEnabled());
		confirm.setText("newpass1");
		assertTrue(view(modify, "submit").isEnabled());
		click(modify, "submit");
		waitFor(toast("原密码错误"));
		// A refused change must not log the player out.
		assertNull(lastCallback("key_logout"));

		// Before a successful change, the first saved account is player02 and still has its token.
		final UserTable users = UserTable.getInstance(modify);
		assertEquals("player02", users.getAllUserInfo().get(0).getLoginName());
		assertFalse(TextUtils.isEmpty(users.getAllUserInfo().get(0).getUserToken()));
		type(modify, "oldPwd_et", "secret99");
		click(modify, "submit");
		waitFor(toast("密码修改成功，请重新登录"));
		// A successful change reports a logout to the game, closes the screen and stores the new
		// password on the server.
		assertTrue(lastCallback("key_logout") != null);
		assertTrue(modify.isFinishing());
		assertEquals("newpass1", StubServers.account("player02").getString("password"));
		// The saved token is polled rather than asserted once, and it must become empty.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TextUtils.isEmpty(users.getAllUserInfo().get(0).getUserToken());
			}
		});
		// The reopened form keeps the saved login name but shows no password.
		NewLoginActivity form = open(NewLoginActivity.class, null);
		assertEquals("player02", text(form, "et_account"));
		assertEquals("", text(form, "et_pwd"));
	}

	/** J38 then J39: the payment password is set after an SMS code, then cleared; the center follows. */
	@Test
	public void setThenClearPayPassword() throws Exception {
		// A null row opens only the center. Its pay-password label must first read as not set.
		fromCenter("player02", "secret99", null);
		waitForRefresh("未设置");
		click(center.get(), "ll_pay_pwd");
		ShadowActivity.IntentForResult started = shadowOf(center.get()).getNextStartedActivityForResult();
		// Request code 100 ties the result to the center. The setting screen returns result code
		// 100 with ispaypwd 1, and the clearing screen returns 0; -1 would mean the extra is
		// missing.
		assertEquals(100, started.requestCode);
		PwdSettingActivity set = open(started.intent);
		type(set, "tel_et", "13900000002");
		click(set, "getcode_tv");
		waitForText(set, "getcode_tv", "60秒后重新获取");
		// Before this request the screen has no phone bound, which is why a number is typed and
		// the code arrives by SMS.
		askAgainKeepsOneObserver(set, "getcode_tv");
		SmsInbox.deliverCode("13900000002");
		idle();
		assertEquals(StubServers.authCode("13900000002"), text(set, "code_edittext"));
		type(set, "pwd_yuan", "pay123");
		type(set, "pwd_first", "pay124");
		click(set, "submit");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// The concatenation is empty only when both password fields were cleared after the
		// mismatch.
		assertEquals("", text(set, "pwd_yuan") + text(set, "pwd_first"));
		type(set, "pwd_yuan", "pay123");
		type(set, "pwd_first", "pay123");
		click(set, "submit");
		waitFor(finishing(set));
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(100, shadowOf(set).getResultCode());
		assertEquals(1, shadowOf(set).getResultIntent().getIntExtra("ispaypwd", -1));
		// Setting the payment password also binds the phone used for the code.
		assertEquals("13900000002", AnzhiUserCenter.getInstance().getUserInfo().getTel());
		// Pausing and resuming the center is what makes it show the new state; waitForRefresh then
		// polls the label.
		center.pause().resume();
		waitForRefresh("已设置");

		click(center.get(), "ll_pay_pwd");
		started = shadowOf(center.get()).getNextStartedActivityForResult();
		// Once a payment password exists, the same row opens the clearing screen instead.
		assertEquals(PwdSettingClearActivity.class.getName(), started.intent.getComponent().getClassName());
		PwdSettingClearActivity clear = open(started.intent);
		assertEquals("13900000002", text(clear, "nameid_tel"));
		// The clearing screen shows the bound phone and does not let it be edited.
		assertFalse(view(clear, "nameid_tel").isFocusable());
		click(clear, "getcode_tv");
		waitForText(clear, "getcode_tv", "60秒后重新获取");
		askAgainKeepsOneObserver(clear, "getcode_tv");
		type(clear, "code_edittext", StubServers.authCode("13900000002"));
		// Counting toasts shows the submission gives exactly one toast, the cancellation message.
		int toasts = ShadowToast.shownToastCount();
		click(clear, "submit");
		waitFor(finishing(clear));
		assertEquals("支付密码已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(100, shadowOf(clear).getResultCode());
		assertEquals(0, shadowOf(clear).getResultIntent().getIntExtra("ispaypwd", -1));
		center.pause().resume();
		waitForRefresh("未设置");
	}

	private void waitForRefresh(String state) throws Exception {
		waitForText(center.get(), "tv_pay_pwd", state);
	}

	/**
	 * After the countdown, a second code request through {@code button} leaves the screen's SMS
	 * observers as they were.
	 */
	private static void askAgainKeepsOneObserver(Activity a, String button) throws Exception {
		// Idling 61 seconds passes the 60-second countdown, so the button accepts a second
		// request. The observer count must then match the one taken before.
		int observers = smsObservers(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(a, button);
		waitForText(a, button, "60秒后重新获取");
		assertEquals(observers, smsObservers(a));
	}

	/** The SMS observers registered now (a screen adds one for each code it waits for). */
	static int smsObservers(Activity a) {
		// Counts the observers Robolectric's content resolver shadow holds for the SMS URI.
		// Package-visible so AfterLoginTest can reuse it.
		return shadowOf(a.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size();
	}

	private static int id(Activity a, String name) {
		// getIdentifier returns 0 for an unknown name, which then finds no view.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}
}
