/*
 * Covers password login through NewLoginActivity: the form's field checks, the request, and what a
 * successful login leaves behind for the game and in local storage. It also covers the login
 * page's statistics report and the help offered after every fifth failure in a row. DataControl
 * keeps the failure count across calls, so several tests seed or read it directly to check when
 * recordLoginFailure comes round to true. Calls to the stub servers happen on other threads, so
 * results are awaited with waitFor or real sleeps before assertions.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

/**
 * J12: log in with an account and a password through the login form; J2: the game's options;
 * J69: the login page's statistics; J19: help after every fifth failure in a row.
 */
public class PasswordLoginTest extends SdkTestCase {

	@Test
	public void logsInAndTellsTheGame() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		center.setServerId("s7");
		center.setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		NewLoginActivity form = openLoginForm();
		// Four failures before the login: one more would be the fifth, so the later check shows
		// the successful login reset the count.
		for (int i = 0; i < 4; i++) {
			DataControl.getInstance(form).recordLoginFailure();
		}
		submitLogin(form, "player02", "secret99");
		JSONObject login = lastCallback("key_login");
		JSONObject account = StubServers.account("player02");
		assertEquals(account.getString("uid"), login.getString("uid"));
		assertEquals("player02", login.getString("login_name"));
		assertEquals(200, login.getInt("code"));
		assertEquals(center.getSessionToken(), login.getString("sid"));
		// The server id set before opening the form travels in the login request's msg.
		assertEquals("s7", StubServers.lastRequest("login").getJSONObject("msg").getString("serverid"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, form.getRequestedOrientation());
		assertTrue(form.isFinishing());

		// what every login path shares (LoginSuccessHandle)
		assertTrue(center.isIslogin());
		assertEquals(1, DataControl.getInstance(form).getLoginSuccessCount());
		// recordLoginFailure is true only on every fifth failure in a row; one call giving false
		// here shows the count restarted from zero.
		assertFalse("the login cleared the failure count", DataControl.getInstance(form).recordLoginFailure());
		List<UserInfo> saved = TableAccount.getInstance(form).getallUserinfo();
		assertEquals("player02", saved.get(0).getLoginName());
		assertEquals(account.getString("usertoken"), saved.get(0).getUserToken());
		UserInfo user = UserTable.getInstance(form).getAllUserInfo().get(0);
		assertEquals("player02", user.getLoginName());
		assertEquals(center.getSessionToken(), user.getSid());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The ad, text link and message requests, and the page report, all start after the
				// login on other threads, so they are awaited together.
				return StubServers.calls().containsAll(Arrays.asList("UCSDK_AD", "textlinks", "umsgather"))
						&& pageStatistics() != null;
			}
		});
		JSONObject page = pageStatistics();
		assertEquals("03", page.getString("pagec"));
		assertEquals("进入登录页面", page.getString("actionStat"));
	}

	/** The msg of the "ual" call that tells of the login page (03_01), or null. */
	private static JSONObject pageStatistics() {
		for (JSONObject ual : StubServers.ualRequests()) {
			JSONObject msg = ual.optJSONObject("msg");
			// optString gives an empty string for a missing action, so such reports are skipped.
			if (msg != null && "03_01".equals(msg.optString("action"))) {
				return msg;
			}
		}
		return null;
	}

	@Test
	public void formChecksItsFieldsAndCancelStopsTheRequest() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = open(NewLoginActivity.class, null);
		// Each row holds account, password and the string resource of the toast the form must
		// show: a name with %, comma, < or > is refused, and so are passwords of 5 or 17 digits.
		String[][] refused = { { "", "secret99", "anzhi_user_pwd_null" }, { "player02", " ", "anzhi_user_pwd_null" },
				{ "pl%yer", "secret99", "anzhi_user_name_error1" }, { "pl,yer", "secret99", "anzhi_user_name_error1" },
				{ "pl<yer", "secret99", "anzhi_user_name_error1" }, { "pl>yer", "secret99", "anzhi_user_name_error1" },
				{ "player02", "12345", "anzhi_user_pwd_error1" }, { "player02", "密码", "anzhi_user_pwd_error1" },
				{ "player02", "12345678901234567", "anzhi_user_pwd_error1" } };
		for (String[] c : refused) {
			type(form, c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], form.getString(c[2]), ShadowToast.getTextOfLatestToast());
			// A refused entry never shows the logging-in panel.
			assertEquals(View.GONE, view(form, "ll_login_dialog").getVisibility());
		}
		// These pass the checks, including a 16-digit password: the panel shows the account, and
		// btn_change cancels back to the form.
		for (String pwd : new String[] { "密码密", "1234567890123456" }) {
			type(form, "player02", pwd);
			idle();
			assertEquals(View.VISIBLE, view(form, "ll_login_dialog").getVisibility());
			assertEquals("安智账号：player02", ((TextView) view(form, "login_name")).getText().toString());
			click(form, "btn_change");
			assertEquals(View.VISIBLE, view(form, "rl_login").getVisibility());
		}
		// Waits 3.5 s of real time, so any delayed request would have been made; no login call
		// proves cancel stopped it.
		Thread.sleep(3500);
		idle();
		assertFalse(StubServers.calls().contains("login"));
	}

	@Test
	public void everyFifthFailureInARowOffersHelp() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = open(NewLoginActivity.class, null);
		Intent help = null;
		for (int i = 1; i <= 5; i++) {
			// The toast count is taken before each try, so the wait is for this try's toast and
			// not an earlier one.
			final int toasts = ShadowToast.shownToastCount();
			type(form, "player02", "wrong-pass");
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			idle();
			assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, view(form, "rl_login").getVisibility());
			help = shadowOf(game).getNextStartedActivity();
			// Only the fifth wrong password starts the help screen; tries 1 to 4 start nothing.
			assertEquals("try " + i, i == 5, help != null);
		}
		assertNull(lastCallback("key_login"));

		// J19: the help window
		LoginFailDailogActivity dialog = open(help);
		click(dialog, "tv_service");
		assertEquals(FeedbackWebViewActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// The help window's service link leaves the feedback page's static fromTag at 2.
		assertEquals(2, FeedbackWebViewActivity.fromTag);
		click(dialog, "btn_i_know");
		assertTrue(dialog.isFinishing());
		dialog = open(help);
		click(dialog, "iv_close");
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void failureCountComesRoundEveryFifth() {
		DataControl data = DataControl.getInstance(game);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			seen.append(data.recordLoginFailure() ? 'T' : '-');
			// i=4 is the fifth failure and gives T; i=5 and 6 are the sixth and seventh. The reset
			// after i=6 makes i=7 to 11 failures one to five again, so the next T falls at i=11
			// instead of i=9.
			if (i == 6) {
				data.resetLoginErrorCount();
			}
		}
		assertEquals("----T------T", seen.toString());
	}

	@Test
	public void testLogFollowsTheSwitch() {
		AnzhiUserCenter center = AnzhiUserCenter.getInstance();
		try {
			// With the test log off, a null-argument init writes nothing under the tag; with it
			// on, it logs why it stopped.
			center.azinitSDK(null, null, null, null);
			assertTrue(ShadowLog.getLogsForTag(AnzhiUserCenter.AZNHI_TAG).isEmpty());
			center.setOpendTestLog(true);
			center.azinitSDK(null, null, null, null);
			assertEquals("azinitSDK: activity or mCpInfo is null",
					ShadowLog.getLogsForTag(AnzhiUserCenter.AZNHI_TAG).get(0).msg);
		} finally {
			// Restored in finally so the switch on the shared singleton doesn't carry into other
			// tests.
			center.setOpendTestLog(false);
		}
	}

	private static void type(NewLoginActivity form, String name, String pwd) {
		((EditText) view(form, "et_account")).setText(name);
		((EditText) view(form, "et_pwd")).setText(pwd);
		click(form, "login_btn");
	}
}
