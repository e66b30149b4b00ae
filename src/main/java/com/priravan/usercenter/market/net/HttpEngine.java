/*
 * Sends gzip-compressed POST requests to an API endpoint and fetches downloadable content over
 * HTTP GET, using Apache HttpClient. executePost compresses the request text and posts it to the
 * base URL plus a fixed script path, with an explicit Host header. It then reads the whole body
 * and gunzips it into a UTF-8 string. The singleton keeps one retry counter that getInstance
 * resets to 1 and each failed attempt decrements, so all callers share it. On mobile networks
 * detectProxy routes posts through the system default proxy, while the download helpers hand back
 * the open response stream and its length for the caller to read.
 */
package com.priravan.usercenter.market.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Proxy;

import com.priravan.usercenter.sdk.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

public class HttpEngine {

    // 设置HTTP连接和读取超时10s
    private static final int TIMEOUT = 10;
    /**
     * Attempts left for executePost. It is shared by every caller of the singleton and reset to 1
     * by getInstance, so a default post makes a single attempt.
     */
    private int mRetryCount = 1;

    private static HttpEngine sInstance;
    /**
     * Only the Context from the first getInstance call is kept; detectProxy uses it to look up
     * connectivity.
     */
    private Context mContext;

    /**
     * Base address used by executePost(String); it starts as MAIN_URL and setUrl can replace it.
     */
    private String url;

    private static final String MAIN_URL = "http://api.market.example";

    /**
     * Appended to whichever base URL is used, including one passed in directly.
     */
    private static final String PHP_FILE = "/ucsdk.php";

    private static final String PROP_HOST = "Host";

    private HttpEngine(Context mContext) {
        this.mContext = mContext;
        url = MAIN_URL;
    }

    /**
     * The counter is reset on every call, so each caller starts with one attempt. This also
     * refills the budget of a post already running on another thread.
     */
    public synchronized static HttpEngine getInstance(Context mContext) {
        if (sInstance == null) {
            sInstance = new HttpEngine(mContext);
        }
        sInstance.mRetryCount = 1;
        return sInstance;
    }

    /**
     * 向服务器发送POST请求
     * 
     * @param requestContent
     * @return
     */
    public String executePost(String requestContent) {
        return executePost(requestContent, getUrl());
    }

    public String executePost(String requestContent, String postUrl) {
        // Each pass builds a fresh request and client. The loop ends when a result is returned or
        // when failures have brought the counter to zero, which yields null.
        while (mRetryCount > 0) {
            // 请求路径
            String url = postUrl + PHP_FILE;
            // 请求
            HttpPost httpRequest = new HttpPost(url);
            LogUtils.v("market", "request URL==================>> " + url);
            LogUtils.v("market", "request ===================>> "
                    + requestContent);
            byte[] sendData = null;
            try {
                LogUtils.e("market", "request================>" + requestContent);
                // The body is sent gzip-compressed; if compression throws, the call ends at once
                // without touching the retry count.
                sendData = zipData(requestContent);
            } catch (Exception e) {
                LogUtils.e("market", e);
                return null;
            }
            // 发送请求参数
            httpRequest.addHeader(PROP_HOST, "store.market.example");
            ByteArrayEntity byteEntity = new ByteArrayEntity(sendData);
            httpRequest.setEntity(byteEntity);

            // 配置连接参数
            HttpParams httpParameters = new BasicHttpParams();
            // 设置是否进行活跃连接检测
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            // 设置超时
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    TIMEOUT * 1000);
            HttpConnectionParams
                    .setSoTimeout(httpParameters, TIMEOUT * 1000);
            // 设置代理
            detectProxy(httpParameters);

            AdvancedHttpClient httpClient = new AdvancedHttpClient(httpParameters);
            HttpResponse httpResponse;
            try {
                // A network exception counts as one failed attempt, and the loop tries again while
                // attempts remain.
                httpResponse = httpClient.executeWithRetry(httpRequest);
            } catch (Exception e1) {
                LogUtils.e("market", e1);
                mRetryCount--;
                LogUtils.e("market", "connect fail retry to request");
                continue;
            }
            String result = null;
            if (httpResponse != null
                    && httpResponse.getStatusLine() != null) {

                int httpCode = httpResponse.getStatusLine()
                        .getStatusCode();
                LogUtils.e("market", "httpCode = " + httpCode
                        + ", url = " + url);

                LogUtils.e("market", "httpCode = " + httpCode);
                if (httpCode == HttpStatus.SC_OK) {
                    try {
                        InputStream in = httpResponse.getEntity()
                                .getContent();
                        // The whole body is buffered first because it is expected to be gzip data,
                        // which is unpacked in one go.
                        ByteArrayBuffer bab = new ByteArrayBuffer(1024);
                        byte[] array = new byte[1024];
                        int length = -1;
                        while ((length = in.read(array)) != -1) {
                            bab.append(array, 0, length);
                        }
                        byte[] zippedData = bab.toByteArray();
                        // Passes in the read buffer and the ByteArrayBuffer for reuse. If
                        // unpacking fails, null comes back, result stays null, and null is
                        // returned without retrying.
                        byte[] realData = unZipData(zippedData, array, bab);
                        if(realData!=null){
                            result = new String(realData,"UTF-8");
                            LogUtils.v("market",
                                    "response =================>> " + result);
                        }
                        if (httpCode != HttpStatus.SC_OK) {
                            LogUtils.w("market", "Real response data:\n" + new String(zippedData) + "\n");
                            LogUtils.v("market", "bab length " + bab.length());
                        }
                        return result;
                    } catch (ParseException e) {
                        LogUtils.e("market", e);
                    } catch (IOException e) {
                        LogUtils.e("market", e);
                        mRetryCount--;
                    }
                } else {
                    // A status other than 200 uses up one attempt.
                    mRetryCount--;
                    LogUtils.e("market", "Retry to request!");
                }
            } else {
                mRetryCount--;
                LogUtils.e("market",
                        "response/getStatusLine() is null retry to request");
            }

        }

