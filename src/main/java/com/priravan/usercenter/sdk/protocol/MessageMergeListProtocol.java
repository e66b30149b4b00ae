/*
 * Asks the "umsgather" suffix for new messages in two scopes, the current app key and "0", sending
 * three comma-separated lists whose positions must match: app keys, last update times and last
 * message ids, all taken from MsgDB. On code 200 the decrypted reply goes to MessageInfoControl
 * and a registered tip listener is refreshed. The class extends the raw JsonProtocol type and
 * always returns null.
 */
package com.priravan.usercenter.sdk.protocol;

import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.MessageInfoControl;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新消息列表
 * 
 * 
 */
public class MessageMergeListProtocol extends JsonProtocol {
    private BaseActivity mActivity;

    // 用户sessiontoken
    private static final String SESSIONTOKEN = "sessiontoken";

    public MessageMergeListProtocol(BaseActivity activity, CPInfo cpinfo) {
        super(activity, cpinfo);
        this.mActivity = activity;
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject json = new JSONObject();
        // Yields "<appkey>,0"; the time and id lists below follow the same two-position order.
        String appkeys = new StringBuilder(String.valueOf(mCPInfo.getAppKey())).append(",")
                .append(0).toString();

        String uid = mUserInfo.getUid();
        String appKey = mCPInfo.getAppKey();
        MsgDB msgDB = MsgDB.getInstance(mContext);
		StringBuffer listlasttime = new StringBuffer();
		// A missing max time becomes 0, so a stored time of 1500 for the app and none for "0"
		// gives "1500,0".
		if (msgDB.getmaxTime(uid, appKey) == null) {
			listlasttime.append(0L);
		} else {
			listlasttime.append(msgDB.getmaxTime(uid, appKey));
		}

		listlasttime.append(",");

		if (msgDB.getmaxTime(uid, "0") == null) {
			listlasttime.append(0L);
		} else {
			listlasttime.append(msgDB.getmaxTime(uid, "0"));
		}


		// Ids follow the same rule, for example "42,0" when scope "0" has no stored message.
		StringBuffer listUserMsgIds = new StringBuffer();
		if (msgDB.getMaxId(uid, appKey) == null) {
			listUserMsgIds.append(0L);
		} else {
			listUserMsgIds.append(msgDB.getMaxId(uid, appKey));
		}

		listUserMsgIds.append(",");
		if (msgDB.getMaxId(uid, "0") == null) {
			listUserMsgIds.append(0L);
		} else {
			listUserMsgIds.append(msgDB.getMaxId(uid, "0"));
		}

		try {
		    // 用户token
			json.put(SESSIONTOKEN, mCenter.getSessionToken());

			// 软件id(用户应用id)
			json.put("appkeys", appkeys);
			// 最大更新时间
			json.put("lastUpdateTime", listlasttime);

			// 最大消息id
			json.put("lastMsg", listUserMsgIds);
		} catch (JSONException e) {
			LogUtils.e("JsonProtocol", "" + e);
		}

		return json;
	}

	@Override
    public JSONObject getExtJson() {
        return null;
    }

    @Override
    public String getURL() {
        return "umsgather";
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        LogUtils.e("JsonProtocol", "---MSG----response-----" + response);
        // On any other code, received messages are not stored and no refresh happens.
        if (code == CODE_OK) {

            // 接收最新消息
            MessageInfoControl messageInfoControl = MessageInfoControl
                    .getInstance(mContext);
            messageInfoControl.initMsgInfo(response);
            // The refresh runs only when a listener is registered, which avoids a null
            // dereference.
            if (null != (BaseActivityControl.getInstance()
                    .getTipbroadcastInter())) {
                BaseActivityControl.getInstance().getTipbroadcastInter()
                        .tipRefresh(2);
            }

        }
        return null;
    }

}
