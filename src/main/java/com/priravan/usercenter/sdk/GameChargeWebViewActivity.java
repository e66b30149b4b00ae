/*
 * Runs the in-game payment page in a WebView and carries out the payments and texts that the page
 * asks for through the "topay" JavaScript bridge. Bridge calls from the page store the page's
 * callback name, and some queue a message code through the inherited sendMessage.
 * onHandlerMessage, onActivityResult, the Alipay worker and the SMS sent-broadcast receiver then
 * report the outcome by calling that JavaScript function with '1', '2' or '0'. The ispay flag
 * stops a second card or Alipay payment from starting while one is running, and onResume clears it
 * again. The broadcast receiver is registered in initIntent and unregistered in onDestroy.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.control.AppCfgControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.inter.AnzhiCallback;
import com.priravan.usercenter.sdk.item.PaymentItem;
import com.priravan.usercenter.sdk.util.CreateCallbackJsonStr;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.PayResult;
import com.priravan.usercenter.sdk.util.SysUtils;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameChargeWebViewActivity extends BaseWebViewActivity {
	private static final String TAG = "GameChargeWebViewActivity";
	private static final String SMS_TAG = "anzhi_MsgInfo";
	public static final String EXTRA_CALLBACK_INFO  = "CALL_BACK_INFO";
    /**
     * Static reference to the running instance, passed to UPPayAssistEx as the context that starts
     * the payment screen.
     */
    private static Activity activity;
	private static final String URL_TOKEN = "mweb";

	private static final String INTERFACE_NAME = "topay";
	private static final String PRICE = "price";
	private static final String SESSIONTOKEN = "sessiontoken";
	private static final String WHICH = "which";
	private static final String DESC = "desc";
	private static final String ISCALLBACK = "iscallback";
	private static final String CALLBACKINFO = "callbackinfo";
	private static final String SEND_MESSAGE_ACTION = "ucenter.action.SEND_MESSAGE_RESULT";
	private static final String CODE_SUCCEED = "0000";
    
	public static final String EXTRA_PAYITEM = "EXTRA_PAYITEM";
	private static final int ALI_CODE = 10;
	private static final int WeChat_CODE = 11;
	private static final int NEW_UNIONPAY_PAY = 23;
	/**
	 * Order from the EXTRA_PAYITEM intent extra; initIntent replaces a missing one with an empty
	 * PaymentItem, so getMSG never sees null.
	 */
	private PaymentItem mPayItem;
	/**
	 * Name of the page's JavaScript function that receives results. Each channel's result code
	 * builds a call such as "fn('1')" from it, so it holds whatever the last bridge call stored.
	 */
	private String mCallbackInfoMethod;

    public static final int KEY_ALI_NEW_SDK_RESULT = 12;
    public static final int KEY_SEND_FAIL = 13;
    public static final int KEY_BACK_FINISH = 1;
    public static final int KEY_BACK_UNABLE = 2;
    
	/**
	 * Written by the page through setKeyBackState; the back handling shown here does not read it.
	 */
	private int keyBackstate = 0;

	private SendMessageReceiver mReceiver;

	public boolean time;
	
	@Override
	protected String getActivityTag() {
		return "gamePay";
	}

	@Override
	public String getToken() {
		return null;
	}

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_pay_center");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the static reference is already set when the base
		// setup runs.
		activity = this;
		super.onCreate(savedInstanceState);
	}


    /**
     * Object exposed to the page under the name "topay". WebView calls its methods on a background
     * thread, which is why UI work is routed through the handler or post.
     */
    class PayJsCallJava implements JsCallJavaInterface {

        /* dispatches the payment to the SDK of the given channel */
        @JavascriptInterface
        public void pay(String payType, String json, String price, String orderId, String sign, int payChannel, String callbackMethod)
        {
            // Channels 9 and 17 first check ispay and clear it, so a second tap before a result or
            // onResume only shows a toast. Channel 16 has no such guard.
            if (payChannel == 9) {
                if (ispay == false) {
                    showToast("支付宝拦截—————测试", Toast.LENGTH_SHORT);
                    return;
                } else {
                    ispay = false;
                    mCallbackInfoMethod = callbackMethod;
                    GameChargeWebViewActivity.this.price = price;
                    GameChargeWebViewActivity.this.orderId = orderId;
                    GameChargeWebViewActivity.this.sendMessage(NEW_UNIONPAY_PAY);
                    UPPayAssistEx.startPayByJAR(activity, PayActivity.class,null, null,json, "00");

                }
            } else if (payChannel == 17) {
                if (ispay == false) {
                    showToast("支付宝拦截—————测试", Toast.LENGTH_SHORT);
                    return;
                } else {
                    ispay = false;
                    mCallbackInfoMethod = callbackMethod;
                    GameChargeWebViewActivity.this.sendMessage(ALI_CODE, json);
                }
            } else if (payChannel == 16) {
                if(!AppManager.getInstance(GameChargeWebViewActivity.this).isInstalled("com.tencent.mm", 520, true)) {
                    showToast("您尚未安装微信，请安装后重试", Toast.LENGTH_SHORT);
                } else {
                	mCallbackInfoMethod = callbackMethod;
                	GameChargeWebViewActivity.this.sendMessage(WeChat_CODE, json);

                }
            }
        }
    	
    	/**
    	 * Variant without a callback name: mCallbackInfoMethod keeps its earlier value, and ispay
    	 * is neither checked nor changed.
    	 */
    	@JavascriptInterface
        public void pay(String payType, String json, String price, String orderId, String sign, int payChannel) {
    		LogUtils.e(TAG, "payType = "+payType+"payChannel"+payChannel);
    		if(payChannel==9){
                GameChargeWebViewActivity.this.price = price;
                GameChargeWebViewActivity.this.orderId = orderId;
                GameChargeWebViewActivity.this.sendMessage(NEW_UNIONPAY_PAY);
                UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, json, "00");
    		}else if(payChannel == 16){//微信
    			GameChargeWebViewActivity.this.sendMessage(WeChat_CODE,json);
    		}
    		
        }

        /**
         * Maps the page's code before passing the result to the host's AnzhiCallback: "1" becomes
         * "200", "2" or "3" become "201", and anything else, such as "0", passes through
         * unchanged. Exceptions from the callback are logged so that they never reach the
         * JavaScript bridge.
         */
        @JavascriptInterface
        public void orderResult(String payType, String orderId, String price, String code, String desc, String time) {
        	LogUtils.e(TAG, "payType = "+payType+" orderId = "+orderId+" price "+price+" code "+code
            		+" time "+time);
        	if("1".equals(code)) {
        		code = "200";
        	} else if("3".equals(code) || "2".equals(code)) {
        		code = "201";
        	}
        	AnzhiCallback callback = AnzhiUserCenter.getInstance().getCallback();
        	String result = CreateCallbackJsonStr.getPayResultCallbackData(payType, orderId, price, code, desc, time);
        	if(callback != null) {
        		try {
					callback.onCallback(AnzhiUserCenter.getInstance().getCPInfo(), result);
				} catch (Exception e) {
					LogUtils.e("", e);
				}
        	}
        }

        /**
         * Stores the page's back-key state in keyBackstate.
         */
        @JavascriptInterface
        public void setKeyBackState(int backstate) {
            keyBackstate = backstate;
        }
        
		/**
		 * Sends a text only when SysUtils.getNetOP is non-zero and equals the page's type. For
		 * example, op 1 with type "2" reports '0' at once through KEY_SEND_FAIL. Otherwise the
		 * user is asked to confirm, and the progress dialog is shown on agreement.
		 */
		@JavascriptInterface
		@SuppressLint("NewApi") 
		public void sendMessage(String channelNumber, String content,String callbackMethod, 
				String type, String repuestNum, String account, String success) {
			mCallbackInfoMethod = callbackMethod;
			int op = SysUtils.getNetOP(GameChargeWebViewActivity.this);
			LogUtils.e(TAG, "sendMessage type:"+type+",op:"+op+","+mCallbackInfoMethod);
			LogUtils.e(TAG, "sendMessage channelNumber:"+channelNumber+",content:"+content);
			LogUtils.e(TAG, "sendMessage channelNumber:"+channelNumber+",content:"+repuestNum);
			
			if(op == 0 || op != Integer.parseInt(type)) {
				GameChargeWebViewActivity.this.sendMessage(KEY_SEND_FAIL);
				return;
			}
			confirmSms(channelNumber, content, true);
		}
		
		
		/**
		 * Same check as the seven-argument form, but confirmSms runs without the progress dialog.
		 */
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void sendMessage(String channelNumber,String content,
				String callbackMethod, String type) {
			mCallbackInfoMethod = callbackMethod;
			int op = SysUtils.getNetOP(GameChargeWebViewActivity.this);
			LogUtils.e(SMS_TAG, "sendMessage type:"+type+",op:"+op+","+mCallbackInfoMethod);
			LogUtils.e(SMS_TAG, "sendMessage channelNumber:"+channelNumber+",content:"+content);
			
			if(op == 0 || op != Integer.parseInt(type)) {
				GameChargeWebViewActivity.this.sendMessage(KEY_SEND_FAIL);
				return;
			}
			confirmSms(channelNumber, content, false);
		}

        /**
         * Types "1" and "2" log out and open the bind window. Type "3" opens
         * CurrencyChargeWebViewActivity and finishes this screen. Other types do nothing.
         */
        @JavascriptInterface
        public void go(String type) {
            if ("1".equals(type) || "2".equals(type)) {
                logoutfinishAll();
                startBindWindow(GameChargeWebViewActivity.this, 1);
            } else if ("3".equals(type)) {
                Intent intent = new Intent(GameChargeWebViewActivity.this, CurrencyChargeWebViewActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @JavascriptInterface
        public void closeback() {
        }

        /**
         * Does the same as go("3").
         */
        @JavascriptInterface
        public void goRecharge() {
            Intent intent = new Intent(GameChargeWebViewActivity.this, CurrencyChargeWebViewActivity.class);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void Toast(String toast) {
            showToast(toast, Toast.LENGTH_SHORT);
        }

        @JavascriptInterface
        public void resLogin(String toast) {
            login(toast);
        }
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
    protected boolean isOrientation() {
        return false;
    }

    @SuppressLint("Override")
    @Override
    public View getMyActionBar() {
        return super.getMyActionBar();
    }

    @Override
    protected boolean isService() {
        return true;
    }

    @Override
    public JsCallJavaInterface getJsCallJavaInterface() {
        return new PayJsCallJava();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	protected void settingWeb(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
        
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);//重新从网络载入数据
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setDefaultTextEncodingName("UTF-8");//设置默认的编码格式
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);// 不缩放在webview控件中全屏显示
    }

    /**
     * The back action depends on the current URL. A URL in the "my" monitor list closes
     * everything, a URL in the "other" list keeps the page, and any other URL goes back in
     * history. When the WebView is hidden or has no history, everything closes.
     */
    @Override
    public void onNaviBack() {
    	String url = mWebView.getUrl();
        if (mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
        	if(isMonitoredUrl(AppCfgControl.CFG_TAG_PAY_MY_MONITOR_URL, url)) {
        		finishAll();
        	} else if(isMonitoredUrl(AppCfgControl.CFG_TAG_PAY_OTHER_MONITOR_URL, url)) { 
        		// stay on the current page
        	} else {
        		goBack();
        	}
        } else {
            finishAll();
        }
    }
    
    /**
     * Reads a JSON array of URL fragments from Preferences and does a substring match against each
     * one. For example, the entry "pay/result" matches ".../pay/result?id=1". An empty preference,
     * an empty URL or malformed JSON gives false.
     */
    private boolean isMonitoredUrl(String prefKey, String url) {
    	String urlsJson = Preferences.getInstance(this).getString(prefKey, null);
        if(!TextUtils.isEmpty(urlsJson) && !TextUtils.isEmpty(url)) {
        	try {
				JSONArray json = new JSONArray(urlsJson);
				for(int i=0; i<json.length(); i++){
					if(url.contains(json.get(i).toString())) {
						return true;
					}
				}
				return false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return false;
    }

    //自己处理物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onNaviBack and consumes the event, so the
        // monitored-URL rules apply to it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNaviBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);//由系统来处理
        }
    }


    @Override
    public JSONObject getEXT() {
        return null;
    }

    /**
     * Builds the order message for the page. A JSONException is swallowed, so the object may come
     * back with only the keys put before the failure.
     */
    @Override
    public JSONObject getMSG() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", getTime());
            json.put("sessiontoken", AnzhiUserCenter.getInstance().getSessionToken());
            json.put("desc", mPayItem.getDesc());
            json.put("which", mPayItem.getWhich());
            // Rounds the money half-up to two places and then goes through float. A money of
            // 12.345 gives "12.35", and 10 gives "10.0", not "10.00".
            String pricestr = String.valueOf(new BigDecimal(String.valueOf(mPayItem.getMoney())).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
            json.put("price", pricestr);
            json.put("iscallback", 0);
            json.put("callbackinfo", mPayItem.getCallBackInfo());
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Registers the SMS sent-result receiver here, so it is in place before any text can be sent.
     */
    @Override
    public void initIntent(Intent intent) {
    	registerReceiver();
        mPayItem = intent.getParcelableExtra(EXTRA_PAYITEM);
        if(mPayItem == null) {
        	mPayItem = new PaymentItem();
        }
    }
    
    /**
     * desc:注册短信发送广播
     */
    private void registerReceiver(){
   	 // Listens only for SEND_MESSAGE_ACTION, the action carried by the PendingIntent that
   	 // confirmSms attaches to each text.
   	 mReceiver = new SendMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_MESSAGE_ACTION);
        registerReceiver(mReceiver, filter);
   }
    
    /**
     * desc:注销短信发送广播
     */
    private void unRegisterReceiver(){
   	 // The null check keeps onDestroy from unregistering a receiver that initIntent never created.
   	 if(mReceiver != null) unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        unRegisterReceiver();
    }

    /**
     * True while a card or Alipay payment may start. It is cleared when such a payment begins and
     * set again in onResume and on failure paths.
     */
    private boolean ispay = true;
    /**
     * Set by SendMessageReceiver on any broadcast it gets; the 50-second timer in confirmSms reads
     * it.
     */
    private boolean isMsg = false;

    public int paytype() {
        return 0;
    }
    

    /**
     * Re-enables payment whenever the screen comes back to the front, for example after a payment
     * screen closes, whatever that payment's result.
     */
    @Override
    protected void onResume() {
    	ispay = true;
        super.onResume();
    }
    
    /**
     * Runs the handler codes that the bridge, the Alipay worker and the SMS paths queue through
     * sendMessage.
     */
    @Override
    public void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case ALI_CODE:
            	// The bridge JSON is URL-decoded once, and its "content" field is decoded again
            	// before signing.
            	String orderJson = Uri.decode(msg.obj.toString());
            	try {
					JSONObject json = new JSONObject(orderJson);
					String orderInfo = json.optString("content");
					String decodedOrderInfo = Uri.decode(orderInfo);
					String sign = json.optString("sign");
			        // Builds the Alipay order string as content&sign="<sign>"&sign_type="RSA". For
			        // example, content a=1 and sign xyz give a=1&sign="xyz"&sign_type="RSA".
			        String info = decodedOrderInfo + "&sign=\"" + sign + "\"&" + getSignType();
			        alipay(info);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
                break;

            case KEY_ALI_NEW_SDK_RESULT:  //支付宝新版sdk
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // "9000" calls the page with '1', and "8000" (still being confirmed) calls it with
                // '2'. Any other status re-enables payment and only shows a toast, without calling
                // the page.
                Log.e("xugh","resultStatus:"+resultStatus);
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    getWebView().loadUrl("javascript:" + mCallbackInfoMethod + "('1')");
                    Toast.makeText(
                            GameChargeWebViewActivity.this, "支付成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(
                                GameChargeWebViewActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                        getWebView().loadUrl("javascript:" + mCallbackInfoMethod + "('2')");
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，
                        // 或者系统返回的错误
                        ispay = true;
                        Toast.makeText(
                                GameChargeWebViewActivity.this, "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // Shows progress and hands the URL-decoded order string to IpaynowPlugin;
            // onActivityResult dismisses the progress dialog.
            case WeChat_CODE:
				showProgressDialogNoFullScreen();
				String msgInfo = msg.obj.toString();
				String wechat_result = Uri.decode(msgInfo);
				IpaynowPlugin.pay(this, wechat_result);
				break;

            // Tells the page '0' for a failed operator check, a refused confirmation or an SMS
            // timeout.
            case KEY_SEND_FAIL:
            	Log.e("xugh", "--------短信----------:"+mCallbackInfoMethod);
            	getWebView().loadUrl("javascript:"+mCallbackInfoMethod+"('0')");
            	break;
            // Code 16 opens the progress dialog that confirmSms requests, and 17 dismisses it.
            case 16:
            	showProgressDialogNoFullScreen();
				break;
            case 17:
            	dismissProgress();
            	break;
            default:
                break;
        }
    }

    /**
     * Price and order id stored by the channel 9 pay calls before the card payment screen starts.
     */
    private String orderId;
    private String price;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Dismisses progress before looking at the result, so the dialog opened for the payment
    	// closes even when data is null.
    	dismissProgress();
        // 接受银联sdk返回的数据
        if (data != null) {
            Bundle bundle = data.getExtras();
            // bundle中包含支付结果
            String pay_result = bundle.getString("pay_result");
            Log.e("xugh", "---------pay_result-------" + pay_result);
            // Reads the card payment result from the "pay_result" extra, ignoring case. Success
            // calls the page with '1'. Fail or cancel shows a toast and re-enables payment, and
            // any other value only re-enables payment.
            if (pay_result.equalsIgnoreCase("success") || pay_result.equalsIgnoreCase("[success]支付成功")) {
            	Log.e("xugh", "mCallbackInfoMethod:"+mCallbackInfoMethod);
                getWebView().loadUrl("javascript:"+mCallbackInfoMethod+"('1')");
            } else if (pay_result.equalsIgnoreCase("fail") || pay_result.equalsIgnoreCase("cancel") || pay_result.equalsIgnoreCase("[fail]支付失败") || pay_result.equalsIgnoreCase("[cancel]支付取消")) {
                showToast("支付失败", Toast.LENGTH_SHORT);
                ispay = true;
            } else {
                ispay = true;
            }
        }

    }
    /**
     * PayTask.pay blocks, so it runs on CommonTaskExecutor; its result string comes back to the
     * handler as KEY_ALI_NEW_SDK_RESULT.
     */
    @SuppressLint("NewApi") public void alipay(final String info) {
        final PayTask payTask = new PayTask(this);
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Skips the payment if the screen has already closed before the task ran.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                String result = payTask.pay(info);
                sendMessage(KEY_ALI_NEW_SDK_RESULT, result);
            }
        });
    }

    /**
     * Suffix appended after the sign in the ALI_CODE order string.
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Shows a non-cancelable confirm dialog. Each button confirms or cancels the JsResult, so the
     * page's confirm() always gets an answer.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onJsCallConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(getString("anzhi_pay_dialog_msg") + message);
        build.setNeutralButton(getString("anzhi_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        build.setNegativeButton(getString("anzhi_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        build.setCancelable(false);
        build.show();
        return true;
    }

    /**
     * Alert dialog with a single OK button that can't be dismissed any other way, so the JsResult
     * is always confirmed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onJsCallAlert(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(message);
        build.setNeutralButton(getString("anzhi_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        });
        build.setCancelable(false);
        build.show();
        return true;
    }

    /**
     * Prompt dialog from the azuc_javascript_prompt_dialog layout. OK returns the edited text.
     * Cancel, and also dismissing the dialog, cancels the result, so the page's prompt() always
     * gets an answer.
     */
    @SuppressWarnings("deprecation")
    public boolean onJsCallPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        View v = View.inflate(this, getLayoutId("azuc_javascript_prompt_dialog"), null);
        TextView textView = (TextView) findViewByName(v, "JavaScriptPromptMessage");
        textView.setText(message);
        final EditText editText = (EditText) findViewByName(v, "JavaScriptPromptInput");
        editText.setText(defaultValue);
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setView(v);
        build.setNeutralButton(getString("anzhi_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.confirm(editText.getText().toString());
            }
        });
        build.setNegativeButton(getString("anzhi_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        build.show();
        return true;
    }
    
    
    /**
     * The page's SMS goes out only once the user agrees to send this text to this number; a refusal
     * tells the page '0', as a failed send does. After the send, 50 s without a sent-result also
     * tell it '0'. With showProgress the progress dialog opens when the user agrees.
     */
    private void confirmSms(final String channelNumber, final String content, final boolean showProgress) {
        // Posted because dialogs must be built on the UI thread, while the bridge methods that
        // call this run on a WebView thread.
        post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder build = new AlertDialog.Builder(GameChargeWebViewActivity.this);
                build.setMessage("确认发送短信至" + channelNumber + "：" + content);
                build.setNeutralButton(getString("anzhi_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog goes through handler code 16 and is not opened
                        // directly.
                        if (showProgress) {
                            GameChargeWebViewActivity.this.sendMessage(16);
                        }
                        SmsManager sm = SmsManager.getDefault();
                        // The sent-result PendingIntent carries SEND_MESSAGE_ACTION, which
                        // SendMessageReceiver turns into '1' or '0' for the page.
                        Intent sentIntent = new Intent(SEND_MESSAGE_ACTION);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(GameChargeWebViewActivity.this,
                                0, sentIntent, 0);
                        sm.sendTextMessage(channelNumber, null, content, pendingIntent, null);
                        // Waits 50 seconds on the executor. If no sent-result broadcast has been
                        // seen by then and the WebView exists, the page gets '0'.
                        CommonTaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(50 * 1000);
                                    if(mWebView!=null&&!isMsg){
                                        GameChargeWebViewActivity.this.sendMessage(KEY_SEND_FAIL);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                    }
                });
                // Refusing to send tells the page '0' through KEY_SEND_FAIL.
                build.setNegativeButton(getString("anzhi_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GameChargeWebViewActivity.this.sendMessage(KEY_SEND_FAIL);
                    }
                });
                build.setCancelable(false);
                build.show();
            }
        });
    }
    
    /**
     * Turns the SMS sent-result broadcast into a page callback: RESULT_OK gives '1', and any other
     * result code gives '0'.
     */
    private class SendMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.e(TAG, "SendMessageReceiver:"+intent.getAction());
			// Set before the action check, so any broadcast that reaches this receiver stops the
			// 50-second timeout from reporting failure.
			isMsg = true;
			if(SEND_MESSAGE_ACTION.equals(intent.getAction())) {
				int result = getResultCode();
				LogUtils.e(TAG, "SendMessageReceiver result:"+result);
				LogUtils.e(TAG, "SendMessageReceiver mCallbackInfoMethod:"+mCallbackInfoMethod);
				if(result == Activity.RESULT_OK) {
					getWebView().loadUrl("javascript:" + mCallbackInfoMethod + "('1')");
				} else {
					getWebView().loadUrl("javascript:" + mCallbackInfoMethod + "('0')");
				}
			}
		}
    	
    }

}
