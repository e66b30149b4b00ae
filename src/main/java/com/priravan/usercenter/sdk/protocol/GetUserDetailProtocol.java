/*
 * Loads the logged-in user's profile into the shared user info held by the user-center singleton.
 * getMsgJson sends a getTime timestamp and the current session token. On CODE_OK, onResponse
 * writes each profile field into that shared object, and it returns null in every case. Callers
 * read the data from the singleton afterwards, not from the return value.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailProtocol extends JsonProtocol<Object> {
    private static final String URL_TOKEN = "queryuserinfo";
    private static final String LOGINNAME = "loginName";
    private static final String HEADURL = "headurl";
    private static final String NICKNAME = "nickname";
    private static final String SEX = "sex";
    private static final String BIRTHDAY = "birthday";
    private static final String ADDRESS = "address";
    private static final String TELEPHONE = "telphone";
    private static final String EMAIL = "email";
    private static final String STAR = "star";
    private static final String QQ = "qq";
    private static final String VIP = "vip";
    private static final String ANZHICURRENCY = "anzhicurrency";
    private static final String SESSIONTOKEN = "sessiontoken";

    private UserInfo mInfo;

    public GetUserDetailProtocol(Context context, CPInfo info) {
        super(context, info);
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject msgJObj = new JSONObject();
        try {
            msgJObj.put("time", getTime());
            msgJObj.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
        } catch (JSONException e) {
        	LogUtils.e("", e);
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
    public Object onResponse(int result, JSONObject msgJson) {
        Log.e("devtag","response-----"+msgJson);
        if (CODE_OK == result) {
          // Eleven setters run, each reading with opt*, so a missing key overwrites the stored
          // value with "" (or 0 for sex and vip) instead of keeping the old one. The "qq" value is
          // stored through setMsn.
          AnzhiUserCenter.getInstance().getUserInfo().setLoginName(msgJson.optString(LOGINNAME));
          AnzhiUserCenter.getInstance().getUserInfo().setImage(msgJson.optString(HEADURL));
          AnzhiUserCenter.getInstance().getUserInfo().setNickname(msgJson.optString(NICKNAME));
          AnzhiUserCenter.getInstance().getUserInfo().setSex(msgJson.optInt(SEX));
          AnzhiUserCenter.getInstance().getUserInfo().setBirthday(msgJson.optString(BIRTHDAY));
          AnzhiUserCenter.getInstance().getUserInfo().setAddress(msgJson.optString(ADDRESS));
          AnzhiUserCenter.getInstance().getUserInfo().setEmail(msgJson.optString(EMAIL));
          AnzhiUserCenter.getInstance().getUserInfo().setStar(msgJson.optString(STAR));
          AnzhiUserCenter.getInstance().getUserInfo().setMsn(msgJson.optString(QQ));

          AnzhiUserCenter.getInstance().getUserInfo().setTel(msgJson.optString(TELEPHONE));
          // GetCodeProtocol.onResponse also writes this vip flag, so whichever of the two
          // responses is handled last decides its value.
          AnzhiUserCenter.getInstance().getUserInfo().setVip(msgJson.optInt(VIP));

        }
        // null is returned on success and on failure alike, so the return value never tells one
        // from the other.
        return null;
    }
}
