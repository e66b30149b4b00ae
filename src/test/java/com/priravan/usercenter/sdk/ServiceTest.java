/*
 * Drives the SDK's service screens under Robolectric after a password login. It covers the
 * customer-service and feedback web pages, the strategy-guide list, the forum page with its file
 * chooser and downloads, and the network-change receiver. Each web page is checked by what it
 * posted: posted() strips the stub server's base and app key and decrypts the token, and
 * postedMsg() decrypts the body and returns its msg object. Screens are opened from the intents
 * the previous screen started, so each step reads the next started activity before another click
 * can queue a new one. The web view and download manager shadows listed in @Config supply the
 * posted data and the per-status download queries.
 */
package com.priravan.usercenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.ListView;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.usercenter.sdk.control.NetListenerReceiver;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.Des3Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.StubServers;

/**
 * J8/J61 the customer-service center, J62 online feedback, J63 my feedback and its replies; J57 strategy
 * guides, J58 the forum, J65 installing what it downloaded, J70 the network-change receiver.
 */
@Config(shadows = { PostedWebView.class, StatusDownloadManager.class })
public class ServiceTest extends SdkTestCase {

	/** A picture in the device's gallery. */
	static Uri picture(String path) {
		// Adds the file through MediaStandIn.install() and returns the Uri it gives back; the
		// gallery and chooser results below deliver that Uri as the picked image.
		return MediaStandIn.install().add(new File(path));
	}

	/** The posted URL with the query's token decrypted in place. */
	static String posted(BaseWebViewActivity page) throws Exception {
		String url = PostedWebView.of(page.getWebView()).getPostedUrl();
		// 7 is the length of "&token=", so the value runs from there to the next '&'. A token that
		// is the last parameter would make indexOf return -1 and substring throw, so every URL
		// checked here carries a later parameter.
		int token = url.indexOf("&token=");
		if (token > 0) {
			String value = url.substring(token + 7, url.indexOf('&', token + 1));
			// The token is URL-decoded, then decrypted with Des3Util and the stub server's secret,
			// and the plain value replaces the encrypted one so that assertions can compare it
			// with the session token.
			url = url.replace(value, Des3Util.decrypt(URLDecoder.decode(value, "UTF-8"), StubServers.secret()));
		}
		// Dropping the base and mapping the app key to KEY leaves a path such as
		// /web/mweb/usrservice?appKey=KEY&token=<sid>&type=0.
		return url.replace(StubServers.base(), "").replace(StubServers.appKey(), "KEY");
	}

	static JSONObject postedMsg(BaseWebViewActivity page) throws Exception {
		// The posted text is decrypted whole; msg is read with optJSONObject, so a body without it
		// yields null instead of throwing.
		String body = Des3Util.decrypt(PostedWebView.of(page.getWebView()).getPostedText(), StubServers.secret());
		return new JSONObject(body).getJSONObject("body").optJSONObject("msg");
	}

	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static String title(Activity a) {
		return ((TextView) view(a, "txt_title")).getText().toString();
	}

	private static String next(Activity a) {
		// Cuts the started activity's class name down to what follows its last dot; if nothing was
		// started, this throws a null pointer.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void serviceCenterFeedbackAndReplies() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		String sid = center.getSessionToken();
		// The feedback call starts the service center from the game, and the test builds it from
		// the intent the game received.
		center.feedback(game);
		ActivityController<FeedbackWebViewActivity> c = start(shadowOf(game).getNextStartedActivity());
		FeedbackWebViewActivity service = c.get();
		// type=0 is the entry from the SDK; the login-failure path below posts type=1 and hides
		// the entry bar.
		assertEquals("/web/mweb/usrservice?appKey=KEY&token=" + sid + "&type=0", posted(service));
		assertEquals(sid, postedMsg(service).getString("sessiontoken"));
		assertEquals(View.VISIBLE, view(service, "feedback_ly").getVisibility());
		click(service, "myfeedback");
		assertEquals("MyFeedbackActivity", next(service));
		click(service, "onlinefeedback");
		Intent online = shadowOf(service).getNextStartedActivity();
		assertEquals(1, online.getIntExtra(OnlineFeedbackActivity.FROM_TAG, 0));
		// The bridge is fetched by its JavaScript name Android, so its methods can be called the
		// way the page would call them.
		FeedbackWebViewActivity.FeedbackJsCallJava page = (FeedbackWebViewActivity.FeedbackJsCallJava) shadowOf(
				service.getWebView()).getJavascriptInterface("Android");
		page.calltel("4001234567");
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getData());
		page.Toast("已收到");
		assertEquals("已收到", ShadowToast.getTextOfLatestToast());
		page.startFeedbackDetail("充值问题");
		// idle() runs the UI work that startFeedbackDetail posts; only then do the title change
		// and the hidden entry bar show.
		idle();
		assertEquals("充值问题", title(service));
		assertEquals(View.GONE, view(service, "feedback_ly").getVisibility());
		c.pause().stop().destroy();
		// Destroying the activity leaves doInitLocalStorage as the last URL loaded into the web
		// view.
		assertEquals("javascript:doInitLocalStorage()", shadowOf(service.getWebView()).getLastLoadedUrl());

