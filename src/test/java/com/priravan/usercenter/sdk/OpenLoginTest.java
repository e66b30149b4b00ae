/*
 * Checks the QQ and Weibo login screens without running their web pages. The screen's post target
 * is read back from the log, and the page's JavaScript bridge is called directly with the answers
 * a page would send. A login shows up as the SDK's key_login callback, which loggedIn polls for
 * with waitFor before reading it.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

/**
 * J17: log in with QQ; J18: log in with Weibo. The open-login pages are not run: the tests call
 * their JavaScript bridge "Android" as the pages do.
 */
public class OpenLoginTest extends SdkTestCase {

	@Test
	public void qqPageLogsThePlayerIn() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		click(form, "iv_qq_login");
		OpenLoginforQQActivity page = open(waitForStarted(form));
		// No one is logged in yet, so the screen posts token=null.
		assertEquals("WebView postUrl = " + StubServers.base() + "/web/api/sdk/1/open-login/qq?appKey="
				+ StubServers.appKey() + "&token=null&type=0", posted());

		// A failure answer (sc 40100) leaves the page open and gives the game no login callback.
		WebRegisterTest.call(page, "authlogin", "{\"sc\":40100,\"st\":\"授权失败\"}");
		idle();
		assertNull(lastCallback("key_login"));
		assertFalse(page.isFinishing());

		// StubServers builds the success answer for this open id and nickname; the account it maps
		// to is named openid@qq, as the asserts below show.
		WebRegisterTest.call(page, "authlogin", StubServers.openLogin("qq", "qq-openid-1", "小Q"));
		JSONObject login = loggedIn();
		assertEquals(StubServers.account("qq-openid-1@qq").getString("uid"), login.getString("uid"));
		assertEquals("qq-openid-1@qq", login.getString("login_name"));
		assertEquals("小Q", login.getString("nick_name"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void weiboPageLogsThePlayerIn() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		click(form, "iv_weibo_login");
		OpenLoginforWeiboActivity page = open(waitForStarted(form));
		assertEquals("微博登录", page.mTxtViewTitle.getText().toString());
		assertTrue(posted().contains("/open-login/weibo?"));
		WebRegisterTest.call(page, "authlogin", StubServers.openLogin("weibo", "wb-openid-1", "微博用户"));
		assertEquals("wb-openid-1@weibo", loggedIn().getString("login_name"));
		assertTrue(page.isFinishing());
	}

	/** What the screen logged of the page it posted to (WebView runs nothing here). */
	private static String posted() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BaseWebViewActivity");
		// Scans from the newest entry, so the latest post wins when the screen posted more than
		// once; null when nothing was posted.
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith("WebView postUrl = ")) {
				return logs.get(i).msg;
			}
		}
		return null;
	}

	private JSONObject loggedIn() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastCallback("key_login") != null;
			}
		});
		return lastCallback("key_login");
	}
}
