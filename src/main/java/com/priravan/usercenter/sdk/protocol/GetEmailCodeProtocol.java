/*
 * Requests an email verification code and returns it. getMsgJson combines the current session
 * token, the email and type given to the constructor, and a createTime timestamp. On CODE_OK,
 * onResponse reads "validcode" and overwrites the singleton's session token with the response's
 * token, which every later request built from the singleton then sends.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEmailCodeProtocol extends JsonProtocol<String> {
    private static final String GETCODE_URL = "getemailcode";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String VALID_CODE = "validcode";
    private static final String EMAIL = "email";
    private static final String TYPE = "type";

    private String mEmail;
    private String mType;

    public GetEmailCodeProtocol(Context context, CPInfo cpInfo, String email, String type) {
        super(context, cpInfo);
        this.mEmail = email;
        this.mType = type;
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject msgJObj = new JSONObject();
        try {
            msgJObj.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            msgJObj.put(EMAIL, mEmail);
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
    public String getURL() {
        return GETCODE_URL;
    }

    @Override
    public String onResponse(int result, JSONObject msgJson) {
        if (CODE_OK == result) {
            try {
                String validCode = msgJson.getString(VALID_CODE);
                // If "sessiontoken" is absent, getString throws before the return, so null comes
                // back and the old token is kept, even though "validcode" was already read.
                AnzhiUserCenter.getInstance().setSessionToken(msgJson.getString(SESSIONTOKEN));
                return validCode;
            } catch (JSONException e) {
            	LogUtils.e("", e);
            }
        }
        return null;
    }
}
