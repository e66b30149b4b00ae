/*
 * Covers the saved-session login on the game's next start, the fallback to the login form when the
 * server no longer accepts that session, and logout. Each test logs in once through the form, then
 * restarts the game or logs out, and checks the callbacks the game received, the requests
 * StubServers recorded and the user center's state.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J3: the game asks for a login and the saved session logs the player in; J4: logout. */
public class AutoLoginTest extends SdkTestCase {

	/**
	 * Turns true once any login callback exists, so callbacks must be cleared before it is used
	 * for a second login.
	 */
	private final Callable<Boolean> loggedIn = new Callable<Boolean>() {
		@Override
		public Boolean call() {
			return lastCallback("key_login") != null;
		}
	};

	@Test
	public void nextStartLogsInWithTheSavedSession() throws Exception {
		// With shared storage mounted, the database-path check at the end is meaningful: the user
		// database is expected to stay in the app's own files even though the shared one is
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		// The session from the form login, which the next start must send to validatelogin and
		// receive back unchanged.
		String sid = lastCallback("key_login").getString("sid");

		restartGame();
		// Clearing the callbacks ensures loggedIn sees only the automatic login.
		callbacks.clear();
		initSdk(CPInfo.ONLINE_GAME);
		AnzhiUserCenter.getInstance().login(game, true);
		LogoActivity logo = open(shadowOf(game).getNextStartedActivity());
		waitFor(loggedIn);

		JSONObject login = lastCallback("key_login");
		assertEquals("10001", login.getString("uid"));
		assertEquals("player01", login.getString("login_name"));
		assertEquals(sid, login.getString("sid"));
		assertEquals(sid, StubServers.lastRequest("validatelogin").getJSONObject("msg").getString("sessiontoken"));
		// The welcome toast uses its own view; its name and time lines come from the account
		// record.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("小一，欢迎您回来", ((TextView) toast.findViewById(id("tv_name"))).getText().toString());
		JSONObject account = StubServers.account("player01");
		assertEquals("上次登录时间：" + account.getString("lastlogintime") + "  登录地点：" + account.getString("iplocation"),
				((TextView) toast.findViewById(id("tv_time"))).getText().toString());
		assertTrue(logo.isFinishing());
		TextView line = (TextView) logo.findViewById(id("login_name"));
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals("安智账号：player01", line.getText().toString());
		// the user database stays in the app's own storage, not on the shared one
		assertTrue(DataControl.getInstance(game).getOldUserDBPath().startsWith(game.getFilesDir().getPath()));
	}

	@Test
	public void withoutAValidSessionTheFormOpens() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		restartGame();
		// Resetting StubServers before the second start makes the validatelogin call fail. The
		// logo screen then opens the form, the session becomes empty and auto-login is turned off.
		StubServers.reset();
		initSdk(CPInfo.ONLINE_GAME);
		AnzhiUserCenter.getInstance().login(game, true);
		LogoActivity logo = open(shadowOf(game).getNextStartedActivity());

		Intent next = waitForStarted(logo);
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(StubServers.calls().contains("validatelogin"));
		assertEquals("", AnzhiUserCenter.getInstance().getSessionToken());
		assertFalse(DataControl.getInstance(game).getIsAutoLogin());
	}

	@Test
	public void logoutEndsTheSessionAndTheNextLoginShowsTheForm() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		String sid = center.getSessionToken();
		// An SDK screen left open, to check that logout finishes it.
		LoginFailDailogActivity screen = open(LoginFailDailogActivity.class, null);

		center.logout(game);
		assertEquals("key_logout", callbacks.get(callbacks.size() - 1).getString("callback_key"));
		assertTrue(screen.isFinishing());
		assertEquals("", center.getSessionToken());
		assertNull(center.getUserInfo().getUid());
		assertFalse(center.isIslogin());
		// The logout request is polled, since the assertions just above do not show it has been
		// sent yet.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServers.calls().contains("logout");
			}
		});
		assertEquals(sid, StubServers.lastRequest("logout").getJSONObject("msg").getString("sessiontoken"));

		// After logout, opening the form makes no new validatelogin call, because no saved session
		// remains to check.
		int checks = Collections.frequency(StubServers.calls(), "validatelogin");
		openLoginForm();
		assertEquals(checks, Collections.frequency(StubServers.calls(), "validatelogin"));
	}

	private int id(String name) {
		return game.getResources().getIdentifier(name, "id", game.getPackageName());
	}
}
