package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.StubServers;

/** J12: log in with an account and a password through the login form. */
public class PasswordLoginTest extends SdkTestCase {

	@Test
	public void logsInAndTellsTheGame() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player02", "secret99");
		JSONObject login = lastCallback("key_login");
		assertEquals(StubServers.account("player02").getString("uid"), login.getString("uid"));
		assertEquals("player02", login.getString("login_name"));
		assertEquals(200, login.getInt("code"));
		assertEquals(AnzhiUserCenter.getInstance().getSessionToken(), login.getString("sid"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		final NewLoginActivity form = open(NewLoginActivity.class, null);
		((EditText) view(form, "et_account")).setText("player02");
		((EditText) view(form, "et_pwd")).setText("wrong-pass");
		click(form, "login_btn");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(form, "rl_login").getVisibility());
		assertNull(lastCallback("key_login"));
	}
}
