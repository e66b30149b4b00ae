/*
 * Static getters that read Android system services, the package manager, display metrics and the
 * market SystemUtils to fill request fields and screen sizes. Apart from constants the class keeps
 * no state, so every call queries the system again. Telephony reads go through getTelephony.
 * getSimSN, getTelNumber and getAppVersionCode catch failures and return null or 0, while getNetOP
 * and readSimCard let exceptions reach the caller. showTestLog depends on the static test-log
 * switch in AnzhiUserCenter.
 */
package com.priravan.usercenter.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.priravan.usercenter.market.net.HttpEngine;
import com.priravan.usercenter.market.utils.SystemUtils;
import com.priravan.usercenter.sdk.AnzhiUserCenter;

import org.json.JSONArray;

import java.util.TimeZone;

/**
 * Device, network and SDK facts for the user-center requests and screens. Device getters the
 * app may not read (missing permission, no SIM) return null.
 */
public class SysUtils {
	private static final String TAG = "SysUtils";
	/** SDK version; the ANZHIUSERCENTE_VERSIONS meta-data of LogoActivity must hold the same value. */
	private static final String VERSION = "3.3";
	/**
	 * Context.getDir turns this name into an "app_"-prefixed directory in the app's private
	 * storage.
	 */
	private static final String AD_DIR = "ad";
	private static final String MARKET_PACKAGE = "cn.goapk.market";
	private static final String MARKET_SERVICE = "com.priravan.market.app.HandleService";
	/**
	 * 86,400,000 ms, the divisor getdays uses.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Carrier codes of getNetOP. */
	private static final int OP_UNKNOWN = 0;
	private static final int OP_MOBILE = 1;
	private static final int OP_UNICOM = 2;
	private static final int OP_TELECOM = 3;

	/**
	 * Wakes the market app's service, as the polling timer does after login. Does nothing when
	 * the market app is absent or refuses the start.
	 */
	public static void startmarket(Activity activity) {
		try {
			// Targets the market service by explicit package and class name, so no intent
			// resolution happens.
			activity.startService(new Intent().setClassName(MARKET_PACKAGE, MARKET_SERVICE));
		} catch (Throwable e) {
			LogUtils.e(TAG, "startmarket failed");
		}
	}

	public static String getVersion() {
		return VERSION;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getABI() {
		return SystemUtils.getABI();
	}

	/**
	 * Version code of the host app, 0 if it cannot be read.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return 0;
		}
	}

	/**
	 * JSON array text: [CPU model, cores, CPU frequency, RAM, density, large screen], as the
	 * market requests send it.
	 */
	public static String getDeviceInfo(Context context) {
		JSONArray info = new JSONArray();
		String cpuModel = SystemUtils.getSystemProperty("ro.board.platform");
		// A null becomes "" so that every slot of the array keeps its fixed position.
		info.put(cpuModel == null ? "" : cpuModel);
		info.put(SystemUtils.getNumCores());
		String freq = SystemUtils.getCpuFreq();
		info.put(freq == null ? "" : freq);
		info.put(SystemUtils.getRAM());
		info.put(String.valueOf(context.getResources().getDisplayMetrics().density));
		// The mask isolates the screen-size bits; only large and xlarge count as true.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		info.put(size == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| size == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		return info.toString();
	}

	/**
	 * Private directory for the downloaded ad images; created if missing.
	 */
	public static String getDir(Activity activity) {
		return activity.getDir(AD_DIR, Context.MODE_PRIVATE).getAbsolutePath();
	}

	public static String getIMEI(Context context) {
		return SystemUtils.getIMEI(context);
	}

	public static String getIMSI(Context context) {
		return SystemUtils.getIMSI(context);
	}

	public static String getMAC(Context context) {
		return SystemUtils.getMacAddress(context);
	}

	public static String getSimSN(Context context) {
		try {
			// The catch covers a SecurityException when the phone-state permission is missing; the
			// call can also return null by itself.
			return getTelephony(context).getSimSerialNumber();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	public static String getTelNumber(Context context) {
		try {
			return getTelephony(context).getLine1Number();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	/**
	 * Internal storage path of the app (files directory).
	 */
	public static String getInside(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Carrier of the SIM from its operator code (MCC+MNC): 1 China Mobile, 2 China Unicom,
	 * 3 China Telecom, 0 unknown or no SIM.
	 */
	public static int getNetOP(Context context) {
		// There is no try here, unlike getSimSN, so a telephony failure reaches the caller; an
		// empty operator code falls through to OP_UNKNOWN.
		String op = getTelephony(context).getSimOperator();
		if (op == null) {
			return OP_UNKNOWN;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004")
				|| op.equals("46007") || op.equals("46008")) {
			return OP_MOBILE;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return OP_UNICOM;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return OP_TELECOM;
		}
		return OP_UNKNOWN;
	}

	/**
	 * Type name of the active network (e.g. "WIFI", "MOBILE"), "" when there is none.
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static boolean isNetworkDisabled(Context context) {
		return !HttpEngine.hasNetwork(context);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Screen size in pixels as "width*height".
	 */
	public static String getScreenSize(Context context) {
		int[] size = SystemUtils.getResolution(context);
		// Index 0 is the width and index 1 the height, so 1080 and 1920 give "1080*1920".
		return size[0] + "*" + size[1];
	}

	/**
	 * Days since 1970-01-01 in local time.
	 */
	public static int getdays() {
		long now = System.currentTimeMillis();
		// The zone offset, including daylight time, moves the count to local midnight: now =
		// 72,000,000 ms with an offset of 28,800,000 gives 100,800,000 / 86,400,000 = 1, whereas
		// UTC alone gives 0.
		return (int) ((now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS);
	}

	public static boolean isSDCardAvailable() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 1 when the SIM is not ready for use (absent, locked, ...), else 0.
	 */
	public static int readSimCard(Context context) {
		// Every state other than READY, including UNKNOWN, gives 1.
		return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY ? 0 : 1;
	}

	/**
	 * Logs only while AnzhiUserCenter's test log is switched on.
	 */
	public static void showTestLog(String method, String content) {
		// The flag is read on every call, so switching it on takes effect at once.
		if (AnzhiUserCenter.isOpendTestLog) {
			LogUtils.e(AnzhiUserCenter.AZNHI_TAG, method + ": " + content);
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		// No null check; every telephony getter relies on the service being present.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
