/*
 * Shows a full-screen progress dialog, checks on a background task whether the user is still
 * online, then opens the screen chosen by the launching intent. onCreate reads the selector and
 * gift tab extras before starting the check. The worker posts ONLINE_CHECK_SUCCESS or
 * ONLINE_CHECK_FAILED, which onHandlerMessage turns into the payment, user centre, feedback or
 * gift bag screen, or a login call, before closing itself. Payment goes ahead even when the check
 * fails.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.market.protocol.GetGiftBagsProtocol;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.item.PaymentItem;
import com.priravan.usercenter.sdk.protocol.CheckUserOnlineProtocol;

import java.util.ArrayList;

public class LoadingActivity extends BaseActivity {

	private static final String TAG = "anzhiload";
	
	//检测用户在线 成功
	public static final int ONLINE_CHECK_SUCCESS = 0;
	
	//检测用户在线 失败
	public static final int ONLINE_CHECK_FAILED = 4;
	
	//打开充值界面
	public static final int SELECT_PAY = 1;
	
	//打开用户信息界面
	public static final int SELECT_USER_INFO = 2;
	
	//进入问题反馈 
	public static final int SELECT_FEEDBACK = 3;
	
	//查询礼包接口
	public static final int SELECT_GIFT_BAG = 4;
	
	//关闭loading框
	public static final int CLOSE_LOADINF = 5;
	
	//跳转到全部礼包tab页
	public static final int OPEN_GIFT_ALL = 6;
	
	//跳转到我的礼包tab页
	public static final int OPEN_GIFT_MY = 7;
	

	
	/**
	 * Intent extra keys read by this activity; EXTRA_PAYITEM is also reused as the key when
	 * forwarding the PaymentItem to the charge screen.
	 */
	public static final String EXTRA_PAYITEM = "EXTRA_PAYITEM";
	public static final String EXTRA_SELECT_ACTIVITY = "EXTRA_SELECT";
	
	public static final String GIFTBAG_TAB = "GIFTBAG_TAB";
	
	/**
	 * Selector taken from EXTRA_SELECT_ACTIVITY; the default 0 matches no SELECT_ case, so after a
	 * successful check the progress is dismissed and nothing is opened.
	 */
	private int mSelectActivity = 0;
	private int gift_tab ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both extras are read before checkUserOnlineState starts the worker, because the worker's
		// run() reads mSelectActivity.
		mSelectActivity = getIntent().getIntExtra(EXTRA_SELECT_ACTIVITY, 0);
		gift_tab = getIntent().getIntExtra(GIFTBAG_TAB, 0);

		checkUserOnlineState();
	}

	@Override
	public View createView() {
		// No content view is built; only the progress dialog is shown while the check runs.
		setActionVisibility(false);
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {

		case ONLINE_CHECK_SUCCESS:
			Intent intent = null;
			switch (mSelectActivity) {
			case SELECT_PAY:

				intent = new Intent(this,GameChargeWebViewActivity.class);
				// The PaymentItem from this activity's own intent is passed on unchanged under the
				// same key.
				PaymentItem payItem = getIntent().getParcelableExtra(EXTRA_PAYITEM);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra(EXTRA_PAYITEM, payItem);				

				startActivity(intent);
				// Each route finishes this activity so it does not stay behind the screen it
				// opened.
				finish();
				dismissProgress();

				break;
			case SELECT_USER_INFO:
				// The target depends on the game type in mCpInfo: the standalone user centre or
				// the online-game user centre.
				if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
					intent = new Intent(this, UserCenterStandaloneActivity.class);
				}
				
				if (mCpInfo.getGameType() == CPInfo.ONLINE_GAME) {
					intent = new Intent(this, UserCenterMainActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				finish();
				dismissProgress();
				break;
			case SELECT_FEEDBACK:
				intent = new Intent(this,FeedbackWebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				finish();
				dismissProgress();
				break;
			case SELECT_GIFT_BAG:
				if(gift_tab == 0){
					// Only gift_tab 0 queries gifts. The request runs on CommonTaskExecutor, and
					// the result returns as OPEN_GIFT_ALL carrying the data, or as CLOSE_LOADINF
					// for any code other than 200.
					final GetGiftBagsProtocol giftProtocol = new GetGiftBagsProtocol(this, null, null, -1, -1);
					Runnable runne=new Runnable() {
						public void run() {
							int code = giftProtocol.request();
							if(code == 200){
								sendMessage(OPEN_GIFT_ALL, giftProtocol.getData());
							}else{
								sendMessage(CLOSE_LOADINF);
							}
						}
					};
					CommonTaskExecutor.execute(runne);
				}
				break;
			default:
				break;

			}
			dismissProgress();


			break;

		case ONLINE_CHECK_FAILED:
			// msg.obj is the description from CheckUserOnlineProtocol, passed to login before this
			// activity closes.
			login((String) msg.obj);
			finish();
			dismissProgress();
			break;
		//关闭loading框
		case CLOSE_LOADINF:
			finish();
			dismissProgress();
			break;
		case OPEN_GIFT_ALL:
			dismissProgress();
			@SuppressWarnings({"unchecked", "rawtypes"})
			ArrayList gifts = (ArrayList) msg.obj;
			intent = new Intent(this,GiftBagActivity.class);
			intent.putParcelableArrayListExtra(GiftBagActivity.GIFT_ALL_INFO, gifts);
			intent.putExtra(GiftBagActivity.GIFT_BAG_TYPE, 0);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public int getBackGroundColor() {
		return 16777215;
	}

	@Override
	public String getActionTitle() {
		return null;
	}
	
	
	final private void checkUserOnlineState(){
		// The dialog stays up until one of the handler branches dismisses it.
		showProgressDialogFullScreen();
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				CheckUserOnlineProtocol protocol = new CheckUserOnlineProtocol(LoadingActivity.this, AnzhiUserCenter.getInstance().getCPInfo());
				int code = protocol.request();
				//检测失败时仍可进入充值界面
				if(200 == code||mSelectActivity==SELECT_PAY){
					sendMessage(ONLINE_CHECK_SUCCESS);
				}else{
					sendMessage(ONLINE_CHECK_FAILED, protocol.getCodeDesc());
				}
			}
		};
		
		CommonTaskExecutor.execute(runnable);
		
	}

  

}
