/*
 * Web page for sending online feedback, loaded from the retroaction address with the
 * "mweb/sendfeedbackidx" token. The launcher passes FROM_TAG as an int extra. When the page's
 * script calls doSubmit, that tag chooses whether VipFeedbackActivity or MyFeedbackActivity opens,
 * and this page then closes.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import org.json.JSONObject;

public class OnlineFeedbackActivity extends BaseWebViewActivity{
	//在线反馈
			private static final String URL_TOKEN = "mweb/sendfeedbackidx";

	
			public static final String FROM_TAG = "FROM_TAG";
			public static final int FROM_NO_VIP = 1;
			public static final int FROM_VIP = 2;
			
			private int fromTag;

			@Override
			protected void changeTitle(String title) {
				super.changeTitle(title);
				// Besides the base class handling, the new title is written into mTxtViewTitle.
				mTxtViewTitle.setText(title);
			}
			@Override
			public String getActionTitle() {
				return "在线反馈";
			}

			@Override
			public void initIntent(Intent intent) {
				// getInt returns 0 when FROM_TAG is missing, which matches neither constant, so
				// doSubmit then opens nothing and only finishes.
				fromTag = intent.getExtras().getInt(FROM_TAG);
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
			public JSONObject getMSG() {

				return null;
			}

			@Override
			public JSONObject getEXT() {

				return null;
			}

			//js调用java的接口对象
			class OnlineFeedbackJsCallJava implements JsCallJavaInterface {
				
				@JavascriptInterface
				public void Toast(String toast) {
					showToast(toast, Toast.LENGTH_SHORT);
				}
				@JavascriptInterface
				public void doSubmit(){
					// Runs on the WebView's JavaScript bridge thread; finish is called for every
					// tag value, including unknown ones.
					if(fromTag == FROM_VIP){
						startActivity(new Intent(OnlineFeedbackActivity.this,VipFeedbackActivity.class));
					}else if(fromTag == FROM_NO_VIP){
						startActivity(new Intent(OnlineFeedbackActivity.this,MyFeedbackActivity.class));
					}
					finish();
				}
				@JavascriptInterface
				public void resLogin(String toast) {
					// The text from the page is passed unchanged to the base login method.
					login(toast);
				}
			}

			@Override
			public JsCallJavaInterface getJsCallJavaInterface() {
				return new OnlineFeedbackJsCallJava();
			}
			
			@Override
			public void onNaviBack() {
				super.onNaviBack();
			}
}
