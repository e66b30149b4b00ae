/*
 * Exercises the gift bag screens against the stub servers. It covers the game's own gifts and
 * other games' gifts, my claimed gifts, the detail pages, paging of the full list, claiming with
 * retries, and download-then-claim for a game that is not installed. openGifts logs in, installs
 * the game's package, starts GiftBagActivity through FloatIconAction and waits until both sections
 * have rows. Replies arrive on worker threads while the screens post work to the main looper, so
 * waiting goes through waitUntil, which moves the main looper's clock on each poll. calls() counts
 * the request names StubServers recorded, to prove how often a request went out.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.db.GIftBagTable;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J48..J53: gift bags, from the float menu's gift item. */
public class GiftBagTest extends SdkTestCase {

	/** Logs player01 in (the game itself installed) and opens the gift screen as the float menu does. */
	private GiftBagActivity openGifts() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		// The game's own package is installed and the other game's is not. That is why tapping the
		// other game's row later brings up the download dialog.
		install(game.getPackageName());
		// Empties the queue so the next started activity is the one the gift action starts.
		shadowOf(game).clearNextStartedActivities();
		FloatIconAction.action(FloatIconAction.GIFT_BAG, game);
		final GiftBagActivity gifts = open(shadowOf(game).getNextStartedActivity());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the own-game section and the other-games section must have rows before the
				// screen is returned.
				return list(gifts, "layout_thisgift").getChildCount() > 0
						&& list(gifts, "layout_othergift").getChildCount() > 0;
			}
		});
		return gifts;
	}

	/**
	 * Registers the package in the shadow package manager with version code 1, so the SDK sees it
	 * as installed.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** The list a section of the gift screen holds. */
	private static ListView list(Activity a, String section) {
		// Each section is a ViewGroup whose first child is the ListView; any other layout fails
		// here with a ClassCastException.
		return (ListView) ((ViewGroup) view(a, section)).getChildAt(0);
	}

	private static String text(View root, String idName) {
		return ((TextView) root.findViewById(root.getResources().getIdentifier(idName, "id",
				root.getContext().getPackageName()))).getText().toString();
	}

	private static void tap(View root, String idName) {
		root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()))
				.performClick();
	}

	/** Like waitFor, but lets the main thread's clock run (claim retries are posted with a delay). */
	private static void waitUntil(final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Gives 50 ms of main-looper time per poll, so a task posted with a 100 ms delay
				// runs by the second poll.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return condition.call();
			}
		});
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** A finger moved from right to left across the view, as a swipe to the next page. */
	private static void swipeLeft(View v) {
		// All events share the down time t. Moves are 40 ms apart and each steps 10% of the width,
		// from 90% down to 10%, so the finger crosses 80% of the width to the left in 400 ms.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE,
					v.getWidth() * (0.9f - i * 0.1f), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Shows the list's last row and tells its listener that scrolling stopped there. */
	private static void scrollToEnd(ListView lv, AbsListView.OnScrollListener listener) {
		// Selects the last data row, not a footer. With 31 entries and one footer the selection is
		// 29.
		lv.setSelection(lv.getCount() - 1 - lv.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The listener (the screen itself, in every caller) is told directly that scrolling
		// stopped at the end. That is what makes it ask for the next page.
		listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void waitVisible(final Activity a, final String idName) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(a, idName).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Waits until the list holds {@code count} rows, {@code footers} of them footers. */
	private static void waitForFooters(final ListView lv, final int footers, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCount includes footer rows, so 21 entries with one footer means 20 gifts.
				return lv.getFooterViewsCount() == footers && lv.getCount() == count;
			}
		});
	}

	private static int calls(String name) {
		return Collections.frequency(StubServers.calls(), name);
	}

	private String clipboard() {
		// String.valueOf turns a null clipboard text into the string null instead of throwing.
		return String.valueOf(((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
	}

	@Test
	public void browsesGiftsAndTheirDetails() throws Exception {
		GiftBagActivity gifts = openGifts();
		assertEquals("示例游戏", ((TextView) view(gifts, "tv_this_gift")).getText().toString());
		ListView mine = list(gifts, "layout_thisgift");
		// Two own gifts come from the stub. Both fit in the section, so the more row stays hidden.
		assertEquals(2, mine.getChildCount());
		View row = mine.getChildAt(0);
		assertEquals("新手礼包", text(row, "gift_title"));
		assertEquals("截止时间：2030-12-31", text(row, "gift_validity"));
		assertEquals("剩余：3/3", text(row, "gift_num"));
		assertEquals("领取", text(row, "tv_get_gift"));
		assertEquals("见面礼包", text(list(gifts, "layout_othergift").getChildAt(0), "gift_title"));
		assertEquals(View.GONE, view(gifts, "ll_this_more").getVisibility());
		// a swipe to the left shows my gifts, the tab brings all gifts back
		ViewGroup pager = (ViewGroup) ((ViewGroup) view(gifts, "ll_main")).getChildAt(0);
		swipeLeft(pager);
		waitVisible(gifts, "mybag_list");
		// Swiping to my gifts sends exactly one querypackages request.
		assertEquals(1, calls("querypackages"));
		// player01 has none (a reply without data): only the footer
		assertEquals(1, ((ListView) view(gifts, "mybag_list")).getCount());
		// Tab colours are compared as raw ARGB ints. The selected colour moves from the my-gifts
		// tab to the all-gifts tab after the click.
		assertEquals(0xffee8a03, ((TextView) view(gifts, "tv_my_tab")).getCurrentTextColor());
		click(gifts, "tv_all_tab");
		assertEquals(0xffee8a03, ((TextView) view(gifts, "tv_all_tab")).getCurrentTextColor());
		assertEquals(0xff666666, ((TextView) view(gifts, "tv_my_tab")).getCurrentTextColor());

		// J50: a row opens its details (GIFT_DETAIL_COMPLETE)
		mine.performItemClick(row, 0, 0);
		GiftDetailsActivity details = open(shadowOf(gifts).getNextStartedActivity());
		waitVisible(details, "ll_main");
		assertEquals("金币x1000，体力x50", text(details.getWindow().getDecorView(), "tv_details"));
		assertEquals("游戏内设置-兑换码", ((TextView) view(details, "tv_usemethod")).getText().toString());
		assertEquals("剩余：3/3", ((TextView) view(details, "gift_num")).getText().toString());
		assertEquals("领取", ((TextView) view(details, "btn_gift_use")).getText().toString());
		assertEquals("周年礼包", ((TextView) view(details, "tv_more_1")).getText().toString());
		assertEquals(View.GONE, view(details, "ll_more_2").getVisibility());
		// a claim on the details page also turns the open list's row to "use"
		click(details, "btn_gift_use");
		waitForToast("领取成功");
		assertEquals("使用", ((TextView) view(details, "btn_gift_use")).getText().toString());
		assertEquals("使用", text(mine.getChildAt(0), "tv_get_gift"));
		click(details, "ll_more_1");
		Intent other = shadowOf(details).getNextStartedActivity();
		// The details page's more item carries the other gift's id as the GIFT_ID long extra,
		// which GiftDetailActivity reads.
		assertEquals(5002L, other.getLongExtra(GiftDetailActivity.GIFT_ID, 0));
		GiftDetailActivity finished = open(other);
		waitVisible(finished, "ll_main");
		assertEquals("已领完", ((TextView) view(finished, "btn_gift_use")).getText().toString());
		// A gift with none left shows the sold-out label, and its button cannot be clicked.
		assertFalse(view(finished, "btn_gift_use").isClickable());

		// a gift the market no longer has: 2004 closes the page with the server's words
		other.putExtra(GiftDetailActivity.GIFT_ID, 4999L);
		// The same intent is reused with only its id changed, to a gift the market does not have.
		GiftDetailActivity gone = open(other);
		waitForToast("礼包不存在");
		assertTrue(gone.isFinishing());
		// the same on the details page of a list row
		GiftbagInfo missing = new GiftbagInfo();
		missing.setGiftId(4999);
		final GiftDetailsActivity goneToo = open(new Intent(game, GiftDetailsActivity.class)
				.putExtra(GiftDetailsActivity.GIFT_INFO, missing));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return goneToo.isFinishing();
			}
		});
	}

	@Test
	public void moreRowPagesTheFullListTo204() throws Exception {
		// With 28 gifts added, the own section shows only 5 rows and the more row appears.
		StubServers.addGifts(5001, 28);
		GiftBagActivity gifts = openGifts();
		assertEquals(5, list(gifts, "layout_thisgift").getChildCount());
		assertEquals(View.VISIBLE, view(gifts, "ll_this_more").getVisibility());
		click(gifts, "thismore_ly");
		final MoreGiftbagActivity more = open(shadowOf(gifts).getNextStartedActivity());
		ListView shown = findList(more);
		// Pages hold 20: 21 entries is 20 gifts plus the loading footer. The next page makes 31
		// entries, which is 30 gifts.
		waitForFooters(shown, 1, 21);
		assertEquals("示例游戏礼包", more.getActionTitle());
		scrollToEnd(shown, more);
		waitForFooters(shown, 1, 31);
		// Three requests so far, two of them this screen's pages.
		assertEquals(3, calls("UC_GIFT_LIST"));
		// past the end: 204 drops the footer
		scrollToEnd(shown, more);
		waitForFooters(shown, 0, 30);
		assertEquals(4, calls("UC_GIFT_LIST"));

		// the details page's "more" header opens the same game's list, not the hot games' list
		ListView mine = list(gifts, "layout_thisgift");
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		GiftDetailsActivity details = open(shadowOf(gifts).getNextStartedActivity());
		waitVisible(details, "ll_main");
		// The hot-games count is taken before the click, so the later check proves the header sent
		// no such request.
		int hot = calls("UC_OTHER_GIFT_LIST");
		click(details, "more_head");
		ListView same = findList(open(shadowOf(details).getNextStartedActivity()));
		waitForFooters(same, 1, 21);
		// The new list makes its own first-page request, the fifth UC_GIFT_LIST.
		assertEquals(5, calls("UC_GIFT_LIST"));
		assertEquals(hot, calls("UC_OTHER_GIFT_LIST"));

		// a game without gifts: the empty first page ends the loading; closed, the list hears no claims
		ActivityController<MoreGiftbagActivity> empty = Robolectric.buildActivity(MoreGiftbagActivity.class,
				new Intent(game, MoreGiftbagActivity.class).putExtra(MoreGiftbagActivity.FROM_TAG,
						MoreGiftbagActivity.FROM_MORE).putExtra(MoreGiftbagActivity.PACKAGE_NAME, "com.example.nogifts"))
				.setup();
		// The overlay is the first child of the list's parent. It going GONE shows that loading
		// ended on the empty first page.
		final View overlay = ((ViewGroup) findList(empty.get()).getParent()).getChildAt(0);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return overlay.getVisibility() == View.GONE;
			}
		});
		// Destroying through the controller runs onDestroy, after which the activity must be gone
		// from BaseActivityControl's list.
		empty.destroy();
		assertFalse(BaseActivityControl.getInstance().getList().contains(empty.get()));
	}

	private static ListView findList(Activity a) {
		ViewGroup root = (ViewGroup) view(a, "container");
		// Descends through the last child at each level until a ListView is reached. A last child
		// that is not a ViewGroup would throw a ClassCastException.
		while (!(root instanceof ListView)) {
			View last = root.getChildAt(root.getChildCount() - 1);
			root = (ViewGroup) last;
		}
		return (ListView) root;
	}

	@Test
	public void claimsAGiftAndCopiesItsKey() throws Exception {
		StubServers.addGifts(5001, 1);
		// Gift 5003 is recorded as claimed for 10001 before the screen loads; the hot row checked
		// later shows it as already obtained.
		StubServers.claimGift("10001", 5003);
		GiftBagActivity gifts = openGifts();
		ListView own = list(gifts, "layout_thisgift");
		View row = own.getChildAt(0);
		tap(row, "get_gift_ly");
		// The label changes at once on the tap, before any reply; the success toast marks the
		// reply.
		assertEquals("领取中...", text(row, "tv_get_gift"));
		waitForToast("领取成功");
		assertEquals("使用", text(row, "tv_get_gift"));
		// A second tap on a claimed row copies its key instead of claiming again.
		tap(row, "get_gift_ly");
		assertEquals("激活码已复制", ShadowToast.getTextOfLatestToast());
		assertEquals("NEWBIE-0001", clipboard());
		// claimed before: the server's "obtained" shows as "use" and copies the key
		View hot = list(gifts, "layout_othergift").getChildAt(0);
		assertEquals("使用", text(hot, "tv_get_gift"));
		tap(hot, "get_gift_ly");
		assertEquals("OTHER-0001", clipboard());
		// none left: the button does nothing
		assertEquals("已领完", text(own.getChildAt(1), "tv_get_gift"));
		tap(own.getChildAt(1), "get_gift_ly");
		// Only the first claim reached the server. Copying a key and tapping the sold-out row sent
		// nothing.
		assertEquals(1, calls("GET_GIFT"));
		// all taken by others meanwhile: the server's message
		for (int uid = 10002; uid <= 10004; uid++) {
			StubServers.claimGift(String.valueOf(uid), 5004);
		}
		tap(own.getChildAt(2), "get_gift_ly");
		waitForToast("礼包已领完");
		assertEquals("领取", text(own.getChildAt(2), "tv_get_gift"));
		// no network
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(own.getChildAt(2), "get_gift_ly");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(2, calls("GET_GIFT"));
	}

	@Test
	public void claimAskedAgainIsRetriedUpToTheServersCount() throws Exception {
		StubServers.addGifts(5001, 2);
		// With these settings the client sends 4 GET_GIFT requests (the first and three retries)
		// and then shows the failure toast.
		StubServers.holdClaims(5001, 10, 100, 3);
		GiftBagActivity gifts = openGifts();
		View row = list(gifts, "layout_thisgift").getChildAt(0);
		tap(row, "get_gift_ly");
		waitForToast("礼包领取失败，请稍后重试");
		assertEquals(4, calls("GET_GIFT"));
		assertEquals("领取", text(row, "tv_get_gift"));
		// Lets real and looper time pass to show that no later retry is still scheduled: the count
		// stays at 4.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(4, calls("GET_GIFT"));

		// With 2 in place of 10, this claim takes 3 requests (from 4 to 7) and succeeds.
		StubServers.holdClaims(5001, 2, 100, 3);
		tap(row, "get_gift_ly");
		waitForToast("领取成功");
		assertEquals(7, calls("GET_GIFT"));
		assertEquals("使用", text(row, "tv_get_gift"));

		// two claims asked again at the same time: each keeps its own count
		StubServers.holdClaims(5004, 10, 100, 3);
		StubServers.holdClaims(5005, 10, 100, 3);
		ListView own = list(gifts, "layout_thisgift");
		tap(own.getChildAt(2), "get_gift_ly");
		tap(own.getChildAt(3), "get_gift_ly");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return calls("GET_GIFT") >= 15;
			}
		});
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals(15, calls("GET_GIFT"));

		// on both details pages the button answers again after the last retry and after a login request
		StubServers.holdClaims(5004, 10, 100, 3);
		StubServers.holdClaims(5005, 10, 100, 3);
		// One details page of each activity class claims under the same settings: 4 requests each,
		// so 15 + 8 = 23.
		own.performItemClick(own.getChildAt(2), 2, 2);
		GiftDetailsActivity details = open(shadowOf(gifts).getNextStartedActivity());
		GiftDetailActivity detail = open(new Intent(game, GiftDetailActivity.class)
				.putExtra(GiftDetailActivity.GIFT_ID, 5005L).putExtra(GiftDetailActivity.PACKAGE_NAME, game.getPackageName()));
		waitVisible(details, "ll_main");
		waitVisible(detail, "ll_main");
		claimOnPage(details);
		claimOnPage(detail);
		assertEquals(23, calls("GET_GIFT"));
		// With an ended session the claim leads to NewLoginActivity, yet each button must still
		// become clickable again with the claim label.
		AnzhiUserCenter.getInstance().setSessionToken("ended-session");
		claimOnPage(details);
		claimOnPage(detail);
		assertEquals(NewLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps a details page's claim button and waits until the claim has ended and the button answers again. */
	private static void claimOnPage(Activity page) throws Exception {
		final View button = view(page, "btn_gift_use");
		button.performClick();
		// The button is disabled as soon as it is tapped, while the claim runs.
		assertFalse(button.isClickable());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return button.isClickable();
			}
		});
		assertEquals("领取", ((TextView) button).getText().toString());
	}

	@Test
	public void downloadsTheGameThenClaimsWhenItIsInstalled() throws Exception {
		GiftBagActivity gifts = openGifts();
		View hot = list(gifts, "layout_othergift").getChildAt(0);
		// the dialog backed out of: the game installed meanwhile is not claimed
		tap(hot, "get_gift_ly");
		// Backing out of the dialog leaves no pending claim, so the install broadcast that follows
		// sends no GET_GIFT.
		ShadowDialog.getLatestDialog().cancel();
		install("com.example.othergame");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.othergame")));
		idle();
		// Removed again so the later taps still see the game as missing.
		shadowOf(game.getPackageManager()).deletePackage("com.example.othergame");
		// with the market app installed, its page for the game opens
		install("cn.goapk.market");
		tap(hot, "get_gift_ly");
		confirm(gifts);
		assertEquals("anzhimarket://details?id=7002&flag=1", shadowOf(gifts).getNextStartedActivity().getDataString());
		// otherwise the browser downloads it
		shadowOf(game.getPackageManager()).deletePackage("cn.goapk.market");
		tap(hot, "get_gift_ly");
		confirm(gifts);
		assertEquals("开始下载:另一款游戏", ShadowToast.getTextOfLatestToast());
		Intent browser = shadowOf(gifts).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(StubServers.base() + "/download/7002.apk", browser.getDataString());
		// None of the three taps claimed anything; the claim waits for the install.
		assertEquals(0, calls("GET_GIFT"));

		// After a confirmed download, the install broadcast now triggers the claim.
		install("com.example.othergame");
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.othergame")));
		waitForToast("领取成功");
		assertEquals("使用", text(hot, "tv_get_gift"));
		assertEquals(1, calls("GET_GIFT"));
	}

	/** Confirms the download dialog. */
	private static void confirm(Activity a) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(a.getResources().getIdentifier("btn_confirm", "id", a.getPackageName())).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void myGiftsListLocalThenServerRowsAndPageTo2003() throws Exception {
		// Claims for 10001 cover every id from 5001 to 5042 except 5002 and 5003: 42 - 2 = 40
		// claimed on the server. 5003 exists only in the local table.
		StubServers.addGifts(5001, 39);
		for (long id = 5001; id <= 5042; id++) {
			if (id < 5002 || id > 5003) {
				StubServers.claimGift("10001", id);
			}
		}
		GiftbagInfo local = new GiftbagInfo();
		local.setGiftId(5003);
		local.setGiftName("见面礼包");
		local.setActivationKey("LOCAL-KEY");
		local.setGiftdetails("金币x500");
		GIftBagTable.getInstance(game).saveObtainGiftbag("10001", local);
		final GiftBagActivity gifts = openGifts();
		click(gifts, "tv_my_tab");
		waitVisible(gifts, "mybag_list");
		ListView mine = view(gifts, "mybag_list");
		// 21 data rows: the stored local row, then a server page of 20.
		assertEquals(21, mine.getAdapter().getCount() - mine.getFooterViewsCount());
		assertEquals("激活码：LOCAL-KEY", text(mine.getChildAt(0), "activation_key"));
		View first = mine.getChildAt(1);
		assertEquals("有效期至：2024-05-01至2030-12-31", text(first, "valid_time"));
		String key = text(first, "activation_key");
		// The key has a per-gift suffix, so only its start is compared. substring(4) drops the
		// four-character label, colon included.
		assertTrue(key, key.startsWith("激活码：NEWBIE-0001-"));
		tap(first, "get_gift_ly");
		assertEquals("激活码已复制", ShadowToast.getTextOfLatestToast());
		assertEquals(key.substring(4), clipboard());

		// full pages of 20: the next page is asked for and the stored row stays once; 2003 drops the footer
		scrollToEnd(mine, gifts);
		waitForFooters(mine, 1, 42);
		scrollToEnd(mine, gifts);
		waitForFooters(mine, 0, 41);
		assertEquals(3, calls("querypackages"));

		// J50 from my gifts: packagedetail; the local row's gift is unknown to the server (2004)
		mine.performItemClick(first, 1, 1);
		GiftDetailsActivity details = open(shadowOf(gifts).getNextStartedActivity());
		waitVisible(details, "ll_main");
		// Opened from my gifts, the page hides the claim bar.
		assertEquals(View.GONE, view(details, "gift_bar_ly").getVisibility());
		assertEquals("截止时间：2030-12-31", ((TextView) view(details, "gift_endtime")).getText().toString());
		// its button copies the row's key, which the reply does not carry
		((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
		click(details, "btn_gift_use");
		assertEquals(key.substring(4), clipboard());
		mine.performItemClick(mine.getChildAt(0), 0, 0);
		GiftDetailsActivity gone = open(shadowOf(gifts).getNextStartedActivity());
		waitForToast("礼包不存在或已失效");
		assertTrue(gone.isFinishing());
	}
}
