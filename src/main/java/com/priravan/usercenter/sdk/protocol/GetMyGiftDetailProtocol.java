/*
 * Requests the details of one gift bag, identified by its gift id and the server id it came from,
 * and maps the reply into a GiftDetailsInfo. getMsgJson sends the current time in milliseconds,
 * the session token, the gift id and the server id. onResponse builds the result only on CODE_OK
 * and otherwise returns null. The type parameter is Object, but onResponse narrows its return type
 * to GiftDetailsInfo, which Java allows as a covariant override.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.GiftDetailsInfo;

import org.json.JSONObject;

/**
 * 我的礼包详情
 * 
 */
public class GetMyGiftDetailProtocol extends JsonProtocol<Object> {
	private static final String URL_TOKEN = "packagedetail";
	private static final String SESSION_TOKEN = "sessiontoken";
	private static final String TIME = "time";
	private static final String GIFT_ID = "giftid";

	private static final String END_TIME = "endtime";
	private static final String DETAIL = "detail";
	private static final String VALID_TIME = "validtime";
	private static final String USE_METHOD = "usemethod";
	private static final String USERANGE = "userange";
	private static final String FROMSERVICEID = "fromserverid";
	private String serviceId;

	private long giftId;

	public GetMyGiftDetailProtocol(Context context, CPInfo info,
			String serviceId, Long giftId) {
		super(context, info);

		this.serviceId = serviceId;
		// The boxed Long is unboxed here, so a null giftId throws NullPointerException in the
		// constructor.
		this.giftId = giftId;
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject msgJObj = new JSONObject();
		try {
			// The timestamp here is raw System.currentTimeMillis, not createTime as in the other
			// requests.
			msgJObj.put(TIME, System.currentTimeMillis());
			msgJObj.put(SESSION_TOKEN, AnzhiUserCenter.getInstance()
					.getSessionToken());
			msgJObj.put(GIFT_ID, giftId);
			msgJObj.put(FROMSERVICEID, serviceId);
		} catch (Exception e) {
		}
		return msgJObj;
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
	public GiftDetailsInfo onResponse(int result, JSONObject msgJson) {
		GiftDetailsInfo info = null;
		if (CODE_OK == result) {
			info = new GiftDetailsInfo();
			// Every field is read with optString, so a missing key becomes an empty string.
			// "endtime" is stored as the deadline, separate from "validtime".
			info.setDeadline(msgJson.optString(END_TIME));
			info.setDetail(msgJson.optString(DETAIL));
			info.setValidTime(msgJson.optString(VALID_TIME));
			info.setUseMethod(msgJson.optString(USE_METHOD));
			info.setUseRange(msgJson.optString(USERANGE));
		}
		return info;
	}
}
