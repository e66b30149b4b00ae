/*
 * Wraps PackageManager to look up an installed package's version name and version code by package
 * name, and to test whether a package is installed against a version code. One instance is shared,
 * and each isInstalled overload reduces to getInstalledVersionCode().
 */
package com.priravan.usercenter.market.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppManager {
	private static AppManager sInstance;
	private PackageManager mPackMgr;
	private Context mContext;
	public static final int TOP_fIVE_INSTALLED = 5;
	public static final int INSTALL_RECOMMEND_DESC = 0;
	public static final int UNINSTALL_RECOMMEND_DESC = 1;
	public static final int DEFAULT_UPDATE_LIST_SIZE = 10;
	public static final int DEFAULT_3RD_PARTY_APP_LIST_SIZE = 30;
	public static final int DEFAULT_SYSTEM_APP_LIST_SIZE = 30;
	public static final int DEFAULT_SKIN_LIST_SIZE = 4;
	public static final int DEFAULT_FAVORITES_LIST_SIZE = 10;

	private AppManager(Context context) {
		mContext = context;
		mPackMgr = mContext.getPackageManager();
	}

	/**
	 * Synchronized lazy creation. Only the Context passed on the first call is kept, and later
	 * arguments are ignored.
	 */
	public static synchronized AppManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new AppManager(context);
		}
		return sInstance;
	}

	/**
	 * 获取本地app的version name
	 */
	public String getInstalledVersionName(String pkgname) {
		// Stays null when the package is not found or no PackageInfo comes back.
		String versionName = null;
		PackageInfo pInfo = null;
		try {
			pInfo = mPackMgr.getPackageInfo(pkgname, 0);
			if (null == pInfo) {
				return versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return versionName;
		}
		versionName = pInfo.versionName;
		return versionName;
	}
	/**
	 * 获取本地app的version code
	 */
	public int getInstalledVersionCode(String pkgname){
		// -1 marks a missing package. The isInstalled checks treat any code not above 0 as absent.
		int versionCode = -1;
		PackageInfo pInfo = null;
		try {
			pInfo = mPackMgr.getPackageInfo(pkgname, 0);
			if (null == pInfo) {
				return versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return versionCode;
		}
		versionCode = pInfo.versionCode;
		return versionCode;
	}
	
	/**
	 * check if the app is installed or not
	 */
	public boolean isInstalled(String pkgName) {
		// A package that reports version code 0 also counts as not installed here.
		return getInstalledVersionCode(pkgName) > 0;
	}

	/**
	 * check if the installed app equals to the versionCode or not
	 */
	public boolean isInstalled(String pkgName, int versionCode) {
		return AppManager.this.isInstalled(pkgName, versionCode, false);
	}
	/**
	 * check if the installed app equals to the versionCode,
	 * or is at least the versionCode when above is set
	 */
	public boolean isInstalled(String pkgName, int versionCode, boolean above) {
		// Exact match by default; when above is set, any installed code at or above versionCode
		// passes. With 12 installed, (pkg, 10, true) gives true and (pkg, 10, false) gives false.
		// A missing package (-1) gives false either way.
		int curVersionCode = getInstalledVersionCode(pkgName);
		boolean isInstalled = true;
		if (curVersionCode > 0) {
			if (above) {
				if (curVersionCode < versionCode) {
					isInstalled = false;
				}
			} else {
				if (curVersionCode != versionCode) {
					isInstalled = false;
				}
			}
		} else {
			isInstalled = false;
		}
		return isInstalled;
	}
}
