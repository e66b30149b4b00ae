package com.priravan.usercenter.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;

/**
 * Endpoint selection and prompt-throttling helpers. DEV switches every URL getter except
 * getREQUEST_URL_GIFT between the CFG_* bases and fixed production addresses.
 */
public class RequestAddressUtil {

    public static final String SERVICE_TYPE = "0";
    public static final String WEB_SERVICEID = "022";

    // 请求的url
    public static boolean DEV = false;
    // 测试的配置,方便真机测试请求调试
    public static boolean iscfg = false;

    // 登入
    public static String CFG_LOGIN = "http://dev2.user.service.example:9912";

    // 消息
    public static String CFG_UPLOAD = "http://192.168.0.65:8080";

    // 支付
    public static String CFG_PAY = "http://dev2.user.service.example:9501";
    // 支付
    public static String CFG_ALIPAY = "http://dev2.user.service.example:9201/web/";

    public static String CFG_SERVIC = "http://dev2.user.service.example:9912";

    public static String CFG_NOTICE = "http://static1.service.example/dev/open/html";

    public static String CFG_WEB_LOGIN = "http://dev.i.service.example/";

    /**
     * 获取网页版登入地址
     * 
     * @return
     */
    public static String getWebLogin() {
        return DEV ? CFG_WEB_LOGIN : "http://i.service.example/";
    }

    /**
     * 登入相关api
     * 
     * @return
     */
    public static String getREQUEST_URL_LOGIN() {
        return DEV ? CFG_LOGIN + "/web/" + "api/sdk/1/" : "http://user.service.example/web/api/sdk/1/";
    }

    /**
     * 论坛
     * 
     * @return
     */
    public static String getREQUEST_URL_BBS() {
        return DEV ? CFG_LOGIN + "/web/" : "http://user.service.example/web/";
    }

    /**
     * 公告
     * 
     * @return
     */
    public static String getREQUEST_URL_NOTICE() {
        return DEV ? CFG_NOTICE : "http://static1.service.example/open/html";
    }

    /**
     * 领取礼包
     * 
     * @return
     */
    public static String getREQUEST_URL_GIFT() {
        return "http://c.games.example/bi_api.php";
    }

    /**
     * 支付url
     * 
     * @return
     */
    public static String getREQUEST_URL_PAY() {
        return DEV ? CFG_PAY + "/web/" : "http://pay.service.example/web/";
    }

    /**
     * 帮助
     * 
     * @return
     */
    public static String getREQUEST_URL_RETROACTION() {
        return DEV ? CFG_LOGIN + "/web/" : "http://user.service.example/web/";
    }

    /**
     * 第三方登入
     * 
     * @return
     */
    public static String getREQUEST_OPEN_LOGIN() {
        return DEV ? CFG_LOGIN + "/web/" + "api/sdk/1/open-login/" : "http://user.service.example/web/api/sdk/1/open-login/";
    }