		// from the login-failure dialog: type 1, no entry bar; leaving resets fromTag
		LoginFailDailogActivity failed = open(LoginFailDailogActivity.class, null);
		click(failed, "tv_service");
		c = start(shadowOf(failed).getNextStartedActivity());
		assertTrue(posted(c.get()).endsWith("&type=1"));
		assertEquals(View.GONE, view(c.get(), "feedback_ly").getVisibility());
		c.pause().stop().destroy();
		// fromTag is a static field, so its value outlives the destroyed activity and is read from
		// the class.
		assertEquals(1, FeedbackWebViewActivity.fromTag);

		// J62: online feedback; the page's submit opens my feedback (or VIP service) and closes
		OnlineFeedbackActivity send = open(online);
		assertEquals("/web/mweb/sendfeedbackidx?appKey=KEY&token=" + sid + "&type=0", posted(send));
		((OnlineFeedbackActivity.OnlineFeedbackJsCallJava) shadowOf(send.getWebView()).getJavascriptInterface("Android"))
				.doSubmit();
		assertEquals("MyFeedbackActivity", next(send));
		assertTrue(send.isFinishing());
		send = open(new Intent(game, OnlineFeedbackActivity.class).putExtra(OnlineFeedbackActivity.FROM_TAG, 2));
		((OnlineFeedbackActivity.OnlineFeedbackJsCallJava) shadowOf(send.getWebView()).getJavascriptInterface("Android"))
				.doSubmit();
		assertEquals("VipFeedbackActivity", next(send));

		// J63: my feedback, a reply with text and one with a picture
		MyFeedbackActivity mine = open(MyFeedbackActivity.class, null);
		assertEquals("/web/mweb/feedbacklist?appKey=KEY&token=" + sid + "&type=0", posted(mine));
		MyFeedbackActivity.FeedbackInterface list = (MyFeedbackActivity.FeedbackInterface) shadowOf(mine.getWebView())
				.getJavascriptInterface("Android");
		// Opening feedback g7 switches to the detail view: the reply bar is shown and the list bar
		// is hidden.
		list.startFeedbackActivity("g7");
		idle();
		assertEquals("反馈详情", title(mine));
		assertEquals(View.VISIBLE, view(mine, "reply_ly").getVisibility());
		assertEquals(View.GONE, view(mine, "my_feedback_ly").getVisibility());
		click(mine, "send_msg");
		// An empty input is refused with a toast and loads nothing.
		assertEquals("输入不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) view(mine, "input")).setText(" 还没到账\"? ");
		click(mine, "send_msg");
		// The input is trimmed and its double quote escaped before it becomes the argument of
		// javascript:reply, and the field is cleared afterwards.
		assertEquals("javascript:reply(\"还没到账\\\"?\")", shadowOf(mine.getWebView()).getLastLoadedUrl());
		assertEquals("", ((EditText) view(mine, "input")).getText().toString());

