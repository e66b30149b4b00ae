/*
 * Resets the database and account singletons through reflection, then drives TableAccount against
 * Robolectric's app context: insert three logins, list them, re-login one, clear a password,
 * delete one and remove all. The asserts expect getallUserinfo to list two of the three rows with
 * the latest login first. findAll returns every row, and the row with STATE=1 is the most recent
 * login. Each step builds on the state the previous one left.
 */
package com.priravan.usercenter.market.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.priravan.usercenter.sdk.item.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The dao layer (add, find, set, remove) as the remembered-accounts store uses it. */
@RunWith(RobolectricTestRunner.class)
public class TableAccountTest {

	@Test
	public void savesSwitchesClearsAndDeletesAccounts() throws Exception {
		for (Class<?> c : new Class<?>[] { AnzhiDB.class, TableAccount.class }) {
			// Both static fields are cleared so getInstance builds fresh objects and the result
			// does not depend on earlier tests; the reflected names must match the real fields.
			Field f = c.getDeclaredField(c == AnzhiDB.class ? "sInstance" : "mAccount");
			f.setAccessible(true);
			f.set(null, null);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		TableAccount table = TableAccount.getInstance(ctx);
		table.insertUserInfo(ctx, user("one", "u1", 1000));
		// The name contains a single quote, and the later delUserInfo("two's") must still find it.
		table.insertUserInfo(ctx, user("two's", "u2", 2000));
		table.insertUserInfo(ctx, user("x@qq", "u3", 3000));

		List<UserInfo> all = table.getallUserinfo();
		assertEquals(2, all.size());
		assertEquals("two's", all.get(0).getLoginName());
		assertEquals("one", all.get(1).getLoginName());
		// The last inserted account is the current one.
		assertEquals("u3", table.findOne(TableAccount.STATE + "=1").getUid());

		// logging in again with a saved account updates its row and makes it current
		table.insertUserInfo(ctx, user("one", "u1", 4000));
		// Re-login updates the existing row, so the count stays 3.
		assertEquals(3, table.findAll().size());
		assertEquals("one", table.getallUserinfo().get(0).getLoginName());
		assertEquals("u1", table.findOne(TableAccount.STATE + "=1").getUid());

		// all was read before the re-login, so all.get(0) is "two's", which now sits second in the
		// list.
		table.clearPwd(all.get(0));
		assertEquals("", table.getallUserinfo().get(1).getUserToken());
		assertEquals("tok-u1", table.getallUserinfo().get(0).getUserToken());

		table.delUserInfo("two's");
		assertEquals(1, table.getallUserinfo().size());
		table.removeAll();
		// After removeAll, findOne with no filter finds nothing.
		assertNull(table.findOne(null));
	}

	private static UserInfo user(String name, String uid, long time) {
		UserInfo u = new UserInfo();
		u.setLoginName(name);
		u.setUid(uid);
		// Tokens derive from the uid, so "tok-u1" in an assert identifies user one.
		u.setUserToken("tok-" + uid);
		u.setSid("sid-" + uid);
		u.setLoginTime(time);
		return u;
	}
}
