package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseWebViewActivity {
	//公告详情
		private static String sContentUrl;
		private static final String TAG = "NoticeDetailActivity";
		
		private static final String SESSIONTOKEN = "sessiontoken";
		private static final String INTERFACE_NAME = "toNoticeDetail";

		//js调用java的接口对象
		class NoticeDetailJsCallJava implements JsCallJavaInterface {
			@JavascriptInterface
			public void Toast(String toast) {
				Toast.makeText(NoticeDetailActivity.this, toast, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public String getActionTitle() {
			Intent intent = getIntent();
			// Uses the "anzhi_title" extra when present, otherwise the "anzhi_notice_detail"
			// string resource.
			return intent.getStringExtra("anzhi_title") == null ? getString("anzhi_notice_detail") : intent.getStringExtra("anzhi_title");
		}


		@Override
		public String getRequestURL() {
			return sContentUrl;
		}
		
		
		@Override
		public View createView() {
			return super.createView();
		}
		
		@Override
		public void initIntent(Intent intent) {
			sContentUrl = intent.getStringExtra("content_url");
		}
		

		@Override
		public JSONObject getMSG() {
			// If a put fails, the exception is logged and the object is returned with whatever
			// fields were already added.
			JSONObject msg = new JSONObject();
			try {
				msg.put("time", getTime());
				msg.put(SESSIONTOKEN, AnzhiUserCenter.getInstance()
						.getSessionToken());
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
		public String getInterfaceName() {
			return INTERFACE_NAME;
		}

		@Override
		public JsCallJavaInterface getJsCallJavaInterface() {
			return new NoticeDetailJsCallJava();
		}

		@Override
		public String getURL() {
			return null;
		}

		@Override
		public String getToken() {
			return null;
		}

		@Override
		public void onNaviBack() {
			finish();
		}
		
		@Override
		protected void postWebView() {
			
			LogUtils.e(TAG, "noticeDetailActivity postWebView");
			WebView webView = getWebView();
			String postUrl = getRequestURL();
			
			if(!postUrl.startsWith("http://") && !postUrl.startsWith("https://")){
				postUrl = "http://" + postUrl;
			}
			
			// the url carries the session token, so it is not logged
			LogUtils.e(TAG, "WebView loading postUrl");
			webView.loadUrl(postUrl);
			
		}
		
		
}
