/*
 * Checks the login form's remembered accounts. After two logins and logouts, the form is prefilled
 * with the last account, and the dropdown lists both. Picking an entry fills the name and an
 * 8-character part of its token, and deleting an entry removes it from the list. The delete
 * reaches both account tables in the background.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;

import org.junit.Test;

import java.util.concurrent.Callable;

import stubs.StubServers;

/** J13: the login form remembers the accounts that logged in; one can be picked or deleted. */
public class RememberedAccountsTest extends SdkTestCase {

	@Test
	public void picksAndDeletesARememberedAccount() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		submitLogin(openLoginForm(), "player01", "pass1234");
		center.logout(game);
		submitLogin(openLoginForm(), "player02", "secret99");
		center.logout(game);
		final NewLoginActivity form = openLoginForm();

		// The last account to log in (player02) prefills the form, and its password field holds a
		// part of its server token rather than the typed password.
		assertEquals("player02", text(form, "et_account"));
		assertTrue(StubServers.account("player02").getString("usertoken").contains(text(form, "et_pwd")));
		final ListView list = view(form, "list");
		assertEquals(View.GONE, list.getVisibility());
		click(form, "iv_account");
		assertEquals(View.VISIBLE, list.getVisibility());
		// Two logins give two entries, listed with the most recent first, so index 1 is player01.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("player01", text(form, "et_account"));
		String slice = text(form, "et_pwd");
		assertEquals(8, slice.length());
		assertTrue(StubServers.account("player01").getString("usertoken").contains(slice));
		assertEquals(View.GONE, list.getVisibility());

		list.getAdapter().getView(1, null, list).findViewById(id(form, "ib_account_delete")).performClick();
		// The adapter drops the row at once, but the database delete runs in the background and is
		// waited for.
		assertEquals(1, list.getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TableAccount.getInstance(form).getallUserinfo().size() == 1;
			}
		});
		assertEquals("player02", TableAccount.getInstance(form).getallUserinfo().get(0).getLoginName());
		// UserTable must hold no row for the deleted account either.
		for (UserInfo user : UserTable.getInstance(form).getAllUserInfo()) {
			assertTrue(!"player01".equals(user.getLoginName()));
		}
	}

	private static String text(NewLoginActivity form, String idName) {
		return ((EditText) view(form, idName)).getText().toString();
	}

	private static int id(NewLoginActivity form, String name) {
		return form.getResources().getIdentifier(name, "id", form.getPackageName());
	}
}
