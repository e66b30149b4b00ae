/*
 * Writes preferences directly and calls RequestAddressUtil's two prompt checks between changes, to
 * pin down when the bind window and the anti-addiction reminder may open. The bind test moves the
 * last-show day, stored under a per-account key, back and forth. The reminder test steps the login
 * count and the warn settings.
 */
package com.priravan.usercenter.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.SdkTestCase;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;

/** When the bind window and the anti-addiction reminder may open after a login. */
public class PromptRulesTest extends SdkTestCase {

	@Test
	public void bindPromptStartsARoundAfterTheIntervalAndShowsItsTimesThatDay() {
		AnzhiUserCenter.getInstance().getUserInfo().setUid("10002");
		Preferences prefs = new Preferences(game);
		prefs.putInt(ConstantUtil.SP_BIND_MAX_DAYS, 3);
		prefs.putInt(ConstantUtil.SP_BIND_MAX_TIMES, 2);
		// The key depends on the current uid, so it is fetched again after switching to 10001.
		String lastDay = RequestAddressUtil.getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY);
		int today = SysUtils.getdays();
		assertFalse("the first call only records the day", bind());
		assertEquals(today, prefs.getInt(lastDay, 0));
		prefs.putInt(lastDay, today - 3);
		// Three days back is still within a round of SP_BIND_MAX_DAYS 3.
		assertFalse("a round begun 3 days ago still runs", bind());
		prefs.putInt(lastDay, today - 4);
		// Four days back starts a new round: the window shows SP_BIND_MAX_TIMES (2) times and then
		// stops for the day.
		assertEquals("a new round, then its times that day", "true true false false",
				bind() + " " + bind() + " " + bind() + " " + bind());
		assertEquals(today, prefs.getInt(lastDay, 0));

		AnzhiUserCenter.getInstance().getUserInfo().setUid("10001");
		// A uid with no stored day only gets its day recorded, as 10002 did on its first call.
		assertFalse("each account keeps its own days", bind());
		lastDay = RequestAddressUtil.getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY);
		prefs.putBoolean(ConstantUtil.SP_BIND_IS_LOGING, false);
		prefs.putInt(lastDay, today - 4);
		assertFalse("not after logins when the config says so", bind());
		prefs.putBoolean(ConstantUtil.SP_BIND_IS_LOGING, true);
		prefs.putInt(ConstantUtil.SP_BIND_MAX_TIMES, 0);
		assertFalse("nor when the times are 0", bind());
	}

	@Test
	public void reminderNeedsEnoughLoginsALimitLeftAndAnUnboundOwnAccount() {
		CPInfo cp = new CPInfo();
		AnzhiUserCenter.getInstance().setCPInfo(cp);
		Preferences prefs = new Preferences(game);
		DataControl data = DataControl.getInstance(game);
		assertFalse("no login yet", warn());
		data.setLoginSuccessCount(1);
		assertTrue("defaults: from the first login, once", warn());
		prefs.putInt(ConstantUtil.SP_WARN_LOGIN_START, 3);
		data.setLoginSuccessCount(2);
		// With SP_WARN_LOGIN_START 3, the second login is too early and the third shows the
		// reminder.
		assertFalse(warn());
		data.setLoginSuccessCount(3);
		assertTrue(warn());
		prefs.putInt(ConstantUtil.SP_WARN_LOGIN_LIMIT, 0);
		assertFalse("limit used up", warn());
		prefs.putInt(ConstantUtil.SP_WARN_LOGIN_LIMIT, 2);
		AnzhiUserCenter.getInstance().getUserInfo().setLoginTpye(1);
		assertFalse("an open-login account", warn());
		AnzhiUserCenter.getInstance().getUserInfo().setLoginTpye(0);
		cp.setBindAccount(true);
		assertFalse("the game binds accounts itself", warn());
	}

	private boolean bind() {
		return RequestAddressUtil.checkisLoginStartBind(game);
	}

	private boolean warn() {
		return RequestAddressUtil.checkisLoginWarnStart(game);
	}
}
