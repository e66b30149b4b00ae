/*
 * Loads images by URL for the UI. loadDrawable returns a drawable still held by the in-memory
 * soft-reference map; otherwise it returns null at once and hands the URL to a background task.
 * That task decodes the image, stores it in the map and posts it to a Handler, which calls the
 * ImageCallback. When the SD card is present, decoding goes through a folder on external storage
 * that names each file by the URL's hashCode and downloads only when that file is missing.
 * loadImageFromUrl follows the same disk-or-network path as a blocking static call.
 */
package com.priravan.usercenter.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载和缓存图片
 */
public class AsyncImageLoader {
	private final static String TAG = "AsyncImageLoader";
	// SoftReference是软引用，是为了更好的为了系统回收变量
	// Filled on worker threads and read on the UI thread, so every access is synchronized.
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A key can stay in the map after the garbage collector has cleared its soft reference.
		// get then returns null, and the image is loaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				LogUtils.e(TAG, "加载从内存中");
				return drawable;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
		// called on a thread that has one, normally the UI thread. The callback then runs on that
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};
		// 新开线程加载图片
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Drawable drawable = decodeDrawableFromUrl(imageUrl);
					if (drawable != null) {
						// Only non-null drawables are cached, but a null result is still posted,
						// so the callback receives null for it.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				} catch (IOException e) {
					// On an IOException no message is sent, so the callback is never called for
					// this request.
					LogUtils.e(TAG, e);
				}
			}
		});
		// Null here means the image will arrive later through the callback, not that loading
		// failed.
		return null;
	}

	/**
	 * 清除旧版本的缓存图片（垫图、应用icon）。
	 * @param context
	 */
	public static void clearOldCache(Context context){
		Res.delete(Res.getRootFile(context));
	}
	
	public void clearCache() {
		imageCache.clear();
	}

	/**
	 * Blocks on network and file I/O. Without an SD card it decodes straight from the URL stream;
	 * otherwise it serves the cache file, downloading into it first when it is missing.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		Drawable d = null;
		// 创建SD卡Cache目录
		if (Res.isSDcardExist()) {
			File cachePath = new File(Environment.getExternalStorageDirectory(), "anzhiusercenter_cache");
			if (!cachePath.exists()) {
				cachePath.mkdir();
			}
			// 创建Cache文件
			String fileName = String.valueOf(url.hashCode());
			File cacheFile = new File(cachePath, fileName);
			// An existing file is used as is, with no size or age check.
			if (!cacheFile.exists()) {
				InputStream is = (InputStream) new URL(url).getContent();
				saveToCache(is, cacheFile);
				if (is != null) {
					is.close();
				}
				// 网络流已读完，从刚写入的缓存文件解码
				FileInputStream fin = new FileInputStream(cacheFile);
				d = Drawable.createFromStream(fin, "src");
				fin.close();
				LogUtils.e(TAG, "加载从网络中....");
				return d;
			}
			LogUtils.e(TAG, "加载从SD卡中....");
			FileInputStream fin = new FileInputStream(cacheFile);
			d = Drawable.createFromStream(fin, "src");
			fin.close();
		} else {
			InputStream is = (InputStream) new URL(url).getContent();
			LogUtils.e(TAG, "加载从网络中....");
			d = Drawable.createFromStream(is, "src");
			if (is != null) {
				is.close();
			}
		}
		return d;
	}

	/**
	 * Writes a downloaded image to its cache file. A read that breaks off leaves no partial file
	 * that later loads would take for the image.
	 */
	private static void saveToCache(InputStream is, File cacheFile) throws IOException {
		FileOutputStream fos = new FileOutputStream(cacheFile);
		byte[] buffer = new byte[1024];
		int byteread = 0;
		try {
			while ((byteread = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteread);
			}
		} catch (IOException e) {
			// The stream is closed before the delete so the file handle is released, and the
			// original exception still reaches the caller.
			fos.close();
			cacheFile.delete();
			throw e;
		}
		fos.close();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static final int BUFFER_IO_SIZE = 8000;

	/**
	 * Runs on loadDrawable's background task and decodes through BitmapFactory into a
	 * BitmapDrawable. When the cache file is missing, it writes the download to that file, then
	 * reads the URL again through buffered streams into a byte array and decodes those bytes.
	 */
	private Drawable decodeDrawableFromUrl(String url) throws IOException {
		Drawable d = null;
		// 创建SD卡Cache目录
		if (Res.isSDcardExist()) {
			File cachePath = new File(Environment.getExternalStorageDirectory(), "anzhiusercenter_cache");
			if (!cachePath.exists()) {
				cachePath.mkdir();
			}
			// 创建Cache文件
			String fileName = String.valueOf(url.hashCode());
			File cacheFile = new File(cachePath, fileName);
			if (!cacheFile.exists()) {
				InputStream is = (InputStream) new URL(url).getContent();
				saveToCache(is, cacheFile);
				BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), BUFFER_IO_SIZE);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				final BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFFER_IO_SIZE);
				copy(in, out);
				out.flush();

				byte[] data = dataStream.toByteArray();
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				d = new BitmapDrawable(bmp);

				if (is != null) {
					is.close();
				}
				LogUtils.e(TAG, "加载从网络中....");
				return d;
			}
			LogUtils.e(TAG, "加载从SD卡中....");

			FileInputStream fin = new FileInputStream(cacheFile);
			Bitmap bmp = BitmapFactory.decodeStream(fin);
			fin.close();

			d = new BitmapDrawable(bmp);
		} else {
			BufferedInputStream in = new BufferedInputStream(new URL(url).openStream(), BUFFER_IO_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFFER_IO_SIZE);
			copy(in, out);
			out.flush();

			byte[] data = dataStream.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			d = new BitmapDrawable(bmp);
		}
		return d;
	}

	/**
	 * Copies until read returns a negative count at end of stream. It closes neither stream, so
	 * the caller must flush the output itself.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[256];
		while (true) {
			int read = in.read(b);
			if (read < 0) {
				break;
			}
			out.write(b, 0, read);
		}
	}
}
