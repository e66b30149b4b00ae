/*
 * Sends a login request with the name, password, server id and request time to the "login" suffix,
 * replacing the default device block with a larger set of phone, SIM and network details. On code
 * 200, onResponse copies the returned account fields into the shared UserInfo and also stores the
 * session token in the user center. It always returns null, so getData() stays null and callers
 * read the outcome from getCode() and UserInfo.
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
 * 登录接口请求类
 * 
 * 
 */
public class LoginProtocol extends JsonProtocol<Object> {

    private static final String TAG = "LoginProtocol";

    // 请求LABEL
    protected static final String LOGINNAME = "loginName";

    private static final String PASSWORD = "password";

    private static final String NET_TYPE = "net_type";

    protected static final String DEVICE_ID = "deviceid";

    private static final String TEL = "tel";

    protected static final String SERVERID = "serverid";

    private static final String OS_VERSION = "os_ver";

    private static final String APP_VERSION = "appversion";

    private static final String DEVICE_TYPE = "device_type";

    private static final String IMSI = "imsi";

    private static final String MAC = "mac";

    private static final String SCREEN = "screen";

    private static final String SDK = "sdk";

    private static final String ABI = "ABI";

    private static final String DEVICE_INFO = "DI";

    private static final String NET_SERVER = "net_server";

    /**
     * Hides the inherited OS constant with the same "os" value.
     */
    private static final String OS = "os";

    private static final String SIMSN = "ICCID";

    // 返回LABEL
    protected static final String NICK_NAME = "nickname";

    protected static final String TELEPHONE = "telphone";

    protected static final String EMAIL = "email";

    protected static final String SESSIONTOKEN = "sessiontoken";

    protected static final String USERTOKEN = "usertoken";

    protected static final String HEADURL = "headurl";

    protected static final String ANZHICURRENCY = "anzhicurrency";

    private static final String LASTLOGINTIME = "lastlogintime";

    private static final String IPLOCATION = "iplocation";

    private static final String ACCOUNTTYPE = "accountType";

    // 接口名称
    private static final String URL_TOKEN = "login";

    // 用户id
    protected static final String UID = "uid";

    protected static final String TYPE = "type";

    // 用户名,密码
    private String mName, mPwd;

    // 服务器ID
    private String mServerId;

    /**
     * This form leaves name, password and server id null, and org.json's put drops null values, so
     * the msg block then holds only the time.
     */
    public LoginProtocol(Context context, CPInfo cpinfo) {
        super(context, cpinfo);
    }

    /**
     * 管理服登录
     * 
     * @param context
     *            上下文
     * @param cpinfo
     *            应用信息
     * @param loginName
     *            用户名字(手机号码或者邮件)
     * @param password
     *            密码
     * @param serverId
     *            服务器ID
     */
    public LoginProtocol(Context context, CPInfo cpinfo, String loginName,
            String password, String serverId) {
        super(context, cpinfo);
        this.mName = loginName;
        this.mPwd = password;
        this.mServerId = serverId;
    }

    @Override
    public String getURL() {
        return URL_TOKEN;
    }

    @Override
    public JSONObject getMsgJson() {
        JSONObject json = new JSONObject();
        try {
            // getTime() returns the stamp set by request(); outside request() it is null and the
            // key is dropped.
            json.put(TIME, getTime());
            json.put(PASSWORD, mPwd);
            json.put(LOGINNAME, mName);
            json.put(SERVERID, mServerId);
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return json;
    }

    @Override
    public JSONObject getExtJson() {
        return null;
    }

    @SuppressLint("NewApi")
	@Override
    protected JSONObject getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            // 手机IMEI号 String
            json.put(DEVICE_ID, SysUtils.getIMEI(mContext));
            // 手机系统android String
            json.put(OS, "android");
            // 手机系统版本 String
            json.put(OS_VERSION, Build.VERSION.RELEASE);
            // 手机网络状态 String
            json.put(NET_TYPE, SysUtils.getNetType(mContext));
            // 手机应用版本号 int
            json.put(APP_VERSION, SysUtils.getAppVersionCode(mContext));
            // 手机渠道号 String
            json.put(CHANNEL, "anzhi");

            // 手机号码
            json.put(TEL, SysUtils.getTelNumber(mContext));
            // 服务器ID
            json.put(SERVERID, mServerId);
            // 设备类型
            json.put(DEVICE_TYPE, Build.MODEL);
            // 服务提供商
            json.put(NET_SERVER, SysUtils.getNetOP(mContext));
            // 屏幕参数
            json.put(SCREEN, SysUtils.getScreenSize(mContext));
            // IMSI
            json.put(IMSI, SysUtils.getIMSI(mContext));
            // MAC
            json.put(MAC, SysUtils.getMAC(mContext));
            // SDK
            json.put(SDK, Build.VERSION.SDK_INT);
            // ABI
            json.put(ABI, SysUtils.getABI());
            // 设备信息
            json.put(DEVICE_INFO, SysUtils.getDeviceInfo(mContext));
            // 手机卡序列号
            json.put(SIMSN, SysUtils.getSimSN(mContext));
           
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
        return json;
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        LogUtils.e(TAG, "response=====>");
        if (CODE_OK == code) {
            // 用户名
            mUserInfo.setLoginName(response.optString(LOGINNAME));
            // 用户token
            mUserInfo.setUserToken(response.optString(USERTOKEN));
            // 电话
            mUserInfo.setTel(response.optString(TELEPHONE));
            // 用户头像
            mUserInfo.setImage(response.optString(HEADURL));
            // 邮箱
            mUserInfo.setEmail(response.optString(EMAIL));
            // 安智币
            mUserInfo.setAzmoney(response.optInt(ANZHICURRENCY));
            // 用户昵称
            mUserInfo.setNickname(response.optString(NICK_NAME));
            // 用户id
            mUserInfo.setUid(response.optString(UID));

            // The login time is the device clock at parse time, not a server value.
            mUserInfo.setLoginTime(System.currentTimeMillis());

            // 上次登录时间
            mUserInfo.setLastlongtime(response.optString(LASTLOGINTIME));

            // 上次登录地区
            mUserInfo.setLocation(response.optString(IPLOCATION));

            mUserInfo.setLoginTpye(response.optInt(ACCOUNTTYPE));

            // 用户sid
            mUserInfo.setSid(response.optString(SESSIONTOKEN));
            // The same session token is stored both as the UserInfo sid and in the user center,
            // where other protocols read it.
            mCenter.setSessionToken(response.optString(SESSIONTOKEN));
        }
        return null;
    }
}
