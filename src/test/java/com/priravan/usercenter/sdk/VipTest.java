/*
 * Tests of the VIP zone opened from the online center and of the VIP service chat page. vipZone
 * logs in, opens the zone and waits until the recharge line is filled in, so each test then sees
 * the loaded state. The service page runs inside a PostedWebView shadow: the tests call its
 * JavaScript hooks with js and read back the URLs it loads. Picture picking goes through the
 * gallery stub, which is installed before the page opens, and the stub server's upload list shows
 * what was sent.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.PostedWebView.js;
import static com.priravan.usercenter.sdk.UserCenterTest.openCenter;
import static com.priravan.usercenter.sdk.UserCenterTest.text;
import static com.priravan.usercenter.sdk.UserCenterTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.Des3Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J46 the VIP zone, J47 VIP service. */
@Config(shadows = PostedWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTest extends SdkTestCase {

	/** Logs in, opens the online center and its VIP row; waits for the VIP data. */
	private VipActivity vipZone(String name, String pwd) throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword(name, pwd);
		UserCenterMainActivity main = openCenter(game);
		click(main, "ll_vip");
		// Clicking the VIP row may start other screens first, so the test waits for the
		// VipActivity intent in particular.
		final VipActivity vip = open(UserCenterTest.waitForStarted(main, VipActivity.class));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The "元" ending is used as the sign that the VIP data has arrived.
				return text(vip, "tv_current_rechange").endsWith("元");
			}
		});
		return vip;
	}

	@Test
	public void vipZoneOfAVip() throws Exception {
		VipActivity vip = vipZone("player01", "pass1234");
		assertEquals(View.VISIBLE, view(vip, "ll_vip").getVisibility());
		assertEquals(View.GONE, view(vip, "ll_no_vip").getVisibility());
		// The line shows the total recharged against the goal, 300 of 500, so the recharge button
		// stays visible and "finished" stays hidden.
		assertEquals("累计充值：300/500元", text(vip, "tv_current_rechange"));
		assertEquals("完善联系方式：60%", text(vip, "tv_current_connection"));
		assertEquals(View.VISIBLE, view(vip, "tv_connected").getVisibility());
		assertEquals(View.VISIBLE, view(vip, "btn_rechange").getVisibility());
		assertEquals(View.GONE, view(vip, "tv_finished").getVisibility());

		click(vip, "ll_vip_welfare");
		Intent welfare = UserCenterTest.waitForStarted(vip, NoticeDetailActivity.class);
		assertEquals(StubServers.base() + "/vip/welfare?from=sdk", welfare.getStringExtra("content_url"));
		assertEquals("会员专属活动", welfare.getStringExtra("anzhi_title"));
		click(vip, "btn_rechange");
		UserCenterTest.waitForStarted(vip, CurrencyChargeWebViewActivity.class);
		click(vip, "ll_vip_1to1");
		UserCenterTest.waitForStarted(vip, VipFeedbackActivity.class);
	}

	@Test
	public void vipZoneOfAnotherPlayer() throws Exception {
		// The copy through toString gives a new vipinfo object with allmoney set to "500", with
		// the rest of player02's VIP data unchanged.
		StubServers.setAccount("player02", "vipinfo", new JSONObject(StubServers.account("player02")
				.getJSONObject("vipinfo").toString()).put("allmoney", "500"));
		VipActivity vip = vipZone("player02", "secret99");
		assertEquals(View.GONE, view(vip, "ll_vip").getVisibility());
		assertEquals(View.VISIBLE, view(vip, "ll_no_vip").getVisibility());
		assertEquals("累计充值：500/500元", text(vip, "tv_current_rechange"));
		// Reaching 500 of 500 shows "finished" and hides the recharge button.
		assertEquals(View.VISIBLE, view(vip, "tv_finished").getVisibility());
		assertEquals(View.GONE, view(vip, "btn_rechange").getVisibility());

		click(vip, "ll_service");
		// The service row only shows a toast for this player and opens nothing.
		assertEquals("当前账号不可使用该功能", ShadowToast.getTextOfLatestToast());
		click(vip, "tv_connection");
		UserCenterTest.waitForStarted(vip, UserDetailActivity.class);
	}

	@Test
	public void vipServiceSendsTextAndPictures() throws Exception {
		MediaStandIn gallery = MediaStandIn.install();
		VipActivity vip = vipZone("player01", "pass1234");
		click(vip, "ll_vip_1to1");
		final VipFeedbackActivity service = open(UserCenterTest.waitForStarted(vip, VipFeedbackActivity.class));
		String session = AnzhiUserCenter.getInstance().getSessionToken();
		// The token is the session encrypted with Des3Util under the stub's secret, then
		// URL-encoded, and the page is posted with type 0.
		assertEquals(StubServers.base() + "/web/mweb/vipservice?appKey=" + StubServers.appKey() + "&token="
				+ URLEncoder.encode(Des3Util.encrypt(session, StubServers.secret()), "UTF-8") + "&type=0",
				PayTest.postedUrl(service));
		final PostedWebView web = PostedWebView.of(service.getWebView());

		// The page's startFeedbackActivity hook, with the group id "g7", turns on the reply bar.
		// That id comes back later in the upload.
		js(service.getWebView(), "startFeedbackActivity", "g7");
		idle();
		assertEquals(View.VISIBLE, view(service, "reply_ly").getVisibility());
		assertEquals("会员专属客服", text(service, "txt_title"));
		click(service, "send_msg");
		assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) view(service, "input")).setText(" 你好 \"VIP\" ");
		click(service, "send_msg");
		assertEquals("javascript:reply(\"你好 \\\"VIP\\\"\")", web.getLastLoadedUrl());
		assertEquals("", text(service, "input"));

		// a large photo goes as at most 640 px wide (512 KB) and a 128 px thumbnail (16 KB)
		pick(service, gallery.addPhoto(1280, 960));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The page is told to refresh only after the upload is done, so this is the sign
				// to read the upload.
				return "javascript:refresh()".equals(web.getLastLoadedUrl());
			}
		});
		StubServers.Upload upload = StubServers.uploads().get(0);
		assertEquals("1", upload.params.get("phototype"));
		// reqJson is Des3-encrypted with the same secret as the URL token.
		JSONObject msg = new JSONObject(Des3Util.decrypt(upload.params.get("reqJson"), StubServers.secret()))
				.getJSONObject("body").getJSONObject("msg");
		assertEquals("g7", msg.getString("gid"));
		assertEquals(session, msg.getString("sessiontoken"));
		assertPicture(upload.files.get("header"), 640, 480, 512 * 1024);
		assertPicture(upload.files.get("header_min"), 128, 96, 16 * 1024);

		// over 4 MB is refused before any upload
		File big = new File(service.getCacheDir(), "big.jpg");
		RandomAccessFile raf = new RandomAccessFile(big, "rw");
		// 4 × 1024 × 1024 + 1 = 4194305 bytes, one byte over the 4 MB limit.
		raf.setLength(4 * 1024 * 1024 + 1);
		raf.close();
		pick(service, gallery.add(big));
		waitForToast("图片最大为4M，请重新选择");
		// Still the single earlier upload, so the size check runs before any upload.
		assertEquals(1, StubServers.uploads().size());

		// a file that is no picture uploads nothing, and the next pick still opens the gallery
		File note = new File(service.getCacheDir(), "note.jpg");
		Files.write(note.toPath(), "no picture".getBytes());
		pick(service, gallery.add(note));
		// The start toast still appears, but nothing arrives at the server for a file that does
		// not decode.
		waitForToast("开始上传图片");
		// Clearing the queue first keeps an older intent from being taken as the new gallery
		// request.
		shadowOf(service).clearNextStartedActivities();
		waitFor(() -> {
			// Keeps clicking until a click starts the gallery again, because the screen may not
			// accept a new pick right after the failed one.
			click(service, "add_img");
			return shadowOf(service).peekNextStartedActivity() != null;
		});
		// a picture from an app whose provider answers no cursor is dropped
		shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.files/pic/1")));
		assertEquals(1, StubServers.uploads().size());

		// an ended session sends the player to log in again
		AnzhiUserCenter.getInstance().setSessionToken("ended-session");
		// A token the server no longer accepts makes the upload step start the login screen with
		// relogin 1.
		pick(service, gallery.addPhoto(160, 120));
		Intent login = UserCenterTest.waitForStarted(service, NewLoginActivity.class);
		assertEquals(1, login.getIntExtra("relogin", 0));
		waitForToast("登录信息已失效，请重新登录");
	}


	/** The gallery step: add_img asks for a picture, the gallery answers with its uri. */
	private static void pick(Activity service, Uri picture) {
		click(service, "add_img");
		Intent pick = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result is delivered straight to the service screen, because the gallery never runs.
		shadowOf(service).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	private static void assertPicture(byte[] data, int w, int h, int maxBytes) {
		assertTrue(data.length + " bytes", data.length <= maxBytes);
		// Decodes the bytes to check the real pixel size, not only the byte count.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(w, bmp.getWidth());
		assertEquals(h, bmp.getHeight());
	}
}
