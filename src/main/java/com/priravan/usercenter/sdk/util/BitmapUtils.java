/*
 * Prepares a picture for upload in two steps: decodeSampledBitmapFromFile loads the file at a
 * fixed pixel size, and getStream JPEG-encodes the bitmap it returns under a byte limit. A null
 * from the first step makes the second return null.
 */
package com.priravan.usercenter.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for picture uploads.
 */
public class BitmapUtils {

	/**
	 * Decodes the file subsampled to about the requested size, then scales it to exactly
	 * reqWidth x reqHeight. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: a 4000x3000 file asked for at 1000x750 halves to 2 (2000x1500), then to 4
		// (1000x750); 8 would give 500 wide, so 4 is kept and no scaling follows.
		int sampleSize = 1;
		// Halve while the next halving still stays at or above the requested size; a file that
		// cannot be decoded asks for a width of -1 and is not sampled.
		while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A non-positive requested size returns the subsampled bitmap unscaled, and an exact match
		// skips the extra copy.
		if (bitmap == null || reqWidth <= 0 || reqHeight <= 0
				|| (bitmap.getWidth() == reqWidth && bitmap.getHeight() == reqHeight)) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
		// createScaledBitmap can return the same object; recycling it then would destroy the
		// result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * JPEG-encodes the bitmap, lowering the quality from 100 in steps of 10 until the data fits
	 * maxBytes. Returns null for a null bitmap or when even quality 0 is too large.
	 */
	public static ByteArrayOutputStream getStream(Bitmap bmp, int maxBytes) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Tries up to eleven qualities: 100, 90, ..., 0.
		for (int quality = 100; quality >= 0; quality -= 10) {
			// reset clears the previous attempt, so the stream holds only the current encoding.
			bos.reset();
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)) {
				return null;
			}
			if (bos.size() <= maxBytes) {
				return bos;
			}
		}
		return null;
	}
}
