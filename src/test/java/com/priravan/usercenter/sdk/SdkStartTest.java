/*
 * Checks SDK start-up. A full azinitSDK attaches the float icon and text link windows, reports
 * init once and asks StubServers for initinfo. Later, login opens LogoActivity. Without CPInfo or
 * secret, init stores nothing, login only shows a toast, and back and pay do nothing. field()
 * reads private SDK views by reflection and asserts they exist.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J1: the game initialises the SDK and asks for a login. */
public class SdkStartTest extends SdkTestCase {

	@Test
	public void initCreatesWindowsAndLoginOpensLogo() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.STANDALONE_GAME);
		assertEquals(1, initCallbacks);
		// Both views are read before idle(), so they must already exist when azinitSDK returns,
		// even if they are attached later.
		View ball = field(FloaticonMgr.getInstance(), "mFloatView");
		View textLink = field(TextLink.getInstance(), "mRelativeLayout");
		// Window attachment is posted to the main thread, so the queue is run before
		// isAttachedToWindow is checked.
		idle();
		assertTrue(ball.isAttachedToWindow());
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertTrue(textLink.isAttachedToWindow());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServers.calls().contains("initinfo");
			}
		});

		center.login(game, true);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutCpInfoOrSecretLoginOnlyToasts() {
		AnzhiUserCenter center = AnzhiUserCenter.getInstance();
		center.azinitSDK(game, null, null, null);
		CPInfo noSecret = new CPInfo();
		noSecret.setAppKey(StubServers.appKey());
		noSecret.setSecret(null);
		center.azinitSDK(game, noSecret, null, null);
		// Neither a null CPInfo nor a null secret may leave a CPInfo stored.
		assertNull(center.getCPInfo());

		center.login(game, true);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("SDK未初始化，请先调用azinitSDK", ShadowToast.getTextOfLatestToast());

		// the back key and a payment before init do nothing
		center.azoutGame();
		center.pay(game, "role=7");
		assertNull(shadowOf(game).getNextStartedActivity());
		// The count of 1 is the login toast alone, so back and pay showed nothing.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		T v = (T) f.get(o);
		// A null field fails the test under the field's name, not later as a NullPointerException.
		assertNotNull(name, v);
		return v;
	}
}