        return null;
    }

    /**
     * Uses the system default proxy when the active network is a mobile
     * network.
     * 
     * @param httpParameters
     */
    private void detectProxy(HttpParams httpParameters) {

        // Get the current wireless driver
        String proxyHost = null;

        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            // Only mobile connections get a proxy, and only if the system reports a default proxy
            // host; Wi-Fi and other types connect directly.
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                proxyHost = Proxy.getDefaultHost();
                // Build an HttpHost object
                int port = Proxy.getDefaultPort();
                if (null != proxyHost) {
                    HttpHost proxy = new HttpHost(proxyHost, port);
                    httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                            proxy);
                    LogUtils.e("market", "Use proxy host= "
                            + proxyHost + " port= " + port);
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null for null or empty input; otherwise it returns the UTF-8 bytes wrapped in a
     * complete gzip stream.
     */
    public static byte[] zipData(String dataString) throws IOException {
        byte[] result = null;
        if (dataString != null && dataString.length() > 0) {
            byte[] data = dataString.getBytes("UTF-8");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            GZIPOutputStream gout = new GZIPOutputStream(bo);

            gout.write(data);
            // Closing before toByteArray writes the gzip trailer; taking the bytes earlier would
            // give a truncated stream.
            gout.close();

            byte[] encodeData = bo.toByteArray();
            result = encodeData;

        }

        return result;

    }

    /**
     * Unpacks into the caller's buffers: bab is cleared first because it still holds the
     * compressed bytes, and array is reused as the read chunk. Returns the unpacked bytes, or null
     * when decompression throws, or the input itself when it was null or empty.
     */
    private static byte[] unZipData(byte[] dataBytes , byte[] array, ByteArrayBuffer bab) throws IOException {
        bab.clear();
        if (dataBytes != null && dataBytes.length > 0) {
            try {

                ByteArrayInputStream byteIn = new ByteArrayInputStream(
                        dataBytes);

                GZIPInputStream inflaterIn = new GZIPInputStream(byteIn);

                int len = -1;
                while ((len = inflaterIn.read(array)) != -1) {
                    bab.append(array, 0, len);
                }
                inflaterIn.close();
                byte[] data = bab.toByteArray();
                return data;
            } catch (Exception e) {
                LogUtils.e("market", e);
                dataBytes = null;
            }
        }
        return dataBytes;
    }



    /**
     * Checks connectivity first, then returns null when offline or when the status is not 200. On
     * success it returns {InputStream, Long length} with the stream left open for the caller; a
     * length the entity reports as unknown is negative. Connect and read timeouts are 60000 ms
     * each, and I/O errors are thrown rather than caught.
     */
    public static Object[] downloadGet(Context context, String url)
            throws ClientProtocolException, IOException {
        Object[] result = null;

        LogUtils.e("market", "downloadGet url:" + url);

        // 先判断网络是否可用
        if (!HttpEngine.hasNetwork(context)) {
            LogUtils.e("market", "downloadGet net is unavailable!");
            return result;
        }

        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);
        // 设置连接参数，增加连接稳定性
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        httpGet.setParams(params);

        HttpResponse response = httpClient.execute(httpGet);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            InputStream inStream = response.getEntity().getContent();
            long len = response.getEntity().getContentLength();
            LogUtils.e("market", "downloadGet -->response  len:"
                    + len);
            result = new Object[] {
                    inStream, len
            };
        } else {
            LogUtils.e("market", "downloadGet -->response  code"
                    + response.getStatusLine().getStatusCode());
        }

        return result;
    }

    /**
     * Returns true unless there is no active network or it reports itself unavailable; it only
     * inspects the active NetworkInfo.
     */
    public static boolean hasNetwork(Context context) {
        boolean hasNetwork = true;
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            hasNetwork = false;
            LogUtils.e("market", "hasNetwork 网络异常");
        } else {
            LogUtils.e("market", "hasNetwork 网络良好");
        }

        return hasNetwork;
    }

    /**
     * Returns {InputStream, Integer size}, and either may be null; a null client skips the loop
     * and gives {null, null}. Attempts stop at the first 200 response that has an entity. The
     * counter starts at retryTimes and the loop breaks after the attempt where it is 0, so
     * retryTimes = 2 allows up to three attempts (i = 2, 1, 0) and a negative value allows one.
     */
    public Object[] download(AdvancedHttpClient httpClient, String url, int retryTimes) {
        InputStream inputStream = null;
        Integer fileSize = null;

        // 重试循环
        for (int i = retryTimes; httpClient != null; --i) {
            // 准备请求
            HttpGet downloadRequest = new HttpGet(url);

            // 发送请求
            try {
            	HttpResponse httpResponse=httpClient.executeWithRetry(downloadRequest);
                
                if (httpResponse != null
                        && httpResponse.getStatusLine() != null) {

                    // 获取状态码
                    int httpCode = httpResponse.getStatusLine()
                            .getStatusCode();

                    // 如果状态码为200，则表示请求成功
                    if (httpCode == HttpStatus.SC_OK) {
                        // 获取文件长度
                        Header contentLengthHeader = httpResponse
                                .getFirstHeader(HTTP.CONTENT_LEN);
                        // The size comes from the Content-Length header; if the header is missing
                        // or not numeric, the size stays null but the stream is still returned.
                        if (contentLengthHeader != null) {
                            String contentLengthValue = contentLengthHeader
                                    .getValue();
                            try {
                                fileSize = Integer
                                        .parseInt(contentLengthValue);
                            } catch (Exception e) {
                                LogUtils.e("", e);
                            }
                        }

                        // 获取返回的内容
                        HttpEntity entity = httpResponse.getEntity();
                        if (entity != null) {
                            inputStream = entity.getContent();
                            return new Object[] { inputStream, fileSize };
                        }

                    }
                    // 打印错误码
                    else {
                        LogUtils.w("", "Download httpCode = " + httpCode);
                    }
                } else {
                    // A null response or status line ends the loop at once with both values null
                    // instead of retrying.
                    return new Object[] { inputStream, fileSize };
                }

            } catch (Exception e) {
                LogUtils.e("", e);
            }

            // 是否允许继续重试
            if (i <= 0) {
                break;
            }
        }

        // Reached after the last attempt fails. The stream is null here, though fileSize may hold
        // a header value from a 200 response that had no entity.
        return new Object[] { inputStream, fileSize };
    }
    
}
