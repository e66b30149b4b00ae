/*
 * Configures the base web-view screen for a voucher page. It supplies the address "mweb", the
 * JavaScript interface name "toMyredbag", and a message JSON that holds the current time and the
 * session token, while the token, extras and activity tag are left null.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRedPacketWebActivity extends BaseWebViewActivity {

	private static final String REQUEST_URL = RequestAddressUtil
			.getREQUEST_URL_PAY();
	private static final String SESSIONTOKEN = "sessiontoken";

	@Override
	public void initIntent(Intent intent) {

	}

	@Override
	public String getURL() {
		return "mweb";
	}

	@Override
	public String getToken() {
		return null;
	}

	@Override
	public String getInterfaceName() {
		return "toMyredbag";
	}

	@Override
	public JSONObject getMSG() {
		JSONObject json = new JSONObject();
		try {
			json.put("time", getTime());
			json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance()
					.getSessionToken());
		} catch (JSONException e) {
			// A JSONException is only logged, so the returned object may be partly filled.
			LogUtils.e("", e);
		}
		return json;
	}

	@Override
	public JSONObject getEXT() {
		return null;
	}

	@Override
	public String getActionTitle() {
		return "我的礼券";
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public JsCallJavaInterface getJsCallJavaInterface() {
		// The page can call resLogin to pass a message to login, or Toast to show text briefly.
		return new JsCallJavaInterface() {

			@JavascriptInterface
			public void resLogin(String toast) {
				RechargeRedPacketWebActivity.this.login(toast);
			}

			@JavascriptInterface
			public void Toast(String text) {
				Toast.makeText(RechargeRedPacketWebActivity.this, text,
						Toast.LENGTH_SHORT).show();
			}
		};
	}

}
