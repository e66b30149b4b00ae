/*
 * Tests of the web pages for registering and for resetting a forgotten password. The tests don't
 * run the pages: they load the page URL, feed verification SMS through SmsInbox, and call the
 * page's JavaScript bridge by reflection, as the page's script would. A successful registration
 * leads to a session check and a login callback to the game. A password reset clears the saved
 * token only for the named account.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

/**
 * J15: register on the web page; J16: reset a forgotten password on the web page. The pages are
 * not run: the tests call their JavaScript bridge "AnzhiActivitys" as the pages do.
 */
public class WebRegisterTest extends SdkTestCase {

	@Test
	public void registersOnThePageAndLogsIn() throws Exception {
		SmsInbox.install();
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		click(form, "name_register");
		WebRegisterActivity page = open(waitForStarted(form));
		String url = loaded(page);
		// Compared with startsWith, since the URL goes on after appchannel=.
		assertTrue(url, url.startsWith(StubServers.base() + "/mweb/account/1/reg?serviceId=022&serviceVersion=3.3"
				+ "&serviceType=0&hideHeader=true&appkey=" + StubServers.appKey() + "&appchannel="));

		SmsInbox.receive(page, "10690001", "【安智】您的注册验证码是：246810");
		idle();
		assertEquals("javascript:AZ.autoValidCode('246810')", loaded(page));
		// A code from a different sender does not reach the page: the last loaded URL is still the
		// first code's.
		SmsInbox.receive(page, "13800138000", "【安智】您的注册验证码是：135791");
		idle();
		assertEquals("javascript:AZ.autoValidCode('246810')", loaded(page));

		final JSONObject reg = StubServers.webRegister("newplayer", "newpass1");
		call(page, "registerSuccess", reg.toString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				JSONObject check = StubServers.lastRequest("validatelogin");
				// Also requires that the check carries this registration's sid, so an earlier
				// validatelogin does not count.
				return lastCallback("key_login") != null && check != null
						&& reg.getString("sid").equals(check.getJSONObject("msg").optString("sessiontoken"));
			}
		});
		JSONObject login = lastCallback("key_login");
		assertEquals(reg.getString("uid"), login.getString("uid"));
		assertEquals("newplayer", login.getString("login_name"));
		assertEquals(reg.getString("sid"), login.getString("sid"));
		assertEquals("1", StubServers.lastRequest("validatelogin").getJSONObject("msg").getString("type"));
		// The new account is saved as the first stored account.
		assertEquals("newplayer", TableAccount.getInstance(page).getallUserinfo().get(0).getLoginName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void anEmptyFieldLogsNobodyIn() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		WebRegisterActivity page = open(WebRegisterActivity.class, null);
		JSONObject reg = StubServers.webRegister("newplayer", "newpass1");
		for (String field : new String[] { "uid", "account", "sid" }) {
			// Each run blanks one field of a fresh copy, so every call has just one field empty.
			call(page, "registerSuccess", new JSONObject(reg.toString()).put(field, "").toString());
		}
		// Gives any background login time to run before checking that none took place.
		Thread.sleep(500);
		idle();
		assertNull(lastCallback("key_login"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void resetOnThePageForgetsTheSavedPassword() throws Exception {
		SmsInbox.install();
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		center.logout(game);
		// Two logins followed by logouts leave two stored accounts, which the reset page lists
		// most recent first: player02,player01.
		submitLogin(openLoginForm(), "player02", "secret99");
		center.logout(game);
		NewLoginActivity form = openLoginForm();
		click(form, "login_forget_pwd");
		ForgetPwdwebActivity page = open(waitForStarted(form));
		String url = loaded(page);
		assertTrue(url, url.startsWith(StubServers.base() + "/mweb/account/1/password/resetpwd?serviceId=022"
				+ "&serviceVersion=3.3&serviceType=0&hideHeader=true&account=player02,player01&appkey="
				+ StubServers.appKey() + "&appchannel="));
		SmsInbox.receive(page, "10690001", "【安智】找回密码的验证码为:975310");
		idle();
		assertEquals("javascript:AZ.autoValidCode('975310')", loaded(page));

		// Called with no arguments, the hook only closes the page.
		call(page, "resetPasswordSuccess");
		assertTrue(page.isFinishing());

		page = open(ForgetPwdwebActivity.class, null);
		// With an account name and a message, the page toasts the message, closes and opens the
		// login form.
		call(page, "resetPasswordSuccess", "player01", "密码已重置，请重新登录");
		idle();
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		assertEquals(NewLoginActivity.class.getName(), waitForStarted(page).getComponent().getClassName());
		for (UserInfo user : TableAccount.getInstance(page).getallUserinfo()) {
			// Only player01's saved token is cleared; every other account keeps its token.
			assertEquals(user.getLoginName(), "player01".equals(user.getLoginName()), "".equals(user.getUserToken()));
		}

		// the stored accounts have no names: the page opens with an empty account
		TableAccount accounts = TableAccount.getInstance(page);
		for (UserInfo user : accounts.getallUserinfo()) {
			// Each account is deleted and stored again with an empty name, since the name is what
			// identifies the row to delete.
			accounts.delUserInfo(user.getLoginName());
			user.setLoginName("");
			accounts.insertUserInfo(page, user);
		}
		page = open(ForgetPwdwebActivity.class, null);
		// With only nameless accounts stored, the account parameter is empty.
		assertTrue(loaded(page), loaded(page).contains("&account=&appkey="));
	}

	private static String loaded(BaseWebViewActivity page) {
		// Reads the last URL loaded into the page's web view, including javascript: calls.
		return shadowOf(page.getWebView()).getLastLoadedUrl();
	}

	/** Calls the page's bridge as its script would. */
	static void call(BaseWebViewActivity page, String method, String... args) throws Exception {
		Object bridge = shadowOf(page.getWebView()).getJavascriptInterface(
				page instanceof OpenLoginforQQActivity ? "Android" : "AnzhiActivitys");
		Class<?>[] types = new Class<?>[args.length];
		// The method is chosen by how many String arguments it takes, so overloads that differ
		// only in count can be reached.
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
		// Needed when the bridge class is not public, even though the method is.
		m.setAccessible(true);
		// The cast passes the strings as the call's arguments rather than as one array argument.
		m.invoke(bridge, (Object[]) args);
	}
}
