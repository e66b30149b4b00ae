/*
 * Holds the key strings for login and payment binding state, for how many times and over how many
 * days a prompt may be shown, and for the on/off switch, interval and last time of the bind-phone
 * login reminder. The fields are not final, so any code can reassign a key.
 */
package com.priravan.usercenter.sdk.util;

public class ConstantUtil {

	//登录状态
	public static String SP_BIND_IS_LOGING="sp_bind_is_loging";//是否登录
	public static String SP_BIND_IS_PAY="sp_bind_is_pay";//是否支付
	//最大天数
	public static String SP_BIND_MAX_TIMES="sp_bind_max_times";//最大循环的次数
	public static String SP_BIND_MAX_DAYS="sp_bind_max_days";//   最大的循环天数    
	public static String SP_BIND_LAST_SHOW_DAY="sp_last_show_day";//上次展示的天
	public static String SP_BIND_SHOWED_TIMES="sp_showed_times";//已经展示的次数
	
	//绑定窗口弹出控制
	public static String SP_WARN_LOGIN_START = "sp_warn_login_start";//弹框是否开启
	public static String SP_WARN_LOGIN_LIMIT = "sp_warn_login_limit";//弹框的间隔时间段
	public static String SP_WARN_LOGIN_LASTTIME = "sp_warn_login_time";//上一次展示绑定手机号提醒的时间点
	
}
