/*
 * Uploads a player's game-role details to the server. The constructor stores the supplied
 * UserGameInfo. getMsgJson copies its fields, the current uid from the base class's user info and
 * a timestamp into the message, and getMSGLable gives uploadGameBean as the label for that
 * message. No extension is sent and the reply is ignored.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserGameInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交游戏角色信息协议
 */
public class SubmitGameInfoProtocol extends JsonProtocol<Object>
{
    /** 请求链接token */
    private static final String URL_TOKEN = "uploadgameinfo";
    /** 参数标签 */
    private static final String MSG = "uploadGameBean";
    // NOTE msg-----------------------------------------------------
    /** 用戶编号 */
    private static final String UID = "uid";
    /** 用戶角色名稱 */
    private static final String NICK_NAME = "nickName";
    /** 用戶角色等級 */
    private static final String GAME_LEVEL = "gameLevel";
    /** 游戏区名称 */
    private static final String GAME_AREA = "gameArea";
    /** 游戏角色名称 */
    private static final String USER_ROLE = "userRole";
    /** 应用名称 */
    private static final String APP_NAME = "appName";
    /** 备注说明 */
    private static final String MEMO = "memo";

    /**
     * Must be non-null by the time the message is built: getMsgJson dereferences it unchecked, and
     * the JSONException handler does not catch a NullPointerException.
     */
    private UserGameInfo mUserGameInfo;

    /**
     * 构造函数
     */
    public SubmitGameInfoProtocol(Context context, CPInfo cpInfo, UserGameInfo gameInfo)
    {
        super(context, cpInfo);
        mUserGameInfo = gameInfo;
    }

    @Override
    public JSONObject getMsgJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(APP_NAME, mUserGameInfo.getAppName());
            json.put(GAME_AREA, mUserGameInfo.getGameArea());
            // mUserInfo comes from the base class, so the uid is the signed-in user's, not a field
            // of the game info.
            json.put(UID, mUserInfo.getUid());
            json.put(USER_ROLE, mUserGameInfo.getUserRole());
            json.put(NICK_NAME, mUserGameInfo.getNickName());
            json.put(GAME_LEVEL, mUserGameInfo.getGameLevel());
            json.put(MEMO, mUserGameInfo.getMemo());
            json.put("time", getTime());
        }
        catch (JSONException e)
        {
            // Only logged; the object is returned with whatever fields were put before the
            // failure.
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
    public String getMSGLable()
    {
        // Replaces the base class's message label with uploadGameBean for this request.
        return MSG;
    }

    @Override
    public String getURL()
    {
        return URL_TOKEN;
    }

    @Override
    public Object onResponse(int code, JSONObject json)
    {
        return null;
    }
}
