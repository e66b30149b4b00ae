/*
 * Manages APK downloads and installs. Downloads are queued with the system DownloadManager, with
 * opening the URL in a browser as the fallback. Progress is read back by matching the request URL
 * against DownloadManager's records: getdownloadstate checks finished downloads before running
 * ones. doInstall either launches the package installer on a finished file or discards a broken
 * record. checkAndDown ties these together by choosing between a toast, an install and a new
 * download. getInstance hands out one shared instance and rebinds its activity on every call, so
 * toasts and intents go to the latest caller.
 */
package com.priravan.usercenter.sdk.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.item.GiftDetailsInfo;
import com.priravan.usercenter.sdk.item.GiftbagInfo;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.sdk.util.StringUtil;

/**
 * 
 * 管理Apk相关业务
 * <ul>
 * <li>下载{@linkplain #downloadAppBySys(RecommendAppInfo) downloadAppBySys(RecommendAppInfo
 * appInfo)}--系统下载管理</li>
 * <li>下载{@linkplain #downloadAppByIE(RecommendAppInfo) downloadAppByIE(RecommendAppInfo
 * appInfo)}--浏览器下载</li>
 * <li>安装{@linkplain #doInstall(RecommendAppInfo) doInstall(RecommendAppInfo appInfo)}</li>
 * </ul>
 * 
 */
public class UcdownloadMessage {

    /** 失败 */
    public static final int DOWNLOAD_STATUS_FAILED     = 0;

    /** 暂停 */
    public static final int DOWNLOAD_STATUS_PAUSED     = 1;
    /** 等待 */
    public static final int DOWNLOAD_STATUS_PENDING    = 2;
    /** 下载中 */
    public static final int DOWNLOAD_STATUS_RUNNING    = 3;
    /** 完成 */
    public static final int DOWNLOAD_STATUS_SUCCESSFUL = 4;

    /**
     * Shared instance returned by getInstance. The constructor is public too, so separate
     * instances can also exist.
     */
    private static UcdownloadMessage    mInstance;

    /**
     * Activity used for toasts, startActivity and the package manager; getInstance replaces it on
     * every call.
     */
    private BaseActivity                 mContext;

    /**
     * Stays null below API 9, and every query method checks for that. downloadAppBySys does not
     * check, so there the enqueue call throws and the exception is caught.
     */
    private DownloadManager             mDownloadManager;

