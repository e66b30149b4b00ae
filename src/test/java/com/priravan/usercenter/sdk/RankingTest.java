/*
 * Drives the ranking features end to end through the SDK's screens and StubServers. One test sets
 * a nickname and then pages through the ranking list. The other uploads scores under both order
 * rules, is refused an upload, reads the player's own row and sends the game role. rankingGame
 * logs in with ranking on. loaded, rows and scrollToEnd read and page the GameRankActivity list,
 * and wait on the main thread until background answers arrive.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.MessageTest.clickIn;
import static com.priravan.usercenter.sdk.MessageTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.inter.UploadScoreCallback;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.RankItem;
import com.priravan.usercenter.sdk.item.UserGameInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServers;

/** J60 a nickname to enter the ranking, J59 the ranking and its pages, J10 scores, J9 the game role. */
public class RankingTest extends SdkTestCase {

	/** A standalone game with ranking on, logged in; returns the float menu. */
	private View rankingGame(String name, String pwd) throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.STANDALONE_GAME);
		// Ranking is switched on only after initSdk has created the float icon, so the icon is
		// removed first and created again once the flag is set.
		center.removeFloaticon(game);
		center.getCPInfo().setRank(true);
		center.createFloaticon(game);
		loginWithPassword(name, pwd);
		// Clears the activities started during login, so the next started activity a test reads
		// comes from its own menu click.
		shadowOf(game).clearNextStartedActivities();
		return FloaticonMgr.getInstance().mPopupWindow.getContentView();
	}

	private static String text(GameRankActivity rank, String idName) {
		return ((TextView) view(rank, idName)).getText().toString();
	}

	private static GameRankActivity loaded(Intent intent) throws Exception {
		final GameRankActivity rank = open(intent);
		waitFor(() -> view(rank, "content_view").getVisibility() == View.VISIBLE);
		return rank;
	}

	/** The rows the list shows. */
	private static RankItem[] rows(GameRankActivity rank) {
		ListView list = view(rank, "rank_list");
		// The adapter's count includes the list's footer rows, so they are subtracted. While more
		// pages remain, one footer shows, and 21 entries give 20 ranking rows.
		RankItem[] rows = new RankItem[list.getAdapter().getCount() - list.getFooterViewsCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = (RankItem) list.getAdapter().getItem(i);
		}
		return rows;
	}

	/** Scrolls the list to its end, as the player does, and waits for what that loads. */
	private static void scrollToEnd(final GameRankActivity rank, int rows) throws Exception {
		final ListView list = view(rank, "rank_list");
		// a screen tall enough for every row shows the end of the list
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 100000);
		// The listener is called directly because no real scrolling happens. With the whole list
		// laid out, its last row counts as visible.
		rank.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The wait ends either when the expected row count appears or when the footer is gone,
		// which marks the last page. A second scroll therefore returns at once instead of timing
		// out.
		waitFor(() -> rows(rank).length == rows || list.getFooterViewsCount() == 0);
	}

	@Test
	public void nicknameOpensTheRankingWhichLoadsPageByPage() throws Exception {
		View menu = rankingGame("player02", "secret99");
		clickIn(menu, "ll_rank");
		SettingNicknameActivity nick = open(shadowOf(game).getNextStartedActivity());
		((EditText) view(nick, "et_nickname")).setText("   ");
		// A nickname of spaces only must be refused with the input-nickname toast and start
		// nothing.
		click(nick, "btn_submit");
		assertEquals(nick.getString("anzhi_inputnickname"), ShadowToast.getTextOfLatestToast());
		((EditText) view(nick, "et_nickname")).setText("阿二");
		click(nick, "btn_submit");
		Intent next = waitForStarted(nick);
		assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
		// the request thread finishes the screen after it has started the next one
		waitFor(AfterLoginTest.finishing(nick));
		// The new nickname must reach the account on the server, not only the screen.
		assertEquals("阿二", StubServers.account("player02").getString("nickname"));

		GameRankActivity rank = loaded(next);
		assertEquals("每周一零点结算排名", text(rank, "index_txt"));
		assertEquals("阿二", text(rank, "nickname"));
		assertEquals("(当前未进入榜单)", text(rank, "loginname"));
		// The first page holds 20 rows. Index 2 is the third rank, whose long nickname is cut to
		// six characters plus "...".
		assertEquals(20, rows(rank).length);
		RankItem third = rows(rank)[2];
		assertEquals(3, third.getRankLevel());
		assertEquals("一二三四五六...", third.getNickName());
		ListView list = view(rank, "rank_list");
		// Rows 0 to 2 (ranks 1 to 3) use the azuc_bg_123 background and row 3 does not; the test
		// checks ranks 3 and 4 on either side of that boundary.
		int top = rank.getDrawableId("azuc_bg_123");
		assertEquals(top, shadowOf(list.getAdapter().getView(2, null, list).findViewById(rank.getResources()
				.getIdentifier("rank_tv", "id", rank.getPackageName())).getBackground()).getCreatedFromResId());
		assertTrue(top != shadowOf(list.getAdapter().getView(3, null, list).findViewById(rank.getResources()
				.getIdentifier("rank_tv", "id", rank.getPackageName())).getBackground()).getCreatedFromResId());

		// Scrolling loads the next page, which has 4 rows, for 24 in all.
		scrollToEnd(rank, 24);
		assertEquals(24, rows(rank).length);
		assertEquals("星河", rows(rank)[23].getNickName());
		// At 24 rows the end is reached. The footer goes away and no further request is expected,
		// so appScoreSort is counted twice.
		scrollToEnd(rank, 24);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(2, count("appScoreSort"));
	}

	@Test
	public void scoresFollowTheOrderRuleAndTheRankingShowsThem() throws Exception {
		View menu = rankingGame("player01", "pass1234");
		final AtomicInteger uploaded = new AtomicInteger();
		AnzhiUserCenter.getInstance().setUploadScoreCallback(new UploadScoreCallback() {
			@Override
			public void onUploadScoreFinished() {
				uploaded.incrementAndGet();
			}
		});
		// order 1: a kept 0 counts as none, then lower wins; order 0: higher wins
		long[][] steps = { { 90, 1, 90 }, { 95, 1, 90 }, { 70, 1, 70 }, { 80, 0, 80 }, { 60, 0, 80 } };
		for (final long[] step : steps) {
			// Taking the count before each upload means the wait needs exactly one new callback. A
			// callback left over from the previous step cannot satisfy it. Trace: the first step
			// (90, order 1) keeps 90 over the starting 0. Then 95 loses to 90 and 70 wins. Under
			// order 0, 80 beats 70 and 60 loses to 80.
			final int n = uploaded.get();
			AnzhiUserCenter.getInstance().submitGameScore(game, step[0], step[0] + "分", (int) step[1]);
			waitFor(() -> uploaded.get() == n + 1);
			Thread.sleep(100);
			assertEquals(step[2], DataControl.getInstance(game).getCurUserScore());
		}
		assertEquals("80分", DataControl.getInstance(game).getCurUserScoreDes());
		// a refused upload keeps the score and tells the player why
		StubServers.setAccount("player01", "banned", true);
		// No callback is counted here; the refusal is seen through its toast, and the kept score
		// must still be 80.
		AnzhiUserCenter.getInstance().submitGameScore(game, 99, "99分", 0);
		waitFor(() -> "由于您的账号存在违规行为,分数无法上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(80, DataControl.getInstance(game).getCurUserScore());
		StubServers.setAccount("player01", "banned", false);

		// Opening the ranking from the float menu shows the player's own row: rank 25, the
		// nickname, the login name in brackets, the 80-point score and no rank for last week.
		clickIn(menu, "ll_rank");
		GameRankActivity rank = loaded(shadowOf(game).getNextStartedActivity());
		assertEquals("25", text(rank, "rank_tv"));
		assertEquals("小一", text(rank, "nickname"));
		assertEquals("(player01)", text(rank, "loginname"));
		assertEquals("80分", text(rank, "game_score"));
		assertEquals("上周排名: 无", text(rank, "last_rank"));
		// a row reused for a player who has since cleared his nickname drops the login name it showed
		StubServers.setAccount("player01", "nickname", "");
		// The nickname is cleared on the server before the page holding rank 25 loads, so that row
		// comes back without a nickname.
		scrollToEnd(rank, 25);
		ListView list = view(rank, "rank_list");
		// Passing row 0's view as the recycled view makes the adapter fill a view that already
		// shows a login name. An empty loginname proves the field is reset rather than left over.
		View row = list.getAdapter().getView(24, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(rank.getResources().getIdentifier("loginname", "id",
				rank.getPackageName()))).getText().toString());

		// J9: the game's role goes to the server under uploadGameBean
		UserGameInfo role = new UserGameInfo();
		role.setAppName("示例游戏");
		role.setGameArea("一区");
		role.setUserRole("战士");
		role.setNickName("小一的战士");
		role.setGameLevel("12");
		role.setMemo("首充");
		AnzhiUserCenter.getInstance().submitGameInfo(game, role);
		// StubServers records each game-info upload, and the wait returns once the first one is
		// seen.
		waitFor(() -> StubServers.gameInfoUploads().size() == 1);
		JSONObject bean = StubServers.gameInfoUploads().get(0).getJSONObject("uploadGameBean");
		assertEquals("10001", bean.getString("uid"));
		// Joining the six fields with '|' checks their values and their order in one assertion.
		// uid 10001 is player01's id on the server.
		assertEquals("一区|战士|小一的战士|12|首充|示例游戏", bean.getString("gameArea") + "|" + bean.getString("userRole")
				+ "|" + bean.getString("nickName") + "|" + bean.getString("gameLevel") + "|" + bean.getString("memo")
				+ "|" + bean.getString("appName"));
	}
}
