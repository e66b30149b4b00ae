/*
 * Checks what a password login opens next: the notice fetched at init, the play-time reminder and
 * the bind window, and the same window opened from the pay page. The tests pop the intents started
 * by the login form in order and open each one, sometimes twice from the same intent, to try
 * different exits. The outcomes are read from the notice database, from statistics and calls
 * recorded by StubServers, and from the user info. The static helpers at the end (find, text,
 * textIs, finishing, waitForCall) are also used by AccountSecurityTest.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.usercenter.sdk.db.UserNoticeTable;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** Issue 7: what opens after a login (J21 notice, J22 bind window, J23 play-time reminder). */
public class AfterLoginTest extends SdkTestCase {

	/** J21: the unread notice fetched at init opens after the login; "more" marks it read. */
	@Test
	public void noticeOpensAfterLoginAndMoreMarksItRead() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		// Init fetches the notice in the background, so the test waits for the static flag before
		// logging in; otherwise the login could start nothing.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return NoticeContentInfo.ISSHOWNOTICE;
			}
		});
		NewLoginActivity form = loginWithPassword("player02", "secret99");
		Intent next = shadowOf(form).getNextStartedActivity();
		// The unread notice is the first screen the login form starts.
		assertEquals(NoticeActivtiy.class.getName(), next.getComponent().getClassName());

		NoticeActivtiy notice = open(next);
		assertEquals("开服公告", ((TextView) view(notice, "notice_title")).getText().toString());
		assertEquals("新服今日开启", ((TextView) view(notice, "notice_content")).getText().toString());
		assertEquals("2024-05-01 10:00:00", ((TextView) view(notice, "notice_time")).getText().toString());
		// Showing the notice sends a statistics record with action 1.
		waitForStatistics("1");
		click(notice, "anzhi_close");
		assertTrue(notice.isFinishing());
		// Closing the notice does not mark it read; only "more" does.
		assertTrue(UserNoticeTable.getInstance(notice).getReadNoticeIdByAppkey(StubServers.appKey()).isEmpty());

		notice = open(next);
		click(notice, "notice_more");
		assertEquals("notice_101", UserNoticeTable.getInstance(notice).getReadNoticeIdByAppkey(StubServers.appKey())
				.get(0).getNoticeID());
		Intent detail = shadowOf(notice).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The session token is URL-encoded twice. For example, "a b" becomes "a%20b" and then
		// "a%2520b".
		String sid = Uri.encode(Uri.encode(AnzhiUserCenter.getInstance().getSessionToken()));
		assertEquals(StubServers.base() + "/notice/101?from=sdk&appkey=" + StubServers.appKey() + "&sid=" + sid
				+ "&account=player02", detail.getStringExtra("content_url"));
		// "More" opens the detail page and closes the notice, then sends action 2.
		assertTrue(notice.isFinishing());
		waitForStatistics("2");

		// A new start of the game finds the notice read and does not show it again.
		initSdk(CPInfo.ONLINE_GAME);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The second start is known to have fetched its notice data once the init call
				// count reaches 2.
				return Collections.frequency(StubServers.calls(), "initinfo") == 2;
			}
		});
		// waitFor cannot show that something never happens. The fixed pause gives the init time to
		// raise the flag before the assertion checks that it stayed down.
		Thread.sleep(1000);
		assertFalse(NoticeContentInfo.ISSHOWNOTICE);
	}

	/**
	 * J22 (phone page) and J23: for a standalone game and an account with nothing bound, the third
	 * login (the bind round's first showing, and the warn_popup start value 3) opens the bind
	 * window and the reminder.
	 */
	@Test
	public void thirdLoginOpensBindWindowAndReminder() throws Exception {
		initSdk(CPInfo.STANDALONE_GAME);
		NewLoginActivity form = null;
		// Three logins in a row. Callbacks are cleared each time so only the last login's
		// callbacks remain, and form keeps the last form, whose started intents are read next.
		for (int i = 0; i < 3; i++) {
			callbacks.clear();
			form = loginWithPassword("player02", "secret99");
		}
		// On the third login the reminder is started before the bind window.
		Intent reminder = shadowOf(form).getNextStartedActivity();
		assertEquals(GameReminderActivity.class.getName(), reminder.getComponent().getClassName());
		Intent window = shadowOf(form).getNextStartedActivity();
		assertEquals(AccountSafeWindowActivity.class.getName(), window.getComponent().getClassName());
		// fromTag 0 marks a window opened after a login; the pay-page path uses 1.
		assertEquals(0, window.getIntExtra("fromTag", -1));

		GameReminderActivity r = open(reminder);
		click(r, "anzhi_close");
		assertTrue(r.isFinishing());
		// The same intent is opened again to check that confirm also finishes the reminder.
		r = open(reminder);
		click(r, "confirm");
		assertTrue(r.isFinishing());

		SmsInbox.install();
		AccountSafeWindowActivity w = open(window);
		View tel = view(w, "ll_tel");
		assertEquals(w.getString("anzhi_bind_tel_present_1"), text(tel, "tel_content"));
		((EditText) find(tel, "anzhi_tel")).setText("13900000002");
		find(tel, "anzhi_tel_getcode").performClick();
		waitForCall("getcode");
		waitFor(textIs(tel, "anzhi_tel_getcode", "60秒后重新获取"));
		assertFalse(find(tel, "anzhi_tel").isEnabled());
		int observers = AccountSecurityTest.smsObservers(w);
		// Idling 61 seconds passes the 60-second countdown before the second code request, whose
		// observer count must match.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		find(tel, "anzhi_tel_getcode").performClick();
		waitFor(textIs(tel, "anzhi_tel_getcode", "60秒后重新获取"));
		assertEquals(observers, AccountSecurityTest.smsObservers(w));
		SmsInbox.deliverCode("13900000002");
		// The SMS should fill the issued code into the phone page.
		waitFor(textIs(tel, "anzhi_code", StubServers.authCode("13900000002")));
		find(tel, "anzhi_now_bind").performClick();
		waitFor(finishing(w));
		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", AnzhiUserCenter.getInstance().getUserInfo().getTel());
		assertEquals("13900000002", StubServers.account("player02").getString("telphone"));
	}

	/**
	 * J22 from the pay page (tag 1, no round check): the window's tabs and swipe switch the pages,
	 * the email page binds the address; close finishes every screen.
	 */
	@Test
	public void payPageWindowBindsEmailAndCloses() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = loginWithPassword("player02", "secret99");
		while (shadowOf(form).getNextStartedActivity() != null) {
			// what the login opened
		}
		// Opens the window directly with tag 1, as the pay page does. Only the intent's extra is
		// checked.
		form.startBindWindow(form, 1);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("fromTag", -1));
		AccountSafeWindowActivity w = open(next);
		View mail = view(w, "ll_mail");
		assertEquals(w.getString("anzhi_bind_mail_present_2"), text(mail, "bind_present"));

		// The colour the selected tab is drawn in (ARGB, fully opaque).
		int orange = 0xffee8a05;
		TextView telTab = view(w, "bind_tel");
		TextView mailTab = view(w, "bind_email");
		assertEquals(orange, telTab.getCurrentTextColor());
		click(w, "bind_email");
		assertEquals(orange, mailTab.getCurrentTextColor());
		click(w, "bind_tel");
		assertEquals(orange, telTab.getCurrentTextColor());
		// The pages live inside the custom pager, so the mail page's parent is the pager to swipe.
		ViewPager pager = (ViewPager) mail.getParent();
		// Dragging from 90% to 10% of the width moves to the next page, which selects the mail
		// tab.
		swipe(pager, 0.9f, 0.1f);
		assertEquals(orange, mailTab.getCurrentTextColor());

		((EditText) find(mail, "anzhi_tel_mail")).setText("p2@example.com");
		find(mail, "btn_mail_getcode").performClick();
		waitForCall("getemailcode");
		waitFor(textIs(mail, "btn_mail_getcode", "60秒后重新获取"));
		((EditText) find(mail, "anzhi_code")).setText(StubServers.authCode("p2@example.com"));
		find(mail, "anzhi_mail_bind").performClick();
		waitFor(finishing(w));
		assertEquals("邮箱绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("p2@example.com", AnzhiUserCenter.getInstance().getUserInfo().getEmail());

		w = open(next);
		// Closing this window is expected to report exactly one "other" key back.
		keybacks.clear();
		click(w, "anzhi_close");
		assertTrue(w.isFinishing());
		assertEquals(Collections.singletonList("other"), keybacks);
	}

	/**
	 * Fakes a drag across the pager. Action 0 (down) starts at from times the width, four action-2
	 * moves follow at 40 ms steps, and action 1 (up) ends at 200 ms. With a width of 1000 and 0.9
	 * to 0.1, the moves land at 700, 500, 300 and 100. The final idle lets posted scrolling run.
	 */
	private static void swipe(ViewPager pager, float from, float to) {
		int w = pager.getWidth();
		long t = android.os.SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, w * from, 50, 0));
		for (int i = 1; i <= 4; i++) {
			float x = w * (from + (to - from) * i / 4);
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40 * i, 2, x, 50, 0));
		}
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, 1, w * to, 50, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * Fails with the id name as its message when the view is absent, instead of returning null.
	 */
	static View find(View root, String idName) {
		View v = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
		assertNotNull(idName, v);
		return v;
	}

	static String text(View root, String idName) {
		return ((TextView) find(root, idName)).getText().toString();
	}

	static Callable<Boolean> textIs(final View root, final String idName, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(root, idName));
			}
		};
	}

	/**
	 * Condition that turns true once the activity has called finish.
	 */
	static Callable<Boolean> finishing(final android.app.Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/**
	 * Condition on the request names StubServers has recorded so far.
	 */
	static void waitForCall(final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServers.calls().contains(name);
			}
		});
	}

	/** Waits for the notice statistics with the given action (1 shown, 2 opened) of notice 101. */
	private static void waitForStatistics(final String action) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scans every statistics request received so far for a device object that matches
				// all three fields.
				for (JSONObject ual : StubServers.ualRequests()) {
					JSONObject d = ual.optJSONObject("device");
					if (d != null && "notice".equals(d.optString("bz_type")) && "101".equals(d.optString("bz_id"))
							&& action.equals(d.optString("bz_action"))) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
