/*
 * Opens the currency recharge page by reusing GameChargeWebViewActivity with its own JS interface
 * name. getMSG sends the time and session token, and paytype reports 1.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *充币
 *
 */
public class CurrencyChargeWebViewActivity extends GameChargeWebViewActivity {
    private static final String INTERFACE_NAME = "torecharge";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String TIME = "time";
    
	@Override
	public String getInterfaceName() {
		return INTERFACE_NAME;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public JSONObject getMSG() {
		// A JSONException is only logged, so the returned object may lack the keys after the
		// failing put.
		JSONObject json = new JSONObject();
        try {
            json.put(TIME, getTime());
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
        } catch (JSONException e) {
            LogUtils.e("", e);
        }
        return json;
	}

	@SuppressLint("Override")
	@Override
    public View getMyActionBar() {
	    return super.getMyActionBar();
	}

	@Override
	public void onNaviBack() {
	    // Back steps through the web history while the page is shown and has history; a hidden web
	    // view, or the first page, closes the screen.
	    if(mWebView.getVisibility() == View.VISIBLE) {
	        if(mWebView.canGoBack()) {
	            goBack();
	        }else {
	            finish();
	        }
	    }else {
	        finish();
	    }
	}
	
	@Override
    public int paytype() {
        return 1;
    }
	
	/**
	 * The hardware back key follows the same rule as the action-bar back.
	 */
	@Override
	public void onBackPressed() {
		onNaviBack();
	}
}
