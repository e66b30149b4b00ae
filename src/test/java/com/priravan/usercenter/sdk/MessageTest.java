/*
 * Drives in-SDK messaging end to end against the stub servers: a login from the game starts
 * periodic polls, and their results land in MsgDB and in the overlay windows. Static helpers count
 * stub server calls by name and find views inside windows the SDK adds through the window manager.
 * They also look for user-action reports by type and action, and render message lists as marked
 * titles. Each test can then compare the database, the list screen and the server traffic as one
 * readable string. Both tests follow the same order: init, log in from the game, wait for two
 * polling rounds, then act.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.MessageInfo;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/** J67 polling, J56 the text link, J54 reading and J55 deleting messages. */
public class MessageTest extends SdkTestCase {

	/** The game's first start: login() runs the logo screen (which installs the message DB), then the form. */
	static void loginFromGame(SdkTestCase t, String name, String pwd) throws Exception {
		// The logo screen must be started and running before the form exists, because
		// loginWithPassword acts on that form.
		AnzhiUserCenter.getInstance().login(t.game, true);
		waitForStarted(open(shadowOf(t.game).getNextStartedActivity()));
		t.loginWithPassword(name, pwd);
	}

	static int count(String call) {
		int n = 0;
		for (String c : StubServers.calls()) {
			// Matches names exactly, so "umsgather" reaching 2 means two polling periods have
			// asked for messages.
			n += c.equals(call) ? 1 : 0;
		}
		return n;
	}

