/*
 * Sends one profile change: an int update type and a string value, together with the session token
 * and a getTime value. No extension is added and the response is not processed.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新用戶資料
 */
public class UpdateUserInfoProtocol extends JsonProtocol<Object>
{
    /** 接口URL token */
    private static final String URL_TOKEN = "updateuserinfo";
    /** msg 开始 */
    private static final String SESSIONTOKEN = "sessiontoken";
    /** 类型 */
    private static final String TYPE = "type";
    /** 更改參數 */
    private static final String PARAM = "param";

    /** 更新類型 */
    private int mUpdateType;
    /** 更新參數值 */
    private String mValue;

    /**
     * 构造函数
     *
     * @param context
     * @param cpInfo
     *
     */
    public UpdateUserInfoProtocol(Context context, CPInfo cpInfo, int updateType, String value)
    {
        super(context, cpInfo);
        this.mUpdateType = updateType;
        // The caller decides what updateType means, and it is sent as is under type.
        this.mValue = value;
    }

    @Override
    public JSONObject getMsgJson()
    {
        // Created before the try, so on a JSONException the fields already put are still returned.
        JSONObject json = new JSONObject();

        try
        {
            // A null session token or value makes put drop that key rather than fail.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put(TYPE, mUpdateType);
            json.put(PARAM, mValue);
            json.put("time", getTime());
        }
        catch (JSONException e)
        {
            LogUtils.e("", e);
        }
        return json;
    }

    @Override
    public JSONObject getExtJson()
    {

        return null;
    }

    @Override
    public String getURL()
    {
        return URL_TOKEN;
    }

    @Override
    public Object onResponse(int code, JSONObject json)
    {
        // 响应无需处理
        return null;
    }
}
