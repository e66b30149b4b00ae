/*
 * Drives the exit advertisement against the stub servers. After login the SDK fetches an ad and
 * stores it with its pictures: either a banner of type 1, or a set of four recommended apps.
 * azoutGame opens OutGameAdActivity on a first press and leaves on a second press within three
 * seconds. loginAndFetchAd must run first in each test, because it waits for the stored ad and
 * empties the started-activity queue, so firstPress sees only the ad screen. adEvents reads the
 * out_ad statistics back from the requests the stub recorded, and outGameCalls and keybacks show
 * what reached the game.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priravan.usercenter.market.db.TableAdvertInfo;
import com.priravan.usercenter.market.db.TableRecommendAppInfo;
import com.priravan.usercenter.sdk.item.AdvertInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.sdk.util.DrawableUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J68 fetch the exit ad, J11 press back twice to leave, J64 act on the exit ad. */
public class ExitAdTest extends SdkTestCase {

	/** Logs player01 in and waits until the exit ad and its pictures are stored. */
	private AdvertInfo loginAndFetchAd() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		// Ready means the ad row exists and its pictures load. For type 1 that is the ad's own
		// picture; otherwise all four recommended apps must be stored, and the fourth app's icon
		// must load.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AdvertInfo ad = TableAdvertInfo.getInstance(game).findOne(null);
				if (ad == null) {
					return false;
				}
				if (ad.getAdType() == 1) {
					return DrawableUtil.getIconImageByAdInfo(ad, game) != null;
				}
				List<RecommendAppInfo> apps = TableRecommendAppInfo.getInstance(game).getRecommendAppInfoList();
				return apps.size() == 4 && DrawableUtil.getIconImageByRecInfo(apps.get(3)) != null;
			}
		});
		// Drops the activities that login started, so that getNextStartedActivity in firstPress
		// returns the one azoutGame starts.
		shadowOf(game).clearNextStartedActivities();
		return TableAdvertInfo.getInstance(game).findOne(null);
	}

	/** The first press of the back key: the exit ad it opens. */
	private OutGameAdActivity firstPress() throws Exception {
		AnzhiUserCenter.getInstance().azoutGame();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(OutGameAdActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/**
	 * The statistics events (bz_type/bz_action/bz_id) the ad screen sent, sorted (they go out on
	 * worker threads), once {@code count} have come.
	 */
	private List<String> adEvents(final int count) throws Exception {
		final List<String> events = new ArrayList<String>();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Cleared on every poll because ualRequests returns all recorded requests each
				// time; without this, events from earlier polls would be counted again.
				events.clear();
				for (JSONObject ual : StubServers.ualRequests()) {
					JSONObject d = ual.getJSONObject("device");
					// optString gives an empty string when bz_type is absent, so requests without
					// it are skipped rather than throwing. Only matching requests must carry all
					// three fields.
					if (d.optString("bz_type").startsWith("out_ad")) {
						events.add(d.getString("bz_type") + "/" + d.getString("bz_action") + "/" + d.getString("bz_id"));
					}
				}
				return events.size() >= count;
			}
		});
		// Sorting removes the dependence on which worker thread posted first, so the result can be
		// compared with a fixed expected list.
		Collections.sort(events);
		return events;
	}

	@Test
	public void loginFetchesTheAdAndItsPicture() throws Exception {
		AdvertInfo ad = loginAndFetchAd();
		assertTrue(StubServers.calls().contains("UCSDK_AD"));
		assertEquals(601, ad.getAdId());
		assertEquals(1, ad.getAdType());
		assertEquals(1, ad.getAdOpenUrlType());
		assertEquals(StubServers.base() + "/ad/601?from=sdk", ad.getAdOpenUrl());
		// the expiry rule: an ad past its end shows no picture although the picture is stored
		ad.setEndtime(System.currentTimeMillis() / 1000L - 1);
		assertNull(DrawableUtil.getIconImageByAdInfo(ad, game));
		assertNotNull(DrawableUtil.getImageByName(ad.getAd_picture()));
	}

	/** The ad reply stalls halfway: the request is given up, not sent again and again. */
	@Test
	public void aStalledAdReplyIsAskedForOnce() throws Exception {
		// The stub holds the UCSDK_AD reply open. After the first request is seen, the test waits
		// 15 s and expects the request log to still hold it only once.
		StubServers.stallMarket("UCSDK_AD");
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServers.calls().contains("UCSDK_AD");
			}
		});
		Thread.sleep(15 * 1000);
		assertEquals(1, Collections.frequency(StubServers.calls(), "UCSDK_AD"));
	}

	@Test
	public void backTwiceWithinThreeSecondsLeavesTheGame() throws Exception {
		loginAndFetchAd();
		// Toasts are counted from what login already showed, so the checks below measure only the
		// back presses.
		int toasts = ShadowToast.shownToastCount();
		firstPress();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// after 3 s the press counts as a first one again; the ad shows once per azinitSDK
		Thread.sleep(3300);
		AnzhiUserCenter.getInstance().azoutGame();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// More than 3 s after the first press, this call acts as a first press again: one more
		// toast, no ad screen, and no exit callback.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(0, outGameCalls);
		// Within 3 s of the previous call this is the second press, so the game's exit callback
		// runs once and the user is no longer logged in.
		AnzhiUserCenter.getInstance().azoutGame();
		assertEquals(1, outGameCalls);
		assertFalse(AnzhiUserCenter.getInstance().isIslogin());
	}

	@Test
	public void bannerAdOpensItsPageAndLeaves() throws Exception {
		AdvertInfo ad = loginAndFetchAd();
		OutGameAdActivity screen = firstPress();
		assertEquals(View.VISIBLE, view(screen, "ll_banner").getVisibility());
		assertEquals(View.GONE, view(screen, "ll_pop").getVisibility());
		// The banner picture has been set as the layout's background.
		assertNotNull(view(screen, "ll_banner").getBackground());
		click(screen, "ll_banner");
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(ad.getAdOpenUrl(), page.getStringExtra("content_url"));
		// A banner click both starts the page with the ad's open address and finishes the ad
		// screen.
		assertTrue(screen.isFinishing());
		// an ad page of the secure scheme opens at its own address
		String secure = ad.getAdOpenUrl().replace("http://", "https://");
		NoticeDetailActivity detail = open(page.putExtra("content_url", secure));
		assertEquals(secure, shadowOf(detail.getWebView()).getLastLoadedUrl());

		// A fresh screen is opened for each remaining control, so each click is checked on its own
		// screen.
		screen = open(OutGameAdActivity.class, null);
		click(screen, "btn_to_forum");
		assertEquals(AnzhiGameBbsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen = open(OutGameAdActivity.class, null);
		click(screen, "btn_out_game");
		assertTrue(screen.isFinishing());
		assertEquals(1, outGameCalls);
		// Six events. The three with action 1 are one per ad screen opened so far (firstPress and
		// the two opened here). The other three come one from each click; two of them carry id -1
		// instead of the ad's id.
		assertEquals(Arrays.asList("out_ad_1/1/601", "out_ad_1/1/601", "out_ad_1/1/601",
				"out_ad_1/2/601", "out_ad_1/4/-1", "out_ad_1/5/-1"), adEvents(6));

		// back within the first 3 s leaves the game, later it closes the SDK's screens
		screen = open(OutGameAdActivity.class, null);
		// Pressed straight after opening, inside the first 3 s, so back leaves the game and
		// outGameCalls goes from 1 to 2.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, outGameCalls);
		screen = open(OutGameAdActivity.class, null);
		// Emptied so that only the key passed on by the later press is recorded.
		keybacks.clear();
		// Past the 3 s window, back no longer calls the exit. It finishes the screen and passes
		// the key on, which keybacks records as other.
		Thread.sleep(3300);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(2, outGameCalls);
		assertEquals("[other]", keybacks.toString());
		screen = open(OutGameAdActivity.class, null);
		// The close icon finishes the screen without calling the game's exit, so outGameCalls
		// stays at 2.
		click(screen, "iv_close");
		assertTrue(screen.isFinishing());
		assertEquals(2, outGameCalls);
	}

	@Test
	public void appsAdLaunchesOrDownloadsAnApp() throws Exception {
		// With ad 601 ended at time 0, the fetched ad is 602, the recommended-apps kind.
		StubServers.setAdEnd(601, 0);
		AdvertInfo ad = loginAndFetchAd();
		assertEquals(602, ad.getAdId());
		// One recommended app is installed with a launcher activity, so its row launches it rather
		// than downloading it.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.app2";
		installed.versionCode = 5;
		shadowOf(game.getPackageManager()).installPackage(installed);
		ComponentName main = new ComponentName("com.example.app2", "com.example.app2.Main");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, filter);

		OutGameAdActivity screen = firstPress();
		assertEquals(View.VISIBLE, view(screen, "ll_pop").getVisibility());
		assertEquals("推荐一", ((TextView) view(screen, "tv_ad_1")).getText().toString());
		// apps not installed come first
		assertEquals("推荐三", ((TextView) view(screen, "tv_ad_2")).getText().toString());
		// The installed app is therefore placed in the last slot, tv_ad_4.
		assertEquals("推荐二", ((TextView) view(screen, "tv_ad_4")).getText().toString());
		// An app that is not installed starts a download, and the screen stays open.
		click(screen, "ll_ad_1");
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// The installed app's row starts its launcher activity, finishes the screen and calls the
		// game's exit once.
		click(screen, "ll_ad_4");
		assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
		assertTrue(screen.isFinishing());
		assertEquals(1, outGameCalls);
		// Action 1 once for the single screen shown, then action 3 for the launch. The download
		// click adds no event to this list.
		assertEquals(Arrays.asList("out_ad_2/1/602", "out_ad_2/3/602"), adEvents(2));
	}
}