    public UcdownloadMessage(BaseActivity context) {
        this.mContext = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // from the application, so that the kept manager holds no screen after it closes
            mDownloadManager = (DownloadManager) context.getApplicationContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }

    }

    public static UcdownloadMessage getInstance(BaseActivity context) {

        if (mInstance == null) {
            mInstance = new UcdownloadMessage(context);

        }
        // Only the activity is refreshed. The DownloadManager from the first construction is kept,
        // and it was taken from the application context, not from that first activity.
        mInstance.mContext = context;

        return mInstance;
    }

    /**
     * 下载单个apk，失败时改用浏览器下载
     * <p/>
     * 
     * @param appInfo
     * @return -1 下载失败
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public long downloadAppBySys(RecommendAppInfo appInfo) {
        // Stays -1 when anything in the try block throws. The method then hands the app to the
        // browser path, so -1 does not mean nothing was started.
        long downloadId = -1;
        try {
            Uri url = Uri.parse(appInfo.getDownUrl());
            DownloadManager.Request request = new DownloadManager.Request(url);
            request.setShowRunningNotification(true);// 设置是否在通知栏显示下载
            // 使用默认的下载通知UI
            request.setVisibleInDownloadsUi(true);
            // 设置下载类型
            request.setMimeType("application/vnd.android.package-archive");

            // The file name joins the URL's hashCode and the app id: a hash of 12345 and app id 7
            // give 12345_7.apk. A negative hashCode gives a leading minus sign.
            String name = appInfo.getDownUrl().hashCode() + "_"
                    + appInfo.getAppId();

            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, name + ".apk");// 设置保存位置，在根目录的Download文件夹命名为name.apk
            // enqueue returns the id the manager assigns, but the status checks below look
            // downloads up by URI, not by this id.
            downloadId = mDownloadManager.enqueue(request);
        } catch (Exception e1) {

            downloadAppByIE(appInfo);
        }

        return downloadId;
    }

    /**
     * 下载单个apk
     * <p/>
     * 
     * @param downUrl
     * @return -1 下载失败
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public long downloadAppBySys(String downUrl) {
        // Unlike the RecommendAppInfo overload, a failure here is swallowed with no browser
        // fallback; the caller only sees -1.
        long downloadId = -1;

        try {
            Uri url = Uri.parse(downUrl);
            DownloadManager.Request request = new DownloadManager.Request(url);
            // 显示下载界面
            request.setShowRunningNotification(true);
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/vnd.android.package-archive");
            // The name is the URL's hashCode alone, so one URL always maps to the same file. That
            // name differs from the one the RecommendAppInfo overload picks for the same URL.
            String name = downUrl.hashCode() + "";
            request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, name + ".apk");// 设置保存位置，在根目录的Download文件夹命名为name.apk
            downloadId = mDownloadManager.enqueue(request);
        } catch (Exception e1) {

        }

        return downloadId;
    }

    /**
     * 单个apk浏览器下载
     * <p/>
     * 
     * @param appInfo
     */
    public void downloadAppByIE(RecommendAppInfo appInfo) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Only URLs starting with http, which also covers https, are opened. Any other URL is
            // ignored, with no toast.
            if (appInfo.getDownUrl().startsWith("http")) {
                Uri content_url = Uri.parse(appInfo.getDownUrl());
                intent.setData(content_url);

                mContext.startActivity(intent);
            }
        } catch (Exception e) {

            // Reached when the URL is null or no activity can handle the view intent; the toast
            // names the app.
            mContext.showToast(StringUtil.getDownloadFailToast(appInfo.getAppName()), Toast.LENGTH_SHORT);
        }

    }

    /**
     * 单个apk浏览器下载
     * <p/>
     * 
     * @param downUrl
     */
    public void downloadAppByIE(String downUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (downUrl.startsWith("http")) {
                Uri content_url = Uri.parse(downUrl);
                intent.setData(content_url);

                mContext.startActivity(intent);
            }
        } catch (Exception e) {

            // No app info is available here, so the failure toast is built without an app name.
            mContext.showToast(StringUtil.getDownloadFailToast(""), Toast.LENGTH_SHORT);
        }

    }

    /**
     * 单个apk浏览器下载
     * <p/>
     * 
     * @param appInfo
     */
    public void downloadAppByIE(GiftbagInfo appInfo) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Reads getAppDownUrl, whereas the other overloads read getDownUrl.
            if (appInfo.getAppDownUrl().startsWith("http")) {
                Uri content_url = Uri.parse(appInfo.getAppDownUrl());
                intent.setData(content_url);

                mContext.startActivity(intent);
            }
        } catch (Exception e) {

            mContext.showToast(StringUtil.getDownloadFailToast(appInfo.getAppName()), Toast.LENGTH_SHORT);
        }

    }

    /**
     * 单个apk浏览器下载
     * <p/>
     * 
     * @param appInfo
     */
    public void downloadAppByIE(GiftDetailsInfo appInfo) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (appInfo.getDownUrl().startsWith("http")) {
                Uri content_url = Uri.parse(appInfo.getDownUrl());
                intent.setData(content_url);

                mContext.startActivity(intent);
            }
        } catch (Exception e) {

            mContext.showToast(StringUtil.getDownloadFailToast(appInfo.getAppName()), Toast.LENGTH_SHORT);
        }

    }

    /**
     * 获取软件下载状态
     * <p/>
     * 
     * @param downUrl
     * @return
     */
    public int getdownloadstate(String downUrl) {
        // Order matters: a URL with a finished record is reported as successful even if another
        // request for the same URL is still running.
        if (isDownloadSuccessful(downUrl)) {
            return DOWNLOAD_STATUS_SUCCESSFUL;
        } else if (isDownloading(downUrl)) {

            return DOWNLOAD_STATUS_RUNNING;
        } else {

            // Paused, pending, failed and never-started downloads all end up here. So does every
            // URL while the manager is null. FAILED and PENDING are never returned.
            return DOWNLOAD_STATUS_PAUSED;
        }
    }

    /**
     * 检查下载完成？
     * <p/>
     * 
     * @param url
     * @return
     */
    @SuppressLint("NewApi")
    public boolean isDownloadSuccessful(String url) {
        if (!TextUtils.isEmpty(url) && mDownloadManager != null) {
            Log.e("ucdl", "检查是否完成下载");

            DownloadManager.Query query = new DownloadManager.Query();
            // Scans every successful download and compares each record's request URI with url as
            // exact strings. A URL differing in any character, for example http versus https,
            // counts as not downloaded.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = mDownloadManager.query(query);
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            while (cursor.moveToNext()) {
                Log.e("ucdn", "已完成的下载地址：" + cursor.getString(uriColumn));
                if (url.equals(cursor.getString(uriColumn))) {
                    // The cursor is closed on both the match path and the no-match path.
                    cursor.close();

                    return true;
                }
            }
            cursor.close();

            return false;
        } else {

            return false;
        }
    }

    /**
     * 检查是否正在下载
     * <p/>
     * 
     * @param url
     * @return
     */
    @SuppressLint("NewApi")
    public boolean isDownloading(String url) {
        if (!TextUtils.isEmpty(url) && mDownloadManager != null) {
            Log.e("ucdl", "判断是否下载中");

            DownloadManager.Query downloadingquery = new DownloadManager.Query();
            // Only STATUS_RUNNING is queried, so a queued or paused download of the same URL is
            // not reported as downloading.
            downloadingquery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            Cursor downloadingcursor = mDownloadManager.query(downloadingquery);
            int uriColumn = downloadingcursor
                    .getColumnIndex(DownloadManager.COLUMN_URI);

            while (downloadingcursor.moveToNext()) {
                Log.e("ucdl","正在下载的回调" + downloadingcursor.getString(uriColumn));
                if (url.equals(downloadingcursor.getString(uriColumn))) {
                    downloadingcursor.close();
                    return true;
                }
            }

            downloadingcursor.close();
            return false;
        } else {

            return false;
        }
    }

    /**
     * 软件 下载状态
     * <p/>
     * 
     * @param appInfo
     * @return
     */
    public int getdownloadstate(RecommendAppInfo appInfo) {

        return getdownloadstate(appInfo.getDownUrl());
    }

    /**
     * 进行软件安装，安装失败则重新下载
     * <p/>
     * 
     * @param appInfo
     */
    public void doInstall(RecommendAppInfo appInfo) {
        // An empty URL does nothing at all: no install and no download.
        if (!TextUtils.isEmpty(appInfo.getDownUrl())) {
            // False covers three cases: no finished record, an unparsable package, or a swallowed
            // error. Each leads to a fresh system download, which itself falls back to the
            // browser.
            if (!doInstall(appInfo.getDownUrl())) {

                mContext.showToast("开始下载" + appInfo.getAppName(), Toast.LENGTH_SHORT);
                Log.e("ucdl", "安装失败  重现下载");
                downloadAppBySys(appInfo);
            }
        }
    }

    /**
     * 自动安装侦测
     * 
     * @param url
     * @return boolean
     */
    @SuppressLint("NewApi")
    public boolean doInstall(String url) {
        Log.e("ucdl", "准备安装 url:" + url);
        // Returns false without opening a cursor when url is empty or the manager is missing.
        if (!TextUtils.isEmpty(url) && mDownloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = mDownloadManager.query(query);
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            // 获得文件保存的路径
            int localUriColumn = cursor
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

            int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            try {
                String filePath;
                while (cursor.moveToNext()) {
                    // 检索到本地路径
                    if (url.equals(cursor.getString(uriColumn))) {
                        Log.e("ucdl", "已完成下载的安装地址   url:"
                                + cursor.getString(uriColumn));
                        filePath = cursor.getString(localUriColumn).substring(7,
                                cursor.getString(localUriColumn).length());
                        Log.e("ucdl", "filePath:" + filePath);
                        PackageInfo packageInfo = mContext
                                .getPackageManager()
                                .getPackageArchiveInfo(
                                        filePath,
                                        0);

                        // Null means the file could not be read as an APK, for example a truncated
                        // download or a plain zip.
                        if (packageInfo == null) {// zip包也会错误
                            long downloadID = cursor.getLong(idColumn);
                            // Removing the record makes later status checks miss this URL, so the
                            // next attempt downloads again instead of reusing the bad file.
                            mDownloadManager.remove(downloadID);// 清除下载记录
                            Log.e("ucdl", "解析包错  安装失败" + filePath);
                            return false;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://"
                                    + filePath), "application/vnd.android.package-archive");
                            // Only the first matching record is tried, because the loop returns on
                            // it either way.
                            mContext.startActivity(intent);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {

            } finally {

                // Closes the cursor on every exit, including the early returns inside the loop and
                // swallowed exceptions.
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 开始下载
     * <p/>
     * 
     * @param url
     * @param context
     */
    public void checkAndDown(String url, BaseActivity context) {
        Log.e("ucdl", "down --启动下载  url：" + url);
        // getInstance also rebinds the shared instance's activity to context before the lookup.
        int downloadState = UcdownloadMessage.getInstance(context).getdownloadstate(
                url);
        Log.e("ucdl", "软件下载状态：" + downloadState);

        // A running download only shows a toast. A finished one goes to install, whose false
        // result is not acted on here. Every other state starts a new download.
        if ((downloadState == UcdownloadMessage.DOWNLOAD_STATUS_RUNNING)) {
            context.showToast("软件正在下载", Toast.LENGTH_SHORT);
        } else if ((downloadState == UcdownloadMessage.DOWNLOAD_STATUS_SUCCESSFUL)) {

            UcdownloadMessage.getInstance(context).doInstall(url);
        } else {
            // On API 9 and above the system manager is used, with no browser fallback on failure;
            // older devices go straight to the browser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                // The toast goes through this instance's mContext, while the download goes through
                // the shared instance.
                mContext.showToast("开始下载...", Toast.LENGTH_SHORT);
                UcdownloadMessage.getInstance(context).downloadAppBySys(
                        url);

            } else {

                mContext.showToast("开始下载...", Toast.LENGTH_SHORT);
                UcdownloadMessage.getInstance(context)
                        .downloadAppByIE(url);
            }
        }
    }

    /**
     * Same flow as the URL overload, using the app's download URL, plus an ad statistic when a
     * download starts.
     */
    public void checkAndDown(RecommendAppInfo appInfo, BaseActivity context) {
        Log.e("ucdl", "down --启动下载  url：" + appInfo.getDownUrl());
        int downloadState = UcdownloadMessage.getInstance(context).getdownloadstate(
                appInfo.getDownUrl());
        Log.e("ucdl", "软件下载状态：" + downloadState);

        if ((downloadState == UcdownloadMessage.DOWNLOAD_STATUS_RUNNING)) {
            context.showToast("软件正在下载", Toast.LENGTH_SHORT);
        } else if ((downloadState == UcdownloadMessage.DOWNLOAD_STATUS_SUCCESSFUL)) {

            UcdownloadMessage.getInstance(context).doInstall(appInfo.getDownUrl());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                mContext.showToast("开始下载...", Toast.LENGTH_SHORT);
                UcdownloadMessage.getInstance(context).downloadAppBySys(
                        appInfo.getDownUrl());

            } else {

                mContext.showToast("开始下载...", Toast.LENGTH_SHORT);
                UcdownloadMessage.getInstance(context)
                        .downloadAppByIE(appInfo.getDownUrl());
            }
            // Only a newly started download is reported: OUT_AD_2_DOWN, with the ad id as text and
            // the app page as the extra param. Running or finished downloads send nothing.
            StatisticsAdManager.getInstance().uploading(context, appInfo.getAdId() + "",
                    StatisticsAdManager.OUT_AD_2_DOWN, appInfo.getAppPage());
        }

    }
}
