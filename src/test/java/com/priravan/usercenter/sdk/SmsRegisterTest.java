/*
 * Checks phone registration from the login form. A click sends one SMS, the stub server receives
 * it, and the SDK polls until it logs in, runs out of tries, or finds no registration. The @Before
 * method grants phone-state permission and sets up a ready SIM with a subscriber id, and later
 * tests change these to steer the outcome. sentSms() waits on the shadow SMS manager because the
 * message is sent in the background, then clears it so the next wait sees only a new message.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J14: register by phone with one SMS from the login form. */
public class SmsRegisterTest extends SdkTestCase {

	private ShadowTelephonyManager phone;

	@Before
	public void simCard() {
		// The permission is granted before the SIM is read, so the SDK can query the SIM state and
		// subscriber id.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setSubscriberId("460001234567890");
	}

	@Test
	public void theSmsRegistersThePhoneAndLogsIn() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		click(form, "tel_register");
		idle();
		assertEquals("注册中，请稍候", ((TextView) view(form, "load_title")).getText().toString());
		ShadowSmsManager.TextSmsParams sms = sentSms();
		// The sent text is handed to the stub server as if it arrived from the given number, which
		// becomes the new account's login name.
		assertTrue(StubServers.deliverSms(sms.getDestinationAddress(), sms.getText(), "13900139000"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastCallback("key_login") != null;
			}
		});
		JSONObject login = lastCallback("key_login");
		assertEquals(StubServers.account("13900139000").getString("uid"), login.getString("uid"));
		assertEquals("13900139000", login.getString("login_name"));
		assertEquals(AnzhiUserCenter.getInstance().getSessionToken(), login.getString("sid"));
		// After the login callback fires, the form must also finish.
		waitFor(AfterLoginTest.finishing(form));
	}

	@Test
	public void pollingStopsOnAStopCodeOrWhenItsTriesRunOut() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		// 208: the server has no registration from this SIM (it was changed after the SMS)
		click(form, "tel_register");
		sentSms();
		// Changing the subscriber id after the SMS makes the polled registration unknown to the
		// server, so a single poll ends it and the web register page opens.
		phone.setSubscriberId("460009999999999");
		assertEquals(WebRegisterActivity.class.getName(), waitForStarted(form).getComponent().getClassName());
		assertEquals(1, Collections.frequency(StubServers.calls(), "OnceReg"));

		// 201 each time (the SMS never arrives): SEND_TIMES polls, then the web register page
		StubServers.reset();
		click(form, "tel_register");
		sentSms();
		assertEquals(WebRegisterActivity.class.getName(), waitForStarted(form).getComponent().getClassName());
		assertEquals(3, Collections.frequency(StubServers.calls(), "OnceReg"));
		assertEquals(null, lastCallback("key_login"));
	}

	@Test
	public void withoutAReadySimNothingIsSent() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		NewLoginActivity form = openLoginForm();
		// With the SIM absent, the click only shows the failure toast.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(form, "tel_register");
		assertEquals("注册失败，请检查手机sim卡", ShadowToast.getTextOfLatestToast());
		// The sleep gives any background request time to happen before the test checks that none
		// asked for the send number.
		Thread.sleep(300);
		assertFalse(StubServers.calls().contains("GET_SEND_NUMBER"));
	}

	/** Waits for the registration SMS that the device sends, and takes it off the record. */
	private static ShadowSmsManager.TextSmsParams sentSms() throws Exception {
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// Clearing the params makes the next call wait for a newly sent message instead of
		// returning this one.
		sms.clearLastSentTextMessageParams();
		return params;
	}
}
