/*
 * Plays the device's media provider in Robolectric tests: install() registers it under
 * MediaStore.AUTHORITY, and tests seed pictures with add or addPhoto. Code under test then reads
 * each picture's path back through the DATA column of query, or turns a file path into a content
 * uri through call with "scan_file". The uri-to-file map is the only state, and every entry point
 * reads or grows it.
 */
package com.priravan.usercenter.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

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
		// Ids follow the map's size: the first picture gets .../media/1 and the second
		// .../media/2. Nothing in this class removes an entry, so ids never repeat, even when the
		// same file is added twice.
		Uri uri = Uri.parse("content://media/external/images/media/" + (pictures.size() + 1));
		pictures.put(uri, file);
		return uri;
	}

	/** Puts a photo of random pixels, a JPEG of quality 100, into the gallery. */
	Uri addPhoto(int w, int h) throws IOException {
		File file = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// The stream must be closed before add, so the JPEG is complete on disk when code reads it
		// through the uri.
		noise(w, h).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return add(file);
	}

	/** A picture of random pixels: it compresses badly, as a real photo's worst case. */
	static Bitmap noise(int w, int h) {
		// The seed comes from the size, so the same w and h always give the same pixels; for 4 by
		// 3 the seed is 4*31+3 = 127.
		Random random = new Random(w * 31 + h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Full alpha ORed with a random 24-bit value gives an opaque pixel of any colour.
				row[x] = 0xff000000 | random.nextInt(0x1000000);
			}
			// Writes one row per call and reuses the same buffer for every y.
			bmp.setPixels(row, 0, w, 0, y, w, 1);
		}
		return bmp;
	}

	/** The file behind a gallery uri, or null. */
	File file(Uri uri) {
		return pictures.get(uri);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			// A scan adds the path in arg to the gallery and returns its new uri under
			// EXTRA_STREAM; any other method gets an empty Bundle.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Always exactly one row: the picture's path, or a null DATA value for an unknown uri,
		// never an empty cursor.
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