		File file = new File(game.getCacheDir(), "shot.png");
		// A real 1280x960 PNG is written, so the picked file is an image the upload path can
		// decode.
		ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "png", file);
		click(mine, "add_img");
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(file.getPath())));
		// The upload runs in the background, so the test polls the stub server's upload list until
		// exactly one arrives.
		waitFor(() -> StubServers.uploads().size() == 1);
		StubServers.Upload up = StubServers.uploads().get(0);
		// The upload carries the logged-in uid and phototype 1, both header and header_min files,
		// and an encrypted reqJson whose msg names the feedback id g7.
		assertEquals("10001 1", up.uid + " " + up.params.get("phototype"));
		assertTrue(up.files.containsKey("header") && up.files.containsKey("header_min"));
		JSONObject req = new JSONObject(Des3Util.decrypt(up.params.get("reqJson"), StubServers.secret()));
		assertEquals("g7", req.getJSONObject("body").getJSONObject("msg").getString("gid"));
		// After the upload completes, the page is told to reload through javascript:refresh().
		waitFor(() -> "javascript:refresh()".equals(shadowOf(mine.getWebView()).getLastLoadedUrl()));

		// loadpicture opens the big-picture activity, which loads the same URL.
		list.loadpicture(StubServers.base() + "/img/fb_1.png");
		BigPtictureWebActivity big = open(shadowOf(mine).getNextStartedActivity());
		assertEquals(StubServers.base() + "/img/fb_1.png", shadowOf(big.getWebView()).getLastLoadedUrl());
	}
	// Joins the text of each named TextView in the row, each followed by '|'. Ids are looked up by
	// name in the app's package, so an unknown name gives id 0 and a null view.
	private static String texts(View row, String... ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName())))
					.getText()).append('|');
		}
		return sb.toString();
	}

	private static int downloads(Activity a) {
		// Counts the requests held by Robolectric's download manager shadow for this activity's
		// system service.
		return ((ShadowDownloadManager) Shadow.extract(a.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount();
	}

	private static void complete(Activity a, Object[] download, File content) throws Exception {
		File file = new File(((String) download[1]).substring(7));
		file.getParentFile().mkdirs();
		Files.copy(content.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The completion broadcast carries the same id, and idle() runs its receiver before the
		// caller checks the result.
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				(Long) download[0]));
		idle();
	}

	@Test
	public void strategyGuidesForumAndDownloads() throws Exception {
		AnzhiUserCenter center = initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		// The floating menu's popup content holds the entries that open the guides and forum
		// screens.
		View menu = FloaticonMgr.getInstance().mPopupWindow.getContentView();
		// Clearing the activities left over from login means the next started activity is the one
		// the menu click opens.
		shadowOf(game).clearNextStartedActivities();
		MessageTest.clickIn(menu, "ll_strategy");
		StrategyActivity guides = open(shadowOf(game).getNextStartedActivity());
		final ListView rows = view(guides, "strategy_list");
		// The list is filled in the background; the stub server returns four guides.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("新手入门|从创建角色到第一次副本。|浏览：1024|2024-05-01|", texts(first, "title", "content", "view_num", "pub_time"));
		rows.performItemClick(first, 0, 0);
		Intent article = shadowOf(guides).getNextStartedActivity();
		// A row click opens the article screen with a fixed title and the guide's content URL,
		// which carries from=sdk.
		assertEquals("攻略详情 " + StubServers.base() + "/strategy/901?from=sdk",
				article.getStringExtra("anzhi_title") + " " + article.getStringExtra("content_url"));
		// fewer than the first page's 20: at the end of the list nothing more is asked for
		rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		// Laying the list out 100000 pixels high makes every row visible, so the idle scroll state
		// counts as reaching the end.
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getTop() + 100000);
		guides.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// No loading footer is added, and the guide list request was sent only once.
		assertEquals(0, rows.getFooterViewsCount());
		assertEquals(1, MessageTest.count("SOFT_ARNF_LIST"));

		// J58: the forum page, its file input and its downloads
		MessageTest.clickIn(menu, "ll_forum");
		AnzhiGameBbsActivity bbs = open(shadowOf(game).getNextStartedActivity());
		assertEquals("/web/mweb?interfaceName=toBbsUrl&appKey=KEY", posted(bbs));
		// The forum page's posted body carries the current session token.
		assertEquals(center.getSessionToken(), postedMsg(bbs).getString("sessiontoken"));
		AnzhiGameBbsActivity.MyWebChromeClient chrome = (AnzhiGameBbsActivity.MyWebChromeClient) shadowOf(bbs.getWebView())
				.getWebChromeClient();
		final Uri[] answer = new Uri[1];
		ValueCallback<Uri> input = v -> answer[0] = v;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// answer records what the chooser callback receives; starting it at Uri.EMPTY shows that
		// the no-SD-card case calls back with null.
		answer[0] = Uri.EMPTY;
		chrome.openFileChooser(input);
		idle();
		assertEquals("没有SD卡，无法上传图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, answer[0]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A .bmp is refused with a format toast and a null callback, while an upper-case .JPG is
		// accepted, so the extension check ignores case.
		String[] files = { "/sdcard/DCIM/a.bmp", "/sdcard/DCIM/b.JPG" };
		for (String path : files) {
			// The toast count taken before each pick shows whether that pick added a toast.
			int toasts = ShadowToast.shownToastCount();
			chrome.openFileChooser(input);
			idle();
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("[拍照, 从相册选择]", Arrays.toString(shadowOf(choice).getItems()));
			// Item 1 is the gallery entry; it starts a chooser for a result.
			shadowOf(choice).clickOnItem(1);
			Intent chooser = shadowOf(bbs).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Uri picked = picture(path);
			shadowOf(bbs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(path.endsWith("bmp") ? null : picked, answer[0]);
			assertEquals(path, path.endsWith("bmp") ? toasts + 1 : toasts, ShadowToast.shownToastCount());
		}
		assertEquals("只能上传png、jpg、jpeg或gif格式的图片", ShadowToast.getTextOfLatestToast());
		// an item whose provider has no such row
		chrome.openFileChooser(input);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent chooser = shadowOf(bbs).getNextStartedActivityForResult().intent;
		Uri gone = Uri.parse("content://docs/picked/1");
		// An empty RoboCursor for the URI means the resolver finds no row, so the callback gets
		// null and a not-found toast appears.
		shadowOf(bbs.getContentResolver()).setCursor(gone, new RoboCursor());
		shadowOf(bbs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals(null, answer[0]);
		assertEquals("找不到该图片", ShadowToast.getTextOfLatestToast());

		String apk = StubServers.base() + "/download/bbs.apk";
		DownloadListener page = shadowOf(bbs.getWebView()).getDownloadListener();
		page.onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
		assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
		// Once the first request is marked running, a second request for the same URL only shows a
		// toast, and the request count stays at one.
		StatusDownloadManager.set(bbs, apk, DownloadManager.STATUS_RUNNING);
		page.onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
		assertEquals("软件正在下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, downloads(bbs));
		// J65: a finished download that is no apk is removed; an apk opens the installer
		shadowOf(game).clearNextStartedActivities();
		File notApk = new File(game.getCacheDir(), "page.html");
		Files.write(notApk.toPath(), "<html></html>".getBytes("UTF-8"));
		// A finished download whose content is HTML is removed from the manager and starts no
		// activity.
		complete(game, StatusDownloadManager.set(bbs, apk, DownloadManager.STATUS_SUCCESSFUL), notApk);
		assertEquals(0, downloads(bbs));
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		page.onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
		Object[] done = StatusDownloadManager.set(bbs, apk, DownloadManager.STATUS_SUCCESSFUL);
		// With an existing build file as the content, the completed download starts the installer
		// with the saved file's URI and the package-archive type.
		complete(game, done, new File("target/resources.ap_"));
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " " + done[1] + " application/vnd.android.package-archive",
				install.getAction() + " " + install.getData() + " " + install.getType());
		// the page asks for a file that is already there: installed at once
		page.onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1024);
		// The file already exists and its download has succeeded, so the forum activity starts the
		// installer directly and no new request is added.
		install = shadowOf(bbs).getNextStartedActivity();
		assertEquals(done[1] + " application/vnd.android.package-archive", install.getData() + " " + install.getType());
		assertEquals(1, downloads(bbs));
		// a click on the notification opens the downloads screen
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.android.providers.downloads.ui");
		ResolveInfo list = new ResolveInfo();
		list.activityInfo = new ActivityInfo();
		list.activityInfo.packageName = "com.android.providers.downloads.ui";
		list.activityInfo.name = "com.android.providers.downloads.ui.DownloadList";
		// Registering a launcher entry for the downloads UI package gives the notification-click
		// receiver an activity to resolve and start.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(launcher, list);
		game.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		idle();
		assertEquals("com.android.providers.downloads.ui.DownloadList",
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// J70: the manifest's receiver takes the network change
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		boolean registered = false;
		// The receiver must come from the manifest: among the application's receivers for
		// CONNECTIVITY_ACTION there must be a NetListenerReceiver.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change)) {
			registered |= r instanceof NetListenerReceiver;
		}
		assertTrue(registered);
		// The change is broadcast and run; the test only requires that handling it does not throw.
		game.sendBroadcast(change);
		idle();

		click(bbs, "btn_back");
		// Back on the forum finishes it and the guides screen beneath it, and the last back event
		// reported to the game is the forum's tag.
		assertTrue(bbs.isFinishing() && guides.isFinishing());
		assertEquals("anzhiBbs", keybacks.get(keybacks.size() - 1));
	}

	// NATIVE graphics mode makes bitmap decoding act on the file's real bytes, so a text file
	// named .png fails to decode.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myFeedbackDropsPicturesItCannotRead() throws Exception {
		initSdk(CPInfo.ONLINE_GAME);
		loginWithPassword("player01", "pass1234");
		final MyFeedbackActivity mine = open(MyFeedbackActivity.class, null);
		((MyFeedbackActivity.FeedbackInterface) shadowOf(mine.getWebView()).getJavascriptInterface("Android"))
				.startFeedbackActivity("g7");
		idle();
		// a file that is no picture uploads nothing, and the next pick still opens the gallery
		File note = new File(game.getCacheDir(), "note.png");
		Files.write(note.toPath(), "no picture".getBytes());
		click(mine, "add_img");
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(note.getPath())));
		// The upload toast appears even for the unreadable file; no upload reaches the stub
		// server.
		UserCenterTest.waitForToast("开始上传图片");
		shadowOf(mine).clearNextStartedActivities();
		// Clicks repeat until one opens the gallery again, which shows that the failed pick leaves
		// the button usable.
		waitFor(() -> {
			click(mine, "add_img");
			return shadowOf(mine).peekNextStartedActivityForResult() != null;
		});
		// a picture from an app whose provider answers no cursor is dropped
		pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		// No provider serves this authority, so the query yields no cursor and the pick is
		// dropped; the upload list stays empty.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.files/pic/1")));
		assertEquals(0, StubServers.uploads().size());
	}
}
