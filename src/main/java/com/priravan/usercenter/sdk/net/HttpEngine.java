/*
 * Sends POST requests for the SDK and fetches images over GET. One executePost encrypts the body
 * with Des3Util and the caller's secret and adds an appkey header; the other sends the body as
 * given. Both build a fresh request and client on every attempt, with 10-second connect and read
 * timeouts and, on mobile data, the system default proxy from detectProxy. Both draw on one retry
 * budget in mRetryCount, which getInstance resets to 3, so callers get the engine through
 * getInstance right before each request. Every failure ends in a null result rather than a thrown
 * exception.
 */
package com.priravan.usercenter.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.text.TextUtils;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpEngine {

	private static final String TAG = "HttpEngine";

	/**
	 * Seconds; it is multiplied by 1000 below, so the connect timeout and the socket read timeout
	 * are both 10000 ms.
	 */
	private static final int TIMEOUT = 10; // 超时时间

	public static final String MAIN_URL = "";
	public static final String ALIPAY_URL = "";

	/**
	 * Attempts left for the current request. It belongs to the singleton, so every executePost
	 * call uses the same counter. A success leaves the unused attempts in place, and a failed
	 * request leaves it at 0; at 0 the while loop is skipped and executePost returns null at once
	 * until getInstance runs again.
	 */
	private int mRetryCount = 3; // 重试请求次数
	private Context mContext;

	private HttpEngine(Context context) {
		mContext = context;
	}

	private static HttpEngine sInstance;

	/**
	 * Creates the single engine on the first call and keeps that first Context from then on, so
	 * later contexts are ignored. It is synchronized so two threads cannot each create an
	 * instance.
	 */
	public static synchronized HttpEngine getInstance(Context context) {
		if (sInstance == null)
			sInstance = new HttpEngine(context);
		// Restores the budget on every call, including when the instance already exists.
		sInstance.mRetryCount = 3; // 每次请求的时候，都是3次
		return sInstance;
	}

	/**
	 * 对于交易类请求，APPKEY必须放到HEADER里面
	 * 
	 * @param data
	 * @param appkey
	 * @param secret
	 * @param reqUrl
	 * @return
	 */
	public String executePost(String data, String appkey, String secret,
			String reqUrl) {
		LogUtils.v(TAG, "appkey =================>> " + appkey);
		// Each failed attempt costs one. For example, a 500 status and then a timeout bring the
		// count from 3 to 1, and a 200 on the third pass returns the body with the counter left at
		// 1.
		while (mRetryCount > 0) {
			HttpPost request = new HttpPost(reqUrl);
			// The appkey travels in a header, and only the data is encrypted.
			request.addHeader("appkey", appkey);
			RequestAddressUtil.showToast(mContext, reqUrl);
			LogUtils.v(TAG, "request URL==================>> " + reqUrl);

			LogUtils.v(TAG, "request ===================>> " + data);
			StringEntity entity = null;
			try {
				// The body is encrypted again on every retry, always from the original plain data.
				String requestStr = Des3Util.encrypt(data, secret);
				LogUtils.e(TAG, "request================>" + requestStr);
				entity = new StringEntity(requestStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, e);
				// An encoding failure is not retried: the method returns null immediately, without
				// using the budget.
				return null;
			}

			request.setEntity(entity);

			// The params are rebuilt for each attempt, so detectProxy sees the network type at
			// that moment.
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
			detectProxy(params);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = null;
			try {
				// Any exception from execute, such as a timeout or an unreachable host, counts as
				// a failed attempt.
				response = httpClient.execute(request);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				mRetryCount--;
				LogUtils.e(TAG, "connect fail retry to request");
				continue;
			}
			if (response != null && response.getStatusLine() != null) {
				int httpCode = response.getStatusLine().getStatusCode();
				LogUtils.e(TAG, "httpCode = " + httpCode + ", url = " + reqUrl);
				LogUtils.e(TAG, "httpCode = " + httpCode);
				// Only 200 counts as success; every other status, including other 2xx codes, is
				// retried.
				if (httpCode == HttpStatus.SC_OK) {
					String result = null;
					try {
						// If reading the body fails, the whole request is sent again, not just the
						// read.
						result = EntityUtils.toString(response.getEntity());
						LogUtils.v(TAG, "response =================>> "
								+ reqUrl);
						LogUtils.v(TAG, "response.Entity" + result);
						LogUtils.v(TAG, "response <<================= " + reqUrl);
					} catch (ParseException e) {
						LogUtils.e(TAG, e);
						mRetryCount--;
						continue;
					} catch (IOException e) {
						LogUtils.e(TAG, e);
						mRetryCount--;
						continue;
					}
					return result;
				}
				mRetryCount--;
				LogUtils.e(TAG, "Retry to request!");
			} else {
				mRetryCount--;
				LogUtils.e(TAG, "response/getStatusLine() is null retry to request");
			}
		}
		// Reached when the budget is used up. Callers get null, the same value as for an encoding
		// failure.
		return null;
	}
	
	/**
	 * 
	 * 重载上面这个方法，不处理加密
	 */
	public String executePost(String data, String reqUrl) {
		// Runs the same retry loop with the same client settings as the encrypting variant, but
		// sends the data unchanged as a UTF-8 body and adds no appkey header.
		while (mRetryCount > 0) {
			HttpPost request = new HttpPost(reqUrl);
			LogUtils.v(TAG, "request =================>> " + reqUrl);
			LogUtils.v(TAG, data);
			LogUtils.v(TAG, "URL=" + reqUrl);
			LogUtils.v(TAG, "request <<================= " + reqUrl);
			StringEntity entity = null;
			try {
				entity = new StringEntity(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, e);
				return null;
			}
			request.setEntity(entity);
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
			detectProxy(params);
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = null;
			try {
				response = httpClient.execute(request);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
				mRetryCount--;
				LogUtils.e(TAG, "connect fail retry to request");
				continue;
			}
			if (response != null && response.getStatusLine() != null) {
				int httpCode = response.getStatusLine().getStatusCode();
				LogUtils.e(TAG, "httpCode = " + httpCode + ", url = " + reqUrl);
				LogUtils.e(TAG, "httpCode = " + httpCode);
				if (httpCode == HttpStatus.SC_OK) {
					String result = null;
					try {
						result = EntityUtils.toString(response.getEntity());
						LogUtils.v(TAG, "response =================>> "
								+ reqUrl);
						LogUtils.v(TAG, result + "");
						LogUtils.v(TAG, "response <<================= " + reqUrl);
					} catch (ParseException e) {
						LogUtils.e(TAG, e);
						mRetryCount--;
						continue;
					} catch (IOException e) {
						LogUtils.e(TAG, e);
						mRetryCount--;
						continue;
					}
					return result;
				}
				mRetryCount--;
				LogUtils.e(TAG, "Retry to request!");
			} else {
				mRetryCount--;
				LogUtils.e(TAG,
						"response/getStatusLine() is null retry to request");
			}
		}
		return null;
	}

	/**
	 * Sets the system default proxy only when the active network is available and of mobile type.
	 * On Wi-Fi, with no active network, or when Proxy.getDefaultHost returns null, the params keep
	 * a direct route.
	 */
	private void detectProxy(HttpParams httpParams) {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// 移动网络下使用系统默认代理
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			String proxyHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (proxyHost != null) {
				HttpHost host = new HttpHost(proxyHost, port);
				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
						host);
				LogUtils.e(TAG, "Use proxy host= " + proxyHost + " port= "
						+ port);
			}
		}
	}

	/**
	 * 下载网络图片
	 * 
	 * @param httpUrl
	 *            图片的网络路径
	 * @return 图片
	 */
	@SuppressWarnings("deprecation")
	public Bitmap downloadImage(String httpUrl) {
		// Makes a single attempt with a default client; no timeout parameters are set here, unlike
		// executePost.
		LogUtils.e("HttpEngine", "downloadImage:" + httpUrl);
		Bitmap bmp = null;
		if (TextUtils.isEmpty(httpUrl)) {
			return null;
		}
		HttpGet httpGet = new HttpGet(httpUrl);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse != null && httpResponse.getStatusLine() != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse
						.getEntity().getContent();
				// A decodable file named ucenter_cache in external storage takes precedence over
				// the download. In that case the network stream is never read and the user's
				// header image is left unchanged.
				String fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ucenter_cache";
				bmp = BitmapFactory.decodeFile(fileName);
				if (bmp == null) {
					// Only a bitmap freshly decoded from the network is stored as the user's
					// header image. decodeStream yields null when the body is not a decodable
					// image, and that null is stored too.
					bmp = BitmapFactory.decodeStream(inputStream);
					AnzhiUserCenter.getInstance().getUserInfo()
							.setImageHeader(bmp);
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and bmp is returned as it stands at that point, which is
			// null if nothing was decoded.
			LogUtils.e(TAG, e);
		}
		return bmp;
	}

	/**
	 * 下载网络图片
	 * 
	 * @param httpUrl
	 *            图片的网络路径
	 * @return 图片
	 */
	public Bitmap downloadIcon(String httpUrl) {
		// Does the same fetch and cache-file lookup as downloadImage, but only returns the bitmap
		// and never stores it as the user's header image.
		LogUtils.e("HttpEngine", "downloadImage:" + httpUrl);
		Bitmap bmp = null;
		if (TextUtils.isEmpty(httpUrl)) {
			return null;
		}
		HttpGet httpGet = new HttpGet(httpUrl);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse != null && httpResponse.getStatusLine() != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse
						.getEntity().getContent();
				String fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/ucenter_cache";
				bmp = BitmapFactory.decodeFile(fileName);
				if (bmp == null) {
					bmp = BitmapFactory.decodeStream(inputStream);
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		return bmp;
	}
}
