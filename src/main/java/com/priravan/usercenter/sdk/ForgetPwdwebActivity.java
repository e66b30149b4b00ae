/*
 * Shows the password-reset web page in a WebView and connects it to local account storage and
 * incoming SMS. onCreate registers an SMS observer before the base setup runs, and onDestroy
 * unregisters it, so the observer lives only as long as the activity. postWebView loads the
 * address from getURL, which carries the stored login names and app identifiers as query
 * parameters. The page calls back into ResetJsCallJava to close the screen or to clear a reset
 * account's saved credentials. When an unread SMS arrives, SmsContent pulls a six-digit code from
 * it and pushes it into the page through a JavaScript call.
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
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgetPwdwebActivity extends BaseWebViewActivity {

	/**
	 * getURL appends "resetpwd?" after this segment, so the request path ends in
	 * ".../password/resetpwd?".
	 */
	private final String INTERFACE = "mweb/account/1/password/";

	/**
	 * Sent unchanged as the serviceId and serviceType query values.
	 */
	protected final String webServiceID = "022";
	protected final String webServiceType = "0";

	private String currentAccount;
	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sms监听启动
		smsContent = new SmsContent(this, new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initIntent(Intent data) {
	}

    @Override
    @SuppressLint("NewApi") 
    protected void postWebView() {
    	String url = getURL();
		mWebView.loadUrl(url);
    }

	/**
	 * Builds the reset page address. The account parameter joins every stored non-empty login name
	 * with commas, for example "a", "b" become "a,b". Each name is URL-encoded, so a '+', '&' or space
	 * in it reaches the server as it is.
	 */
	@Override
	public String getURL() {
		if(!TextUtils.isEmpty(currentAccount)){
			
		}
		List<UserInfo> users = TableAccount.getInstance(this).getallUserinfo();
		StringBuilder account = new StringBuilder("");
		if(users != null && users.size() > 0){
			
			for(UserInfo info : users){
				if(!TextUtils.isEmpty(info.getLoginName())){
					account.append(Uri.encode(info.getLoginName())+",");
				}
			}
			// Drops the trailing comma that the loop leaves after the last name, if it added any.
			if(account.length() > 0){
				account.deleteCharAt(account.length()-1);
			}
		}
		StringBuilder sp = new StringBuilder();
		// Resulting shape: base address +
		// "mweb/account/1/password/resetpwd?serviceId=022&serviceVersion=" + version +
		// "&serviceType=0&hideHeader=true&account=a,b&appkey=" + key + "&appchannel=" + channel;
		// only the account names go through Uri.encode.
		sp.append(RequestAddressUtil.getWebLogin());
		sp.append(getInterfaceName());
		sp.append("resetpwd?");
		sp.append("serviceId=");
		sp.append(webServiceID);
		sp.append("&serviceVersion=");
		sp.append(SysUtils.getVersion());
		sp.append("&serviceType=");
		sp.append(webServiceType);
		sp.append("&hideHeader=true");
		sp.append("&account=");
		sp.append(account.toString());
		sp.append("&appkey=");
		sp.append(mCpInfo.getAppKey());
		sp.append("&appchannel=");
		sp.append(DataControl.getInstance(this).getChannel());
		
		return sp.toString();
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
		return new ResetJsCallJava();
	}

	@Override
	public String getActionTitle() {
		return "找回密码";
	}

	@Override
	protected void addJs(String js) {
		if (getJsCallJavaInterface() != null) {
			// getJsCallJavaInterface builds a new ResetJsCallJava on each call, so the object
			// registered here is a separate instance from the one checked above.
			mWebView.addJavascriptInterface(getJsCallJavaInterface(), "AnzhiActivitys");
		}
	}

	@Override
	protected void onDestroy() {
		if (smsContent != null)
			getContentResolver().unregisterContentObserver(smsContent);
		super.onDestroy();
	}

	class ResetJsCallJava implements JsCallJavaInterface {
		@JavascriptInterface
		public void resetPasswordSuccess() {
			ForgetPwdwebActivity.this.finish();
		}

		@JavascriptInterface
		public void removeLoginName(String loginName) {

		}
		
		@JavascriptInterface
		public void resetPasswordSuccess(String loginName, String toast) {
			LogUtils.e("ResetJs", "resetPasswordSuccess()"+loginName+", "+toast);
			logoutfinishAll();
			UserTable.getInstance(ForgetPwdwebActivity.this).delUserToken(loginName);
			UserInfo user = new UserInfo();
			user.setLoginName(loginName);
			TableAccount.getInstance(ForgetPwdwebActivity.this).clearPwd(user);
			
			Intent intent = new Intent(ForgetPwdwebActivity.this, NewLoginActivity.class);
			startActivity(intent);
			showToast(toast, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 短信监听类
	 */
	public class SmsContent extends ContentObserver {

		/**
		 * Only this inbox URI is queried, even though the observer watches the wider sms tree.
		 */
		public static final String SMS_URI_INBOX = "content://sms/inbox";

		private Activity activity = null;

		public SmsContent(Activity activity, Handler handler) {
			super(handler);
			this.activity = activity;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Keeps unread messages whose sender starts with "106", newest first; only the first
			// row is read.
			Cursor cursor = activity.managedQuery(Uri.parse(SMS_URI_INBOX), new String[] { "_id", "address",
					"body", "read" }, "address like '106%' and read=?", new String[] { "0" }, "date desc");
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.moveToFirst()) {
					String smsbody = cursor.getString(cursor.getColumnIndex("body"));

					// Messages without this fixed keyword are ignored before any pattern matching.
					if (!smsbody.contains("安智")) {
						return;
					}
					Log.e("sms", "smsbody received");
					// Each pair is a prefix and a code pattern. The first regex finds the prefix
					// followed by six digits, and the second pulls the digits out of that match.
					// For "验证码是：123456，" the first pass yields "验证码是：123456" and the second yields
					// "123456".
					String[][] words = { { "验证码是：", "\\d{6}" }, { "验证码为:", "\\d{6}" } };
					String word = null;
					for (int i = 0; i < words.length; i++) {
						Pattern p = Pattern.compile(words[i][0] + words[i][1]);
						Matcher matcher = p.matcher(smsbody);
						if (matcher.find()) {
							word = matcher.group();
							p = Pattern.compile(words[i][1]);
							matcher = p.matcher(word);
							if (matcher.find()) {
								String checkcode = matcher.group();
								// The Handler was created in onCreate on the main thread, so
								// onChange and this loadUrl run there. break stops after the first
								// pair that yields a code.
								mWebView.loadUrl("javascript:AZ.autoValidCode('" + checkcode + "')");
								break;
							}
						}
					}
				}
			}
			// managedQuery cursors are tied to the activity's lifecycle; this explicit close is
			// limited to versions below ICE_CREAM_SANDWICH.
			if(cursor != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				cursor.close();
			}
		}

	}
}
