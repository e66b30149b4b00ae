/*
 * Stores the SDK's small per-device settings and counters in one private SharedPreferences file,
 * through a process-wide instance. That covers certificate and gift counts with their "new" flags,
 * login state, score, poll interval, cache paths and the forum address. Every getter reads the
 * file afresh and every setter commits at once, so a value written by one call is visible to the
 * next call. The "new" flags are raised by isCertificate and isGiftBag when a larger count
 * arrives. They are cleared only when a caller passes false to the matching setter.
 */
package com.priravan.usercenter.sdk.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.ZipfileUtil;

public class DataControl {
	/**
	 * Created by the first getInstance call; the Context from that call is kept for all later
	 * callers.
	 */
	private static DataControl dControl;
	private Context mContext;
	public static final String KEY_CERTIFICATE_NUM = "key_certificate_num";
	public static final String KEY_CERTIFICATE_NEW = "key_certificate_new";
	public static final String KEY_GIFT_NUM = "key_gift_num";
	public static final String KEY_GIFT_NEW = "key_gift_new";
	public static final String KEY_ISFRIST_LOGIN = "KEY_ISFRIST_LOGIN";
	public static final String KEY_IS_AUTO_LOGIN = "KEY_IS_AUTO_LOGIN";
	/** 消息轮询时间 */
	public static final String KEY_POLLTIME = "KEY_POLLTIME";
	/** 记录用户连续登录失败次数 */
	public static final String KEY_LOGINFAIL_TIME = "KEY_LOGINFAIL_TIME";
	public static final String KEY_LOGINSUCCESS_TIME = "KEY_LOGINSUCCESS_TIME";
	/** 当前用户总积分 */
	public static final String KEY_CUR_SCORE = "KEY_CUR_SCORE";
	/** 记录积分描述 */
	public static final String KEY_CUR_SCORE_DESCRIPT = "KEY_CUR_SCORE_DESCRIPT";
	/** 记录旧历史用户登录cache data db更新路径 */
	public static final String KEY_USER_CACHEPATH = "CachePath";
	/** 记录新用户登录cache data db更新路径 */
	public static final String KEY_NEW_USER_CACHEPATH = "new_CachePath";
	/** 保存论坛地址 */
	public static final String KEY_BBS_URL = "KEY_BBS_URL";
	/** 记录渠道信息 */
	public static final String KEY_CHANNEL = "KEY_CHANNEL";

	/**
	 * Threshold read by recordLoginFailure, so the stored failure count stays between 0 and 4.
	 */
	private final int fail_times = 4;

	/**
	 * Creates the instance only when none exists yet, so a Context passed on a later call is
	 * ignored.
	 */
	public static DataControl getInstance(Context mContext) {
		if (dControl == null) {
			dControl = new DataControl(mContext);
		}
		return dControl;
	}

