/*
 * Requests a verification code for a logged-in user. getMsgJson adds the session token from the
 * user-center singleton and a createTime timestamp to the login name, phone and type. onResponse
 * reads "validcode" and also stores the "vip" flag on the shared user info. A call therefore
 * changes global state as well as returning the code.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeProtocol extends JsonProtocol<String> {
    private static final String GETCODE_URL = "getcode";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String LOGINNAME = "loginName";
    private static final String TELEPHONE = "telphone";
    private static final String TYPE = "type";
    private static final String VIP = "vip";

    private String mLoginName;
    private String mTel;
    private String mType;
    private static final String VALID_CODE = "validcode";
    
    private int vip;

    public GetCodeProtocol(Context context, CPInfo info, String loginName, String tel, String type) {
        super(context, info);
        this.mLoginName = loginName;
        this.mTel = tel;
        this.mType = type;
    }

    @Override
    public String getURL() {
        return GETCODE_URL;
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject msgJObj = new JSONObject();
        try {
            msgJObj.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            msgJObj.put(LOGINNAME, mLoginName);
            // Here a null phone is not replaced, so put leaves the "telphone" key out of the
            // message.
            msgJObj.put(TELEPHONE, mTel);
            msgJObj.put(TYPE, mType);
            msgJObj.put("time", createTime());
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
    public String onResponse(int result, JSONObject msgJson) {
        String validCode = null;
        try {
        	validCode = msgJson.getString(VALID_CODE);
        	// optInt gives 0 when "vip" is missing or not numeric, so an earlier VIP value is
        	// overwritten with 0. This line runs only after getString succeeded; if "validcode" is
        	// missing, the exception skips it and null is returned.
        	AnzhiUserCenter.getInstance().getUserInfo().setVip(msgJson.optInt(VIP));
        } catch (JSONException e) {
        	LogUtils.e("", e);
        }
        return validCode;
    }
}
