/*
 * Reuses the QQ web sign-in flow with the "weibo" page token and its own title. clearCache removes
 * all WebView cookies, so no earlier Weibo session carries over.
 */
package com.priravan.usercenter.sdk;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class OpenLoginforWeiboActivity extends OpenLoginforQQActivity {
	
	private static final String URL_TOKEN = "weibo";

	@Override
	protected void clearCache(){ 
		// createInstance must come first, because CookieSyncManager.getInstance throws if no
		// instance has been created.
		CookieSyncManager.createInstance(this);  
	    CookieSyncManager.getInstance().startSync();
	    CookieManager.getInstance().removeAllCookie();

	}
	
	@Override
	public String getURL() {
		return URL_TOKEN;
	}
	
	@Override
	public boolean isOnKeyDownExit(int keyCode) {
		return true;
	}
	
	@Override
	public String getActionTitle() {
		setActionVisibility(true);
		mIbPayClose.setVisibility(View.GONE);
		return "微博登录";
	}
	
}
