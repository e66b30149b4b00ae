/*
 * Shows one content page, whose address comes from the "content_url" intent extra, with zoom
 * enabled and the action bar hidden. postWebView is replaced with a plain GET load, so the base
 * class's encrypted POST, query string and token are not used for this page. The page gets a
 * bridge whose only method shows a toast, and the back control always closes the screen.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BigPtictureWebActivity extends BaseWebViewActivity {
    private static final String TAG = "NoticeDetailActivity";
    private static final String SESSIONTOKEN = "sessiontoken";
    /**
     * The field is static, so all instances share it and the most recently launched intent sets
     * it.
     */
    private static String sContentUrl;//内容地址
    
    @Override
    public String getActionTitle() {
        return getString("anzhi_notice_detail");
    }
    
    @Override
    public View createView() {
        View v = super.createView();
        setActionVisibility(false);
        return v;
    }
    
    @Override
    public void initIntent(Intent intent) {
    	// onCreate calls initIntent before postWebView, so the address is set before it is loaded.
    	sContentUrl = intent.getStringExtra("content_url");
    }
   
    public String getRequestURL(){
    	return sContentUrl;
    }

    @Override
    public String getInterfaceName() {
    	return null;
    }
    
    @SuppressLint({"NewApi","SetJavaScriptEnabled"})
    @Override
    protected void settingWeb(WebSettings settings) {
    	// Zoom is enabled before super applies the base settings.
    	mWebView.getSettings().setSupportZoom(true);
    	mWebView.getSettings().setBuiltInZoomControls(true); 
    	super.settingWeb(settings);
    }
    
    @Override
    public void onNaviBack() {
        // Back closes the screen even when the WebView has history.
        finish();
    }
    
    @Override
    protected void postWebView() {
    	LogUtils.e(TAG, "noticeDetailActivity postWebView");
        WebView webView = this.getWebView();
        String postUrl = this.getRequestURL();
        if(!postUrl.startsWith("http://") && !postUrl.startsWith("https://")){
            postUrl = "http://" + postUrl;
        }
        LogUtils.e(TAG, "WebView postUrl ="+postUrl);
        webView.loadUrl(postUrl);
    }
    
    @Override
    public JSONObject getMSG() {
        JSONObject msg = new JSONObject();
        try {
            msg.put(TIME, getTime());
            msg.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
        } catch (JSONException e) {
            LogUtils.e("",e);
        }
        return msg;
    }
    
    @Override
    public JSONObject getEXT() {
        return null;
    }

    @Override
    public JsCallJavaInterface getJsCallJavaInterface() {
        // A new bridge object is created on every call.
        return new BigPictureJsCallJava();
    }
    
    class BigPictureJsCallJava implements JsCallJavaInterface{
		@JavascriptInterface
        public void Toast(String msg){
            showToast(msg, Toast.LENGTH_SHORT);
        }
    }
    
    @Override
    public String getURL() {
        return null;
    }

    @Override
	public String getToken() {
    	return null;
	}
}
