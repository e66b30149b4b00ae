/*
 * Asks the server to bind or unbind a phone number for the signed-in user. The constructor stores
 * the number, SMS code, image validation code and type. getMsgJson puts them beside the current
 * session token and a createTime value. No extension is sent and the response is discarded.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新絆定手機號
 */
public class UpdateBindTelProtocol extends JsonProtocol<String>
{

    /** 更新绑定手机号 接口标签 */
    private static final String URL = "updatebindtel";

    /** sessionToken */
    public static final String SESSIONTOKEN = "sessiontoken";

    /** 手机号 */
    public static final String TELPHONE = "telphone";

    /** 短信验证码 */
    public static final String CODE = "code";

    /** 图片验证码 */
    public static final String VALIDCODE = "validcode";

    /** type 绑定还是解除绑定 */
    public static final String TYPE = "type";

    private String mTel;

    private String mCode;

    private String mValidCode;

    /**
     * Passed through unchanged as the type field; the caller supplies the bind or unbind value.
     */
    private String mType;

    /**
     * 构造函数
     *
     * @param context
     * @param cpInfo
     */
    public UpdateBindTelProtocol(Context context, CPInfo cpInfo, String tel, String code, String validcode, String type)
    {
        super(context, cpInfo);
        this.mTel = tel;
        this.mCode = code;
        this.mValidCode = validcode;
        this.mType = type;
    }

    @Override
    public JSONObject getMsgJson()
    {
        // Left null on failure so the caller gets null rather than a partly filled message.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            // Read at build time from the user-center singleton; a null token makes put drop the
            // key.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put("time", createTime());
            json.put(TELPHONE, mTel);
            json.put(CODE, mCode);
            json.put(VALIDCODE, mValidCode);
            json.put(TYPE, mType);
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
    public String onResponse(int code, JSONObject json)
    {
        // Returns null for every code, so the outcome is not passed back.
        return null;
    }

}