	/** A view of the SDK's overlay windows (float ball, text link) by its id name. */
	static View windowView(Activity a, String idName) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		// Overlay views are added straight to the window manager, not to the activity's layout, so
		// each root is searched in turn and the first root holding the id wins.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			if (root.findViewById(id) != null) {
				return root.findViewById(id);
			}
		}
		// No overlay holds the id, so the test fails with the id name as its message.
		throw new AssertionError(idName);
	}

	static boolean ualSent(String type, String action) {
		for (Object u : StubServers.ualRequests()) {
			// Matches on the raw JSON text, so type and action must appear exactly as quoted
			// string values, for example "bz_type":"tlink".
			if (u.toString().contains("\"bz_type\":\"" + type + "\"") && u.toString().contains("\"bz_action\":\"" + action + "\"")) {
				return true;
			}
		}
		return false;
	}

	private static List<String> titles(List<MessageInfo> list) {
		List<String> t = new ArrayList<String>();
		for (MessageInfo m : list) {
			// A pinned title gets ^ and a read one *, in that order, so a pinned read message
			// renders as title^*.
			t.add(m.getTitle() + (m.getIstop() == 1 ? "^" : "") + (m.getIs_read() == 1 ? "*" : ""));
		}
		return t;
	}

	@Test
	public void pollingStoresMessagesAndShowsTheTextLink() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginFromGame(this, "player01", "pass1234");
		final MsgDB db = MsgDB.getInstance(game);
		final String key = StubServers.appKey();
		final TextView link = (TextView) windowView(game, "anzhi_textlink_text");
		// The link's parent is the overlay that is shown or hidden; five stored rows mean the
		// first poll's answer has reached the database.
		waitFor(() -> ((View) link.getParent()).getVisibility() == View.VISIBLE && db.getMessageInfos("10001", key).size() == 5);
		assertEquals("充值送好礼，点击查看", link.getText().toString());
		// the report and the red tip follow from request threads
		final View tip = FloaticonMgr.getInstance().mPopupWindow.getContentView()
				.findViewById(game.getResources().getIdentifier("message_txt_5", "id", game.getPackageName()));
		waitFor(() -> ualSent("tlink", "1") && tip.getVisibility() == View.VISIBLE);
		// the next period asks only for what is newer and unpins the expired pinned message
		waitFor(() -> count("umsgather") >= 2 && !titles(db.getGameMsgInfos("10001", key)).contains("限时活动^"));
		// Message bodies were fetched only once, although two polls have run.
		assertEquals(1, count("gcontent"));
		assertEquals("[维护通知^, 平台消息, 限时活动, 安全提醒, 礼包到账]", titles(db.getMessageInfos("10001", key)).toString());

		link.performClick();
		Intent detail = shadowOf(game).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The sid changes with every login, so only the part before it is compared.
		assertTrue(detail.getStringExtra("content_url").startsWith(StubServers.base() + "/notice/201?from=sdk&appkey=" + key + "&sid="));
		assertEquals(View.GONE, ((View) link.getParent()).getVisibility());
		waitFor(() -> ualSent("tlink", "2"));
		// read: the link is not fetched or shown again
		final int shown = count("ncontent");
		final int polls = count("textlinks");
		// Two further text link polls after the click show that the read link stays hidden for
		// whole periods, not just once.
		waitFor(() -> count("textlinks") >= polls + 2);
		assertEquals(shown, count("ncontent"));
		assertEquals(View.GONE, ((View) link.getParent()).getVisibility());

		// an edited message is fetched again, a touched one the device holds at its version is not
		StubServers.updateGameMessage("msg_303", 1);
		StubServers.updateGameMessage("msg_301", 2);
		// Exactly two content fetches: a third would mean the message held at its version was
		// fetched too.
		waitFor(() -> count("gcontent") == 2);
		assertEquals("msg_301", StubServers.lastRequest("gcontent").getJSONObject("msg").getString("appkeyIds"));
	}
	/**
	 * Reads the rows through the adapter, so the order is the one the list shows, which after
	 * reading can differ from the stored order.
	 */
	private static List<String> rows(MessageActivitty list) {
		ListView lv = view(list, "message_list");
		List<MessageInfo> shown = new ArrayList<MessageInfo>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.add((MessageInfo) lv.getAdapter().getItem(i));
		}
		return titles(shown);
	}

	private static Intent tap(MessageActivitty list, int row) {
		ListView lv = view(list, "message_list");
		// getView with a null convertView builds a fresh row to pass as the clicked view; position
		// and id are both row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return shadowOf(list).getNextStartedActivity();
	}

	static void clickIn(View root, String idName) {
		Context c = root.getContext();
		// Resolves the id by name against the root's own context, so the same helper works on
		// overlay roots and dialog decor views.
		root.findViewById(c.getResources().getIdentifier(idName, "id", c.getPackageName())).performClick();
	}

	@Test
	public void readsAndDeletesMessages() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginFromGame(this, "player01", "pass1234");
		final MsgDB db = MsgDB.getInstance(game);
		final String key = StubServers.appKey();
		waitFor(() -> count("umsgather") >= 2 && db.getMessageInfos("10001", key).size() == 5
				&& !titles(db.getGameMsgInfos("10001", key)).contains("限时活动^"));
		// With the login flag off, the message entry opens the logo screen instead of the list;
		// the flag is restored before the real click.
		AnzhiUserCenter.getInstance().setIslogin(false);
		clickIn(FloaticonMgr.getInstance().mPopupWindow.getContentView(), "ll_msg");
		assertEquals(LogoActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		AnzhiUserCenter.getInstance().setIslogin(true);
		clickIn(FloaticonMgr.getInstance().mPopupWindow.getContentView(), "ll_msg");
		MessageActivitty list = open(shadowOf(game).getNextStartedActivity());
		assertEquals("[维护通知^, 平台消息, 限时活动, 安全提醒, 礼包到账]", rows(list).toString());

		// J54: a row is marked read and opens its page
		Intent page = tap(list, 4);
		assertEquals(MessageDetailsActivity.class.getName(), page.getComponent().getClassName());
		open(page);
		assertEquals("礼包激活码已复制", ShadowToast.getTextOfLatestToast());
		assertEquals("GIFT-4010", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		page = tap(list, 1);
		assertEquals("消息详情", page.getStringExtra("anzhi_title"));
		assertTrue(page.getStringExtra("content_url").startsWith(StubServers.base() + "/msg/302?from=sdk&appkey=" + key + "&sid="));
		assertTrue(page.getStringExtra("content_url").endsWith("&account=player01"));
		tap(list, 0);
		// The read report comes from a request thread, so it is awaited rather than checked at
		// once.
		waitFor(() -> ualSent("message", "2"));
		list = open(MessageActivitty.class, null);
		// On reopening, the two read unpinned rows sink below the unread ones, while the pinned
		// row stays first.
		assertEquals("[维护通知^*, 限时活动, 安全提醒, 平台消息*, 礼包到账*]", rows(list).toString());

		// J55: a long press deletes one row; pinned rows cannot be picked; select all, confirm
		ListView lv = view(list, "message_list");
		// The pinned row 0 returns false and opens no dialog; row 1 returns true and opens the
		// delete dialog.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1));
		clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "anzhi_del_zer");
		// Only the long-pressed row is gone.
		assertEquals("[维护通知^*, 安全提醒, 平台消息*, 礼包到账*]", rows(list).toString());
		click(list, "bt_clear_msg");
		assertEquals(View.VISIBLE, view(list, "msg_del_ll").getVisibility());
		tap(list, 0);
		// In select mode the pinned row cannot be picked, so delete stays unclickable until select
		// all.
		assertFalse(view(list, "msg_del_action").isClickable());
		click(list, "msg_sel");
		assertTrue(view(list, "msg_del_action").isClickable());
		click(list, "msg_del_action");
		clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "anzhi_del");
		// Select all leaves the pinned row out, so it alone survives, both on screen and in MsgDB.
		assertEquals("[维护通知^*]", rows(list).toString());
		assertEquals("[维护通知^*]", titles(db.getMessageInfos("10001", key)).toString());
	}
}
