/*
 * Checks the current session with the server under validatelogin and refreshes the cached account
 * state from the reply. getMsgJson sends the current time, the session token held by mCenter and
 * an optional type. getDeviceJson reports device, network and SIM details gathered through
 * SysUtils and Build. On CODE_OK, onResponse copies the returned token and account fields into
 * mCenter and mUserInfo, so callers read results from those shared objects; the method itself
 * always returns null.
 */
package com.priravan.usercenter.sdk.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线检测协议
 *
 */
public class CheckUserOnlineProtocol extends JsonProtocol<Object> {

    private static final String TAG = "CheckUserOnlineProtocol";
    private static final String APP_VERSION = "appversion";
    private static final String DEVICE_TYPE = "device_type";
    private static final String OS_VERSION = "os_ver";
    private static final String NET_TYPE = "net_type";
    private static final String NET_SERVER = "net_server";
    private static final String SCREEN = "screen";
    private static final String IMSI = "imsi";
    private static final String MAC = "mac";
    private static final String SDK = "sdk";//手机android系统的版本号
    private static final String ABI = "ABI";//CPU类型
    private static final String DEVICE_INFO = "DI";//机器信息
    private static final String SIMSN = "ICCID";//Sim卡序列号

    private static final String URL_TOKEN = "validatelogin";

    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String LASTLOGINTIME = "lastlogintime";
    private static final String IPLOCATION = "iplocation";
    private static final String NICKNAME = "nickname";
    private static final String USERTOKEN = "usertoken";
    private static final String LOGINNAME = "loginName";
    private static final String TYPE = "type";
    private static final String TEL = "tel";
    private static final String EMAIL = "email";//邮箱
    private static final String TELEPHONE = "telphone";//绑定手机
    private static final String ACCOUNTTYPE = "accountType";//账号类型

    /**
     * Null when the two-argument constructor is used. org.json's put drops a key whose value is
     * null, so such requests carry no type field.
     */
    private String type = null;

    public CheckUserOnlineProtocol(Context context, CPInfo cpInfo) {
        super(context, cpInfo);
    }

    public CheckUserOnlineProtocol(Context context, CPInfo cpInfo, String type) {
        super(context, cpInfo);
        this.type = type;
    }

    @Override
    public JSONObject getMsgJson() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("time", getTime());
            // Sends whatever token mCenter holds at this moment; onResponse may replace it with
            // the one the server returns.
            jsonObj.put(SESSIONTOKEN, mCenter.getSessionToken());
            jsonObj.put(TYPE, type);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return jsonObj;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

    @Override
    public String getURL() {
        return URL_TOKEN;
    }

    /**
     * 获取设备信息
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected JSONObject getDeviceJson() {

        JSONObject deviceObj = new JSONObject();

        try {
            // A JSONException stops filling at the failing key, and the object is returned with
            // only the keys put before it.
            deviceObj.put("deviceid", SysUtils.getIMEI(mContext));
            deviceObj.put("os", "android");
            deviceObj.put(OS_VERSION, Build.VERSION.RELEASE);
            deviceObj.put(NET_TYPE, SysUtils.getNetType(mContext));
            deviceObj.put(APP_VERSION, SysUtils.getAppVersionCode(mContext));
            // The os and channel values are fixed strings, not read from the device.
            deviceObj.put("channel", "anzhi");
            deviceObj.put(TEL, SysUtils.getTelNumber(mContext));
            deviceObj.put(DEVICE_TYPE, Build.MODEL);
            deviceObj.put(NET_SERVER, SysUtils.getNetOP(mContext));
            deviceObj.put(SCREEN, SysUtils.getScreenSize(mContext));
            deviceObj.put(IMSI, SysUtils.getIMSI(mContext));
            deviceObj.put(MAC, SysUtils.getMAC(mContext));
            // sdk is the numeric API level, while os_ver is the release string.
            deviceObj.put(SDK, Build.VERSION.SDK_INT);
            deviceObj.put(ABI, SysUtils.getABI());
            deviceObj.put(DEVICE_INFO, SysUtils.getDeviceInfo(mContext));
            deviceObj.put(SIMSN, SysUtils.getSimSN(mContext));
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return deviceObj;
    }

    @Override
    public Object onResponse(int resultCode, JSONObject obj) {
        LogUtils.e(TAG, "response====>" + obj);
        if (resultCode == CODE_OK) {
            // optString gives an empty string for a missing key and optInt gives 0. So a reply
            // without a field overwrites the stored value with an empty or zero one instead of
            // keeping it. The new token is also stored further down as the sid in mUserInfo.
            mCenter.setSessionToken(obj.optString(SESSIONTOKEN));
            mUserInfo.setLastlongtime(obj.optString(LASTLOGINTIME));
            mUserInfo.setLocation(obj.optString(IPLOCATION));
            mUserInfo.setUserToken(obj.optString(USERTOKEN));
            mUserInfo.setLoginName(obj.optString(LOGINNAME));
            mUserInfo.setNickname(obj.optString(NICKNAME));
            // Login time is the local clock in milliseconds when the reply is handled, not a value
            // from the server.
            mUserInfo.setLoginTime(System.currentTimeMillis());
            mUserInfo.setUid(obj.optString("uid"));
            mUserInfo.setTel(obj.optString(TELEPHONE));
            mUserInfo.setEmail(obj.optString(EMAIL));
            mUserInfo.setLoginTpye(obj.optInt(ACCOUNTTYPE));
            mUserInfo.setSid(obj.optString(SESSIONTOKEN));
        }
        // Any code other than CODE_OK leaves mCenter and mUserInfo untouched.
        return null;
    }
}
