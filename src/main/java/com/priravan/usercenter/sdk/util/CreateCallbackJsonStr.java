/*
 * Builds the JSON strings handed back through login, logout and payment callbacks. Each builder
 * puts callback_key and ver "1.0" next to its own fields and returns the serialized object. JSON
 * errors are logged, not thrown. getJsonToList turns a JSON array string into a list of its
 * elements as text.
 */
package com.priravan.usercenter.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调cp json字符串生成类
 * 
 */
public class CreateCallbackJsonStr {
	/** 回调消息通用的key字段 */
	public static final String CALLBACK_KEY = "callback_key";
	/** 回调消息通用的ver字段 */
	public static final String VER = "ver";
	/** 鉴权(登录)回调消息通用的key字段，value值为key_login */
	public static final String KEY_LOGIN = "key_login";
	/** 登出回调消息通用的key字段，value值为key_logout */
	public static final String KEY_LOGOUT = "key_logout";
	/** 支付回调消息通用的key字段，value值为key_pay */
	public static final String KEY_PAY = "key_pay";
	/** 支付回调消息通用的pay_type字段 */
	public static final String PAY_TYPE = "pay_type";
	/** 支付回调消息通用的order_id字段 */
	public static final String ORDER_ID = "order_id";
	/** 支付回调消息通用的price字段 */
	public static final String PRICE = "price";
	/** 支付回调消息通用的code字段 */
	public static final String CODE = "code";
	/** 支付回调消息通用的desc字段 */
	public static final String DESC = "desc";
	/** 支付回调消息通用的time字段 */
	public static final String TIME = "time";
	/** 鉴权(登录)回调消息通用的code_desc字段 */
	public static final String CODE_DESC = "code_desc";
	/** 鉴权(登录)回调消息通用的login_name字段 */
	public static final String LOGIN_NAME = "login_name";
	/** 鉴权(登录)回调消息通用的nick_name字段 */
	public static final String NICK_NAME = "nick_name";
	/** 鉴权(登录)回调消息通用的sid字段 */
	public static final String SID = "sid";
	/** 鉴权(登录)回调消息通用的uid字段 */
	public static final String UID = "uid";

	/**
	 * Overload that adds nick_name. Its parameter order differs from the five-argument version:
	 * loginName and nickName come before sid and uid here, whereas the other takes sid, uid, then
	 * loginname. Because every argument is a String, a swapped value compiles without warning.
	 */
	public static String getLoginCallbackData(int code, String codeDescription,
			String loginName, String nickName, String sid, String uid) {
		JSONObject json = new JSONObject();
		try {
			json.put(CreateCallbackJsonStr.CALLBACK_KEY, KEY_LOGIN);
			json.put(CreateCallbackJsonStr.VER, "1.0");
			json.put(CreateCallbackJsonStr.CODE, code);
			// org.json's put removes the key when the value is null, so a null description, name,
			// sid or uid leaves that field out of the string.
			json.put(CreateCallbackJsonStr.CODE_DESC, codeDescription);
			json.put(CreateCallbackJsonStr.LOGIN_NAME, loginName);
			json.put(CreateCallbackJsonStr.NICK_NAME, nickName);
			json.put(CreateCallbackJsonStr.SID, sid);
			json.put(CreateCallbackJsonStr.UID, uid);
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json.toString();
	}

	/**
	 * 获取登录回调的json字符串
	 * @param code
	 * @param codeDescription
	 * @param sid
	 * @param uid
	 * @param loginname
	 * @return
	 */
	public static String getLoginCallbackData(int code, String codeDescription,
			String sid, String uid, String loginname) {
		JSONObject json = new JSONObject();
		try {
			// Produces the same keys as the six-argument version except nick_name.
			json.put(CreateCallbackJsonStr.UID, uid);
			json.put(CreateCallbackJsonStr.CALLBACK_KEY, KEY_LOGIN);
			json.put(CreateCallbackJsonStr.VER, "1.0");
			json.put(CreateCallbackJsonStr.CODE, code);
			json.put(CreateCallbackJsonStr.CODE_DESC, codeDescription);
			json.put(CreateCallbackJsonStr.SID, sid);
			json.put(CreateCallbackJsonStr.LOGIN_NAME, loginname);
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json.toString();
	}

	/**
	 * Every payment field, including price and code, is stored as a string, unlike the login
	 * callbacks, whose code is an int.
	 */
	public static String getPayResultCallbackData(String payType,
			String orderId, String price, String code, String desc, String time) {
		JSONObject json = new JSONObject();
		try {
			json.put(CreateCallbackJsonStr.CALLBACK_KEY, KEY_PAY);
			json.put(CreateCallbackJsonStr.VER, "1.0");
			json.put(CreateCallbackJsonStr.PAY_TYPE, payType);
			json.put(CreateCallbackJsonStr.ORDER_ID, orderId);
			json.put(CreateCallbackJsonStr.PRICE, price);
			json.put(CreateCallbackJsonStr.CODE, code);
			json.put(CreateCallbackJsonStr.DESC, desc);
			json.put(CreateCallbackJsonStr.TIME, time);
		} catch (JSONException e) {
			LogUtils.e("", e);
		}

		return json.toString();
	}

	/**
	 * Carries only two keys, callback_key set to key_logout and ver set to 1.0.
	 */
	public static String getLogoutCallbackData() {
		JSONObject json = new JSONObject();
		try {
			json.put(CreateCallbackJsonStr.CALLBACK_KEY, KEY_LOGOUT);
			json.put(CreateCallbackJsonStr.VER, "1.0");
		} catch (JSONException e) {
			LogUtils.e("", e);
		}
		return json.toString();
	}
	
	/**
	 * 将json的逻辑串数据转换成数组list
	 * @param jsonStr json的逻辑串数据
	 * @return
	 */
	public static List<String> getJsonToList(String jsonStr){
		// Null or empty input gives null, and so does text that is not a valid JSON array. A valid
		// empty array "[]" gives an empty list, so callers must handle both cases.
		if(TextUtils.isEmpty(jsonStr))
			return null;
		List<String> array=new ArrayList<String>();
		JSONArray jsonarray;
		try {
			jsonarray = new JSONArray(jsonStr);
			// getString coerces each element to text, so [1,"a"] yields "1" and "a".
			for(int i=0;i<jsonarray.length();i++)
				array.add(jsonarray.getString(i));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return array;
	}
}
