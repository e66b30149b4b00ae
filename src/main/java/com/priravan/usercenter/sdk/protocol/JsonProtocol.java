/*
 * Builds a JSON request with a "head" and a "body", posts it through HttpEngine to REQUEST_URL
 * plus a subclass suffix, decrypts the reply and hands it to the subclass's onResponse. Subclasses
 * supply the URL suffix, the msg and ext blocks and the response parsing, and may replace the
 * device block, the block labels and the version. request() drives the steps in order: it stamps
 * mTime, builds the head, builds the body and then posts. The post fills the shared state mCode,
 * mCodeDesc, mResponse and mData, which the getters expose afterwards.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 数据协议处理类
 * 
 */
public abstract class JsonProtocol<T> {

    // 网络链接头地址
    public final static String REQUEST_URL = RequestAddressUtil
            .getREQUEST_URL_LOGIN();

    protected static final String TAG = "JsonProtocol";

    /**
     * Holds the server's "st" text or a local network error message; it stays empty until a
     * request has produced one of them.
     */
    private String mCodeDesc = "";

    /**
     * Stays CODE_NONE until a reply arrives; request() also writes back CODE_NONE when the post
     * was skipped.
     */
    public int mCode = CODE_NONE;// 请求状态码

    public Context mContext;// 请求上下文

    /**
     * Set at the start of request() so the head and each subclass's msg block carry the same
     * stamp.
     */
    private String mTime;// 请求时间

    private T mData;// 返回数据

    protected CPInfo mCPInfo;// CP应用信息

    protected UserInfo mUserInfo;// 用户信息

    protected AnzhiUserCenter mCenter;// 用户中心

    protected JSONObject mResponse;

    /**
     * 公用变量
     */
    public static final String HEADER = "head";

    public static final String BODY = "body";

    public static final String MSG = "msg";

    public static final String DATA = "data";

    public static final String EXT = "ext";

    public static final String DEVICE = "device";

    public static final int CODE_NONE = -1;

    public static final int CODE_OK = 200;

    public static final String SC = "sc";

    public static final String ST = "st";

    public static final String UID = "uid";

    public static final String TIME = "time";

    public static final String SIGN = "sign";// 签名

    public static final String VERSION = "version";// 版本号

    public static final String APPKEY = "appkey";// 应用key

    public static final String DEVICEID = "deviceid";// IMEI

    public static final String OS = "os";// 操作系统

    public static final String OSVERSION = "osversion";// 操作系统版本号

    public static final String NETTYPE = "nettype";// 网络状态

    public static final String APPVERSION = "appversion";// 应用版本号

    public static final String CHANNEL = "channel";// 渠道号
    
    public static final String MSGTIME = "msgtime";
    
    private static final String VERSIONCODE = "versioncode";

    /**
     * The UserInfo object is taken from the user center singleton once, here, and subclasses write
     * login results into that same object.
     */
    public JsonProtocol(Context context) {
        mContext = context;
        mCenter = AnzhiUserCenter.getInstance();
        mUserInfo = mCenter.getUserInfo();
    }

    /**
     * Without a CPInfo, executePost never contacts the server and returns CODE_NONE.
     */
    public JsonProtocol(Context context, CPInfo info) {
        this(context);
        mCPInfo = info;
    }

    public String getCodeDesc() {
        return mCodeDesc;
    }

    public int getCode() {
        return mCode;
    }

    public String getTime() {
        return mTime;
    }

    public T getData() {
        return mData;
    }

    /**
     * 网络请求
     */
    public int request() {
        // The order matters: createTime must run before getHeadJson and createBody because both
        // read mTime. Any exception is logged and the current mCode is returned.
        JSONObject params = new JSONObject();
        try {
            // 请求时间
            mTime = createTime();

            // 创建并添加消息头
            JSONObject header = getHeadJson();
            params.put(HEADER, header);

            // 创建并添加消息体
            JSONObject body = createBody();
            params.put(BODY, body);

            mCode = executePost(params);

        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return mCode;
    }

    /**
     * 请求网络
     * 
     * @param jsonObject
     *            网络参数
     * @return 状态码，未请求时为-1
     * @throws JSONException
     */
    protected int executePost(JSONObject jsonObject) throws JSONException {
        // The code stays CODE_NONE when mCPInfo is null or the network is disabled; only the
        // disabled case sets a description.
        int code = CODE_NONE;
        if (mCPInfo != null) {
            if (SysUtils.isNetworkDisabled(mContext)) {
                mCodeDesc = "网络连接异常，请稍后重试";
            } else {
                // 执行请求
                String json = HttpEngine.getInstance(mContext)
                        .executePost(jsonObject.toString(),
                                mCPInfo.getAppKey(), mCPInfo.getSecret(),REQUEST_URL+getURL());
                // The reply from HttpEngine, posted to REQUEST_URL + getURL() (for example the
                // "login" suffix), is treated as a network failure when it is empty. Otherwise
                // "sc" becomes the status code and "st" becomes the description.
                if (!TextUtils.isEmpty(json)) {
                    mResponse = new JSONObject(json);
                    // optInt yields 0 when "sc" is missing, so a reply without a status reads as
                    // code 0, not CODE_NONE.
                    mCode = mResponse.optInt(SC);
                    mCodeDesc = mResponse.optString(ST);

                    // "msg" carries the encrypted payload, which is decrypted with the CP secret.
                    // onResponse runs only on non-empty plain text, so otherwise mData keeps its
                    // earlier value. Decrypt or parse failures are logged while mCode and
                    // mCodeDesc keep the values just read.
                    String msg = mResponse.optString(MSG);
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            String raw = Des3Util.decrypt(msg, mCPInfo.getSecret());
                            LogUtils.e(TAG, "用户中心 " + getURL() + "  返回数据");
                            if (!TextUtils.isEmpty(raw)) {
                                mData = onResponse(mCode, new JSONObject(raw));
                            }
                            LogUtils.e(TAG, "mData" + mData);
                        } catch (Exception e) {
                            LogUtils.e("", e);
                        }
                    }
                } else {
                    mCodeDesc = "网络连接异常，请稍后重试";
                }
                // Mirrors mCode, so an empty reply on a first request yields CODE_NONE.
                code = mCode;
            }
        }

