/*
 * Collects device data through static methods that each stand alone. The sources are the telephony
 * and Wi-Fi managers, Build, hidden system properties reached by reflection, the runtime, and two
 * kernel files. Failures are logged under the tag market and turned into null, so callers must
 * handle null for every String result. getResolution, getABI and getNumCores catch nothing.
 */
package com.priravan.usercenter.market.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.usercenter.sdk.util.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts for the market requests. Values the app may not read (missing permission, no
 * SIM, no file) come back as null.
 */
public class SystemUtils {
	private static final String TAG = "market";
	private static final String CPU_MAX_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String MEM_INFO = "/proc/meminfo";

	/**
	 * Screen size in pixels, {width, height}.
	 */
	public static int[] getResolution(Context context) {
		// Read from the resources' DisplayMetrics; a phone might give {1080, 1920}.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getIMEI(Context context) {
		try {
			// A null TelephonyManager and a refused permission both end in the catch and give
			// null.
			return getTelephony(context).getDeviceId();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	public static String getIMSI(Context context) {
		try {
			return getTelephony(context).getSubscriberId();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Any exception, including a null Wi-Fi service, yields null; a returned address is
			// passed on as the platform gives it.
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	public static String getABI() {
		return Build.CPU_ABI;
	}

	/**
	 * Reads a system property; null when it is unset or cannot be read.
	 */
	public static String getSystemProperty(String key) {
		try {
			// android.os.SystemProperties is reached by reflection, and invoke with a null
			// receiver calls its static get(String). An empty result becomes null, so callers see
			// an unset property and an unreadable one the same way.
			Object value = Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class).invoke(null, key);
			return TextUtils.isEmpty((String) value) ? null : (String) value;
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		}
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Maximum frequency of the first CPU in kHz, as the kernel reports it.
	 */
	public static String getCpuFreq() {
		return readFirstLine(CPU_MAX_FREQ);
	}

	/**
	 * Total memory in kB from the MemTotal line of /proc/meminfo.
	 */
	public static String getRAM() {
		String line = readFirstLine(MEM_INFO);
		if (line == null) {
			return null;
		}
		// Keeps only the digits of the first line, so MemTotal:  2048000 kB becomes 2048000. It
		// relies on MemTotal being the first line of /proc/meminfo.
		return line.replaceAll("[^0-9]", "");
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns the trimmed first line, or null for an empty or unreadable file. The reader is
	 * closed in finally, and a failure to close is only logged.
	 */
	private static String readFirstLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			return line == null ? null : line.trim();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					LogUtils.e(TAG, e);
				}
			}
		}
	}
}
