/*
 * Fetches the game's startup configuration under initinfo, sending the current time and the app
 * key from mCPInfo. The reply's configs and notices strings go to a new AppCfgControl together
 * with the Activity kept from the constructor, and initSDKcfg applies them. onResponse always
 * returns null.
 */
package com.priravan.usercenter.sdk.protocol;

import android.app.Activity;

import com.priravan.usercenter.sdk.control.AppCfgControl;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游戏配置信息协议
 *
 */

public class GetAppconfigsProtocol extends JsonProtocol {

    private final String CFGTAG = "configs";
    private final String NOTICES = "notices";
    private final String APPKEYS = "appkeys";
    /**
     * Kept as an Activity because onResponse builds AppCfgControl with it.
     */
    private Activity context;

    public GetAppconfigsProtocol(Activity context, CPInfo cpInfo) {
        super(context, cpInfo);
        this.context = context;
    }

    @Override
    public JSONObject getMsgJson() {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("time", getTime());
            jsonObj.put(APPKEYS, mCPInfo.getAppKey());
        } catch (JSONException e) {
            LogUtils.e("JsonProtocol", e);
        }

        return jsonObj;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

    @Override
    public String getURL() {
        return "initinfo";
    }

    @Override
    public String onResponse(int resultCode, JSONObject obj) {
        LogUtils.e("JsonProtocol", obj + "");
        String configs = "";
        String notices = "";
        // resultCode is not checked, so the reply is applied for any code. A null obj is logged as
        // null, and the optString call that follows throws; the catch below logs that exception.
        try {
            configs = obj.optString(CFGTAG);
            notices = obj.optString(NOTICES);
            AppCfgControl appcfg = new AppCfgControl(configs, notices, context);
            appcfg.initSDKcfg();
        } catch (Exception e) {
            LogUtils.e("JsonProtocol", e);
            e.printStackTrace();
        }
        return null;
    }
}
