/*
 * Requests the text-link list for this app's key and, on success, passes the parsed array to
 * AppCfgControl for handling. The request message carries only the app key taken from the CPInfo
 * given at construction.
 */
package com.priravan.usercenter.sdk.protocol;

import android.app.Activity;
import android.content.Context;

import com.priravan.usercenter.sdk.control.AppCfgControl;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取圖文
 */
public class TextLinkListProtocol extends JsonProtocol
{
    /** 請求URL */
    private static final String URL_TOKEN = "textlinks";
    
    /** 請求標籤 */
    private static final String APPKEYS = "appkeys";

    public TextLinkListProtocol(Context context, CPInfo cpInfo)
    {
        super(context, cpInfo);
    }

    @Override
    public JSONObject getMsgJson()
    {
    	JSONObject json = new JSONObject();
        
        try
        {
            json.put(APPKEYS, mCPInfo.getAppKey());
        }
        catch (JSONException e)
        {
            LogUtils.e("JsonProtocol", e);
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
        LogUtils.e("JsonProtocol", "----------Textlinkid------------" + json);
        if (code == CODE_OK)
        {
            try
            {
                // getString throws when data is missing, and the JSONArray constructor throws when
                // it is not an array. Both land in the catch below, so nothing is handed on.
                JSONArray textLinks = new JSONArray(json.getString("data"));
				// The context passed to the constructor must be an Activity; any other Context
				// fails this cast and the catch drops the response.
				AppCfgControl appCfgControl = new AppCfgControl(null, null, (Activity) mContext);
				appCfgControl.getTextlinkInfo(textLinks, mContext);
            }
            catch (Exception e)
            {
            	LogUtils.e("JsonProtocol", e+"");
                e.printStackTrace();
            }
        }
        // Always null; the text links go to AppCfgControl, not back to the caller.
        return null;
    }

}
