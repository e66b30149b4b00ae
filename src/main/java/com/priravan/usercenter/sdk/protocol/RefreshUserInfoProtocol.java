/*
 * Reloads the signed-in user's profile from the server into the shared UserInfo held by the
 * user-center singleton. getMsgJson sends only a timestamp and the current session token, and
 * getExtJson adds nothing. getURL supplies the endpoint token, and the base class hands the reply
 * code and body to onResponse. On a success code every profile field is overwritten from the
 * reply. The method always returns null, so callers read the refreshed data from UserInfo rather
 * than from the return value.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新用戶信息
 */
public class RefreshUserInfoProtocol extends JsonProtocol<Object>
{
    /**
     * Endpoint token handed to the base class through getURL.
     */
    private static final String URL_TOKEN = "refreshuserinfo";
    
    // NOTE msg -----------------------------------------------------
    
    /** 请求参 */
    private static final String SESSIONTOKEN = "sessiontoken";
    
    // NOTE ext -----------------------------------------------------
    
    /** 用戶登錄名 */
    private static final String LOGINNAME = "loginName";
    /** 用戶名稱 */
    private static final String NICKNAME = "nickname";
    /** 安智币 */
    private static final String AZMONEY = "azmoney";
    /** 用戶email */
    private static final String EMAIL = "email";
    /** 用戶Headurl */
    private static final String HEADURL = "headurl";
    /** 用戶Telephone */
    private static final String TELEPHONE = "telphone";
    /** 用戶積分 */
    private static final String POINTS = "points";
    /** 用戶榮譽 */
    private static final String HONOR = "honor";
    /** 用戶等級 */
    private static final String LEVEL = "level";
    /** 用戶VIP */
    private static final String VIP = "vip";
    /** 優惠券數量 */
    private static final String GIFTTOKEN = "coupons";
    /** 禮包數量 */
    private static final String GIFTBAGNUM = "packages";
    /** 優惠券數量(全部) */
    private static final String AllGIFTTOKEN = "allcoupons";
    /** 禮包數量(全部) */
    private static final String ALLGIFTBAGNUM = "allpackages";
    /** 用戶登錄類型 */
    private static final String TYPE = "type";
    /** 用戶是否設置過支付密碼 */
    private static final String ISPAYPWD = "ispaypwd";
    /** 請求時間 */
    private static final String TIME = "time";


    /**
     * 构造函数
     *
     * @param context
     */
    public RefreshUserInfoProtocol(Context context, CPInfo cpInfo)
    {
        super(context, cpInfo);
    }

    @Override
    public JSONObject getMsgJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(TIME, getTime());
            // The token is read when the message is built, so any login that sets it must finish
            // before this request is built. A null token makes org.json's put remove the key
            // rather than throw.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
        }
        catch (JSONException e)
        {
            // A JSONException is only logged, so the partly filled object is still returned and
            // sent.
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
        LogUtils.e("refreshuserinfo", "response-------" + json);

        // Any other code leaves the stored profile untouched.
        if (CODE_OK == code)
        {

            // The object is updated in place, so every holder of this UserInfo sees the new values
            // without a reassignment.
            UserInfo userInfo = AnzhiUserCenter.getInstance().getUserInfo();
            
            // optString and optInt never throw: a key missing from the reply stores an empty
            // string or 0 over the old value. For example, a reply without email clears the stored
            // email to empty.
            userInfo.setLoginName(json.optString(LOGINNAME));
            userInfo.setNickname(json.optString(NICKNAME));
            userInfo.setAzmoney(json.optInt(AZMONEY));
            userInfo.setEmail(json.optString(EMAIL));
            userInfo.setImage(json.optString(HEADURL));
            userInfo.setPoints(json.optString(POINTS));
            userInfo.setHonor(json.optString(HONOR));
            userInfo.setLevel(json.optString(LEVEL));
            userInfo.setTel(json.optString(TELEPHONE));
            userInfo.setVip(json.optInt(VIP));
            userInfo.setCertificate(json.optInt(GIFTTOKEN));
            userInfo.setIspaypwd(json.optInt(ISPAYPWD));
            userInfo.setGiftbagNum(json.optInt(GIFTBAGNUM));
            userInfo.setAllcertificate(json.optInt(AllGIFTTOKEN));
            userInfo.setAllgiftbagNum(json.optInt(ALLGIFTBAGNUM));
            Log.e("xugh", "response.optInt(TYPE)--"+json.optInt(TYPE));
            userInfo.setLoginTpye(json.optInt(TYPE));

            
        }

        // Returns null on success and failure alike; the result lives only in UserInfo.
        return null;
    }
}
