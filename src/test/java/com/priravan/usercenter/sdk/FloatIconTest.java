/*
 * Tests the floating ball the SDK adds to the game's window. It covers the game's calls that show,
 * hide, remove and recreate the ball, and the touch handling that drags it, snaps it to the nearer
 * screen edge, stores the docked x and toggles a menu of SDK screens. The helpers build
 * MotionEvents from the ball's current WindowManager.LayoutParams, so each touch lands wherever
 * the ball sits at that moment. Menu items open LogoActivity while nobody is logged in, and their
 * own screens once setIslogin(true) has been called.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.MessageTest.clickIn;
import static com.priravan.usercenter.sdk.MessageTest.windowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;

import java.time.Duration;

/** J5 the game's control of the float icon; J66 dragging it, the edge snap and its menu. */
public class FloatIconTest extends SdkTestCase {

	private static int x(View ball) {
		return ((WindowManager.LayoutParams) ball.getLayoutParams()).x;
	}

	private static void touch(View ball, int action, int x, int y) {
		ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags the ball so that its left edge is at toX, and lets it go. */
	private static void drag(View ball, int toX) {
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
		// Touches the ball's centre, half its width to the right of its left edge p.x, so a
		// release at toX + half puts the left edge at toX.
		int half = ball.getWidth() / 2;
		touch(ball, MotionEvent.ACTION_DOWN, p.x + half, p.y + half);
		// The move drifts 100 px down, but the release comes back to the starting height, so only
		// x differs between press and release.
		touch(ball, MotionEvent.ACTION_MOVE, toX + half, p.y + half + 100);
		touch(ball, MotionEvent.ACTION_UP, toX + half, p.y + half);
	}

	/** A tap on the ball where it is docked. */
	private static void tap(View ball) {
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
		// At x 0 the ball is on the left edge and is hit half its width from the left. Docked
		// right, x equals the screen width, and the hit point is half a width to the left of that,
		// on the visible part.
		int at = p.x == 0 ? ball.getWidth() / 2 : p.x - ball.getWidth() / 2;
		touch(ball, MotionEvent.ACTION_DOWN, at, p.y + ball.getHeight() / 2);
		touch(ball, MotionEvent.ACTION_UP, at, p.y + ball.getHeight() / 2);
	}

	private String started() {
		// Everything up to the last dot is removed, leaving the bare activity name to compare.
		return shadowOf(game).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void gameControlsTheBall() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		View ball = windowView(game, "anzhi_float");
		assertEquals(View.GONE, ball.getVisibility());
		center.showFloaticon();
		assertEquals(View.VISIBLE, ball.getVisibility());
		center.dismissFloaticon();
		assertEquals(View.GONE, ball.getVisibility());
		// Removing detaches the view, and removing again after that must not throw. Creating
		// afterwards adds a new view instance.
		center.removeFloaticon(game);
		assertFalse(ball.isAttachedToWindow());
		center.removeFloaticon(game);
		center.createFloaticon(game);
		View again = windowView(game, "anzhi_float");
		idle();
		assertTrue(again != ball && again.isAttachedToWindow());
	}

	@Test
	public void dragSnapsToTheNearerEdgeAndTheMenuOpensScreens() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.STANDALONE_GAME);
		center.removeFloaticon(game);
		center.getCPInfo().setRank(true);
		center.createFloaticon(game);
		final View first = windowView(game, "anzhi_float");
		View ball = first;
		idle();
		int width = game.getWindowManager().getDefaultDisplay().getWidth();
		// For a width of 1080, a left edge at 541 is past the middle and snaps right to x = 1080.
		// A left edge at 540 (the middle itself) snaps left to 0.
		drag(ball, width / 2 + 1);
		assertEquals(width, x(ball));
		drag(ball, width / 2);
		assertEquals(0, x(ball));
		// Far to the right, at width - 5, it snaps to the right edge again.
		drag(ball, width - 5);
		assertEquals(width, x(ball));
		// 3 s after it is let go the ball tucks into the edge; its place is kept for next time
		waitFor(() -> shadowOf(first.getBackground()).getCreatedFromResId()
				== game.getResources().getIdentifier("azuc_hide_right_bg", "drawable", game.getPackageName()));
		// The docked x is saved under Laod_x, and the recreated ball below starts from it.
		assertEquals(width, Preferences.getInstance(game).getInt("Laod_x", -1));
		center.removeFloaticon(game);
		center.createFloaticon(game);
		ball = windowView(game, "anzhi_float");
		idle();
		assertEquals(width, x(ball));

		// a tap toggles the menu; a standalone game with ranking shows rank, not strategy
		tap(ball);
		// mPopupWindow is read directly from the FloaticonMgr singleton; the menu is its content
		// view.
		View menu = FloaticonMgr.getInstance().mPopupWindow.getContentView();
		assertTrue(FloaticonMgr.getInstance().mPopupWindow.isShowing());
		assertEquals(View.GONE, view(menu, "ll_strategy").getVisibility());
		assertEquals(View.VISIBLE, view(menu, "ll_rank").getVisibility());
		// Before login every item leads to LogoActivity. The assertion message names the item that
		// failed.
		String[] items = { "ll_person", "ll_gift_bag", "ll_forum", "ll_msg", "ll_rank" };
		for (String item : items) {
			clickIn(menu, item);
			assertEquals(item, "LogoActivity", started());
		}
		// With the login flag set, the same items start their own screens, in the order of the
		// items array.
		center.setIslogin(true);
		StringBuilder screens = new StringBuilder();
		for (String item : items) {
			clickIn(menu, item);
			screens.append(started()).append(' ');
		}
		assertEquals("LoadingActivity GiftBagActivity AnzhiGameBbsActivity MessageActivitty SettingNicknameActivity ",
				screens.toString());
		tap(ball);
		// The main looper is advanced 500 ms before checking that the popup no longer shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(FloaticonMgr.getInstance().mPopupWindow.isShowing());
	}

	/**
	 * Looks up an id by name in the view's own package. An unknown name gives id 0.
	 */
	private static View view(View root, String idName) {
		return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
	}
}
