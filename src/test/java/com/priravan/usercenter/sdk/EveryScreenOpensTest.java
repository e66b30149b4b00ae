/*
 * Opens every activity in the game package that extends BaseActivity, with the extras its starters
 * send, and checks that each one fills its container view. The SDK is initialised and a password
 * login done first, so screens that need a session find one. Extras are looked up by simple class
 * name, and a screen without an entry gets an empty Intent. LoadingActivity may show a dialog
 * instead of filling its container, and that also passes. Last, a picture screen opened with a
 * secure-scheme address must load that address unchanged.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.item.PaymentItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Every screen of the manifest opens, with the extras its starters send, and builds its content
 * from the resources it looks up by name (an unknown name would crash it).
 */
public class EveryScreenOpensTest extends SdkTestCase {

	@Test
	public void everyActivityCreatesItsContent() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");

		// Keyed by simple class name. Only screens that read extras need an entry; every other
		// screen is opened with a plain new Intent.
		Map<String, Intent> extras = new HashMap<String, Intent>();
		extras.put("AccountSafeWindowActivity", new Intent().putExtra("fromTag", 1));
		extras.put("BigPtictureWebActivity", new Intent().putExtra("content_url", "img/a.png"));
		PaymentItem pay = new PaymentItem();
		pay.setMoney(6);
		pay.setDesc("gold");
		extras.put("GameChargeWebViewActivity", new Intent().putExtra("EXTRA_PAYITEM", pay));
		extras.put("GiftDetailActivity", new Intent().putExtra("GIFT_ID", 5001L)
				.putExtra("PACKAGE_NAME", game.getPackageName()));
		GiftbagInfo gift = new GiftbagInfo();
		gift.setGiftId(5001);
		gift.setGiftName("新手礼包");
		gift.setPackagename(game.getPackageName());
		extras.put("GiftDetailsActivity", new Intent().putExtra("FROM_TAG", 1).putExtra("GIFT_INFO", gift));
		extras.put("LoadingActivity", new Intent().putExtra("EXTRA_SELECT", 2));
		extras.put("MessageDetailsActivity", new Intent().putExtra("msg_title", "t")
				.putExtra("msg_time", "2026-12-01").putExtra("msg_content", "c"));
		extras.put("MoreGiftbagActivity", new Intent().putExtra("FROM_TAG", 2)
				.putExtra("TITLE", "礼包").putExtra("PACKAGE_NAME", game.getPackageName()));
		extras.put("NoticeDetailActivity", new Intent().putExtra("content_url", "n?a=1")
				.putExtra("anzhi_title", "公告"));
		extras.put("OnlineFeedbackActivity", new Intent().putExtra("FROM_TAG", 1));
		extras.put("UpdateNickActivity", new Intent().putExtra("nick", "Neo"));
		extras.put("UpdateQQActivity", new Intent().putExtra("QQ", "12345"));

		// The activity list comes from the package manager, so a screen newly declared for the
		// package is covered without changing this test.
		ActivityInfo[] all = game.getPackageManager().getPackageInfo(game.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		int opened = 0;
		for (ActivityInfo info : all) {
			Class<?> cls = Class.forName(info.name);
			// Activities outside the BaseActivity hierarchy are neither opened nor counted.
			if (!BaseActivity.class.isAssignableFrom(cls)) {
				continue;
			}
			Intent intent = extras.get(cls.getSimpleName());
			@SuppressWarnings("unchecked")
			Activity a = open((Class<Activity>) cls, intent == null ? new Intent() : intent);
			ViewGroup container = view(a, "container");
			// The message is the activity's class name, so a failure names the screen.
			// LoadingActivity also passes with an empty container if a dialog has been shown.
			assertTrue(info.name, container.getChildCount() > 0
					|| a instanceof LoadingActivity && ShadowDialog.getLatestDialog() != null);
			idle();
			opened++;
		}
		// A floor on the count, so the loop cannot pass by reaching too few screens, for example
		// if the BaseActivity filter drops most of them.
		assertTrue(opened >= 47);
		// a picture address of the secure scheme loads as it is
		BigPtictureWebActivity big = open(BigPtictureWebActivity.class,
				new Intent().putExtra("content_url", "https://img.example/a.png"));
		assertEquals("https://img.example/a.png", shadowOf(big.getWebView()).getLastLoadedUrl());
		assertNotNull(game);
	}
}
