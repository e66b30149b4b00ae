/*
 * Sends page-visit statistics for the login screen. Each event is a four-string array {module,
 * page name, page mark, action text}. The array is unpacked into a StatisticsProtocol carrying the
 * user center's CP info, and the protocol's request then runs on CommonTaskExecutor. Integer event
 * codes are one entry point, but only CODE_LOGIN_STATE is mapped to an array. Because the array
 * overload is private, callers must unpack the other arrays into the public five-argument method
 * themselves.
 */
package com.priravan.usercenter.sdk.control;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.protocol.StatisticsProtocol;

/**
 * <p/>
 * 页面数据控制层
 */
public class StatisticsControl {

    /** 进入登录页面 */
    public final static int      CODE_LOGIN_STATE    = 301;

    /** 登录 */
    public final static int      CODE_LOGIN_LOGIN    = 302;

    /** 手机注册 */
    public final static int      CODE_LOGIN_TEL      = 303;
    /** 用户名注册 */
    public final static int      CODE_LOGIN_REGISTER = 304;

    /** QQ 登录 */
    public final static int      CODE_LOGIN_QQ       = 305;
    /** 微博登录 */
    public final static int      CODE_LOGIN_WEIBO    = 306;

    /**
     * Shared instance, created by getInstance on first use.
     */
    private static StatisticsControl mInstance;

    /**
     * Returns the same instance on every call after the first.
     */
    public static StatisticsControl getInstance() {

        if (mInstance == null) {
            mInstance = new StatisticsControl();
        }

        return mInstance;
    }

    /** 页面标记--所属模块 */
    public final static String   PAGE_LOGIN_INTO     = "03_01";

    /** 行为 */
    public final static String   PAGE_LOGIN_LOGIN_CODE = "点击登录按钮";


    /** 登录 */
    public final static String[] PAGE_LOGIN_STATE    = {
        "03", "登录页面", PAGE_LOGIN_INTO, "进入登录页面"

                                                     };

    /** 登录按钮 */
    public final static String[] PAGE_LOGIN_LOGIN  = {
        "03", "登录页面", "03_02", PAGE_LOGIN_LOGIN_CODE

                                                     };
    /** 手机注册 */
    public final static String[] PAGE_LOGIN_TEL  = {
        "03", "登录页面", "03_03", "点击手机号一键注册"

                                                     };
    /** 用户名注册 */
    public final static String[] PAGE_LOGIN_REGISTER  = {
        "03", "登录页面", "03_04", "点击用户名注册"

                                                     };

    /** QQ登录 */
    public final static String[]  PAGE_LOGIN_QQ  = {
         "03", "登录页面", "03_05", "QQ登录"

                                                      };
    
    /** 微博登录 */
    public final static String[]  PAGE_LOGIN_WEIBO  = {
         "03", "登录页面", "03_06", "微博登录"

                                                      };
    /** tlink 查看广告 */
    public final static String[]  AD_TLINK_SHOW = {
        "00", "", "1", "tlink"

                                                 };

    private String               pagec, pagen, action, actionStat;

    /**
     * 按事件码上传页面统计
     * 
     * @param baseActivity
     * @param code
     *            事件码，目前只处理 CODE_LOGIN_STATE
     */
    public void uploading(final BaseActivity baseActivity, final int code) {

        // Any other code, including the remaining CODE_ constants, falls through the switch and
        // sends nothing.
        switch (code) {
            case CODE_LOGIN_STATE:
                uploading(baseActivity, PAGE_LOGIN_STATE);
                break;
        }
    }

    private void uploading(final BaseActivity baseActivity,
            final String[] params) {
        // Requires at least four elements, read in order as pagec, pagen, action and actionStat; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        uploading(baseActivity, params[0], params[1], params[2], params[3]);
    }

    /** 页面打点 */
    public void uploading(final BaseActivity baseActivity,
            final String pagec,
            final String pagen, final String action, final String actionStat) {

        // The protocol is built on the caller's thread with the activity as its context. Only the
        // request itself moves into the background task, so this method returns at once.
        final StatisticsProtocol protocol = new StatisticsProtocol(
                baseActivity,
                AnzhiUserCenter.getInstance().getCPInfo(), pagec, pagen,
                action, actionStat);

        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                protocol.request();

            }
        });
    }
}
