/*
 * Requests a claim on one gift and turns the reply into a String array that callers read through
 * getData. createJsonData sends GIFT_ID and the first-request flag. executePost posts the request
 * through HttpEngine and stores CODE in mCode. On CODE_OK it builds result from IS_SUCESSFUL,
 * STATE and the fields that belong to that status. onResponse does no parsing, so result is the
 * only parsed output.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.usercenter.market.net.HttpEngine;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取礼包
 */
public class GetGiftBagProtocol extends JsonProtocol<Object> {

	/**
	 * Returned by getkey, and also read back from the reply at the end of executePost, where it is
	 * only logged.
	 */
	private static final String KEY = "GET_GIFT";

	public static final String REQUEST_URL = RequestAddressUtil
			.getREQUEST_URL_GIFT();
	// 请求key
	private static final String GIFT_ID = "GIFT_ID";

	private static final String IS_FIRST_REQUEST = "IS_FIRST_REQUEST";
	private static final String IS_SUCESSFUL = "IS_SUCESSFUL";
	private static final String STATE = "STATE";

	private static final String REQUEST_INTERVAL = "REQUEST_INTERVAL";
	private static final String REQUEST_COUNT = "REQUEST_COUNT";

	private static final String GAME_KEY = "GAME_KEY";
	private static final String OBTAIN_TIME = "OBTAIN_TIME";

	private static final String GIFT_TYPE = "GIFT_TYPE";
	private static final String SURPLUS = "SURPLUS";
	private static final String IS_OBTAIN = "IS_OBTAIN";

	/**
	 * Values of IS_SUCESSFUL in the reply, copied as text into result[0]: failed, succeeded, in
	 * progress.
	 */
	public static final int OBTIAN_FAIL = 0;
	public static final int OBTIAN_SC = 1;
	public static final int OBTIAN_ING = 2;

	private String giftId;

	// 用于解析返回结果
	private String[] result;
	/**
	 * Sent as IS_FIRST_REQUEST and copied as text into the last element of the in-progress result.
	 */
	private int mIsFirstRequest;

	public GetGiftBagProtocol(Context context, String giftId,
			int isFirstRequest) {
		super(context);
		this.giftId = giftId;
		mIsFirstRequest = isFirstRequest;
	}

	@Override
	public void createJsonData(JSONObject json) {
		try {
			json.put(GIFT_ID, giftId);
			json.put(IS_FIRST_REQUEST, mIsFirstRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getPackagename() {
		return SysUtils.getPackageName(mContext);
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	protected int executePost(JSONObject json) {

		// Posts through HttpEngine directly. A null or empty reply skips parsing, and the method
		// returns whatever mCode already held.
		String response = HttpEngine.getInstance(mContext).executePost(
				json.toString());
		if (!TextUtils.isEmpty(response)) {
			JSONObject responsejson;
			try {
				responsejson = new JSONObject(response);
				// A missing CODE reads as 0, which is then returned as the code.
				mCode = responsejson.optInt("CODE");
				// Only CODE 200 fills result. Any other code is returned as is, and
				// result keeps its previous value (null on a fresh instance).
				if (CODE_OK == mCode) {
					int is_sucessful = responsejson.optInt(IS_SUCESSFUL);// 是否领取成功
					LogUtils.e("JsonProtocol", "是否领取成功: " + is_sucessful);
					String state = responsejson.optString(STATE);// 返回的状态
					LogUtils.e("JsonProtocol", "state: " + state);
					// The array layout depends on IS_SUCESSFUL. 0 gives [flag, state, MESSAGE], 1
					// gives [flag, state, GAME_KEY, OBTAIN_TIME], and 2 gives [flag, state,
					// interval, count, first-request flag]. Callers must check element 0 before
					// indexing further. A missing flag reads as 0 (failure). Any other value
					// leaves result unchanged.
					switch (is_sucessful) {
					case OBTIAN_FAIL:
						// 领取失败
						String msg = responsejson.optString("MESSAGE");
						result = new String[] {
								String.valueOf(is_sucessful), state, msg };
						break;
					case OBTIAN_SC:
						// 领取成功

						String game_key = responsejson.optString(GAME_KEY);

						LogUtils.e("JsonProtocol", "game_key: " + game_key);

						String obtain_time = responsejson
								.optString(OBTAIN_TIME);

						LogUtils.e("JsonProtocol", "obtain_time"
								+ obtain_time);

						// GAME_PKG is read and logged but not put into result.
						String game_pkg = responsejson
								.optString("GAME_PKG");

						LogUtils.e("JsonProtocol", "game_pkg: " + game_pkg);

						result = new String[] {
								String.valueOf(is_sucessful), state, game_key,
								obtain_time };
						break;
					case OBTIAN_ING:
						// 领取中
						String request_interval = responsejson.optString(REQUEST_INTERVAL);
						LogUtils.e("JsonProtocol", "request_interval: " + request_interval);
						String request_count = responsejson.optString(REQUEST_COUNT);
						LogUtils.e("JsonProtocol", "request_count: " + request_count);
						result = new String[] {
								String.valueOf(is_sucessful), state,
								request_interval, request_count,
								String.valueOf(mIsFirstRequest) }; // 此处追加传递一个key,用来区别是点击预订时请求的还是加载礼包详情时请求的,若是第一次,则返回值中的state,记为预订成功时的祈求字符串
						break;
					}

					// KEY and OBTAIN_TIME are read again only for logging. They affect neither
					// result nor the return value.
					String key = responsejson.optString(KEY);
					LogUtils.e("JsonProtocol", "key: " + key);

					String obtain_time = responsejson.optString(OBTAIN_TIME);
					LogUtils.e("JsonProtocol", "obtain_time: "
							+ obtain_time);

					return CODE_OK;

				}
			} catch (JSONException e) {
				// Only the JSONObject constructor can throw here, and it does so before mCode is
				// assigned, so a non-JSON reply returns the earlier mCode.
				e.printStackTrace();
			}
		}
		return mCode;
	}

	// 解析get请求的结果-根据协议无需解析
	@Override
	public Object onResponse(String response) {
		return null;
	}

	@Override
	public String[] getData() {
		return result;
	}

}
