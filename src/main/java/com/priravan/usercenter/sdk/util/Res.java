/*
 * Locates the old image cache root and deletes files or whole directory trees; isSDcardExist only
 * passes the check through to SysUtils.
 */
package com.priravan.usercenter.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers for the image caches.
 */
public class Res {
	private static final String ROOT_DIR = "usercenter";

	/**
	 * Root of the image cache kept by earlier versions (placeholders, app icons) in the app's
	 * cache directory.
	 */
	public static File getRootFile(Context context) {
		// Builds the path only; nothing is created on disk.
		return new File(context.getCacheDir(), ROOT_DIR);
	}

	/**
	 * Deletes a file, or a directory with everything below it. A missing file is ignored.
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles returns null for a plain file, so a file goes straight to deletion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are removed first because a directory cannot be deleted while it still has
		// entries; the result of delete is ignored.
		file.delete();
	}

	public static boolean isSDcardExist() {
		return SysUtils.isSDCardAvailable();
	}
}
