/*
 * Sets or changes the user's payment password. The constructor keeps the new password, SMS code,
 * phone number, validation code and an int flag that is 0 when no password was set before.
 * getMsgJson sends them with the session token and a createTime value. No extension is added and
 * the response is ignored.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新支付密碼
 */
public class UpdatePaystatusProtocol extends JsonProtocol
{

    /** 更新支付密碼 接口标签 */
    public static final String URL = "updatepaystatus";

    /** sessiontoken */
    public static final String SESSIONTOKEN = "sessiontoken";

    /** 支付密碼 */
    public static final String PAYPWD = "paypwd";

    /** 手機驗證碼 */
    public static final String CODE = "code";

    /** 手機號 */
    public static final String TELPHONE = "telphone";

    /** 驗證碼 */
    public static final String VALIDCODE = "validcode";

    /** 是否設置過密碼 0：没有設置過 */
    public static final String ISPAYPWD = "ispaypwd";

    /** 支付密碼 */
    private String mPaypwd;

    /** 手機驗證碼 */
    private String mCode;

    /** 手機號 */
    private String mTel;

    /** 驗證碼 */
    private String mValidcode;

    /** 是否設置過密碼 0：没有設置過 */
    private int isPayPwd;

    /**
     * 构造函数
     *
     * @param context
     * @param cpInfo
     *
     */
    public UpdatePaystatusProtocol(Context context, CPInfo cpInfo, String paypwd, String code, String tel,
            String validcode, int ispaypwd)
    {
        super(context, cpInfo);
        this.mPaypwd = paypwd;
        this.mCode = code;
        this.mTel = tel;
        this.mValidcode = validcode;
        // isPayPwd is an int, so put stores it as a JSON number, unlike the string fields.
        this.isPayPwd = ispaypwd;
    }

    @Override
    public JSONObject getMsgJson()
    {
        // Kept null if a JSONException occurs, so the method returns null rather than a partial
        // object.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            // The session token is fetched at build time; if it is null, put removes the key
            // instead of throwing.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put(PAYPWD, mPaypwd);
            json.put(CODE, mCode);
            json.put(TELPHONE, mTel);
            json.put(VALIDCODE, mValidcode);
            json.put(ISPAYPWD, isPayPwd);
            // time comes from createTime here, as in the bind protocols, while
            // RefreshUserInfoProtocol uses getTime.
            json.put("time", createTime());
        }
        catch (JSONException e)
        {
            LogUtils.e("", e);
            json = null;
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
        return URL;
    }

    @Override
    public Object onResponse(int code, JSONObject json)
    {
        // Always null; callers get no result from the response.
        return null;
    }

}
