/*
 * Requests game messages under the gcontent token. It sends the current session token and the
 * given app key ids joined into one comma-separated string. On CODE_OK the reply's data string is
 * handed unchanged to MessageInfoControl.insertGameMsg for storage, and the method returns null in
 * every case.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.control.MessageInfoControl;
import com.priravan.usercenter.sdk.item.CPInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取游戏中的消息
 *
 */
public class GameMsgInfoProtocol extends JsonProtocol{

	private static final String SESSIONTOKEN = "sessiontoken";
	
	private List<String> mMsgInfos; 
	
	public GameMsgInfoProtocol(Context context, CPInfo cpinfo, List<String> msginfos){
		super(context, cpinfo);
		mMsgInfos = msginfos;
	}
	
	@Override
	public JSONObject getMsgJson() {
		StringBuffer list = new StringBuffer();
		// Joins the ids with commas and no trailing separator: ["12","34","56"] becomes
		// "12,34,56", and an empty list gives an empty string. The list must not be null.
		for(int i = 0;i < mMsgInfos.size();i++){
			if(i == 0){
				list.append(mMsgInfos.get(i));
			}else{
				list.append("," + mMsgInfos.get(i));
			}
		}
		JSONObject json = new JSONObject();
		try {
			json.put(SESSIONTOKEN, mCenter.getSessionToken());
			json.put("appkeyIds", list.toString());
		} catch (Exception e) {
			
		}
		return json;
	}

	@Override
	public JSONObject getExtJson() {
		return null;
	}

	@Override
	public String getURL() {
		return "gcontent";
	}

	@Override
	public Object onResponse(int resultCode, JSONObject obj) {
		if(resultCode == CODE_OK){
			// A reply without data still triggers an insert, because optString returns an empty
			// string.
			String msginfo = obj.optString("data");
			MessageInfoControl.getInstance(mContext).insertGameMsg(msginfo);
		}
		return null;
	}
	
}
