/*
 * Asks the server to bind or unbind an email address for the signed-in user. The constructor keeps
 * the email, code, validation code and type. getMsgJson sends them with the current session token
 * and a time value from createTime. No extension is sent and the response is ignored.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新絆定郵箱
 */
public class UpdateBindEmailProtocol extends JsonProtocol<String>
{

    /** 更新絆定郵箱 接口标签 */
    private static final String URL = "updatebindemail";

    /** sessionToken */
    public static final String SESSIONTOKEN = "sessiontoken";

    /** 郵箱 */
    public static final String EMAIL = "email";

    /** code 參數 */
    public static final String CODE = "code";

    /** 驗證碼 */
    public static final String VALIDCODE = "validcode";

    /** type 絆定還是解除絆定 */
    public static final String TYPE = "type";

    private String mEmail;

    private String mCode;

    private String mValidCode;

    /**
     * Sent as given under type; the caller chooses the value that means bind or unbind.
     */
    private String mType;

    /**
     * 构造函数
     *
     * @param context
     * @param cpInfo
     */
    public UpdateBindEmailProtocol(Context context, CPInfo cpInfo, String email, String code, String validcode,
            String type)
    {
        super(context, cpInfo);
        this.mEmail = email;
        this.mCode = code;
        this.mValidCode = validcode;
        this.mType = type;
    }

    @Override
    public JSONObject getMsgJson()
    {
        // Starts null so that a JSONException returns null instead of a half-built message.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            // The session token is read when the message is built, so it must be set before this
            // request is made; a null value drops the key.
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put("time", createTime());
            json.put(EMAIL, mEmail);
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
        // Always null; success or failure is not reported back through the return value.
        return null;
    }

}