    /**
     * toast 测试打印
     * 
     * @param context
     * @param tost
     */
    public static void showToast(Context context, String tost) {
        // Debug only: nothing is shown unless iscfg is set. A context that is not a BaseActivity
        // fails the cast, and the toast is silently dropped.
        if (iscfg) {
            try {
                ((BaseActivity) context).showToast(tost, Toast.LENGTH_LONG);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the channel string from the installed APK's zip comment and only logs it; nothing is
     * stored or returned. Failures are printed and ignored.
     */
    public static void initch(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), 0);
            String apkPath = pi.applicationInfo.publicSourceDir;
            Log.e("sdkdebug", "path:" + apkPath);

            ZipfileUtil zUtil = new ZipfileUtil(apkPath);
            if (zUtil != null) {
                String channel = zUtil.getChannel();
                Log.e("sdkdebug", "com:" + channel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义保存到sp的key 为当前uid+baseshowKey
     * 
     * @param baseshowKey
     * @return
     */
    public static String getshowKey(String baseshowKey) {
        // The uid prefix gives each account its own counters. With no logged-in user the bare key
        // is used, so all such sessions share it.
        String showkey = baseshowKey;
        UserInfo userinfo = AnzhiUserCenter.getInstance().getUserInfo();
        if (userinfo != null) {
            showkey = userinfo.getUid() + baseshowKey;
        }
        return showkey;
    }

    /**
     * 获取设置的弹窗次数
     * 
     * @param context
     * @return
     */
    public static boolean checkisLoginStartBind(Context context) {
        // Decides whether to show the bind prompt. Unset values default to an interval of 0 days
        // and 1 prompt per round. Example with interval 3 and times 2: the first call on day 10
        // only records 10 and returns false. Day 14 (gap 4 > 3) starts a round and returns true
        // (stored count 1). The next call that day returns true (1→0), then false. Day 15 returns
        // false.
        Preferences mPreferences = new Preferences(context);
        // 间隔天数
        int intervalDays = mPreferences.getInt(ConstantUtil.SP_BIND_MAX_DAYS, 0);
        // 弹窗次数
        int maxTimes = mPreferences.getInt(ConstantUtil.SP_BIND_MAX_TIMES, 1);

        // 获取最后一次提示时间
        String lastshowDaysKey = getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY);
        int lastshowDays = mPreferences.getInt(lastshowDaysKey, 0);

        // 是否登入游客
        boolean isloginTouris = mPreferences.getBoolean(ConstantUtil.SP_BIND_IS_LOGING, true);

        // Continues only when the guest-login flag is set (default true) and the configured times
        // is positive.
        if (!isloginTouris || maxTimes <= 0) {
            return false;
        }

        // 本地保存的最后一次显示时间
        if (lastshowDays == 0) {
            // A stored day of 0 means no record yet. The first call only starts the clock and
            // never shows the prompt.
            int nowdays = SysUtils.getdays();
            String key = getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY);
            mPreferences.putInt(key, nowdays);
            return false;
        } else {
            int nowdays = SysUtils.getdays();// 当前时间
            // 是否对比最大间隔天数
            if ((nowdays - lastshowDays) > intervalDays) {
                // 开启新的一轮
                String key = getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY);
                // A gap strictly greater than the interval starts a new round; its first prompt
                // uses up one of the times.
                mPreferences.putInt(key, nowdays);

                String showtimeskey = getshowKey(ConstantUtil.SP_BIND_SHOWED_TIMES);
                mPreferences.putInt(showtimeskey, maxTimes - 1);
                return true;
            } else {
                String showtimeskey = getshowKey(ConstantUtil.SP_BIND_SHOWED_TIMES);
                // When no round has been stored, the remaining count defaults to times.
                int nowtimes = mPreferences.getInt(showtimeskey, maxTimes) - 1;
                // 如果次数小于0 则说明已经提示完毕
                if (nowtimes < 0) {
                    return false;
                }
                // 如果在周期内则根据剩余次数执行
                if (nowdays == lastshowDays) {
                    // Only calls on the round's start day use up the remaining count. Later days
                    // within the interval fall through to false.
                    mPreferences.putInt(getshowKey(ConstantUtil.SP_BIND_LAST_SHOW_DAY), nowdays);
                    mPreferences.putInt(getshowKey(ConstantUtil.SP_BIND_SHOWED_TIMES), nowtimes);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判定是是否满足弹窗条件 从sp中获取设置的开始弹窗次数,即登入X次数的时候 弹窗 如果已绑定账户或登入类型不为0 则不会进行任何的操作
     * 
     * @param context
     * @return
     */
    public static boolean checkisLoginWarnStart(Context context) {

        // A missing CPInfo or UserInfo does not stop the check; only a bound account or a non-zero
        // login type does.
        CPInfo cpinfo = AnzhiUserCenter.getInstance().getCPInfo();
        // 如果当前已经绑定账户则停止操作
        if (cpinfo != null && cpinfo.isBindAccount()) {
            return false;
        }

        // 如果登入类型不为0 则停止操作
        UserInfo userinfo = AnzhiUserCenter.getInstance().getUserInfo();
        if (userinfo != null && userinfo.getLoginTpye() != 0) {
            return false;
        }

        Preferences mPreferences = new Preferences(context);
        // 开始弹窗次数
        int startcounts = mPreferences.getInt(ConstantUtil.SP_WARN_LOGIN_START, 1);
        // 提示几次
        int endcounts = mPreferences.getInt(ConstantUtil.SP_WARN_LOGIN_LIMIT, 1);

        // 从数据库获取当前账号的登入次数
        DataControl control = DataControl.getInstance(context);
        int nowsuccesscount = control.getLoginSuccessCount();

        // Returns true on every call once the success count reaches the start threshold. The limit
        // is only checked for being positive and is not decremented here.
        if (nowsuccesscount >= startcounts && endcounts > 0) {
            return true;
        }
        return false;
    }
}
