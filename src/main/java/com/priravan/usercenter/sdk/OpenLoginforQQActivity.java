/*
 * Runs QQ sign-in through a web page loaded from the open-login address with the "qq" token. The
 * page calls authlogin with a JSON result. On status 200, its "msg" field is decrypted with 3DES
 * using the CP secret, and the session token and user fields are stored. CODE_LOGIN_SUCCESS is
 * then posted, and onHandlerMessage runs LoginSuccessHandle and logoutfinishAll. The back key
 * always goes through onNaviBack, which finishes the page.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLoginforQQActivity extends BaseWebViewActivity {
	/**
	 * QQ的网页地址
	 */
	private static final String URL_TOKEN = "qq";
	/**
	 * Read once, when the class is initialised, so later changes to the request address are not
	 * picked up.
	 */
	private static final String REQUEST_URL = RequestAddressUtil.getREQUEST_OPEN_LOGIN();
	
	private static final String TAG = "OpenLoginforQQActivity";
	private static final int CODE_LOGIN_SUCCESS = 1;

	@Override
	public String getActionTitle() {
		// Besides returning the title, this shows the action bar and hides the close button.
		setActionVisibility(true);
		mIbPayClose.setVisibility(View.GONE);
		return "QQ登录";
	}

	@Override
	public String getToken() {
		return null;
	}

	@Override
	public void onNaviBack() {
		finish();
	}

	@Override
	public String getRequestURL() {
		return REQUEST_URL;
	}

	@Override
	public String getURL() {
		return URL_TOKEN;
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
	public void initIntent(Intent intent) {

	}

	@Override
	public String getInterfaceName() {
		return null;
	}

	@Override
	public JsCallJavaInterface getJsCallJavaInterface() {
		return new QQLoginJsCallJava();
	}

	/**
	 * 用于js调用java 的接口
	 */
	class QQLoginJsCallJava implements JsCallJavaInterface {
		@JavascriptInterface
		public void authlogin(String res) {
			try {
				JSONObject json = new JSONObject(res);
				// optInt yields 0 when "sc" is missing or not numeric, so such a response is
				// ignored.
				int code = json.optInt("sc");
				String desc = json.optString("st");
				LogUtils.e(TAG, "code = "+ code + "desc = " + desc );
				//成功登录，执行请求
				if(code==200){
					// Runs on any status 200, before decryption, even if no user data is stored
					// afterwards; onHandlerMessage calls it again after success handling.
					logoutfinishAll();
					String encryptedMsg = json.optString("msg");
					String msg = "";
					try {
						// If decryption throws, msg stays empty, so no fields are set and no
						// success message is sent.
						msg = Des3Util.decrypt(encryptedMsg, AnzhiUserCenter.getInstance().getCPInfo().getSecret());
					} catch (Exception e) {
						LogUtils.e("",e);
					}
					// the decrypted message carries the session token, so only its presence is logged
					LogUtils.e(TAG, "msg empty = "+TextUtils.isEmpty(msg));
					if(!TextUtils.isEmpty(msg)){
						// Decrypted text that is not valid JSON throws here, and the outer catch
						// logs it.
						JSONObject msgJson = new JSONObject(msg);
						LogUtils.e(TAG, "qq login msgjson parsed");
						String sessiontoken = msgJson.optString("sessiontoken");
						String loginname = msgJson.optString("loginName");
						String nick_name = msgJson.optString("nickname");
						String uid = msgJson.optString("uid");
						// optInt gives 0 when "type" is absent.
						int type = msgJson.optInt("type");
						
						mCenter.setSessionToken(sessiontoken);
						mUserInfo.setLoginName(loginname);
						mUserInfo.setNickname(nick_name);
						mUserInfo.setUid(uid);
						mUserInfo.setLoginTpye(type);
						// Posted as a message rather than handled here because JavascriptInterface
						// methods run off the UI thread.
						sendMessage(CODE_LOGIN_SUCCESS);
					}
				}
				
			} catch (JSONException e) {
				LogUtils.e("", e);
			}
		}
	}
	//设置webview
	@Override
	protected void settingWeb(WebSettings webSetting){
		webSetting.setJavaScriptEnabled(true);//:设置可以使用js脚本
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setDefaultTextEncodingName("UTF-8");//:设置页面的默认编码
		webSetting.setDomStorageEnabled(true);
		//适应屏幕
		webSetting.setLoadWithOverviewMode(true); 
	}
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is always consumed and closes the page, with no WebView history navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNaviBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	@Override
	public void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		switch (msg.what) {
		case CODE_LOGIN_SUCCESS:
			// The status 200 and null argument are passed directly rather than taken from the page
			// response.
			new LoginSuccessHandle(this).successLogin(200, null);
			logoutfinishAll();
			break;
		}
	}
	
	@Override
	protected String getActivityTag() {
		return null;
	}
}
