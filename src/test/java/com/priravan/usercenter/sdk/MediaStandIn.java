package com.priravan.usercenter.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media provider: the gallery's pictures by content uri (their file in
 * the DATA column) and the scan that turns a camera's output file into a content uri.
 */
public class MediaStandIn extends ContentProvider {

	private final Map<Uri, File> pictures = new HashMap<Uri, File>();

	/** Registers a fresh stand-in under the media authority. */
	static MediaStandIn install() {
		return Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	}

	/** Puts a file into the gallery and returns its uri. */
	Uri add(File file) {
		Uri uri = Uri.parse("content://media/external/images/media/" + (pictures.size() + 1));
		pictures.put(uri, file);
		return uri;
	}

	/** The file behind a gallery uri, or null. */
	File file(Uri uri) {
		return pictures.get(uri);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { pictures.containsKey(uri) ? pictures.get(uri).getPath() : null });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
