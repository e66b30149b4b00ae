/*
 * Fetches a server id by posting directly, outside the JSON message flow. executePost sends the
 * params through HttpEngine with the app key and secret, to REQUEST_URL followed by "getserverid".
 * A non-empty reply is Base64-decoded as UTF-8 into mServerId and reported as CODE_OK, and getData
 * returns that string. getMsgJson, getExtJson and onResponse all return null, so the result comes
 * only from getData.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerIdProtocol extends JsonProtocol<String> {

    private static final String URL_TOKEN = "getserverid";
    private String mServerId;

    public GetServerIdProtocol(Context context, CPInfo info) {
        super(context, info);
    }

    @Override
    protected int executePost(JSONObject params) throws JSONException {
        String token = HttpEngine.getInstance(mContext).executePost(params.toString(),
                mCPInfo.getAppKey(), mCPInfo.getSecret(), REQUEST_URL + getURL());
        int resultCode = CODE_NONE;
        // TextUtils.isEmpty treats both null and "" as empty. In that case mServerId stays as it
        // was and CODE_NONE is returned, so getData gives null unless an earlier call set it.
        if (!TextUtils.isEmpty(token)) {
            mServerId = Base64.decode(token, "UTF-8");
            resultCode = CODE_OK;
        }
        return resultCode;
    }

    @Override
    public String getData(){
        return mServerId;
    }

    @Override
    public JSONObject getMsgJson() {
        return null;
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
    public String onResponse(int result, JSONObject msgJson) {
        return null;
    }

}