        return code;
    }

    /**
     * 获取URL
     * 
     * @return URL地址
     */
    public abstract String getURL();

    /**
     * 创建请求消息体
     * 
     * @return 请求消息体
     */
    public JSONObject createBody() throws JSONException {
        // A null block is replaced by an empty object, so the body always has all three labelled
        // keys, under names taken from the overridable label getters.
        JSONObject body = new JSONObject();

        JSONObject msg = getMsgJson();
        body.put(getMSGLable(), msg == null ? new JSONObject() : msg);

        JSONObject device = getDeviceJson();
        body.put(getDeviceLable(), device == null ? new JSONObject() : device);

        JSONObject ext = getExtJson();
        body.put(getEXTLable(), ext == null ? new JSONObject() : ext);

        return body;
    }

    /**
     * 获取消息体Msg块
     * 
     * @return json格式的消息体
     */
    public abstract JSONObject getMsgJson();

    /**
     * 获取消息体Ext块
     * 
     * @return json格式的消息体
     */
    public abstract JSONObject getExtJson();

    /**
     * 处理服务器返回的数据
     * 
     * @param code
     *            请求状态码
     * @param response
     *            服务器返回消息体
     * @return 业务数据格式
     */
    public abstract T onResponse(int code, JSONObject response);

    /**
     * 获取消息体msg标签
     * **/
    public String getMSGLable() {
        return MSG;
    }

    /**
     * 获取消息体device标签
     * **/
    public String getDeviceLable() {
        return DEVICE;
    }

    /**
     * 获取消息体ext标签
     * **/
    public String getEXTLable() {
        return EXT;
    }

    /**
     * 请求数据头数据
     */
    public JSONObject getHeadJson() {
        // The sign is sent empty and the channel goes under key "c". If put fails the head becomes
        // null, and org.json's put then drops the "head" key from the request instead of failing.
        JSONObject json = new JSONObject();
        try {
            json.put(APPKEY, mCPInfo.getAppKey());
            json.put(VERSION, getVersion());
            json.put("c", DataControl.getInstance(mContext).getChannel());
            json.put(SIGN, "");
            json.put(TIME, mTime);
            json.put(VERSIONCODE, getVersionCode());
            json.put("atype", "2");
        } catch (JSONException e) {
            LogUtils.e("", e);
            json = null;
        }
        return json;
    }

    /**
     * A fixed version code of 3300, boxed as an Integer.
     */
    private Object getVersionCode() {
    	int code = 3300;
		return code;
	}

	/**
     * 请求版本号
     */
    protected String getVersion() {
        return SysUtils.getVersion();
    }

    /**
     * 请求数据设备信息
     */
    protected JSONObject getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            // 手机IMEI号 String
            json.put(DEVICEID, SysUtils.getIMEI(mContext));
            // 手机系统android String
            json.put(OS, "android");
            // 手机系统版本 String
            json.put(OSVERSION, Build.VERSION.RELEASE);
            // 手机网络状态 String
            json.put(NETTYPE, SysUtils.getNetType(mContext));
            // 手机应用版本号 int
            json.put(APPVERSION, SysUtils.getAppVersionCode(mContext));
            // 手机渠道号 String
            json.put(CHANNEL, "anzhi");

            getStatisticsJSON(json);
        } catch (JSONException e) {
            LogUtils.e("", e);
        }
        return json;
    }

    /**
     * 可能需要更新的JSON对象
     */
    protected void getStatisticsJSON(JSONObject json) {

    }

    /**
     * 创建yyyyMMddHHmmsss格式的时间
     */
    protected String createTime() {
        // In SimpleDateFormat the letter count sets the minimum digits, so "sss" pads seconds to
        // three digits: 7 seconds becomes "007" and the string is 15 characters long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
        String time = sdf.format(new Date(System.currentTimeMillis()));
        return time;
    }
}
