/*
 * Exercises the SDK's pay path in Robolectric: a pay call goes through LoadingActivity to
 * GameChargeWebViewActivity. The page's posted body is decrypted with the stub's Des3 secret and
 * read back, and the page's JavaScript bridge is called through PostedWebView.js as the page
 * itself would. The payment plugins' static setPaid switches decide whether each plugin answers
 * paid, and the After method turns them all off again. The page controller is kept in a field, so
 * tests can pause and resume the latest page and read the last javascript: URL loaded into its
 * WebView.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.PostedWebView.js;
import static com.priravan.usercenter.sdk.UserCenterTest.started;
import static com.priravan.usercenter.sdk.UserCenterTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPayActivity;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

/** J7 pay through the charge page, J42 complete a payment and tell the game. */
@Config(shadows = PostedWebView.class)
public class PayTest extends SdkTestCase {

	/**
	 * Set by payPage, so lastJs and pause/resume act on the charge page opened most recently.
	 */
	private ActivityController<GameChargeWebViewActivity> page;

	@After
	public void unpaid() {
		// The switches are static, so without this one test's paid state would carry into the
		// next.
		PayTask.setPaid(false);
		PayActivity.setPaid(false);
		IpaynowPayActivity.setPaid(false);
	}

	/** J7: the game's pay call, through LoadingActivity, to the charge page. */
	private GameChargeWebViewActivity payPage() throws Exception {
		LoadingActivity loading = open(started(game, LoadingActivity.class));
		// A pay call starts the loading screen with EXTRA_SELECT set to 1.
		assertEquals(1, loading.getIntent().getIntExtra("EXTRA_SELECT", 0));
		Intent charge = UserCenterTest.waitForStarted(loading, GameChargeWebViewActivity.class);
		// setup takes the page through create, start and resume, so its WebView is set up before
		// tests read what it posted.
		page = Robolectric.buildActivity(GameChargeWebViewActivity.class, charge).setup();
		return page.get();
	}

