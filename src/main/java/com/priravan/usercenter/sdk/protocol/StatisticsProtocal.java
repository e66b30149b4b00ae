/*
 * Reports one analytics event to the statistics endpoint, carrying the event data in the
 * statistics header rather than the message body. One constructor takes a custom event (id, type,
 * id type, action and optional page names), the other an app-interface event (page, node, action).
 * setFromFlag must then select the matching branch, 1 or 2, before the base class builds the
 * header through getStatisticsJSON. The message itself holds only the current user's uid, and the
 * response is logged and discarded.
 */
package com.priravan.usercenter.sdk.protocol;

import android.content.Context;
import android.util.Log;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计的 请求 响应的处理
 */
public class StatisticsProtocal extends JsonProtocol<String>
{

    /** 用戶ID */
    private static final String UID = "uid";

    /** 自定義事件 ID */
    private static final String ID = "bz_id";

    /** 自定義事件 類型 */
    private static final String TYPE = "bz_type";

    /** 自定義事件 id 類型: 1：包名  2：圖文id */
    private static final String ID_TYPE = "bz_id_type";

    /** 自定義事件 action */
    private static final String ACTION = "bz_action";

    /** app接口上報事件 頁面的標識 */
    private static final String PAGE = "bz_page";

    /** app接口上報事件 節點 */
    private static final String NODE = "bz_node";

    /** 頁面堆棧 第 1 項 頁面名稱 */
    private static final String PAGENAME_1 = "pagename_1";

    /** 頁面堆棧 第 2 項 頁面名稱 */
    private static final String PAGENAME_2 = "pagename_2";

    /** 頁面堆棧 第 3 項 頁面名稱 */
    private static final String PAGENAME_3 = "pagename_3";

    /** 頁面堆棧 第 0 項 頁面名稱 */
    private static final String PAGENAME_0 = "pagename_0";

    /** 下載事件的頁面名稱 */
    private static final String PAGENAME_DOWN = "pagename_down";

    /**
     * Same endpoint token as StatisticsProtocol, which sends its fields in the message body
     * instead.
     */
    private static final String URL_TOKEN = "ual";

    /** action 打开 */
    public static final int ACTION_OPEN = 2;

    /** action 显示 */
    public static final int ACTION_SHOW = 1;

    /** action 下载 */
    public static final int ACTION_DOWN = 3;

    /** action 退出 */
    public static final int ACTION_EXIT = 4;
    
    /** action 去论坛 */
    public static final int ACTION_GOTO_FORUM = 5;

    /** 自定义事件id类型 1 包名 */
    public static final int ID_TYPE_1 = 1;

    /** 自定义事件id类型 2 图文id */
    public static final int ID_TYPE_2 = 2;

    /** 自定义事件类型 下载（1） */
    public static final String TYPE_OUT_AD_1 = "out_ad_1";

    /** 自定义事件类型 安全提醒（1） */
    public static final String TYPE_NOTICE = "notice";

    /** 自定义事件类型 下载（2） */
    public static final String TYPE_OUT_AD_2 = "out_ad_2";

    /** 自定义事件类型 跳转（2） */
    public static final String TYPE_TLINK = "t_link";

    /** 请求来源标识 */
    private int fromFlag;

    /** 自定义事件 ID */
    private String id;

    /** 自定义事件 类型 */
    private String type;

    /** 自定义事件 id 类型 */
    private String idType;

    /** 自定义事件 动作 */
    private String action;

    /** app接口上报事件 页面 */
    private String page;

    /** app接口上报事件 节点 */
    private String node;

    /** 自定义事件的其他 字段 内容 */
    private String[] pagenames;

    /** 构造函数：自定义事件 */
    public StatisticsProtocal(Context context, CPInfo cpInfo, String id, String type, String idType, String action,
            String... pagenames)
    {
        super(context, cpInfo);
        this.id = id;
        this.type = type;
        this.idType = idType;
        this.action = action;
        // A call with no extra page names arrives as an empty array, which getStatisticsJSON
        // treats as no page names.
        this.pagenames = pagenames;
    }

    /** 构造函数：app接口上报事件 */
    public StatisticsProtocal(Context context, CPInfo cpInfo, String page, String node, String action)
    {
        // This constructor leaves id, type, idType and pagenames null; branch 1 reads pagenames,
        // so it must be paired with fromFlag 2.
        super(context, cpInfo);
        this.page = page;
        this.node = node;
        this.action = action;
    }

    /** 重寫父類方法 */
    @Override
    protected void getStatisticsJSON(JSONObject statisticsHead)
    {
        // Base fields go in first, so an event key sharing a name with a base key replaces the
        // base value.
        super.getStatisticsJSON(statisticsHead);
        try
        {
            // fromFlag stays 0 unless setFromFlag was called, and any value other than 1 or 2 adds
            // no event fields.
            switch (fromFlag)
            {
            case 1: /* 自定义事件上报 */

                // A null value such as an unset idType makes put remove the key, so absent fields
                // are simply left out.
                statisticsHead.put(TYPE, type);
                statisticsHead.put(ID_TYPE, idType);
                statisticsHead.put(ID, id);
                statisticsHead.put(ACTION, action);

                // The page-name count picks the layout: one name is a download page, four are a
                // page stack, and any other count, including zero, adds none. For example
                // ("a","b","c","d") sends pagename_0=a through pagename_3=d.
                if (pagenames.length == 1)
                {
                    statisticsHead.put(PAGENAME_DOWN, pagenames[0]);
                }

                if (pagenames.length == 4)
                {
                    statisticsHead.put(PAGENAME_0, pagenames[0]);
                    statisticsHead.put(PAGENAME_1, pagenames[1]);
                    statisticsHead.put(PAGENAME_2, pagenames[2]);
                    statisticsHead.put(PAGENAME_3, pagenames[3]);
                }

                break;

            case 2: /* app接口上报事件 */

                statisticsHead.put(PAGE, page);
                statisticsHead.put(NODE, node);
                statisticsHead.put(ACTION, action);
                break;

            default:
                break;
            }
        }
        catch (JSONException e)
        {
            // A JSONException only prints a stack trace; fields put before it stay in the header.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getMsgJson()
    {
        JSONObject msgJson = new JSONObject();

        try
        {
            // The uid is read from the shared UserInfo when the message is built, so it reflects
            // whoever is signed in at send time.
            msgJson.put(UID, AnzhiUserCenter.getInstance().getUserInfo().getUid());
        }
        catch (JSONException e)
        {
            LogUtils.e("", e);
        }
        return msgJson;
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
    public String onResponse(int code, JSONObject json)
    {
        // The code is only logged, and the null return means callers get nothing back from the
        // report.
        Log.e("dbf", "统计 接口 回调code-------" + code);
        return null;
    }

    public int getFromFlag()
    {
        return fromFlag;
    }

    /**
     * Must be set after construction and before the request is built, since neither constructor
     * assigns it.
     */
    public void setFromFlag(int fromFlag)
    {
        this.fromFlag = fromFlag;
    }
}
