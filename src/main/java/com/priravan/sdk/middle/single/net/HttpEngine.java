/*
 * Sends gzip-compressed request text to a fixed service endpoint over HTTP POST and returns the
 * gunzipped UTF-8 response, and also opens raw download streams with GET. executePost builds the
 * request, applies timeouts and an optional carrier proxy from detectProxy, then loops over
 * attempts governed by mRetryCount. It checks the flag set by cancel() before and after each
 * network call. Compression runs through zipData on the way out and unZipData on the way back. The
 * static helpers need only a Context, while download uses a caller-supplied client and leaves the
 * returned stream for the caller to read and close.
 */
package com.priravan.sdk.middle.single.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.priravan.sdk.middle.single.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpEngine {
    public static final boolean IS_TEST = false;
    /**
     * Seconds; multiplied by 1000 for both the connection and socket timeouts, so each is 10000
     * ms.
     */
    private static final int TIMEOUT = 10;
    private static final String MAIN_URL = "http://service.store.example"; 
    private static final String PHP_FILE = "/ucsdk.php";
    private static final String PROP_HOST = "Host";
    /**
     * Holds the request currently being sent so cancel() can abort it from another thread;
     * replaced on every executePost call.
     */
    private HttpPost httpPost = null;

    /**
     * Attempts remaining for executePost. Each failed attempt decrements it and the loop stops at
     * zero, so with the start value of 1 a single failure ends the call. It is an instance field
     * and is not restored between calls on the same engine.
     */
    private int mRetryCount = 1;
    /**
     * Set only by cancel() and never cleared, so once set, every later executePost on this
     * instance stops before sending.
     */
    private boolean isCanceled = false;
    private Context mContext;

    public HttpEngine(Context context) {
        mContext = context;
    }

    /**
     * Returns the decoded response body, or null when compression fails, the request is canceled,
     * every attempt fails, or a 200 body cannot be gunzipped.
     */
    public String executePost(String requestData) {
        String url = MAIN_URL + PHP_FILE;
        
        HttpResponse response;
        httpPost = new HttpPost(url);

        byte[] sendData;
        try {
            // A compression failure returns null right away, before any network work.
            sendData = zipData(requestData);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }

        // The request goes to the host in MAIN_URL but carries this different Host header value.
        httpPost.addHeader(PROP_HOST, "portal.store.example");
        ByteArrayEntity byteEntity = new ByteArrayEntity(sendData);
        httpPost.setEntity(byteEntity);

        String result = null;

        HttpParams params = new BasicHttpParams();
        // Stale checking is turned off, so a pooled connection is not probed before reuse.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);
        // Must run before the client is built, because the proxy is set on the same params object
        // the client receives.
        detectProxy(params);

        AdvancedHttpClient httpClient = new AdvancedHttpClient(params);

        while (mRetryCount > 0) {
            try {
                LogUtils.v("request ==================>> " + url);
                LogUtils.v(requestData);
                LogUtils.v("request <<================== " + url);
                LogUtils.v(" ");

                if (isCanceled()) {
                    LogUtils.w("http request canceled !!");
                    break;
                }

                // If cancel() aborts the post while it is in flight, this call throws, and the
                // catch below sees the flag and leaves the loop instead of counting a retry.
                response = httpClient.executeWithRetry(httpPost);
            } catch (Exception e) {
                LogUtils.e(e);
                if (isCanceled()) {
                    LogUtils.w("http request canceled !!");
                    break;
                }
                mRetryCount--;
                LogUtils.e("connect fail retry to request");
                continue;
            }

            if (isCanceled()) {
                LogUtils.w("http request canceled !!");
                break;
            }

            // A missing response or status line counts as a failed attempt, just like a thrown
            // exception.
            if (response == null || response.getStatusLine() == null) {
                mRetryCount--;
                LogUtils.e("response/getStatusLine() is null retry to request");
                continue;
            }

            int httpCode = response.getStatusLine().getStatusCode();
            LogUtils.v("httpCode = " + httpCode + ", url = " + url);
            if (httpCode == HttpStatus.SC_OK) {
                try {
                    InputStream is = response.getEntity().getContent();
                    // Both the scratch array and this buffer are later handed to unZipData, which
                    // clears the buffer and refills it with the decompressed bytes.
                    ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                    byte[] buffer = new byte[1024];
                    int readLen = 0;
                    while ((readLen = is.read(buffer)) != -1) {
                        bab.append(buffer, 0, readLen);
                    }
                    byte[] zippedData = bab.toByteArray();
                    // A body that is not valid gzip gives null here, and the break below still
                    // ends the loop, so such a response is not retried and the method returns
                    // null.
                    byte[] unzipped = unZipData(zippedData, buffer, bab);
                    if (unzipped != null) {
                        result = new String(unzipped, "UTF-8");
                        LogUtils.v("response =================>> " + url);
                        LogUtils.v(result);
                        LogUtils.v("response <<================= " + url);
                    }

                    if (httpCode != HttpStatus.SC_OK) {
                        LogUtils.w("Real response data:\n" + new String(zippedData) + "\n");
                        LogUtils.w("bab length " + bab.length());
                    }
                    // Any 200 response ends the loop, whether or not it decoded; only an exception
                    // while reading it uses up an attempt.
                    break;
                } catch (Exception e) {
                    LogUtils.e(e);
                    mRetryCount--;
                }
            } else {
                // Any non-200 status uses up one attempt; for example, a 500 with mRetryCount at 1
                // drops it to 0 and the method returns null.
                mRetryCount--;
                LogUtils.e("Retry to request!");
            }
        }
        return result;
    }

    /**
     * Failures while querying connectivity are logged and swallowed, so the request then goes out
     * without a proxy.
     */
    private void detectProxy(HttpParams params) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // On mobile data, route through the carrier's default proxy if one is set
            if (ni != null && ni.isAvailable() && (ni.getType() == ConnectivityManager.TYPE_MOBILE)) {
                String proxyHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                // Without a configured default host nothing is set and the connection stays
                // direct.
                if (proxyHost != null) {
                    HttpHost host = new HttpHost(proxyHost, port);
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, host);
                    LogUtils.e("Use proxy host= " + proxyHost + " port= " + port);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Gzips the UTF-8 bytes of the text; null or empty input returns null rather than an empty
     * archive. Closing the gzip stream before toByteArray writes the gzip trailer into the output.
     */
    public static byte[] zipData(String src) throws IOException {
        byte[] bs = null;

        if (src != null && src.length() > 0) {
            byte[] bytes = src.getBytes("UTF-8");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outStream);
            gzipOutputStream.write(bytes);
            gzipOutputStream.close();

            bs = outStream.toByteArray();
        }

        return bs;
    }

    /**
     * Decompresses into byteBuffer using buffer as scratch space, so both are overwritten. Null or
     * empty input is returned as given, and input that fails to decompress yields null.
     */
    private static byte[] unZipData(byte[] srcBytes, byte[] buffer, ByteArrayBuffer byteBuffer) throws IOException {
        // Clearing first drops the compressed bytes the caller left in the buffer, so only
        // decompressed data is returned.
        byteBuffer.clear();

        if (srcBytes != null && srcBytes.length > 0) {
            try {
                GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(srcBytes));
                int readCnt = 0;
                while (true) {
                    readCnt = gzipInputStream.read(buffer);
                    if (readCnt == -1) {
                        break;
                    }
                    byteBuffer.append(buffer, 0, readCnt);
                }
                gzipInputStream.close();
                srcBytes = byteBuffer.toByteArray();
            } catch (Exception e) {
                LogUtils.e(e);
                srcBytes = null;
            }
        }

        return srcBytes;
    }

    /**
     * Returns {InputStream, Long content length} for a 200 response, or null when there is no
     * network or the status is anything else; the caller owns the open stream. Transport errors
     * reach the caller as exceptions.
     */
    public static Object[] downloadGet(Context context, String url) throws ClientProtocolException, IOException {
        LogUtils.e("downloadGet url:" + url);
        Object[] os = null;
        if (!hasNetwork(context)) {
            LogUtils.e("downloadGet net is unavailable!");
        } else {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 1000 * 60);
            HttpConnectionParams.setSoTimeout(params, 1000 * 60);
            // Replacing the request params applies 60-second connect and read timeouts to this
            // request.
            get.setParams(params);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                // Negative when the server does not state a length.
                long length = response.getEntity().getContentLength();
                LogUtils.e("downloadGet -->response  len:" + length);
                os = new Object[]{is, length};
            } else {
                LogUtils.e("downloadGet -->response  code" + response.getStatusLine().getStatusCode());
            }
        }
        return os;
    }

    /**
     * True only when there is an active network reported as available; it makes no request to
     * check reachability.
     */
    public static boolean hasNetwork(Context context) {
        boolean hasNetWork = false;
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo != null && workinfo.isAvailable()) {
            LogUtils.e("hasNetwork \u7f51\u7edc\u826f\u597d");
            hasNetWork = true;
        } else {
            LogUtils.e("hasNetwork \u7f51\u7edc\u5f02\u5e38");
        }
        return hasNetWork;
    }

    /**
     * Always returns {InputStream, Integer length}, with either entry null when no 200 body was
     * obtained or Content-Length was absent or unparsable. For example, retry = 2 allows up to
     * three GETs; a null client or null response stops at once without retrying.
     */
    public Object[] download(AdvancedHttpClient httpClient, String url, int retry) {
        InputStream is = null;
        Integer len = null;
        // One initial attempt plus up to `retry` further attempts
        do {
            try {
                if (httpClient == null) {
                    break;
                }

                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.executeWithRetry(httpGet);
                if (httpResponse == null || httpResponse.getStatusLine() == null) {
                    break;
                }

                int httpCode = httpResponse.getStatusLine().getStatusCode();
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    Header header = httpResponse.getFirstHeader("Content-Length");
                    if (header != null) {
                        String temp = header.getValue();
                        try {
                            // An unparsable header leaves len null, but the body stream is still
                            // returned.
                            len = Integer.parseInt(temp);
                        } catch (Exception e) {
                            LogUtils.e("", e);
                        }
                    }

                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        is = httpEntity.getContent();
                        break;
                    }
                } else {
                    // A non-200 status falls through to the loop condition and is retried while
                    // retries remain.
                    LogUtils.w("Download httpCode = " + httpCode);
                }
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        } while (retry-- > 0);
        return new Object[]{is, len};
    }

    /**
     * Sets the flag before aborting, so a request that fails from the abort is recognized as
     * canceled rather than counted as a retry.
     */
    public void cancel() {
        isCanceled = true;
        if (httpPost != null) {
            httpPost.abort();
        }
    }

    /**
     * Read by executePost before sending, after an exception and after a response arrives.
     */
    public boolean isCanceled() {
        return isCanceled;
    }
}
