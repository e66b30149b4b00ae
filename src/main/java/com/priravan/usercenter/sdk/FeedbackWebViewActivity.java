/*
 * Customer-service page on BaseWebViewActivity, whose request URL comes from RequestAddressUtil.
 * Two native buttons in feedbackLay open MyFeedbackActivity and OnlineFeedbackActivity, and the
 * static fromTag decides whether that row is shown. When the page calls startFeedbackDetail, the
 * row is hidden and the title replaced. Back navigation through onNaviBack or the back key
 * restores the title and, for fromTag 1, the row. getMSG sends the time, the session token and the
 * device phone number to the page.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {
	public static final String FROM_TAG = "FROM_TAG";
	//固定参数
    private static final String URL_TOKEN = "mweb/usrservice";
    private static final String INTERFACE_NAME = "feedbackSDKIndex";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String TELPHONE = "telphone";
    /**
     * Static, so it is shared by every instance and kept between launches; it must be set before
     * starting the screen, and onDestroy puts it back to 1.
     */
    public  static int fromTag = 1;//1：显示反馈入口，2：隐藏反馈入口，默认值为1
    private Button mMyFeedbackBtn;
    private Button mOnlineFeedbackBtn;
    
	@Override
	public String getActionTitle() {
		return getString("anzh_title_customer");
	}

	@Override
	public View createView() {
		return super.createView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons are looked up only on the visible path, so with fromTag 2 both stay null and
		// onClick matches neither.
		if (fromTag == 2) {
			feedbackLay.setVisibility(View.GONE);
		} else {
			
			feedbackLay.setVisibility(View.VISIBLE);
			mMyFeedbackBtn = (Button) findViewByName(feedbackLay, "myfeedback");
			mOnlineFeedbackBtn = (Button) findViewByName(feedbackLay, "onlinefeedback");
			mMyFeedbackBtn.setOnClickListener(this);
			mOnlineFeedbackBtn.setOnClickListener(this);
		}
		
	}
	
	@Override
    public void initIntent(Intent intent) {
        
    }

    @Override
    public String getURL() {
        return URL_TOKEN;
    }
    
    @Override
	public String getRequestURL() {
	
		return RequestAddressUtil.getREQUEST_URL_RETROACTION();
	}

    @Override
    public String getInterfaceName() {
        return null;
    }
    
	@Override
	public int getType() {
		// fromTag 1 keeps the parent's type; any other value reports type 1.
		return fromTag == 1 ? super.getType() : 1;
	}
	
	@Override
	public void onNaviBack() {

	    mTxtViewTitle.setText("客服中心");
	    if (fromTag == 1) {
	        feedbackLay.setVisibility(View.VISIBLE);
	    }
		super.onNaviBack();
	}
	@Override
	protected void onDestroy() {
		fromTag = 1;
		
		// The script is sent while the web view still exists, before the base onDestroy runs.
		getWebView().loadUrl("javascript:doInitLocalStorage()");
		super.onDestroy();
	}
	
	@Override
	protected void settingWeb(WebSettings settings) {
	    settings.setJavaScriptEnabled(true); //支持js
        // LOAD_CACHE_ELSE_NETWORK uses cached content even when it has expired and only goes to
        // the network when nothing is cached. DOM storage is turned on for the page's
        // localStorage, which the doInitLocalStorage call in onDestroy relies on.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);//需要开启Web Storage  
	}

    @Override
    public JSONObject getMSG() {
        JSONObject json = new JSONObject();
        // A JSONException is only logged, so the page may get an object that lacks the later keys.
        try {
            json.put("time", getTime());
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
            json.put(TELPHONE, SysUtils.getTelNumber(this));
        } catch (JSONException e) {
            LogUtils.e("", e);
        }
        return json;
    }
    
	
    @Override
    public JSONObject getEXT() {
        return null;
    }

    @Override
    public JsCallJavaInterface getJsCallJavaInterface() {
        return new FeedbackJsCallJava();
    }
    
    /**
     * 
     * Js调用Java API,需要配合@JavascriptInterface使用,在此类实现类，仅供参考
     * 
     */
    class FeedbackJsCallJava implements JsCallJavaInterface {

        @JavascriptInterface
        public void calltel(String phoneNumber){
        	
            // ACTION_DIAL only fills the dialer with the number; it does not place the call.
            Intent intentPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNumber));
            intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentPhone);
        	
        }
        
        @JavascriptInterface
        public void Toast(String msg) {
            showToast(msg, Toast.LENGTH_SHORT);
        }
        
        @JavascriptInterface
        public void startFeedbackDetail(final String title){
        	
        	// Bridge methods are called on a WebView thread, so the view changes are posted to the
        	// UI thread.
        	FeedbackWebViewActivity.this.post(new Runnable() {
				
				@Override
				public void run() {
					mTxtViewTitle.setText(title);
					feedbackLay.setVisibility(View.GONE);
				}
			});
        }
    }
    
    
	@Override
	protected String getActivityTag() {
		return "Feedback";
	}
 
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mMyFeedbackBtn) {
			Intent intent = new Intent(this, MyFeedbackActivity.class);
			startActivity(intent);
		}
		if (v == mOnlineFeedbackBtn) {
			Intent intent = new Intent(this, OnlineFeedbackActivity.class);
			intent.putExtra(FROM_TAG, OnlineFeedbackActivity.FROM_NO_VIP);
			startActivity(intent);
		}
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Restores the header before the parent handles the key, doing for the hardware back key
        // what onNaviBack does.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            
        {
            mTxtViewTitle.setText("客服中心");
            if (fromTag == 1) {
                feedbackLay.setVisibility(View.VISIBLE);
            }
        }
        return super.onKeyDown(keyCode, event);
	}
}
