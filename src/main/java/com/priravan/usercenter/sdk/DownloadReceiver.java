/*
 * Reacts to DownloadManager broadcasts. On a finished download it looks up the row by id and
 * checks its source URL against the forum apk URL from DataControl and the URLs of stored
 * recommended apps that are not yet installed. On a match, installDownloaded checks the archive
 * and opens the system installer. A click on a download notification opens the downloads UI
 * through startActivityForBackupLauncher. mContext is set on each onReceive call and read by
 * installDownloaded.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.priravan.usercenter.market.db.TableRecommendAppInfo;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.List;

/**
 *安装apk广播
 * 
 */
public class DownloadReceiver extends BroadcastReceiver {
	private Context mContext;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		Log.e("dlrcv", "下载完成广播");
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// A missing extra gives id 0, and the query below filters on that value.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			int uriColumn, localUriColumn, idColumn;
			// 根据下载ID查询
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(id);
			// 结果集
			Cursor cursor = downloadManager.query(query);
			// The column indexes are looked up once here and passed to installDownloaded.
			uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
			localUriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

			try {
				// An empty cursor does nothing. The finally block closes the cursor on every path,
				// including the early returns.
				if (cursor.moveToFirst()) {
					// 从游戏论坛下载的论坛apk
					String downUrl = cursor.getString(uriColumn);
					if (downUrl.equals(DataControl.getInstance(context)
							.getBBSLoadUrl())) {
						// A failed install ends the receiver here, so the recommended list below
						// is not checked for this download.
						if (!installDownloaded(cursor, downloadManager, localUriColumn, idColumn)) {
							return;
						}
					}

					// 从推荐应用中下载的apk
					List<RecommendAppInfo> appinfo = TableRecommendAppInfo
							.getInstance(context).findAll();
					if (appinfo != null && appinfo.size() > 0) {
						// Each uninstalled recommended app whose URL matches opens the installer.
						// Two entries with the same URL would start it twice, and a failed check
						// stops the loop.
						for (RecommendAppInfo info : appinfo) {
							if (!AppManager.getInstance(context).isInstalled(
									info.getAppPage())) {
								if (info.getDownUrl().equals(downUrl)) {
									if (!installDownloaded(cursor, downloadManager, localUriColumn, idColumn)) {
										return;
									}
								}
							}
						}
					}
				}
			} finally {
				cursor.close();
			}

		}
		else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction()))
        {
          
			// Notification clicks open the downloads UI by its package name.
			startActivityForBackupLauncher("com.android.providers.downloads.ui", context);
            
            
        }
		
	}

	/**
	 * Starts the installer for the downloaded apk in the cursor's current row. Returns false, and
	 * starts nothing, when the row has no local path, or when PackageManager cannot parse the
	 * archive; that download is then removed from DownloadManager.
	 */
	private boolean installDownloaded(Cursor cursor, DownloadManager downloadManager,
			int localUriColumn, int idColumn) {
		String downpath = cursor.getString(localUriColumn);
		// A null local path means there is no file to install yet.
		if (downpath == null) {
			return false;
		}
		Log.e("dlrcv", "下载完成的downpath:" + cursor.getString(localUriColumn));
		// Drops the first seven characters of the local URI to get the path that PackageManager
		// parses; the Uri handed to the installer keeps the full string.
		String filePath = cursor.getString(localUriColumn).substring(7,
				cursor.getString(localUriColumn).length());
		Log.e("dlrcv", "filePath:" + filePath);

		PackageManager pManager = mContext.getPackageManager();
		// An archive that cannot be parsed is removed from DownloadManager, which also deletes its
		// downloaded file.
		if (pManager.getPackageArchiveInfo(filePath, 0) == null) {

			long downloadId = cursor.getLong(idColumn);
			downloadManager.remove(downloadId);
			Log.e("dlrcv", "解析包错  安装失败" + filePath);
			return false;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse(downpath),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the start comes from a receiver's context, not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
		return true;
	}

	/**
	 * 启动指定包名的应用，直接启动失败时改用其启动器Activity
	 * 
	 * @param packageName
	 *            要启动的包名
	 * @param context
	 *            Context
	 * 
	 * @return boolean [susscess : true ; fail : false]
	 */
	public boolean startActivityForBackupLauncher(String packageName,
			Context context) {
		boolean result = false;

		try {
			// getLaunchIntentForPackage gives null for a package without a launcher entry; in that
			// case the fallback below is skipped and result stays false.
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			try {
				context.startActivity(intent);
				result = true;
			} catch (Exception e) {

				LogUtils.e("dlrcv", "Start Activity failed !");
				if (intent != null) {

					// Fallback: query the package's launcher activities and start the first one as
					// an explicit component.
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(packageName);

					List<ResolveInfo> apps = context.getPackageManager()
							.queryIntentActivities(resolveIntent, 0);

					if (apps.size() > 0) {
						ResolveInfo ri = apps.get(0);
						if (ri != null) {
							ComponentName comp = new ComponentName(
									ri.activityInfo.packageName,
									ri.activityInfo.name);
							resolveIntent.setComponent(comp);
							resolveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(resolveIntent);
							result = true;
							LogUtils.w("dlrcv",
									"Start Activity for backup launcher!");
						}
					}
				}

			}
		} catch (Exception e) {

			LogUtils.e("dlrcv", e);
		}
		// true only when one of the two starts returned without throwing.
		return result;
	}
}
