/*
 * Queries VIP status and maps the reply into a VipInfo. getMsgJson sends a createTime timestamp
 * and the sid passed to the constructor, not the singleton's session token used by the other
 * requests here. onResponse fills a new VipInfo from the response body. The key constants are
 * public instance fields rather than static, so each instance carries its own copy.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.VipInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVipInfoProtocol extends JsonProtocol<VipInfo> {
	private static final String URL_TOKEN = "queryvipinfo";
	public final String SESSIONTOKEN = "sessiontoken";
	public final String TIME = "time";
	public final String NICKNAME = "nickname";
	public final String VIP = "vip";
	public final String HEADURL = "headurl";
	public final String VIPMONEY = "vipmoney";
	public final String AZMONEY = "allmoney";
	public final String CONNPERCENT = "connpercent";
	public final String ISCONN = "isconn";
	public final String VIPWELFAREURL = "vipwelfareurl";
    private String sid;

	public GetVipInfoProtocol(Context context, CPInfo info, String sid) {
		super(context, info);
        this.sid  = sid;
	}

	@Override
	public JSONObject getMsgJson() {
		JSONObject msgJObj = new JSONObject();
		try {
			msgJObj.put(TIME, createTime());
			msgJObj.put(SESSIONTOKEN, sid);
		} catch (JSONException e) {
			e.printStackTrace();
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
	public VipInfo onResponse(int result, JSONObject msgJson) {
		// Fields absent from the body come out as empty strings or 0 in the returned VipInfo.
		VipInfo info = new VipInfo();
		info.setConnection(msgJson.optString(CONNPERCENT));
		// "isconn" becomes a boolean. A value of 0, or a missing or non-numeric one, gives false;
		// any other integer, such as 1, gives true.
		if (msgJson.optInt(ISCONN) == 0) {
			info.setConnectioned(false);
		} else {
			info.setConnectioned(true);
		}
		// "allmoney" becomes the current amount and "vipmoney" the standard amount, both kept as
		// strings without parsing.
		info.setCurrentAmount(msgJson.optString(AZMONEY));
		info.setStandardAmount(msgJson.optString(VIPMONEY));
		info.setHeadUrl(msgJson.optString(HEADURL));
		info.setIsVip(msgJson.optInt(VIP));
		info.setNick(msgJson.optString(NICKNAME));
		info.setVipWelfareUrl(msgJson.optString(VIPWELFAREURL));
		return info;
	}

}
