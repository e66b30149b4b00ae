/*
 * Sends a page and action statistic to the same endpoint token as StatisticsProtocal. It puts the
 * activity package name, simple name, action and action state into the message body alongside a
 * timestamp. No extension is added, and the response code is only logged.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计协议
 */
public class StatisticsProtocol extends JsonProtocol
{
    /** 统计 请求 链接 */
    private static final String URL_TOKEN = "ual";
    /** activity 包名 */
    private String pagec;
    /** activity 简单 名 */
    private String pagen;
    /** 动作 */
    private String action;
    /** 动作状态 */
    private String actionStat;

    /**
     * 构造函数
     */
    public StatisticsProtocol(Context context, CPInfo cpInfo, String pagec, String pagen, String action, String actionStat)
    {
        super(context, cpInfo);
        this.pagec = pagec;
        this.pagen = pagen;
        this.action = action;
        this.actionStat = actionStat;
    }

    @Override
    public JSONObject getMsgJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            // Null arguments make put drop those keys, so the message may carry only the time.
            json.put("time", getTime());

            json.put("pagec", pagec);
            json.put("pagen", pagen);
            json.put("action", action);
            json.put("actionStat", actionStat);
        }
        catch (JSONException e)
        {
            // On a JSONException the partly built object is still returned.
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
        // Returns null whatever the code, so no result reaches the caller.
        Log.e("xugh", "统计 接口 回调code-------" + code);
        return null;
    }



}
