/*
 * Hosts a WebView screen whose page is loaded by POSTing an encrypted JSON request to a server
 * address that a subclass completes. In onCreate, initIntent reads the launch intent first, then
 * clearCache runs, then postWebView builds the query string and the body. postWebView uses
 * mWebView, so createView must already have run by then. Subclasses supply the path, the msg and
 * ext JSON parts, an optional interface name and an optional JavaScript bridge object. The two
 * WebView clients keep the progress bar, the title and the error panel in step with loading, and
 * re-check the bridge on every link. A load error is sent as handler message 0, and
 * onHandlerMessage then swaps the WebView for the error layout.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.control.UcdownloadMessage;
import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public abstract class BaseWebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BaseWebViewActivity";
    protected View mRootView;
    protected WebView mWebView;
    protected LinearLayout feedbackLay,replyLay,my_feedback_ly;
    protected RelativeLayout mErrorLay;
    protected ProgressBar mProgress;
    /**
     * Progress values below 100 move the bar. At 100 the bar is hidden half a second later through
     * postDelayed, and onPageStarted shows it again for the next page.
     */
    protected WebChromeClient mChromeClient = new WebChromeClient() {
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(newProgress < 100){
                mProgress.setProgress(newProgress);
            }else{
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                }, 500);
            }
        };
        
        // The title goes to changeTitle, which does nothing here, so only subclasses that override
        // it show the page title.
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            changeTitle(title);
        };

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                android.webkit.JsResult result) {
            // Each JavaScript dialog is first offered to the matching onJsCall hook. A true result
            // means the subclass handles the dialog and must itself confirm or cancel the
            // JsResult. Otherwise the default WebView dialog is used.
            if(onJsCallConfirm(view, url, message, result)){
                return true;
            }else{
                return super.onJsConfirm(view, url, message, result);
            }
        }
        
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                android.webkit.JsResult result) {
            if(onJsCallAlert(view, url, message, result)){
                return true;
            }else{
                return super.onJsAlert(view, url, message, result);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, android.webkit.JsPromptResult result) {
            if(onJsCallPrompt(view, url, message, defaultValue, result)){
                return true;
            }else{
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        }
        
    };
    
    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start resets the screen to the loading state. This also clears the error
            // panel once a later load begins.
            mProgress.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mErrorLay.setVisibility(View.GONE);
            // allUrl stays null until the end of createView, so a page start before that is not
            // recorded. After that, every started URL is appended in order, with duplicates kept.
            if(allUrl != null){
                allUrl.add(url);
            }
        };
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is read from the WebView here as well, so changeTitle also gets it for
            // pages that never fire onReceivedTitle.
            changeTitle(mWebView.getTitle());
            super.onPageFinished(view, url);
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.e(TAG, "onReceivedError:"+errorCode+","+description+","+failingUrl);
            // The failure goes through redirectNotFoundPage, which subclasses may override. By
            // default it becomes message 0 for onHandlerMessage.
            redirectNotFoundPage(failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page is not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("devlog", "url--:"+url);
            // The bridge is added or removed for the target host before the navigation happens.
            // Returning false lets the WebView load the URL itself.
            addJsFor(url);
            return false;
        }
    };
    
    
    /**
     * These keys name the fields of the JSON request built in getPostData.
     */
    public static final String CHANNEL = "channel";
    public static final String NETTYPE = "net_type";
    public static final String DEVICEID = "deviceid";
    public static final String OS = "OS";
    public static final String OSVERSION = "os_ver";
    public static final String APPVERSION = "appversion";
    public static final String APPKEY = "appkey";
    public static final String VERSION = "version";
    public static final String SIGN = "sign";
    public static final String TIME = "time";
    public static final String BODY = "body";
    public static final String TEL = "tel";
    public static final String DEVICE = "device";
    public static final String EXT = "ext";
    public static final String MSG = "msg";
    public static final String HEADER = "head";
    private static final String SERVERID = "serverid";
    private static final String DEVICE_TYPE = "device_type";
    private static final String NET_SERVER = "net_server";
    private static final String SCREEN = "screen";
    private static final String IMSI = "imsi";
    private static final String MAC = "mac";
    private static final String SDK = "sdk";
    /**
     * Read once, when the class loads. Subclasses can point elsewhere by overriding getRequestURL.
     */
    private static final String REQUEST_URL = RequestAddressUtil.getREQUEST_URL_PAY();
    /**
     * Holds the URL that last failed to load. It is stored when the error layout is shown.
     */
    private String mRetryURL;
    private static String CachePath;
    /**
     * Holds the timestamp of the most recent getPostData call. Subclasses read it through getTime
     * so their msg carries the same time as the header.
     */
    private String mTime;
    private static final String INTERFACE_NAME="Android";

    public static interface JsCallJavaInterface {
        
    }
    public List<String> allUrl;
    public String getTime(){
    	return mTime;
    }

    public WebView getWebView(){
        return mWebView;
    }
    
    @Override
    public View createView(){
        // The layout and its views are looked up by resource name, so these names must exist in
        // the host app's resources.
        View v = View.inflate(this, getLayoutId("azuc_webview"), null);
        mProgress = (ProgressBar) findViewByName(v, "progressBar_top");
        mWebView = (WebView) findViewByName(v, "webView");
        // Download links are handed to MyWebViewDownLoadListener instead of being opened in the
        // WebView.
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mErrorLay = (RelativeLayout) findViewByName(v, "errorLay");
        feedbackLay = (LinearLayout) findViewByName(v, "feedback_ly");
        replyLay = (LinearLayout) findViewByName(v, "reply_ly");
        my_feedback_ly = (LinearLayout) findViewByName(v, "my_feedback_ly");
        // A tap on the error panel closes the screen, as handled in onClick.
        mErrorLay.setOnClickListener(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mChromeClient);
        // The bridge is registered here, before the first page loads. After that, addJsFor keeps
        // it in step with each navigation.
        addJs(INTERFACE_NAME);
        WebSettings settings = mWebView.getSettings();
        settingWeb(settings);
        allUrl = new ArrayList<String>();
        return v;
    }
    
    protected void addJs(String interfaceName){
        // A null bridge means nothing is registered. getJsCallJavaInterface is called twice, so a
        // subclass that builds a new object on each call registers the second one.
        if (getJsCallJavaInterface() != null) {
            mWebView.addJavascriptInterface(getJsCallJavaInterface(), interfaceName);
        }
    }
    
    /**
     * Offers the page's bridge to the pages of the SDK's own servers only: before the WebView goes
     * to a page of another site, the bridge (named "Android", or "AnzhiActivitys" on the register
     * and reset pages) is taken off, and it is put back on the way to an own page, by a link, a
     * redirect or a step back ({@link #goBack()}).
     */
    private void addJsFor(String url) {
        // A URL without a host, such as about:blank, yields a null host. equalsIgnoreCase(null) is
        // false, so the bridge is removed for it.
        String host = Uri.parse(url).getHost();
        for (String own : new String[] { RequestAddressUtil.getREQUEST_URL_PAY(), RequestAddressUtil.getREQUEST_URL_BBS(),
                RequestAddressUtil.getWebLogin(), RequestAddressUtil.getREQUEST_URL_NOTICE() }) {
            if (Uri.parse(own).getHost().equalsIgnoreCase(host)) {
                addJs(INTERFACE_NAME);
                return;
            }
        }
        // Both names are removed because subclasses may register their bridge under either name.
        mWebView.removeJavascriptInterface(INTERFACE_NAME);
        mWebView.removeJavascriptInterface(WebRegisterActivity.INTERFACE_NAME);
    }

    /** Goes one page back, the bridge first set for the page that comes back. */
    protected void goBack() {
        // Callers check canGoBack first, so the current index is at least 1 and index minus one is
        // a valid entry. For example, with history [A, B, C] at index 2, the bridge is set for B
        // and then the WebView moves back to B.
        WebBackForwardList history = mWebView.copyBackForwardList();
        addJsFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
        mWebView.goBack();
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
        	Log.e("devlog", "url-----------------:"+url);
        	// The URL is passed to UcdownloadMessage.checkAndDown and also stored in DataControl
        	// as the BBS load URL.
        	UcdownloadMessage.getInstance(BaseWebViewActivity.this).checkAndDown(url, BaseWebViewActivity.this);
        	DataControl.getInstance(BaseWebViewActivity.this).setBBsLoadUrl(url);
        }

    }
    
    
    @SuppressLint({"NewApi","SetJavaScriptEnabled"})
    protected void settingWeb(WebSettings settings){
        settings.setJavaScriptEnabled(true);//true,调用js代码
        //不使用缓存，总是从网络获取数据
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js可以打开window窗口
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);//true,DOM跟局部存储
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A false result means the back key was used to step back in the history. Returning true
        // consumes the key, so the activity stays open.
        if(!isOnKeyDownExit(keyCode)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    //点击back键 WebView 可以返回页面后退
    public boolean isOnKeyDownExit(int keyCode){
        // The result is true, meaning default handling continues, for any other key, when the
        // WebView is hidden (for example while the error panel shows), or when there is no
        // history.
        boolean exit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK 
                && mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) { // 表示按返回键
            // 时的操作
        	goBack(); // 后退
            exit = false;
        }else{
            exit = true;
        }
        return exit;
    }
    
    @Override
    public void onNaviBack() {
        // The title bar's back control follows the same rule, but closes the screen itself instead
        // of passing the event on.
        if(mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()){
        	goBack();
        }else{
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the intent is read first because getURL and getRequestURL may depend
        // on its extras, and clearCache runs before the request is sent.
        initIntent(getIntent());
        clearCache();
        postWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    protected void clearCache(){
    }
    
    @SuppressLint("NewApi")
    protected void postWebView(){
        if(mCenter == null){
            mCenter = AnzhiUserCenter.getInstance();
            Log.e("devlog", "mCenter is null");
        }
        if(mCenter.getCPInfo() == null){//通过有没有拿到CPInfo来判断是否已经初始化完成
            Log.e("devlog", "CPInfo is null");
        	finishAll();
        }else{//初始化完成
            String param ;
            // There are two query forms. With an interface name it is
            // "?interfaceName=<name>&appKey=<key>". Without one it is
            // "?appKey=<key>&token=<token>&type=<type>", for example "?appKey=k&token=t&type=0".
            // The token arrives already URL-encoded from getToken.
            if(!TextUtils.isEmpty(getInterfaceName())){
            	param ="?interfaceName="+getInterfaceName()+"&appKey="+mCenter.getCPInfo().getAppKey();
            } else {
            	param ="?appKey="+mCenter.getCPInfo().getAppKey()+"&token="+getToken()+"&type="+getType();
            }
            // The address is joined as base address plus subclass path plus query, for example
            // REQUEST_URL + getURL() + "?appKey=…".
            String postUrl = getRequestURL() + getURL() + param;
            LogUtils.e(TAG, "WebView postUrl = "+postUrl);
            LogUtils.e(TAG, "WebView postdata "+getPostData());
    		String secret = AnzhiUserCenter.getInstance().getCPInfo().getSecret();
    		// getPostData is called once for the log line and again here, so mTime ends up as the
    		// timestamp of the encrypted copy. The JSON is encrypted with the CP secret and posted
    		// as UTF-8 bytes.
    		String post = Des3Util.encrypt(getPostData(), secret);
    		RequestAddressUtil.showToast(this, postUrl);
    		LogUtils.e("baseweb", "加密后post:"+post);
            mWebView.postUrl(postUrl,EncodingUtils.getBytes(post,"UTF-8"));
        }
        
    }
    
    /**
     * 请求地址中的type参数，默认为0
     * @return
     */
    public int getType(){
    	return 0;
    }

    @Override
    public void onHandlerMessage(Message msg) {
        // Only message 0, sent by redirectNotFoundPage, is handled. It hides the WebView, shows
        // the error panel and keeps the failing URL. Other message codes are ignored.
        switch (msg.what) {
            case 0:
                mWebView.setVisibility(View.GONE);
                mErrorLay.setVisibility(View.VISIBLE);
                mRetryURL = (String) msg.obj;
                break;
        }
    }
    
    public String getPostData() {
        // Builds {"head":{appkey, version, sign, time, c}, "body":{msg, device, tel, ext}}. Any
        // exception is logged and the object built so far is returned, so a failure inside the
        // header gives "{}".
        JSONObject object = new JSONObject();
        try {
            //header
            mTime = createTime();
            JSONObject headObj = new JSONObject();
            headObj.put(APPKEY, AnzhiUserCenter.getInstance().getCPInfo().getAppKey());
            headObj.put(VERSION, getVersion());
            headObj.put(SIGN, "");
            headObj.put(TIME, mTime);
            headObj.put("c", DataControl.getInstance(this).getChannel());
            object.put(HEADER, headObj);
            //body
            JSONObject body = new JSONObject();
            //msg
            JSONObject msg = getMSG();
            body.put(MSG, msg);
            //device
            JSONObject device = new JSONObject();
            device.put(DEVICEID, SysUtils.getIMEI(this));
            device.put(OS, "android");
            device.put(OSVERSION, Build.VERSION.RELEASE);
            device.put(NETTYPE, SysUtils.getNetType(this));
            device.put(APPVERSION, SysUtils.getAppVersionCode(this));
            device.put(CHANNEL, "Anzhi");
            device.put(SERVERID, AnzhiUserCenter.getInstance().getServerId());
            device.put(DEVICE_TYPE, Build.MODEL);
            device.put(NET_SERVER, SysUtils.getNetOP(this));
            device.put(SCREEN, SysUtils.getScreenSize(this));
            device.put(IMSI, SysUtils.getIMSI(this));
            device.put(MAC, SysUtils.getMAC(this));
            device.put(SDK, Build.VERSION.SDK);
            body.put(DEVICE, device);
            //ext
            String tel = SysUtils.getTelNumber(this);
            body.put(TEL, tel);
            JSONObject ext = getEXT();
            // JSONObject.put with a null value removes the key, so a subclass that returns null
            // from getEXT sends no ext field at all.
            body.put(EXT, ext);
            object.put(BODY, body);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return object.toString();
    }
    
    /**
     * Subclass hooks: the msg and ext parts of the body, reading the intent, the URL path, the
     * optional interface name and the bridge object.
     */
    public abstract JSONObject getEXT();

    public abstract JSONObject getMSG();

    public abstract void initIntent(Intent intent);

    public abstract String getURL();
    
    public abstract String getInterfaceName(); 
    
    public abstract JsCallJavaInterface getJsCallJavaInterface();

    public String getVersion(){
        return SysUtils.getVersion();
    }
    
    public String getRequestURL(){
        // The base server address. Subclasses override it to load from a different address.
        return REQUEST_URL;
    }

    private String createTime() {
        // The time is formatted in the device's default time zone, at the moment of the call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
        Date now = new Date(System.currentTimeMillis());
        return sdf.format(now);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's click handling runs first. The only extra case here is the error panel,
        // which closes the screen.
        super.onClick(v);
        if(v == mErrorLay){
            finish();
        }
    }
    
    public String getToken(){
    	String token = null;
    	// The session token is encrypted with the CP secret and then URL-encoded, because the
    	// encrypted text is placed in the query string.
    	String encryptedToken = Des3Util.encrypt(AnzhiUserCenter.getInstance().getSessionToken(), AnzhiUserCenter.getInstance().getCPInfo().getSecret());
    	try {
    		token = URLEncoder.encode(encryptedToken,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return token;
    }
    
    /**
     * 网页端js对话框(confirm/alert/prompt)的回调，子类返回true表示已自行处理
     */
    public boolean onJsCallConfirm(WebView view, String url, String message, JsResult result){
        return false;
    }
    public boolean onJsCallAlert(WebView view, String url, String message, JsResult result){
        return false;
    }
    public boolean onJsCallPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result){
        return false;
    }
    

    /**
     * Subclasses may override this to react to load errors in their own way.
     */
    protected void redirectNotFoundPage(String failingUrl){
        sendMessage(0, failingUrl);
    }

    /**
     * A no-op hook, called from both onReceivedTitle and onPageFinished.
     */
    protected void changeTitle(String title){}
}
