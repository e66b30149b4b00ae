/*
 * Fetches one page of a gift list and parses it into GiftbagInfo objects. The caller supplies the
 * request key and package name, and createJsonData sends the start index and page size. onResponse
 * keeps SOFTNAME in softName and hands DATA to getGiftlist, which also records the number of DATA
 * rows for getCount.
 */
package com.priravan.usercenter.market.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.usercenter.sdk.item.GiftbagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得礼包列表
 */
public class GetGiftBagsProtocol extends JsonProtocol<List<GiftbagInfo>> {
	private String softName;
	private String key;

	private String packageName;

	private int startIndex;
	private String LIST_INDEX_START = "LIST_INDEX_START";
	private String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private int size;
	public static final String UC_GIFT_LIST = "UC_GIFT_LIST";
	public static final String UC_OTHER_GIFT_LIST = "UC_OTHER_GIFT_LIST";

	private int count;

	public GetGiftBagsProtocol(Context context, String key, String packageName,
			int startIndex, int size) {
		super(context);
		this.key = key;
		this.packageName = packageName;
		this.startIndex = startIndex;
		this.size = size;
	}

	@Override
	public void createJsonData(JSONObject json) {

		try {
			json.put(LIST_INDEX_START, startIndex);
			json.put(LIST_INDEX_SIZE, size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String getkey() {
		return key;
	}

	@Override
	public List<GiftbagInfo> onResponse(String response) {

		Log.e("xugh", "gift_response:" + response);
		// Stays null when the reply is not JSON, or when DATA is empty or malformed.
		List<GiftbagInfo> glist = null;

		try {
			JSONObject jsonobj = new JSONObject(response);
			softName = jsonobj.optString("SOFTNAME");
			String allgiftInfo = jsonobj.optString(DATA);
			glist = getGiftlist(allgiftInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return glist;

	}

	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	/**
	 * Each row is a positional array, and indexes 8, 9 and 13 are not read. A missing or mistyped
	 * index throws, which drops the whole list rather than the one row. Empty input returns null.
	 */
	public List<GiftbagInfo> getGiftlist(String allgiftInfo) {

		List<GiftbagInfo> list = null;
		if (TextUtils.isEmpty(allgiftInfo)) {
			return null;
		}

		list = new ArrayList<GiftbagInfo>();
		JSONArray arr;
		JSONArray allarrArray;
		try {
			allarrArray = new JSONArray(allgiftInfo);
			// count is set before any row is parsed, so after a failed parse getCount still
			// reports the DATA row count while the list is null.
			count = allarrArray.length();
			for (int i = 0; i < allarrArray.length(); i++) {
				arr = new JSONArray(allarrArray.getString(i));
				GiftbagInfo giftinfo = new GiftbagInfo();
				giftinfo.setGiftId(arr.getLong(0));
				giftinfo.setGiftIcon(arr.getString(1));
				giftinfo.setGiftName(arr.getString(2));
				giftinfo.setPackagename(arr.getString(3));
				giftinfo.setStartime_st(arr.getString(4));
				giftinfo.setEndtime_st(arr.getString(5));
				giftinfo.setGift_txt(arr.getString(6));
				giftinfo.setRemainNumber(arr.getInt(7));
				giftinfo.setAllNumber(arr.getInt(10));
				giftinfo.setAppSize(arr.getLong(11));
				giftinfo.setAppVersionCode(arr.getLong(12));
				// Index 14 must be present, because getString throws when it is missing.
				settime(giftinfo, arr.getString(14));
				giftinfo.setAppId(arr.getLong(15));
				giftinfo.setAppDownUrl(arr.getString(16));
				giftinfo.setAppName(arr.getString(17));
				giftinfo.setAppVersionName(arr.getString(18));
				giftinfo.setActivationKey(arr.getString(19));
				list.add(giftinfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}

		return list;

	}

	private void settime(GiftbagInfo giftinfo, String string) {
		Log.e("xugh", "");

	}

	@Override
	public String getPackagename() {
		return packageName;
	}

	/**
	 * Row count of the last DATA array that parsed as an array, 0 before any parse.
	 */
	public int getCount() {
		return count;
	}

}
