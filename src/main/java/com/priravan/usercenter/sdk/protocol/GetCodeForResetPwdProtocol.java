/*
 * Builds the request for a verification code when the user is not logged in, and reads the code
 * back. getMsgJson packs the login name, phone and type given to the constructor into the message
 * object. onResponse returns the server's "validcode" string only when the result equals CODE_OK.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeForResetPwdProtocol extends JsonProtocol<String> {
    private static final String GETCODE_URL = "getvalidcodenotlogin";
    private static final String LOGINNAME = "loginName";
    private static final String TELEPHONE = "telphone";
    private static final String TYPE = "type";
    private static final String VALIDCODE = "validcode";
    private String mLoginName;
    private String mTel;
    private String mType;

    public GetCodeForResetPwdProtocol(Context context, CPInfo info, String loginName, String tel, String type) {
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
            msgJObj.put(LOGINNAME, mLoginName);
            // A null phone is sent as an empty string, because put with a null value would drop
            // the "telphone" key altogether.
            msgJObj.put(TELEPHONE, mTel == null ? "" : mTel);
            msgJObj.put(TYPE, mType);
        } catch (JSONException e) {
            // JSON errors are only logged, and the partly filled object is still returned.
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
        // Any other result, or a body without "validcode", gives null, so null is the one sign
        // that no code arrived.
        if (result == CODE_OK) {
            try {
                return msgJson.getString(VALIDCODE);
            } catch (JSONException e) {
            	LogUtils.e("", e);
            }
        }
        return null;
    }
}
