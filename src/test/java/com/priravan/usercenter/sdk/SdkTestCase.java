/*
 * Base of the job tests. Before each test it starts and resets StubServers and clears the last
 * sent SMS. Through restartGame it nulls every SDK singleton and static list, then builds a new
 * host Activity. After each test it stops the polling and float-icon timers. Helpers then drive
 * the SDK as a game would: initSdk registers callbacks that fill callbacks, keybacks and the
 * counters. The login helpers go through the real forms, and waitFor runs the main looper until
 * background work has answered.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.priravan.usercenter.sdk.control.AutoPollingControl;
import com.priravan.usercenter.sdk.inter.AnzhiCallback;
import com.priravan.usercenter.sdk.inter.AzOutGameInter;
import com.priravan.usercenter.sdk.inter.InitSDKCallback;
import com.priravan.usercenter.sdk.inter.KeybackCall;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.DrawableUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

/**
 * Base of the job tests: the stand-in servers of stubs/ run on 127.0.0.1 and the SDK points at
 * them; the SDK's singletons start fresh for each test, as in a newly started game; a plain
 * Activity plays the host game and records what the SDK calls back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	/** Singletons of the SDK, nulled so that each test starts like a fresh game process. */
	private static final String[][] SINGLETONS = {
			{ "com.priravan.usercenter.sdk.AnzhiUserCenter", "sInstance" },
			{ "com.priravan.usercenter.sdk.FloaticonMgr", "gameUtil" },
			{ "com.priravan.usercenter.sdk.TextLink", "mLink" },
			{ "com.priravan.usercenter.sdk.net.HttpEngine", "sInstance" },
			{ "com.priravan.usercenter.market.net.HttpEngine", "sInstance" },
			{ "com.priravan.usercenter.sdk.control.BaseActivityControl", "sInstance" },
			{ "com.priravan.usercenter.sdk.control.UcdownloadMessage", "mInstance" },
			{ "com.priravan.usercenter.sdk.control.StatisticsAdManager", "mInstance" },
			{ "com.priravan.usercenter.sdk.control.StatisticsControl", "mInstance" },
			{ "com.priravan.usercenter.sdk.control.MessageInfoControl", "mControl" },
			{ "com.priravan.usercenter.sdk.control.AutoPollingControl", "control" },
			{ "com.priravan.usercenter.sdk.control.DataControl", "dControl" },
			{ "com.priravan.usercenter.sdk.db.MsgDB", "sInstance" },
			{ "com.priravan.usercenter.sdk.db.GIftBagTable", "sInstance" },
			{ "com.priravan.usercenter.sdk.db.UserNoticeTable", "sInstance" },
			{ "com.priravan.usercenter.sdk.db.Preferences", "sInstance" },
			{ "com.priravan.usercenter.sdk.db.UserTable", "sInstance" },
			{ "com.priravan.usercenter.market.db.AnzhiDB", "sInstance" },
			{ "com.priravan.usercenter.market.db.TableAccount", "mAccount" },
			{ "com.priravan.usercenter.market.db.TableAdvertInfo", "sInstance" },
			{ "com.priravan.usercenter.market.db.TableRecommendAppInfo", "sInstance" },
			{ "com.priravan.usercenter.market.utils.AppManager", "sInstance" },
			{ "com.priravan.usercenter.sdk.item.NoticeContentInfo", "info" },
	};

	/** The host game's screen. */
	protected Activity game;
	/** What the game received through AnzhiCallback, in order. */
	protected final List<JSONObject> callbacks = new ArrayList<JSONObject>();
	/** Tags the game received through KeybackCall. */
	protected final List<String> keybacks = new ArrayList<String>();
	/**
	 * Counts InitSDKCallback calls made by initSdk's registration.
	 */
	protected int initCallbacks;
	/**
	 * Counts AzOutGameInter calls.
	 */
	protected int outGameCalls;

	@Before
	public void startStubs() throws Exception {
		StubServers.start();
		// reset() is what clears the servers' state between tests, since restartGame keeps it.
		StubServers.reset();
		// the device's record of the last sent SMS outlives a test; a new test has sent none
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		restartGame();
	}

	/**
	 * Starts the game again as a new process would: fresh SDK singletons and a new game screen;
	 * the app's files and the stand-ins' state stay.
	 */
	protected void restartGame() throws Exception {
		// Timers are stopped while the old singletons can still be reached; once the fields are
		// nulled, they could no longer be cancelled.
		stopPolling();
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		// The static notice flag is reset here too, because no singleton field holds it.
		com.priravan.usercenter.sdk.item.NoticeContentInfo.ISSHOWNOTICE = false;
		// StubServers.point runs after the singletons are nulled and directs the SDK to
		// StubServers again.
		StubServers.point(RuntimeEnvironment.getApplication());
		FeedbackWebViewActivity.fromTag = 1;
		// BaseActivity's static list of open screens would otherwise keep the previous game's
		// activities.
		Field screens = BaseActivity.class.getDeclaredField("sListActivitys");
		screens.setAccessible(true);
		((List<?>) screens.get(null)).clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game).clearNextStartedActivities();
	}

	/** Stops the SDK's timers (polling never stops by itself) so that none reaches the next test. */
	@After
	public void stopTimers() throws Exception {
		stopPolling();
	}

	/**
	 * A login's polling timers (and the float icon's) outlive the test or the restart and would
	 * post into what follows: stop them and let the last poll's answers come in here.
	 */
	private static void stopPolling() throws Exception {
		if (AutoPollingControl.getIntance() != null) {
			// cancleAll stops new polls, but requests already sent can still be answered.
			AutoPollingControl.getIntance().cancleAll();
			int calls;
			// Waits until the servers' call count stays the same over 300 ms. For example, with
			// readings of 12 then 13, it sleeps again, and it stops at 13 then 13.
			do {
				calls = StubServers.calls().size();
				Thread.sleep(300);
			} while (calls != StubServers.calls().size());
		}
		if (FloaticonMgr.gameUtil != null) {
			// destroytimer is private and is reached by reflection.
			Method destroy = FloaticonMgr.class.getDeclaredMethod("destroytimer");
			destroy.setAccessible(true);
			destroy.invoke(FloaticonMgr.gameUtil);
		}
		// Runs whatever the final answers posted to the main thread, so none of it lands in the
		// next test.
		idle();
	}

	/** Runs azinitSDK as a game does, with the stand-in's app and the given game type. */
	protected AnzhiUserCenter initSdk(int gameType) {
		CPInfo cp = new CPInfo();
		cp.setAppKey(StubServers.appKey());
		cp.setSecret(StubServers.secret());
		cp.setGameType(gameType);
		AnzhiUserCenter center = AnzhiUserCenter.getInstance();
		center.setCallback(new AnzhiCallback() {
			@Override
			public void onCallback(CPInfo cpInfo, String result) {
				try {
					callbacks.add(new JSONObject(result));
				} catch (Exception e) {
					throw new AssertionError(result, e);
				}
			}
		});
		center.setKeybackCall(new KeybackCall() {
			@Override
			public void KeybackCall(String tag) {
				keybacks.add(tag);
			}
		});
		center.azinitSDK(game, cp, new InitSDKCallback() {
			@Override
			public void initSdkCallcack() {
				initCallbacks++;
			}
		}, new AzOutGameInter() {
			@Override
			public void azOutGameInter() {
				outGameCalls++;
			}
		});
		// DrawableUtil copies the ad folder when it loads, which in a fresh game is after the init
		try {
			Field adDir = DrawableUtil.class.getDeclaredField("adDir");
			adDir.setAccessible(true);
			adDir.set(null, AnzhiUserCenter.adDir);
		} catch (Exception e) {
			// A changed field name in DrawableUtil fails the test here rather than leaving the
			// wrong folder in place.
			throw new AssertionError(e);
		}
		return center;
	}

	/**
	 * Logs in through the real login form with a name and a password (the form waits 3 s before
	 * it sends the request) and waits for the game's key_login callback. The SDK must be
	 * initialised.
	 */
	protected NewLoginActivity loginWithPassword(String name, String pwd) throws Exception {
		NewLoginActivity form = open(NewLoginActivity.class, null);
		submitLogin(form, name, pwd);
		return form;
	}

	/** Types a name and a password into the login form, taps login and waits for key_login. */
	protected void submitLogin(NewLoginActivity form, String name, String pwd) throws Exception {
		// Only a key_login at or after this index counts, so a callback from an earlier login does
		// not end the wait. JSONObject has no equals of its own, so indexOf finds that exact
		// object.
		final int before = callbacks.size();
		((EditText) view(form, "et_account")).setText(name);
		((EditText) view(form, "et_pwd")).setText(pwd);
		click(form, "login_btn");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				JSONObject login = lastCallback("key_login");
				return login != null && callbacks.indexOf(login) >= before;
			}
		});
	}

	/**
	 * Asks for a login as the game does (login, then LogoActivity) and opens the login form that
	 * LogoActivity starts when no saved session is valid. The SDK must be initialised.
	 */
	protected NewLoginActivity openLoginForm() throws Exception {
		// Clears old starts so the next started activity is the LogoActivity this login opens.
		shadowOf(game).clearNextStartedActivities();
		AnzhiUserCenter.getInstance().login(game, true);
		LogoActivity logo = open(shadowOf(game).getNextStartedActivity());
		return open(waitForStarted(logo));
	}

	/** Runs what the main thread has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds (background work answers meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 s. Each round runs the main queue first, so answers posted by
		// background threads are applied before the condition is checked, and then pauses 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			// A null result counts as false.
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** Waits until the given screen has started another one and returns its intent. */
	protected static Intent waitForStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept in the array to be
				// returned.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Opens the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the activity's lifecycle through resume, so its views exist when it
		// returns.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Opens a screen of the SDK with the given intent extras, as its starter does. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		// setClass gives the intent its component, whether it was passed in or created here.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A view looked up by its resource name, as the SDK's screens do. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity a, String idName) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		V v = (V) a.findViewById(id);
		// A missing view fails the test under its id name.
		assertNotNull(idName, v);
		return v;
	}

	protected static void click(Activity a, String idName) {
		view(a, idName).performClick();
	}

	/** The last callback the game received with the given callback_key, or null. */
	protected JSONObject lastCallback(String key) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			// optString gives "" when callback_key is absent, so such a callback matches no
			// non-empty key.
			if (key.equals(callbacks.get(i).optString("callback_key"))) {
				return callbacks.get(i);
			}
		}
		return null;
	}
}