	public DataControl(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Looks up the same named file on each call instead of caching it; getEdit uses the same name,
	 * so reads and writes meet.
	 */
	public SharedPreferences getSharedPreference() {
		return mContext.getSharedPreferences(
				"anzhi_SDK", Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a fresh editor, so callers must commit it themselves, as every setter here
	 * does.
	 */
	public SharedPreferences.Editor getEdit() {
		return mContext.getSharedPreferences(
				"anzhi_SDK", Context.MODE_PRIVATE).edit();
	}

	/**
	 * 是否是新的荣誉券
	 * 
	 * @param num
	 *            当前荣誉券的数量
	 * @return
	 */
	public boolean isCertificate(int num) {
		// A count only raises the flag when it grows. With a stored 3, passing 5 stores 5, sets
		// the flag and returns true. Passing 2 leaves both untouched and returns whatever flag is
		// already stored.
		if (num > getCertificateNum()) {
			setCertificateNum(num);
			setCertificateNew(true);
		}
		return getCertificateNew();
	}

	/**
	 * 是否自动登录
	 * 
	 * @return
	 */
	public boolean getIsAutoLogin() {
		// Defaults to true, so auto-login is on until saveLoginState or cancelAutoLogin writes
		// false.
		return getSharedPreference().getBoolean(KEY_IS_AUTO_LOGIN, true);
	}

	public void setIsAutoLogin(Boolean b) {
		getEdit().putBoolean(KEY_IS_AUTO_LOGIN, b).commit();
	}
	
	/**
	 * 保存用户积分描述
	 */
	public void setCurUserScoreDes(String descript) {
		// The key is passed through getshowKey before use, and getCurUserScoreDes does the same,
		// so a setter and its getter stay on the same stored entry.
		String key = RequestAddressUtil.getshowKey(KEY_CUR_SCORE_DESCRIPT);
		getEdit().putString(key, descript).commit();
	}
	
	/**
	 * 获取用户积分描述
	 * @return
	 */
	public String getCurUserScoreDes() {
		String key = RequestAddressUtil.getshowKey(KEY_CUR_SCORE_DESCRIPT);
		// Returns "0" when nothing has been saved under the derived key.
		return getSharedPreference().getString(key, "0");
	}

	/**
	 * 保存用户积分
	 * 
	 */
	public void setCurUserScore(long score) {
		String key = RequestAddressUtil.getshowKey(KEY_CUR_SCORE);
		getEdit().putLong(key, score).commit();
	}

	/**
	 * 获取当前用户积分
	 * 
	 * @return
	 */
	public long getCurUserScore() {
		String key = RequestAddressUtil.getshowKey(KEY_CUR_SCORE);
		return getSharedPreference().getLong(key, 0);
	}

	/**
	 * 获取当前的荣誉券的数量
	 * 
	 * @return
	 */
	public int getCertificateNum() {
		return getSharedPreference().getInt(KEY_CERTIFICATE_NUM, 0);
	}

	public void setCertificateNum(int number) {
		getEdit().putInt(KEY_CERTIFICATE_NUM, number).commit();
	}

	public boolean getCertificateNew() {
		return getSharedPreference().getBoolean(KEY_CERTIFICATE_NEW, false);
	}

	public void setCertificateNew(Boolean b) {
		getEdit().putBoolean(KEY_CERTIFICATE_NEW, b).commit();
	}

	/**
	 * 是否是新的礼包
	 * 
	 * @param num
	 *            当前礼包的数量
	 * @return
	 */
	public boolean isGiftBag(int num) {
		// Same rule as isCertificate: a count of 7 against a stored 4 stores 7 and raises the gift
		// flag; an equal or smaller count changes nothing.
		if (num > getGiftbagNum()) {
			setGiftbagNum(num);
			setGiftbagNew(true);
		}
		return getGiftbagNew();
	}

	public Boolean isFirstLogin() {
		// True until saveLoginState has run once.
		return getSharedPreference().getBoolean(KEY_ISFRIST_LOGIN, true);
	}

	/**
	 * 记录用户累计登陆成功累计次数
	 * 
	 * @param sum
	 */
	public void setLoginSuccessCount(int sum) {
		getEdit().putInt(KEY_LOGINSUCCESS_TIME, sum).commit();
	}

	/**
	 * 获取用户累计登陆成功累计次数
	 * 
	 * @return
	 */
	public int getLoginSuccessCount() {
		return getSharedPreference().getInt(KEY_LOGINSUCCESS_TIME, 0);
	}

	/**
	 * 标记已不是第一次登陆 并 保存是否自动登录状态
	 * 
	 * @param autoLogin
	 *            :是否自动登录
	 */
	public void saveLoginState(boolean autoLogin) {
		// Clears the first-login flag and then stores the auto-login choice, in two separate
		// commits.
		getEdit().putBoolean(KEY_ISFRIST_LOGIN, false).commit();
		setIsAutoLogin(autoLogin);
	}

	/**
	 * 取消自动登录
	 */
	public void cancelAutoLogin() {
		setIsAutoLogin(false);
	}

	public int getGiftbagNum() {
		return getSharedPreference().getInt(KEY_GIFT_NUM, 0);
	}

	public void setGiftbagNum(int number) {
		getEdit().putInt(KEY_GIFT_NUM, number).commit();
	}

	public boolean getGiftbagNew() {
		return getSharedPreference().getBoolean(KEY_GIFT_NEW, false);
	}

	public void setGiftbagNew(Boolean b) {
		getEdit().putBoolean(KEY_GIFT_NEW, b).commit();
	}

	/**
	 * 查询消息轮询时间,默认5分钟
	 * 
	 * @return
	 */
	public long getpolltime() {
		// The default is 5 × 60 × 1000 = 300000 milliseconds when no interval has been stored.
		return this.getLong(KEY_POLLTIME, 5 * 60 * 1000L);
	}

	/**
	 * 记录消息轮询时间
	 * 
	 * @param time
	 */
	public void setpolltime(long time) {
		this.putLong(KEY_POLLTIME, time);
	}

	/**
	 * 从安装包中读取渠道信息
	 * 
	 * @return
	 */
	public String getChannel() {
		// Reads the channel from the installed APK file via ZipfileUtil. Any exception, such as
		// the package not being found, is printed and "" is returned.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(mContext.getPackageName(), 0);
			String apkSrc = info.applicationInfo.publicSourceDir;
			ZipfileUtil zUtil = new ZipfileUtil(apkSrc);
			if (zUtil != null) {
				String channel = zUtil.getChannel();
				Log.e("ucsdk", "com:" + channel);
				return channel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * This writes the counter. Starting from 0, calls one to four store
	 * 1..4 and return false. The fifth call finds 4, resets the counter to 0 and returns true. So
	 * the cycle repeats every five calls.
	 */
	public boolean recordLoginFailure() {
		boolean showFeedBack = false;
		int loginfail = getSharedPreference().getInt(KEY_LOGINFAIL_TIME, 0);
		if (loginfail < fail_times) {
			getEdit().putInt(KEY_LOGINFAIL_TIME, (loginfail + 1)).commit();
		} else {
			resetLoginErrorCount();
			showFeedBack = true;
		}
		return showFeedBack;
	}

	public void resetLoginErrorCount() {
		getEdit().putInt(KEY_LOGINFAIL_TIME, 0).commit();
	}

	/**
	 * 保存旧版本登录CacheData更新路径
	 * 
	 * @param path
	 */
	public void putOldUserDBPath(String path) {
		putString(KEY_USER_CACHEPATH, path);
	}

	public String getOldUserDBPath() {
		return getString(KEY_USER_CACHEPATH);
	}

	/**
	 * 保存新版本登录CacheData更新路径
	 * 
	 * @param path
	 */
	public void putNewUserDBPath(String path) {
		putString(KEY_NEW_USER_CACHEPATH, path);
	}

	public String getNewUserDBPath() {
		return getString(KEY_NEW_USER_CACHEPATH);
	}

	/**
	 * 获取论坛地址
	 * 
	 * @return
	 */
	public String getBBSLoadUrl() {
		return getString(KEY_BBS_URL);
	}
	/**
	 * 保存论坛地址
	 * @param url
	 */
	public void setBBsLoadUrl(String url){
		putString(KEY_BBS_URL, url);
	}

	/**
	 * 清空failcount
	 * 
	 * @param uid
	 */
	public void clearLoginFailCount(String uid) {
		// Writes a key built from the uid, for example "loginfail_42" for uid "42". That key
		// differs from KEY_LOGINFAIL_TIME, so the counter used by recordLoginFailure is not reset
		// by this call.
		getEdit()
		.putInt(
				new StringBuilder("loginfail_")
				.append(uid).toString(), 0).commit();
	}

	private void putString(String key, String st) {
		getEdit().putString(key, st).commit();
	}

	private String getString(String key) {
		// Returns null for a key that was never written, so the path and forum getters yield null
		// until their setters run.
		return getSharedPreference().getString(key, null);
	}

	@SuppressWarnings("unused")
	private String getString(String key, String st) {
		return getSharedPreference().getString(key, st);
	}

	@SuppressWarnings("unused")
	private int getInt(String key, int i) {
		return getSharedPreference().getInt(key, i);
	}

	private long getLong(String key, long defValue) {
		return getSharedPreference().getLong(key, defValue);
	}

	private void putLong(String key, long time) {
		getEdit().putLong(key, time).commit();
	}

}
