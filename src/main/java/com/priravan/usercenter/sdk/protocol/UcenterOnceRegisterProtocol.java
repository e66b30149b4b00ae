/*
 * Performs a one-step registration that sends no message or extension body and relies on the
 * device description instead. getDeviceJson replaces the base device block with IMSI, device id,
 * OS, OS version, network type, app version and a fixed channel string. On a success reply,
 * onResponse writes the new account's fields into the base class's user info, stamps a local login
 * time and stores the returned session token on mCenter. It always returns null.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.os.Build;

import com.priravan.usercenter.market.utils.SystemUtils;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.SysUtils;

import org.json.JSONObject;

/**
 * 一键注册
 */
public class UcenterOnceRegisterProtocol extends JsonProtocol
{
    private static final String URL_TOKEN = "OnceReg";

    protected static final String UID = "uid";
    protected static final String NICK_NAME = "nickname";
    protected static final String TELEPHONE = "telphone";
    protected static final String EMAIL = "email";
    protected static final String LOGINNAME = "loginName";
    protected static final String HEADURL = "headurl";

    protected static final String USERTOKEN = "usertoken";
    protected static final String SESSIONTOKEN = "sessiontoken";
    
    protected static final String SERVERID = "serverid";

    /** 安智币 */
    protected static final String ANZHICURRENCY = "anzhicurrency";

    /**
     * IMSI and DEVICEID are public for other code, while DEVICE_ID, with the same value deviceid,
     * is the one used here.
     */
    public static final String IMSI = "imsi";

    public static final String DEVICEID = "deviceid";

    /** 设备id */
    protected static final String DEVICE_ID = "deviceid";

    /**
     * 构造函数
     *
     * @param context
     * @param cpInfo
     */
    public UcenterOnceRegisterProtocol(Context context, CPInfo cpInfo)
    {
        super(context, cpInfo);
    }

    @Override
    public JSONObject getMsgJson()
    {
        return null;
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
    protected JSONObject getDeviceJson()
    {
        JSONObject deviceJson = new JSONObject();
        try
        {
            // Keys are added in order inside one try, so an exception from any helper leaves every
            // later key out. For example, a failing IMSI lookup sends an empty device object.
            deviceJson.put(IMSI, SystemUtils.getIMSI(mContext));
            // The deviceid key holds the IMEI as returned by SysUtils.
            deviceJson.put(DEVICE_ID, SysUtils.getIMEI(mContext));
            deviceJson.put("os", "android");
            deviceJson.put("osversion", Build.VERSION.RELEASE);
            deviceJson.put("nettype", SysUtils.getNetType(mContext));
            deviceJson.put("appversion", SysUtils.getVersion());
            deviceJson.put("channel", "anzhi");
        }
        catch (Exception e)
        {
            LogUtils.e("", e);
        }
        return deviceJson;
    }

    @Override
    public Object onResponse(int code, JSONObject json)
    {
        LogUtils.e("JsonProtocol", "response=====>" + json);
        if (CODE_OK == code)
        {
            // optString and optInt return an empty string or 0 for missing keys, so an absent
            // field clears the stored value.
            mUserInfo.setLoginName(json.optString(LOGINNAME));
            mUserInfo.setUserToken(json.optString(USERTOKEN));
            mUserInfo.setTel(json.optString(TELEPHONE));
            mUserInfo.setImage(json.optString(HEADURL));
            mUserInfo.setEmail(json.optString(EMAIL));
            mUserInfo.setAzmoney(json.optInt(ANZHICURRENCY));
            mUserInfo.setNickname(json.optString(NICK_NAME));
            mUserInfo.setUid(json.optString("uid"));

            // Login time is the local clock at the moment the reply is handled, not a server time.
            mUserInfo.setLoginTime(System.currentTimeMillis());
            
            // The new session token is stored on mCenter; a reply without it stores an empty
            // string.
            mCenter.setSessionToken(json.optString(SESSIONTOKEN));
        }
        return null;
    }

}
