/*
 * Asks the server, under the checktelbind token, about the binding between a login name and a
 * phone number. The message carries loginName and telphone, the device block carries only
 * deviceid, and no ext block is sent. On CODE_OK the whole response object goes back to the caller
 * unparsed; any other code yields null.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckTelNumberBindStatusProtocol extends JsonProtocol<Object> {

	private String mLoginName;
	private String mTelNumber;

	private static final String URL_TOKEN = "checktelbind";

	private static final String LOGINNAME = "loginName";
	private static final String TELPHONE = "telphone";

	public CheckTelNumberBindStatusProtocol(Context context,
			CPInfo cpInfo, String loginname, String telNumber) {
		super(context, cpInfo);
		mLoginName = loginname;
		mTelNumber = telNumber;
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(LOGINNAME, mLoginName);
			json.put(TELPHONE, mTelNumber);
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json;
	}

	@Override
	public JSONObject getExtJson() {
		return null;
	}

	@Override
	public String getURL() {
		return URL_TOKEN;
	}

	@Override
	protected JSONObject getDeviceJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("deviceid", SysUtils.getIMEI(mContext));
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json;
	}

	@Override
	public Object onResponse(int resultCode, JSONObject response) {
		Object result = null;
		// Callers detect failure by the null result, since the response is returned only for
		// CODE_OK.
		if (CODE_OK == resultCode) {
			LogUtils.e("", "MSG: " + response.toString() + "zzcc");
			result = response;
		}
		return result;
	}
}
