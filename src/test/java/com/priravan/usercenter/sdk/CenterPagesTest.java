/*
 * Checks the center's web pages for buying coins, the payment history and coupons, using the
 * PostedWebView shadow to read what each page posted and to call its JavaScript bridge. fromCenter
 * logs in, opens the center, taps one row and opens the page it starts, keeping the center in
 * `main` so the tests can check it stays open. Each test then drives the bridge and checks toasts,
 * callbacks and the screens started.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.PostedWebView.js;
import static com.priravan.usercenter.sdk.UserCenterTest.openCenter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/** The center's pay pages: J43 buy coins, J44 the history, J45 my coupons. */
@Config(shadows = PostedWebView.class)
public class CenterPagesTest extends SdkTestCase {

	/** Logs in, opens the online center and taps one of its rows; returns the page it opens. */
	private <T extends BaseWebViewActivity> T fromCenter(String row, Class<T> page) throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		main = openCenter(game);
		click(main, row);
		T opened = open(UserCenterTest.waitForStarted(main, page));
		JSONObject msg = PayTest.postedMsg(opened);
		// Every page is expected to post a message with exactly two entries.
		assertEquals(2, msg.length());
		return opened;
	}

	/**
	 * Set by fromCenter; the coins test checks it stays open when the page closes.
	 */
	private UserCenterMainActivity main;

	private static String url(String interfaceName) {
		return StubServers.base() + "/web/mweb?interfaceName=" + interfaceName + "&appKey=" + StubServers.appKey();
	}

	@Test
	public void coinsPageUsesThePayBridgeAndWalksBack() throws Exception {
		CurrencyChargeWebViewActivity coins = fromCenter("ll_anzhi_recharge", CurrencyChargeWebViewActivity.class);
		assertEquals(url("torecharge"), PayTest.postedUrl(coins));
		// The page's orderResult bridge call is expected to reach the game as a pay callback with
		// code 200.
		js(coins.getWebView(), "orderResult", "17", "c-1", "30.00", "1", "充值成功", "20240501120000");
		assertEquals("200", lastCallback("key_pay").getString("code"));

		PostedWebView web = PostedWebView.of(coins.getWebView());
		// With a history entry, the first back only goes back in the web view. The second back,
		// with no history left, finishes just this page and reports no key back to the game.
		web.pushEntryToHistory(StubServers.base() + "/web/mweb/pay/result?order=c-1");
		click(coins, "btn_back");
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(coins.isFinishing());
		click(coins, "btn_back");
		assertTrue(coins.isFinishing());
		assertFalse(main.isFinishing());
		assertTrue(keybacks.isEmpty());
	}

	@Test
	public void historyPage() throws Exception {
		ConsumHistoryWebViewActivity history = fromCenter("ll_expense_record", ConsumHistoryWebViewActivity.class);
		assertEquals(url("toConsumAndRecharge"), PayTest.postedUrl(history));
		js(history.getWebView(), "Toast", "暂无记录");
		assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
		// resLogin starts the login form with relogin 1 and shows the given message as a toast.
		js(history.getWebView(), "resLogin", "请重新登录");
		Intent login = UserCenterTest.waitForStarted(history, NewLoginActivity.class);
		assertEquals(1, login.getIntExtra("relogin", 0));
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponsPage() throws Exception {
		RechargeRedPacketWebActivity coupons = fromCenter("ll_certificate", RechargeRedPacketWebActivity.class);
		assertEquals(url("toMyredbag"), PayTest.postedUrl(coupons));
		assertEquals("我的礼券", ((TextView) view(coupons, "txt_title")).getText().toString());
		js(coupons.getWebView(), "Toast", "礼券已过期");
		assertEquals("礼券已过期", ShadowToast.getTextOfLatestToast());
		// With an empty message, the expired-login text is shown instead.
		js(coupons.getWebView(), "resLogin", "");
		UserCenterTest.waitForStarted(coupons, NewLoginActivity.class);
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
