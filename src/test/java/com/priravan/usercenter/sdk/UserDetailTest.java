/*
 * Tests of the profile screen reached from the online center's header row: reading the profile,
 * editing each field through its sub-screen or dialog, choosing an address from the bundled city
 * database, and changing the avatar from the gallery or the camera. Robolectric does not hand a
 * child's result back to its parent, so returnResult does that once the child has finished.
 * waitForField then polls the stub server until the change arrives. Avatar uploads are read back
 * through waitForUpload, which expects exactly one.
 */
package com.priravan.usercenter.sdk;

import static com.priravan.usercenter.sdk.UserCenterTest.dialogView;
import static com.priravan.usercenter.sdk.UserCenterTest.openCenter;
import static com.priravan.usercenter.sdk.UserCenterTest.started;
import static com.priravan.usercenter.sdk.UserCenterTest.text;
import static com.priravan.usercenter.sdk.UserCenterTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.usercenter.sdk.db.CityTable;
import com.priravan.usercenter.sdk.item.CPInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** J25-J30 edit the profile, J31 change the avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDetailTest extends SdkTestCase {

	/** From the online center's header row, as the player opens the profile. */
	private UserDetailActivity openProfile() throws Exception {
		// Always opens an online center, so it only fits tests that called initSdk with
		// ONLINE_GAME.
		UserCenterMainActivity main = openCenter(game);
		click(main, "ll_user_info");
		// Uses the raw next intent, so clicking the header row must start the profile screen
		// before anything else.
		final UserDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The star field is used as the sign that the profile has finished loading.
				return text(detail, "txt_star").length() > 0;
			}
		});
		return detail;
	}

	/** Hands the finished child's result back to the screen that started it for result. */
	private static void returnResult(Activity parent, Intent request, Activity child) {
		// The child has to finish first, because its result code and data are only final once it
		// has finished.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void waitForField(final String field, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Always reads player01's account. optString returns "" for a missing field, so
				// waiting for "" also succeeds when the field is absent.
				return value.equals(StubServers.account("player01").optString(field));
			}
		});
	}

	@Test
	public void profileIsReadAndEachFieldIsUpdated() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		UserDetailActivity detail = openProfile();
		assertEquals("小一", text(detail, "txt_nick"));
		assertEquals("男", text(detail, "txt_sex"));
		assertEquals("北京 北京市 海淀区", text(detail, "txt_address"));
		assertEquals("1990-05-20", text(detail, "txt_birthday"));
		assertEquals("金牛座", text(detail, "txt_star"));
		assertEquals("12345678", text(detail, "txt_qq"));

		// J25 nickname: the server's message is toasted, also when it refuses the name
		click(detail, "layout_nick");
		Intent request = shadowOf(detail).getNextStartedActivity();
		// The same intent is kept as the request, because returnResult has to match it when it
		// hands the result back.
		UpdateNickActivity nick = open(request);
		assertEquals("小一", ((EditText) view(nick, "edit_nick")).getText().toString());
		((EditText) view(nick, "edit_nick")).setText("这个昵称有十七个字长长长长长长长长长长长");
		click(nick, "btn_ok");
		// The result is handed back even though the server refuses the name; the refusal only
		// shows up as the toast.
		returnResult(detail, request, nick);
		waitForToast("昵称修改失败");
		click(detail, "layout_nick");
		request = shadowOf(detail).getNextStartedActivity();
		nick = open(request);
		((EditText) view(nick, "edit_nick")).setText("新昵称");
		click(nick, "btn_ok");
		returnResult(detail, request, nick);
		waitForToast("昵称修改成功");
		waitForField("nickname", "新昵称");

		// J26 sex
		click(detail, "layout_sex");
		// The negative button picks "女", which the server stores as sex "2".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("女", text(detail, "txt_sex"));
		waitForField("sex", "2");

		// J28 birthday, preset from the current one
		click(detail, "layout_birthday");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) dialogView(dialog, detail, "datepicker_dp");
		assertEquals(1990, picker.getYear());
		// DatePicker counts months from 0, so May of 1990-05-20 is 4. In the same way,
		// updateDate(1992, 0, 5) below is stored as "1992-01-05".
		assertEquals(4, picker.getMonth());
		assertEquals(20, picker.getDayOfMonth());
		picker.updateDate(1992, 0, 5);
		dialogView(dialog, detail, "btn_ok").performClick();
		idle();
		waitForField("birthday", "1992-01-05");

		// J29 star: the grid of twelve
		click(detail, "layout_star");
		request = shadowOf(detail).getNextStartedActivity();
		UpdateStarActivity star = open(request);
		GridView grid = (GridView) ((android.view.ViewGroup) view(star, "container")).getChildAt(0);
		assertEquals(12, grid.getAdapter().getCount());
		// Position 7 is the eighth sign in the grid, which is saved as "狮子座". The star screen
		// finishes on the item click, with no OK button.
		grid.performItemClick(null, 7, 0);
		returnResult(detail, request, star);
		waitForField("star", "狮子座");

		// J30 QQ: a VIP emptying it confirms first
		click(detail, "layout_qq");
		request = shadowOf(detail).getNextStartedActivity();
		UpdateQQActivity qq = open(request);
		((EditText) view(qq, "edit_qq")).setText("");
		click(qq, "btn_ok");
		// Because the player is a VIP, emptying the QQ number stops on a confirmation dialog
		// instead of finishing the screen.
		assertFalse(qq.isFinishing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(qq.getString("azuc_del_qq_message"), ((TextView) dialogView(confirm, qq, "tv_desc")).getText());
		dialogView(confirm, qq, "btn_confirm").performClick();
		// Confirming lets the screen finish, and only then can its result be returned.
		idle();
		returnResult(detail, request, qq);
		waitForField("qq", "");

		UserDetailActivity again = openProfile();
		// The QQ field is now empty, so the joined text ends with a trailing space.
		assertEquals("新昵称 女 1992-01-05 狮子座 ", text(again, "txt_nick") + " "
				+ text(again, "txt_sex") + " " + text(again, "txt_birthday") + " "
				+ text(again, "txt_star") + " " + text(again, "txt_qq"));
	}

	@Test
	public void addressComesFromTheBundledCityDatabase() throws Exception {
		// The logo screen copies the asset to the app's data folder, /data/data/<package> on a device.
		File appDir = new File("/data" + Environment.getDataDirectory() + "/" + game.getPackageName());
		// The database is deleted below so that the logo screen has to copy it again, which this
		// test needs as its starting state.
		assertTrue("needs the device's app data folder " + appDir, appDir.isDirectory() || appDir.mkdirs());
		new File(appDir, CityTable.DB_NAME).delete();
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		center.login(game, true);
		// The login with the logo screen runs once here only to copy the city database; the player
		// then logs in as in the other tests.
		UserCenterTest.waitForStarted(open(started(game, LogoActivity.class)), NewLoginActivity.class);
		loginWithPassword("player01", "pass1234");
		UserDetailActivity detail = openProfile();

		// a province of one city lists that city's districts
		click(detail, "layout_address");
		// Item 0 is a province with a single city, so the next list goes straight to that city's
		// districts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog zones = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("东城区", zones.getItems()[0]);
		zones.clickOnItem(5);
		// Districts are shown joined to the city with no space, while the server gets the city and
		// district split by "|".
		assertEquals("北京市海淀区", text(detail, "txt_address"));
		waitForField("address", "北京市|海淀区");

		// a province of several cities lists its cities
		click(detail, "layout_address");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		ShadowAlertDialog cities = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Province item 7 lists its seven cities instead of districts. Picking one shows province
		// and city separated by a space, and the server gets them split by "|".
		assertEquals(7, cities.getItems().length);
		cities.clickOnItem(1);
		assertEquals("广东省 深圳市", text(detail, "txt_address"));
		waitForField("address", "广东省|深圳市");
	}

	@Test
	public void avatarFromTheGalleryIsShownAndUploaded() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		UserDetailActivity detail = openProfile();
		click(detail, "img_header");
		// The negative button of the avatar dialog chooses the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked image uri is handed straight to the crop intent.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());

		// a noisy crop is far over 50 KB as PNG, so it goes as a JPEG of at most 51200 bytes
		Bitmap photo = MediaStandIn.noise(180, 180);
		// The crop returns the bitmap inline in the "data" extra; no file is involved.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertNotNull(((ImageView) view(detail, "img_header")).getDrawable());
		assertNotNull(AnzhiUserCenter.getInstance().getUserInfo().getImageHeader());
		StubServers.Upload upload = waitForUpload();
		assertEquals("0", upload.params.get("phototype"));
		byte[] header = upload.files.get("header");
		assertTrue(header.length + " bytes", header.length <= 51200);
		assertEquals((byte) 0xFF, header[0]);
		// 0xFF 0xD8 is the marker a JPEG file starts with.
		assertEquals((byte) 0xD8, header[1]);
		// Both upload parts carry the same bytes.
		assertTrue(Arrays.equals(header, upload.files.get("headersrc")));
		assertTrue(StubServers.account("player01").optString("headurl").endsWith("/img/upload_1.png"));
	}

	@Test
	public void avatarFromTheCameraInTheStandaloneCenter() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.STANDALONE_GAME);
		loginWithPassword("player02", "secret99");
		MediaStandIn media = MediaStandIn.install();
		UserCenterStandaloneActivity standalone = openCenter(game);
		click(standalone, "user_header");
		// The neutral button chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent camera = shadowOf(standalone).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the uri given in EXTRA_OUTPUT and returns no data, so the crop has
		// to read that file's uri.
		Uri shot = Uri.fromFile(media.file(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(standalone).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(standalone).getNextStartedActivity();
		assertEquals(shot, crop.getData());

		// a small crop goes as it is, a PNG
		Bitmap photo = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(standalone).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertNotNull(((ImageView) view(standalone, "user_header")).getDrawable());
		StubServers.Upload upload = waitForUpload();
		// The upload carries the standalone player's uid.
		assertEquals("10002", upload.uid);
		assertEquals("0", upload.params.get("phototype"));
		// 0x89 followed by 'P' is how a PNG file begins, so a solid-color 180 × 180 crop stays PNG
		// because it is under the limit.
		assertEquals((byte) 0x89, upload.files.get("header")[0]);
		assertEquals('P', upload.files.get("header")[1]);
	}

	private static StubServers.Upload waitForUpload() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly one upload; if a second one arrived before the poll saw one,
				// the wait would not end.
				return StubServers.uploads().size() == 1;
			}
		});
		return StubServers.uploads().get(0);
	}


}