	/** Logs in and opens the charge page with the default pay call. */
	private GameChargeWebViewActivity payPageOf(String name, String pwd) throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword(name, pwd);
		AnzhiUserCenter.getInstance().pay(game, "role=7");
		return payPage();
	}

	/** The msg of the Des3 envelope the page was posted with. */
	static JSONObject postedMsg(BaseWebViewActivity page) throws Exception {
		String text = PostedWebView.of(page.getWebView()).getPostedText();
		JSONObject envelope = new JSONObject(Des3Util.decrypt(text, StubServers.secret()));
		JSONObject msg = envelope.getJSONObject("body").getJSONObject("msg");
		// The body's time must equal the envelope head's time and carry the current session token,
		// so every decrypted page checks both.
		assertEquals(envelope.getJSONObject("head").getString("time"), msg.getString("time"));
		assertEquals(AnzhiUserCenter.getInstance().getSessionToken(), msg.getString("sessiontoken"));
		return msg;
	}

	static String postedUrl(BaseWebViewActivity page) {
		return PostedWebView.of(page.getWebView()).getPostedUrl();
	}

	private String lastJs() {
		return PostedWebView.of(page.get().getWebView()).getLastLoadedUrl();
	}

	@Test
	public void payPostsTheOrderToTheChargePage() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		center.pay(game, 3, 12.345f, "100钻石", "role=7");
		GameChargeWebViewActivity charge = payPage();
		assertEquals(StubServers.base() + "/web/mweb?interfaceName=topay&appKey=" + StubServers.appKey(),
				postedUrl(charge));
		JSONObject msg = postedMsg(charge);
		assertEquals("100钻石", msg.getString("desc"));
		assertEquals(3, msg.getInt("which"));
		// The 12.345 passed to pay goes out as 12.35: two decimals, rounded.
		assertEquals("12.35", msg.getString("price"));
		assertEquals(0, msg.getInt("iscallback"));
		assertEquals("role=7", msg.getString("callbackinfo"));

		// the default pay goes on to the page even when the session check fails
		center.setSessionToken("ended-session");
		center.pay(game, "role=8");
		msg = postedMsg(payPage());
		assertEquals("anzhi", msg.getString("desc"));
		assertEquals("0.0", msg.getString("price"));
		assertTrue(StubServers.calls().contains("validatelogin"));

		// Drains the started-activity queue, so the final null check sees only what the four
		// refused calls started.
		while (shadowOf(game).getNextStartedActivity() != null) {
			// what the login opened meanwhile (the notice)
		}
		// Refused pays: a null activity, a null desc, a negative price, and a standalone game;
		// none of them starts an activity.
		center.pay(null, 1, 1f, "d", null);
		center.pay(game, 1, 1f, null, null);
		center.pay(game, 1, -0.01f, "d", null);
		center.getCPInfo().setGameType(CPInfo.STANDALONE_GAME);
		center.pay(game, 1, 1f, "d", null);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void backFollowsTheMonitoredPayUrls() throws Exception {
		GameChargeWebViewActivity charge = payPageOf("player01", "pass1234");
		PostedWebView web = PostedWebView.of(charge.getWebView());
		// a page of another site gets no bridge; the way back to the pay server's pages brings it back
		String other = "http://pages.example/offer", coupons = StubServers.base() + "/web/mweb/coupons";
		// Each URL goes through shouldOverrideUrlLoading and then into history; the "Android"
		// bridge is present only while the page is on the pay server.
		for (String url : new String[] { other, coupons, other }) {
			web.getWebViewClient().shouldOverrideUrlLoading(charge.getWebView(), url);
			web.pushEntryToHistory(url);
			assertEquals(url, !url.equals(other), web.getJavascriptInterface("Android") != null);
		}
		// and so does a step back to them; a step back to the other site takes it off again
		click(charge, "btn_back");
		assertNotNull(web.getJavascriptInterface("Android"));
		click(charge, "btn_back");
		assertNull(web.getJavascriptInterface("Android"));
		// From a gateway page, back goes back inside the WebView instead of finishing the page.
		web.pushEntryToHistory(StubServers.base() + "/gateway/alipay?order=1");
		click(charge, "btn_back");
		assertFalse(charge.isFinishing());
		assertEquals(2, web.getGoBackInvocations());
		web.pushEntryToHistory(coupons);
		click(charge, "btn_back");
		assertEquals(3, web.getGoBackInvocations());
		assertNotNull(web.getJavascriptInterface("Android"));
		assertFalse(charge.isFinishing());
		// From a result page, back finishes the page, and the game's last key back is gamePay.
		web.pushEntryToHistory(StubServers.base() + "/web/mweb/pay/result?order=1");
		click(charge, "btn_back");
		assertTrue(charge.isFinishing());
		assertEquals("gamePay", keybacks.get(keybacks.size() - 1));

		// without history back closes the page
		AnzhiUserCenter.getInstance().pay(game, "role=7");
		charge = payPage();
		click(charge, "btn_back");
		assertTrue(charge.isFinishing());
	}

	@Test
	public void channelsAnswerUnpaidUntilTheTestPays() throws Exception {
		GameChargeWebViewActivity charge = payPageOf("player01", "pass1234");
		WebView web = charge.getWebView();

		// 17 Alipay
		String order = "{\"content\":\"out_trade_no%253D%2522o17%2522\",\"sign\":\"s17\"}";
		js(web, "pay", "17", order, "6.00", "o17", "s17", 17, "payBack");
		// Unpaid: a failure toast and no callback into the page.
		waitForToast("支付失败");
		assertNull(lastJs());
		PayTask.setPaid(true);
		js(web, "pay", "17", order, "6.00", "o17", "s17", 17, "payBack");
		waitForToast("支付成功");
		assertEquals("javascript:payBack('1')", lastJs());
		// A third call after the success is answered only by its own toast.
		js(web, "pay", "17", order, "6.00", "o17", "s17", 17, "payBack");
		assertEquals("支付宝拦截—————测试", ShadowToast.getTextOfLatestToast());
		page.pause().resume();

		// 9 UnionPay: its pay screen answers for result
		js(web, "pay", "9", "tn-9", "6.00", "o9", "s9", 9, "unionBack");
		// UnionPay's screen is started for result with the trade number and mode "00"; its unpaid
		// answer gives a failure toast and leaves the last script unchanged.
		Intent plugin = payScreen(charge, PayActivity.class);
		assertEquals("tn-9", plugin.getStringExtra("tn"));
		assertEquals("00", plugin.getStringExtra("mode"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:payBack('1')", lastJs());
		PayActivity.setPaid(true);
		js(web, "pay", "9", "tn-9", "6.00", "o9", "s9", 9, "unionBack");
		payScreen(charge, PayActivity.class);
		assertEquals("javascript:unionBack('1')", lastJs());
		page.pause().resume();

		// 16 ipaynow: needs WeChat 520 or later; its pay screen answers for result
		js(web, "pay", "16", "order16", "6.00", "o16", "s16", 16, "wxBack");
		// No WeChat package is installed, so only a toast follows.
		assertEquals("您尚未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// versionCode 600 is at or above the 520 this channel needs.
		wechat.versionCode = 600;
		shadowOf(game.getPackageManager()).installPackage(wechat);
		js(web, "pay", "16", "order16", "6.00", "o16", "s16", 16, "wxBack");
		idle();
		// A dialog shows while the ipaynow screen runs, and it closes once the screen's result is
		// handed back.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("order16", payScreen(charge, IpaynowPayActivity.class).getStringExtra("order"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:unionBack('1')", lastJs());
		IpaynowPayActivity.setPaid(true);
		js(web, "pay", "16", "order16", "6.00", "o16", "s16", 16, "wxBack");
		payScreen(charge, IpaynowPayActivity.class);
		assertEquals("javascript:wxBack('1')", lastJs());
	}

	/** A plugin's pay screen: started for result, its answer handed back to the page. */
	private static Intent payScreen(Activity charge, Class<? extends Activity> type) throws Exception {
		Intent plugin = UserCenterTest.waitForStarted(charge, type);
		Activity screen = open(plugin);
		assertTrue(screen.isFinishing());
		// The plugin screen finishes at once; its result code and intent are fed back to the
		// charge page, as onActivityResult would receive them.
		shadowOf(charge).receiveResult(plugin, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return plugin;
	}

	@Test
	public void smsPaymentReportsTheSentResult() throws Exception {
		GameChargeWebViewActivity charge = payPageOf("player01", "pass1234");
		WebView web = charge.getWebView();
		shadowOf((TelephonyManager) charge.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		// another operator's code: nothing is sent, the page hears '0'
		js(web, "sendMessage", "10658001", "PAY 6", "smsBack", "2");
		idle();
		assertEquals("javascript:smsBack('0')", lastJs());
		assertNull(sms.getLastSentTextMessageParams());

		js(web, "sendMessage", "10658001", "PAY 6", "smsBack", "1");
		answerSms(sms, "确认发送短信至10658001：PAY 6", AlertDialog.BUTTON_NEUTRAL);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("10658001", sent.getDestinationAddress());
		assertEquals("PAY 6", sent.getText());
		// The sent PendingIntent is fired by hand with RESULT_OK, as the radio would, and the page
		// hears '1'.
		sent.getSentIntent().send(charge, Activity.RESULT_OK, null);
		idle();
		assertEquals("javascript:smsBack('1')", lastJs());

		sms.clearLastSentTextMessageParams();
		// The longer call with extra arguments sends the same way; its sent result here is an
		// error, so the page hears '0'.
		js(web, "sendMessage", "10658002", "PAY 7", "smsBack7", "1", "1", "player01", "ok");
		answerSms(sms, "确认发送短信至10658002：PAY 7", AlertDialog.BUTTON_NEUTRAL);
		sent = sms.getLastSentTextMessageParams();
		assertEquals("PAY 7", sent.getText());
		sent.getSentIntent().send(charge, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		idle();
		assertEquals("javascript:smsBack7('0')", lastJs());

		// the user declines: nothing is sent, the page hears '0'
		sms.clearLastSentTextMessageParams();
		js(web, "sendMessage", "10658001", "PAY 6", "smsBack", "1");
		answerSms(sms, "确认发送短信至10658001：PAY 6", AlertDialog.BUTTON_NEGATIVE);
		assertNull(sms.getLastSentTextMessageParams());
		assertEquals("javascript:smsBack('0')", lastJs());
	}

	/** The confirmation the page's SMS waits for: nothing is sent before the user answers it with {@code button}. */
	private static void answerSms(ShadowSmsManager sms, String message, int button) {
		idle();
		assertNull(sms.getLastSentTextMessageParams());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(ask).getMessage().toString());
		ask.getButton(button).performClick();
		idle();
	}

	/** No sent-result within 50 s: the page hears '0' (the code waits 50 s of real time). */
	@Test
	public void smsPaymentTimesOutWithoutASentResult() throws Exception {
		GameChargeWebViewActivity charge = payPageOf("player01", "pass1234");
		shadowOf((TelephonyManager) charge.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46000");
		js(charge.getWebView(), "sendMessage", "10658001", "PAY 6", "smsBack", "1");
		answerSms(shadowOf(SmsManager.getDefault()), "确认发送短信至10658001：PAY 6", AlertDialog.BUTTON_NEUTRAL);
		// After 45 s the 50 s timeout has not yet fired, so no callback is expected; waitFor then
		// covers the rest.
		Thread.sleep(45 * 1000);
		idle();
		assertNull(lastJs());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "javascript:smsBack('0')".equals(lastJs());
			}
		});
	}

	@Test
	public void orderResultAndTheOtherBridgeCalls() throws Exception {
		GameChargeWebViewActivity charge = payPageOf("player02", "secret99");
		WebView web = charge.getWebView();
		// Each pair maps the status the page reports to the code the game receives: 1 gives 200, 2
		// and 3 give 201, 0 gives 0.
		String[][] codes = { { "1", "200" }, { "2", "201" }, { "3", "201" }, { "0", "0" } };
		for (String[] code : codes) {
			js(web, "orderResult", "17", "o-" + code[0], "6.00", code[0], "说明", "20240501120000");
			JSONObject pay = lastCallback("key_pay");
			assertEquals(code[1], pay.getString("code"));
			assertEquals("o-" + code[0], pay.getString("order_id"));
		}
		JSONObject pay = lastCallback("key_pay");
		// The last callback also carries version 1.0 and the pay type, price, desc and time passed
		// to orderResult.
		assertEquals("1.0|17|6.00|说明|20240501120000", pay.getString("ver") + "|" + pay.getString("pay_type") + "|"
				+ pay.getString("price") + "|" + pay.getString("desc") + "|" + pay.getString("time"));
		// the page's prompt gets what the user typed
		JsPromptResult typed = new JsPromptResult(r -> { });
		shadowOf(web).getWebChromeClient().onJsPrompt(web, postedUrl(charge), "手机号", "", typed);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(charge.getResources().getIdentifier("JavaScriptPromptInput", "id",
				charge.getPackageName()))).setText("13800138000");
		// BUTTON_NEUTRAL confirms the prompt and passes the typed text to the result.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("13800138000", typed.getStringResult());
		// go with "3" opens the currency charge page and closes this one.
		js(web, "go", "3");
		UserCenterTest.waitForStarted(charge, CurrencyChargeWebViewActivity.class);
		assertTrue(charge.isFinishing());

		// an account with nothing bound is sent to bind one
		AnzhiUserCenter.getInstance().pay(game, "role=7");
		charge = payPage();
		js(charge.getWebView(), "go", "1");
		assertTrue(charge.isFinishing());
		Intent bind = UserCenterTest.waitForStarted(charge, AccountSafeWindowActivity.class);
		// The binding screen is started with fromTag 1.
		assertEquals(1, bind.getIntExtra("fromTag", 0));
	}

}
