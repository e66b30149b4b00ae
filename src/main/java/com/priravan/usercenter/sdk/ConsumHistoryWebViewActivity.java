/*
 * Shows the recharge and spending history as a BaseWebViewActivity page. The base class takes the
 * path token, the JS interface name and the JSON from getMSG, which carries the current time and
 * the session token. ConsumHistoryJsCallJava gives the page a toast and a way to send the user
 * back to login.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *充值消费历史
 *
 */
public class ConsumHistoryWebViewActivity extends BaseWebViewActivity {
    private static final String URL_TOKEN = "mweb";
    private static final String INTERFACE_NAME = "toConsumAndRecharge";
    private static final String SESSIONTOKEN = "sessiontoken";
	@Override
	public String getActionTitle() {
	    return getString("anzhi_title_consum_history");
	}

    @Override
    public void initIntent(Intent intent) {
        
    }

    @Override
    public String getURL() {
        return URL_TOKEN;
    }

    @Override
    public String getInterfaceName() {
        return INTERFACE_NAME;
    }

    @Override
    public JSONObject getMSG() {
        // A JSONException is only logged, so the page may get an object that lacks the keys after
        // the failing put.
        JSONObject json = new JSONObject();
        try {
            json.put("time", getTime());
            json.put(SESSIONTOKEN, AnzhiUserCenter.getInstance().getSessionToken());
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
    protected boolean isService() {
        return true;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public JsCallJavaInterface getJsCallJavaInterface() {
        return new ConsumHistoryJsCallJava();
    }

    /**
     * 
     * Js调用Java API,需要配合@JavascriptInterface使用,在此类实现类，仅供参考
     * 
     */
    class ConsumHistoryJsCallJava implements JsCallJavaInterface {

        @JavascriptInterface
        public void Toast(String msg) {
            Toast.makeText(ConsumHistoryWebViewActivity.this, msg,
                    Toast.LENGTH_SHORT).show();
        }
        
        @JavascriptInterface
        public void resLogin(String toast){
        	Log.e("jscall", "relogin.......");
		    login(toast);
		    
        }
    }

}
