/*
 * Checks how the SDK's screens end. The close button finishes every open screen and reports one
 * back event to the game. The back key on the login form reports a different event when the form
 * was opened as a relogin. Expired sessions from a user-centre call, a market call and a page's
 * resLogin all lead back to the login form. keybacks holds the reported back events in order, and
 * relogin() reads the next started intent to confirm that it targets the login form with
 * relogin=1.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import stubs.StubServers;

/** J41: close the SDK and return to the game; J20: log in again when the session has expired. */
public class SessionEndTest extends SdkTestCase {

	@Test
	public void closeFinishesEveryScreenAndTellsTheGame() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = open(NewLoginActivity.class, null);
		ForgetPwdwebActivity page = open(ForgetPwdwebActivity.class, null);
		// Closing from the forgotten-password page also finishes the login form below it and
		// records a single back event, others.
		click(page, "ib_pay_close");
		assertTrue(form.isFinishing());
		assertTrue(page.isFinishing());
		assertEquals(Arrays.asList("others"), keybacks);

		form = open(NewLoginActivity.class, null);
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());
		form = open(NewLoginActivity.class, new Intent().putExtra("relogin", 1));
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A plain form's back key adds login, and a form opened with relogin=1 adds new_login.
		assertEquals(Arrays.asList("others", "login", "new_login"), keybacks);
	}

	@Test
	public void expiredSessionLeadsToTheLoginFormAgain() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		StubServers.reset();
		// Clearing the game's started activities means relogin() reads only what each screen below
		// starts.
		shadowOf(game).clearNextStartedActivities();

		// a user-centre call answered 51001
		UserDetailActivity detail = open(UserDetailActivity.class, null);
		NewLoginActivity form = open(relogin(detail));
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// a market call answered 403
		open(relogin(open(GiftBagActivity.class, null)));
		// a page's resLogin with no text
		ConsumHistoryWebViewActivity page = open(ConsumHistoryWebViewActivity.class, null);
		Object bridge = shadowOf(page.getWebView()).getJavascriptInterface("Android");
		// resLogin is looked up by reflection on the bridge's class and called with an empty
		// string, as a page reporting an expired login would.
		Method resLogin = bridge.getClass().getMethod("resLogin", String.class);
		resLogin.setAccessible(true);
		// Resetting the toasts makes sure the toast checked next comes from this call.
		ShadowToast.reset();
		resLogin.invoke(bridge, "");
		idle();
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		open(relogin(page));

		submitLogin(form, "player01", "pass1234");
		// Logging in from the first relogin form reports the stub account's uid in the login
		// callback.
		assertEquals(StubServers.account("player01").getString("uid"), lastCallback("key_login").getString("uid"));
	}

	@Test
	public void reloginCodesAre51000To51100AndMarket403() {
		initSdk(CPInfo.ONLINE_GAME);
		BaseActivity screen = open(NewLoginActivity.class, null);
		// getresLogin accepts 51000 through 51100 inclusive; 50999 and 51101 lie just outside and
		// are refused, as are 200 and 403.
		for (int code : new int[] { 51000, 51001, 51100 }) {
			assertTrue(screen.getresLogin(code));
		}
		for (int code : new int[] { 200, 403, 50999, 51101 }) {
			assertFalse(screen.getresLogin(code));
		}
		// Of the codes tried, getresMarketLogin accepts only 403; even 51001, which getresLogin
		// accepts, is refused.
		assertTrue(screen.getresMarketLogin(403));
		for (int code : new int[] { 200, 401, 404, 51001 }) {
			assertFalse(screen.getresMarketLogin(code));
		}
	}

	/** Waits for the screen to start the login form and checks that it is a relogin. */
	private static Intent relogin(android.app.Activity from) throws Exception {
		final Intent next = waitForStarted(from);
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("relogin", 0));
		return next;
	}
}
