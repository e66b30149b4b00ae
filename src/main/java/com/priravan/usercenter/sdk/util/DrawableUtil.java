/*
 * Reads and downloads ad pictures and recommended-app icons in the directory copied from
 * AnzhiUserCenter.adDir, naming each file by the decimal hashCode of its URL. getImageByName
 * decodes such a file. downloadLogoImage fills it by buffering the whole download in memory,
 * writing a .tmp file and renaming it. The remaining methods look up resource IDs by type and name
 * in the context's own package at run time.
 */
package com.priravan.usercenter.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.priravan.usercenter.market.net.HttpEngine;
import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.item.AdvertInfo;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DrawableUtil {
	/**
	 * Copied once when the class initializes, so a later change to AnzhiUserCenter.adDir is not
	 * seen here.
	 */
	private static String adDir=AnzhiUserCenter.adDir;

	/**
	 * 获取广告图片
	 * @param info
	 * @return
	 */
	public static Bitmap getIconImageByAdInfo(AdvertInfo info,Context mContext) {
		Bitmap icon = null;
		// 判断文件是否存在
		if (info != null) {
			// The end time is compared in seconds. For example, 12,345,678 ms becomes 12,345 s, so
			// an end time of 12,344 counts as expired and null is returned without reading the
			// file.
			if (info.getEndtime() < System.currentTimeMillis() / 1000L) {// 广告过期设置为空
				return null;
			}
			if (!TextUtils.isEmpty(adDir)) {
				String name=info.getAd_picture();//获取广告图片的路径
				icon=getImageByName(name);
			}
		}
		return icon;
	}
	
	/**
	 * 根据名称获取缓存的图片
	 * @param name
	 * @return
	 */
	public static Bitmap getImageByName(String name) {
		Bitmap icon = null;
		if (TextUtils.isEmpty(name)) {// 广告图片为空设置为空
			return icon;
		}
		if (!TextUtils.isEmpty(name)) {
			// Uses the same hashCode naming as downloadLogoImage, so name is the picture URL, not
			// a path.
			File file = new File(adDir, String.valueOf(name.hashCode()));
			if (file != null && file.exists()) {
				try {
					// decodeFile returns null for a file it cannot decode, which falls through to
					// return null and keeps the file. Only a thrown Exception deletes the file; an
					// OutOfMemoryError leaves it for a later try.
					icon = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (icon != null) {
						return icon;
					}
				} catch (OutOfMemoryError e) {
					LogUtils.e("", e);
				} catch (Exception e) {
					file.delete();
					LogUtils.e("", e);
				}
			}
		}
		return icon;
	}
	
	/**
	 * 推荐应用图标获取
	 * @param recommendAppInfo
	 * @return
	 */
	public static Bitmap getIconImageByRecInfo(RecommendAppInfo recommendAppInfo) {
		// The icon URL serves as the cache name.
		return recommendAppInfo==null?null:DrawableUtil.getImageByName(recommendAppInfo.getIconUrl());
	}
	
	/**
	 * 单个推荐应用下载
	 */
	public static void downImageByRecInfo(RecommendAppInfo recommendAppInfo,Context mContext){
		if(recommendAppInfo==null||mContext==null)
			return;
		downloadLogoImage(recommendAppInfo.getIconUrl(), mContext);
	}
	
	/**
	 * 下载应用图标图片
	 * @param recommendAppList
	 */
	public static void downImageByRecInfoList(List<RecommendAppInfo> recommendAppList,Context mContext){
		if(recommendAppList==null||recommendAppList.size()<=0||mContext==null)
			return;
		
		// Each download is read to its end before the next one starts.
		for(RecommendAppInfo info:recommendAppList){
			downImageByRecInfo(info,mContext);
		}
		
	}
	
	/**
	 * 单个广告图下载
	 * @param info
	 * @param mContext
	 */
	public static void downImageByAdverInfo(AdvertInfo info, Context mContext) {
		if (info == null || mContext == null)
			return;
		downloadLogoImage(info.getAd_picture(), mContext);
	}

	private static void downloadLogoImage(String downloadurl,Context context) {
		if (TextUtils.isEmpty(downloadurl)) {
			return;
		}
		InputStream is = null;
		ByteArrayOutputStream byteOutContent = null;
		try {
			byteOutContent = new ByteArrayOutputStream();
			File tmpFile = new File((String) null, String.valueOf(downloadurl.hashCode()) + ".tmp");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			// The first element of the returned array is used as the response stream. A null array
			// or null stream ends the call without writing any file.
			Object[] array = HttpEngine.downloadGet(context, downloadurl);
			if (array != null) {
				is = (InputStream) array[0];
			}
			if (is == null) {
				return;
			}
			byte[] temp = new byte[1024];
			int readCount = 0;
			// The whole image is held in memory before any file is written.
			while ((readCount = is.read(temp)) != -1) {
				byteOutContent.write(temp, 0, readCount);
			}
			// Example: a URL whose hashCode is -42 is written to adDir + "/-42.tmp" and then
			// renamed to adDir + "/-42", so the final name appears only after all bytes are
			// written.
			String fileName = adDir + "/" + downloadurl.hashCode();
			tmpFile = new File(fileName + ".tmp");
			tmpFile.createNewFile();
			FileOutputStream fileoutput = new FileOutputStream(tmpFile);
			fileoutput.write(byteOutContent.toByteArray(), 0, byteOutContent.size());
			File file = new File(fileName);
			tmpFile.renameTo(file);
			fileoutput.close();
			LogUtils.e("market", "write splash to file " + downloadurl.hashCode());
		} catch (Exception e) {
			LogUtils.e("market", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.e("market", e);
				}
			}
		}
	}


	/**
	 * 获取String的id
	 * 
	 * @param string_id
	 * @param ctx
	 * @return
	 */
	public static int getStringId(String string_id, Context ctx) {
		return getResourceId("string", string_id, ctx);
	}

	/**
	 * 获取dimen的id
	 * 
	 * @param dimen
	 * @param ctx
	 * @return
	 */
	public static int getDimenId(String dimen, Context ctx) {
		return getResourceId("dimen", dimen, ctx);
	}

	/**
	 * 获取color的id
	 * 
	 * @param colorName
	 * @param ctx
	 * @return
	 */
	public static int getColorId(String colorName, Context ctx) {
		return getResourceId("color", colorName, ctx);
	}

	/**
	 * 获取drawable的id
	 * 
	 * @param drawablename
	 * @param ctx
	 * @return
	 */
	public static int getDrawableId(String drawablename, Context ctx) {
		return getResourceId("drawable", drawablename, ctx);
	}

	/**
	 * 获取theme的id
	 * 
	 * @param dName
	 * @param ctx
	 * @return
	 */
	public static int getThemeId(String dName, Context ctx) {
		// Looks up the style type, the same as getStyle.
		return getResourceId("style", dName, ctx);
	}

	/**
	 * 获取layout的id
	 * 
	 * @param layoutName
	 * @param ctx
	 * @return
	 */
	public static int getLayoutId(String layoutName, Context ctx) {
		return getResourceId("layout", layoutName, ctx);
	}

	/**
	 * 获取style的id
	 * 
	 * @param styleName
	 * @param ctx
	 * @return
	 */
	public static int getStyle(String styleName, Context ctx) {
		return getResourceId("style", styleName, ctx);
	}

	/**
	 * 获取view
	 * 
	 * @param layoutView
	 * @param id
	 * @param ctx
	 * @return
	 */
	public static View findViewByName(View layoutView, String id, Context ctx) {
		// Throws if layoutView is null. It returns null when the id name is unknown or the view is
		// not inside layoutView.
		return layoutView.findViewById(getResourceId("id", id, ctx));
	}

	/**
	 * 根据字段名，获取资源文件的id
	 * 
	 * @param defType
	 * 
	 * @param name
	 * @param ctx
	 * @return
	 */
	public static int getResourceId(String defType, String name, Context ctx) {
		// getIdentifier returns 0 when nothing matches, so callers get 0 rather than an exception.
		// For example, getLayoutId("main", ctx) looks up layout/main in the app's own package.
		return ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
	}

}
