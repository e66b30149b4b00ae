/*
 * Posts a logout for an explicitly given session token, together with the request time, to the
 * "logout" suffix. The reply data is ignored, so only getCode() and getCodeDesc() report the
 * result, and no local login state is touched here.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登出
 * 
 * 
 */
public class LogoutProtocol extends JsonProtocol<Object> {

    private static final String URL_TOKEN = "logout";

    // 用户sessiontoken
    private static final String SESSIONTOKEN = "sessiontoken";

    private String mSessionToken;

    /**
     * The token comes from the caller rather than from the user center.
     */
    public LogoutProtocol(Context context, CPInfo cpinfo, String sessionToken) {
        super(context, cpinfo);
        this.mSessionToken = sessionToken;
    }

    @Override
    public JSONObject getMsgJson() {

        JSONObject json = new JSONObject();
        try {
            json.put(TIME, getTime());
            json.put(SESSIONTOKEN, mSessionToken);
        } catch (JSONException e) {
            LogUtils.e("", e);
        }
        return json;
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
    public Object onResponse(int code, JSONObject response) {
        return null;
    }

}
