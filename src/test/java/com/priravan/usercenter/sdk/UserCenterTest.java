/*
 * Tests of the user center screen that a game opens after login: its refreshed summary, the safety
 * level and login type, an expired session, and the logout confirmation. openCenter drives the
 * whole path from the game's call through LoadingActivity to the center that fits the game kind.
 * waitForStarted and started read the intents the activities have queued, and both consume them,
 * so the order of calls matters. The static helpers (openCenter, text, dialogView, waitForToast,
 * waitForStarted, started) are shared with the other center tests.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

/** J6 open the user center, J24 its summary, J40 log out from it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest extends SdkTestCase {

	/** J6: the game asks for the user info; LoadingActivity checks the session and opens a center. */
	static <T extends Activity> T openCenter(Activity game) throws Exception {
		// Goes through the singleton, so the center opened is the one set up by the latest
		// initSdk.
		AnzhiUserCenter.getInstance().viewUserInfo(game);
		LoadingActivity loading = open(started(game, LoadingActivity.class));
		// The generic return type is chosen by the caller and is not checked here: online games
		// reach UserCenterMainActivity and standalone games reach UserCenterStandaloneActivity, so
		// the caller's type must fit the game kind.
		return open(waitForStarted(loading, UserCenterMainActivity.class, UserCenterStandaloneActivity.class));
	}

	/** Waits until the activity has started a screen of one of these classes (others may start too). */
	static Intent waitForStarted(final Activity from, Class<?>... classes) throws Exception {
		// A one-slot array, because the anonymous Callable can only write to an effectively final
		// holder.
		final Intent[] found = new Intent[1];
		final java.util.List<Class<?>> wanted = java.util.Arrays.asList(classes);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Drains the queued intents on every poll and stops at the first match; intents
				// for other classes are used up and lost.
				for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null;) {
					// A component whose class can't be loaded makes Class.forName throw out of the
					// poll.
					found[0] = wanted.contains(Class.forName(i.getComponent().getClassName())) ? i : null;
				}
				return found[0] != null;
			}
		});
		// waitFor only returns once the condition holds, so this is never null here.
		return found[0];
	}

	/** The next screen of this class the activity started (the notice may open in between). */
	static Intent started(Activity from, Class<?> cls) {
		// Does not wait: the queue must already hold the intent, as it does when the start happens
		// inside the call the test just made. Intents for other classes are skipped and used up.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// Reached when the queue runs dry without a match.
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	static String text(Activity a, String id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void waitForText(final Activity a, final String id, final String part) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Uses contains, not equals, because the shown text has a label around the value,
				// for example "余额：95 安智币" for the value 95.
				return text(a, id).contains(part);
			}
		});
	}

	@Test
	public void onlineCenterShowsTheRefreshedSummary() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		// Set before the center opens, so a balance of 95 can only reach the screen through the
		// refresh the center does itself.
		StubServers.setAccount("player01", "anzhicurrency", 95);
		final UserCenterMainActivity main = openCenter(game);
		// The balance fills in after the session check, so the test waits for it before asserting
		// on the whole summary.
		waitForText(main, "anzhi_currency", "95");
		assertTrue(StubServers.calls().contains("validatelogin"));
		assertEquals("余额：95 安智币", text(main, "anzhi_currency"));
		assertEquals("小一", text(main, "user_nick"));
		assertEquals("未设置", text(main, "tv_pay_pwd"));
		assertEquals("2", text(main, "gift_certificate_num"));
		assertEquals(View.VISIBLE, view(main, "point_certificate").getVisibility());
		assertEquals("安全", text(main, "saft_levels"));
		// The same color goes with "安全" in the standalone center, while both risk levels there use
		// 0xFFFF0000.
		assertEquals(0xFF11a30a, ((TextView) view(main, "saft_levels")).getCurrentTextColor());
		assertEquals("当前版本：V3.3", text(main, "version"));
		assertEquals(View.VISIBLE, view(main, "ll_change_pwd").getVisibility());
		// The avatar is loaded in the background, after the text fields.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AnzhiUserCenter.getInstance().getUserInfo().getImageHeader() != null;
			}
		});
		assertNotNull(((ImageView) view(main, "user_header")).getDrawable());
	}

	@Test
	public void standaloneCenterShowsTheSafetyLevelAndLoginType() throws Exception {
		initSdk(CPInfo.STANDALONE_GAME);
		loginWithPassword("player02", "secret99");
		// The center is opened three times, with more contact data added to the stub account each
		// time. The levels move from "高风险" to "有风险" to "安全".
		UserCenterStandaloneActivity none = openCenter(game);
		assertEquals("当前版本：V3.3(单机版)", text(none, "version"));
		waitForText(none, "saft_levels", "高风险");
		assertEquals(0xFFFF0000, ((TextView) view(none, "saft_levels")).getCurrentTextColor());

		// With an email and accountType 1, the change-password row and the account safety row are
		// hidden.
		StubServers.setAccount("player02", "email", "p2@example.com");
		StubServers.setAccount("player02", "accountType", 1);
		// A fresh center is needed, because a center that is already open does not read the
		// account again.
		final UserCenterStandaloneActivity one = openCenter(game);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(one, "ll_change_pwd").getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, view(one, "ll_account_saft").getVisibility());
		assertEquals("有风险", text(one, "saft_levels"));
		assertEquals(0xFFFF0000, ((TextView) view(one, "saft_levels")).getCurrentTextColor());

		// Adding a phone on top of the email makes the level "安全".
		StubServers.setAccount("player02", "telphone", "13900139002");
		UserCenterStandaloneActivity both = openCenter(game);
		waitForText(both, "saft_levels", "安全");
		assertEquals(0xFF11a30a, ((TextView) view(both, "saft_levels")).getCurrentTextColor());
	}

	@Test
	public void expiredSessionSendsThePlayerToLogIn() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		// The assertions show that validation rejects this token, so the loading screen turns to
		// login instead of to a center.
		center.setSessionToken("ended-session");
		center.viewUserInfo(game);
		LoadingActivity loading = open(started(game, LoadingActivity.class));
		Intent next = waitForStarted(loading, NewLoginActivity.class);
		assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
		// The relogin extra is 1 on this path; 0 is only the default used when the extra is
		// absent.
		assertEquals(1, next.getIntExtra("relogin", 0));
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void logoutFromTheCenterAsksFirst() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		UserCenterMainActivity main = openCenter(game);
		// Logout opens a confirmation dialog first and does nothing else until a button is
		// pressed.
		click(main, "logout");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString("anzhi_user_change_account_msg"), dialogText(dialog, main, "tv_desc"));
		// Cancel closes the dialog, keeps the center open and sends no logout callback to the
		// game.
		dialogView(dialog, main, "btn_cancel").performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertNull(lastCallback("key_logout"));

		// A second logout click opens a new dialog, so the latest dialog has to be fetched again.
		click(main, "logout");
		dialog = ShadowDialog.getLatestDialog();
		dialogView(dialog, main, "btn_confirm").performClick();
		assertTrue(main.isFinishing());
		assertNotNull(lastCallback("key_logout"));
		// The session token is cleared at once on confirm, while the server call follows in the
		// background, which is why it is polled for below.
		assertEquals("", center.getSessionToken());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServers.calls().contains("logout");
			}
		});
	}

	static View dialogView(Dialog d, Activity a, String id) {
		// Looks up the id by its resource name at run time. An unknown name gives 0, findViewById
		// then returns null, and the assertion below fails with the id as its message.
		View v = d.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
		assertNotNull(id, v);
		return v;
	}

	private static String dialogText(Dialog d, Activity a, String id) {
		return ((TextView) dialogView(d, a, id)).getText().toString();
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts, so a toast that is replaced before a poll runs is
				// never seen.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

}
