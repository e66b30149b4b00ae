/*
 * Hosts a web registration page and connects it to the native login state. The page URL is
 * assembled from fixed service parameters and the app's credentials. Page script reports a
 * finished registration through the LoginJsCallJava bridge, which fills the shared user info and
 * session token and posts CODE_REG_SECCESS. The handler then runs the normal login-success path.
 * While the activity is alive, an SMS observer reads the newest matching unread message and pushes
 * any six-digit code it finds into the page.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.protocol.CheckUserOnlineProtocol;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebRegisterActivity extends BaseWebViewActivity {
	/**
	 * Name of the JavaScript object that page script calls; addJs registers LoginJsCallJava under
	 * this name.
	 */
	public static final String INTERFACE_NAME = "AnzhiActivitys";
	private SmsContent smsContent;

	/**
	 * Message code that registerSuccess posts and onHandlerMessage switches on.
	 */
	public final int CODE_REG_SECCESS = 1;
	private final String INTERFACE = "mweb/account/1/reg?";
	protected final String webServiceID = "022";
	protected final String webServiceType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 获取短信内容
		smsContent = new SmsContent(WebRegisterActivity.this, new Handler());
		Uri uri = Uri.parse("content://sms/");
		// Passing true for descendants means inserts anywhere under the sms tree, the inbox
		// included, fire SmsContent.onChange. The observer stays registered until onDestroy
		// removes it.
		getContentResolver().registerContentObserver(uri, true, smsContent);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initIntent(Intent intent) {

	}

	@Override
	public String getURL() {
		// With the fixed fields this yields base +
		// "mweb/account/1/reg?serviceId=022&serviceVersion=<v>&serviceType=0&hideHeader=true&appkey=<key>&appchannel=<channel>".
		String url = RequestAddressUtil.getWebLogin() + getInterfaceName() + "serviceId=" + this.webServiceID + "&serviceVersion=" + SysUtils.getVersion() + "&serviceType=" + this.webServiceType
				+ "&hideHeader=true&appkey=" + mCpInfo.getAppKey() + "&appchannel=" + DataControl.getInstance(this).getChannel();
		Log.e("xugh", "----url:" + url);
		return url;
	}

	@Override
	protected void clearCache() {
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes both session and persistent cookies so the page starts without an earlier login;
		// sync flushes the change from CookieSyncManager to storage.
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
	}

	@Override
	@SuppressLint("NewApi")
	protected void postWebView() {
		mWebView.loadUrl(getURL());
	}

	@Override
	public String getInterfaceName() {
		return INTERFACE;
	}

	@Override
	public JSONObject getMSG() {
		return null;
	}

	@Override
	public JSONObject getEXT() {
		return null;
	}

	@Override
	public JsCallJavaInterface getJsCallJavaInterface() {
		return new LoginJsCallJava();
	}

	/**
	 * Its methods are invoked by page script through the WebView bridge, off the UI thread, so UI
	 * work is handed to the handler through sendMessage.
	 */
	class LoginJsCallJava implements JsCallJavaInterface {
		@JavascriptInterface
		public void registerSuccess(String message) {
			if (!TextUtils.isEmpty(message)) {
				JSONObject json;
				try {
					json = new JSONObject(message);
					String uid = json.optString("uid");
					String account = json.optString("account");
					String sid = json.optString("sid");
					// All of sid, uid and account must be non-empty. If any is missing, the user
					// info and token stay unchanged and no success message is posted.
					if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(account)) {
						mUserInfo.setLoginName(account);
						mUserInfo.setUid(uid);
						mCenter.setSessionToken(sid);
						sendMessage(CODE_REG_SECCESS);

					}
					// The online-status request runs on CommonTaskExecutor. The user is written to
					// both account tables, along with the current token and uid, only when the
					// request returns 200.
					final CheckUserOnlineProtocol protocol = new CheckUserOnlineProtocol(WebRegisterActivity.this, mCpInfo, "1");// 登录状态，1：已登录
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							int code = protocol.request();
							if (code == 200) {
								TableAccount.getInstance(WebRegisterActivity.this).insertUserInfo(WebRegisterActivity.this, mUserInfo);
								UserTable.getInstance(WebRegisterActivity.this).insertUser(mUserInfo);
								UserTable.getInstance(WebRegisterActivity.this).setSesseionToken(mCenter.getSessionToken());
								UserTable.getInstance(WebRegisterActivity.this).setUid(mUserInfo.getUid());
							}
						}
					});
				} catch (JSONException e) {
					Log.e("xugh", "registerSuccess:E:" + e);
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onHandlerMessage(Message message) {
		super.onHandlerMessage(message);
		switch (message.what) {
		case CODE_REG_SECCESS:
			// Registration is treated as a login: the other screens are closed, and
			// LoginSuccessHandle receives code 200 with no extra data.
			logoutfinishAll();
			/**
			 * 注册成功后调用登录成功的方法
			 */
			LoginSuccessHandle success = new LoginSuccessHandle(WebRegisterActivity.this);
			success.successLogin(200, null);
			Log.w("tencent", "finish");
			break;
		default:
			break;
		}
	}

	/**
	 * 向网页注册JS调用接口
	 */
	@Override
	protected void addJs(String jsFunStr) {
		// The jsFunStr argument is not used; only the bridge object is registered.
		if (getJsCallJavaInterface() != null) {
			mWebView.addJavascriptInterface(getJsCallJavaInterface(), INTERFACE_NAME);
		}
	}

	@Override
	public String getActionTitle() {
		return "注册安智账号";
	}

	public class SmsContent extends ContentObserver {
		public final static String SMS_URI_INBOX = "content://sms/inbox";
		private Activity activity = null;

		public SmsContent(Activity activity, Handler handler) {
			super(handler);
			this.activity = activity;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			Uri uri = Uri.parse(SMS_URI_INBOX);
			String[] projection = new String[] { "_id", "address", "body", "read" };
			// Selects unread messages (read=0) whose sender address starts with 106. The "date
			// desc" sort puts the newest one first, so only that message is inspected.
			String where = "address like '106%' and read=?";
			Cursor cur = activity.managedQuery(uri, projection, where, new String[] { "0" }, "date desc");
			if (null != cur) {
				cur.moveToFirst();
				if (cur.moveToFirst()) {
					String body = cur.getString(cur.getColumnIndex("body"));// 短信内容
					// Messages without the fixed marker text are ignored, so codes from other
					// senders are never pushed into the page.
					if (!body.contains("安智")) {
						return;
					}
					// Each pair is a prefix and a six-digit pattern. The two prefixes differ in
					// colon style, so both full-width and ASCII forms are matched.
					String[][] codeMatch = { { "验证码是：", "\\d{6}" }, { "验证码为:", "\\d{6}" } };
					Matcher m;
					String record;
					for (int i = 0; i < codeMatch.length; i++) {
						Pattern p = Pattern.compile(codeMatch[i][0] + codeMatch[i][1]);
						m = p.matcher(body);
						// For example, a body containing prefix + "123456" matches the combined
						// pattern. The second pattern then extracts "123456", and the first pair
						// that matches wins.
						if (m.find()) {
							record = m.group();
							p = Pattern.compile(codeMatch[i][1]);
							m = p.matcher(record);
							if (m.find()) {
								record = m.group();
								// Hands the code to the page's AZ.autoValidCode function, which
								// fills the verification field.
								mWebView.loadUrl("javascript:AZ.autoValidCode('" + record + "')");
								break;
							}
						}
					}

				}
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 退出时取消短信的监听
	 */
	@Override
	protected void onDestroy() {
		// Unregistering stops onChange from touching mWebView after the activity is gone.
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onDestroy();
	}
}
