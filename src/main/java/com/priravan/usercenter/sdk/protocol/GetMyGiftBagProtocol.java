/*
 * Fetches one page of the user's gift bags and turns the response into GiftbagInfo objects.
 * getMsgJson sends the session token, the app's package name, the page index and the query type.
 * On CODE_OK, onResponse records the server's total in giftCount and maps each element of "data"
 * through parseOneItem. getGiftCount stays 0 until onResponse has run with CODE_OK. timeTag is
 * never sent to the server; it is only stored and handed back by getTimeTag.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyGiftBagProtocol extends JsonProtocol<List<GiftbagInfo>> {
	private static final String URL_TOKEN = "querypackages";
	private static final String FORMSERVICEID = "fromserverid";
	private static final String QUERY_TYPE = "queryType";
	private static final String CURRENT_PAGE = "currentPage";
	private static final String GIFT_GET_TIME = "gettime";
	private static final String SESSION_TOKEN = "sessiontoken";
	private static final String PACKAGE_NAME = "pagckagename";

	private static final String GIFT_ID = "giftid";
	private static final String GIFT_NAME = "giftname";
	private static final String VALID_TIME = "validtime";
	private static final String ACTIVATION_KEY = "activationkey";
	private static final String GIFT_ICON = "giftIcon";
	private static final String GIFT_COUNT = "giftcount";
	private int queryType;
	private int startIndex;
	private long timeTag;
	private int giftCount;

	public GetMyGiftBagProtocol(Context context, CPInfo info, int type,
			int startIndex, long timeTag) {
		super(context, info);
		this.queryType = type;
		this.startIndex = startIndex;
		this.timeTag = timeTag;
	}

	public long getTimeTag() {
		return timeTag;
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject msgJObj = new JSONObject();
		try {
			msgJObj.put(SESSION_TOKEN, AnzhiUserCenter.getInstance()
					.getSessionToken());
			msgJObj.put(PACKAGE_NAME, SysUtils.getPackageName(mContext));
			// The constructor's startIndex goes out unchanged as "currentPage"; nothing here
			// converts between an item offset and a page number.
			msgJObj.put(CURRENT_PAGE, startIndex);
			msgJObj.put(QUERY_TYPE, queryType);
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

	/**
	 * Returns null when the result is not 200, and an empty list when the data array is missing or
	 * has no items.
	 */
	@Override
	public List<GiftbagInfo> onResponse(int result, JSONObject msgJson) {
		ArrayList<GiftbagInfo> list = null;
		if (CODE_OK == result) {
			list = new ArrayList<GiftbagInfo>();
			// optInt gives 0 when "giftcount" is missing, so an absent count reads as zero rather
			// than raising an error.
			giftCount = msgJson.optInt(GIFT_COUNT);

			JSONArray arr = msgJson.optJSONArray("data");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				GiftbagInfo info = parseOneItem(item);
				list.add(info);
			}
		}

		return list;
	}

	/**
	 * Copies seven fields from one array element, all through opt* reads, so a missing string key
	 * becomes "" and a missing number becomes 0. For example, {"giftid":12,"giftname":"A"} yields
	 * id 12, name "A", obtain time 0 and empty strings elsewhere. "validtime" is stored through
	 * setEndtime_st and "fromserverid" through setServiceId.
	 */
	private GiftbagInfo parseOneItem(JSONObject item) {
		GiftbagInfo info = new GiftbagInfo();
		info.setGiftId(item.optLong(GIFT_ID));
		info.setGiftName(item.optString(GIFT_NAME));
		info.setEndtime_st(item.optString(VALID_TIME));
		info.setActivationKey(item.optString(ACTIVATION_KEY));
		info.setGiftIcon(item.optString(GIFT_ICON));
		info.setObtainTime(item.optLong(GIFT_GET_TIME));
		info.setServiceId(item.optString(FORMSERVICEID));
		return info;
	}

	public int getGiftCount() {
		return giftCount;
	}

}
