/*
 * Defines a raw JsonProtocol subclass whose message, extension, URL token and response handler all
 * return null, so it gives the base class no request content or endpoint of its own.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;

import com.priravan.usercenter.sdk.item.CPInfo;

import org.json.JSONObject;

public class RegisterUpProtocol extends JsonProtocol
{

    public RegisterUpProtocol(Context context, CPInfo cpInfo)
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
      
        return null;
    }

    @Override
    public Object onResponse(int code, JSONObject json)
    {
        return null;
    }

}
