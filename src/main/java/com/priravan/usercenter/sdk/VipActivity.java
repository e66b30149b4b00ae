/*
 * Shows the VIP area and keeps it in step with the server. createView inflates the layout by
 * resource name and binds its widgets. It fills them from the cached mUserInfo, so the screen is
 * usable before any network call returns. Each onResume fetches VipInfo on a worker thread, stores
 * it in info and sends GET_INFO_SUCCESS; onHandlerMessage then applies it to the widgets on the
 * handler. onClick and accountService read the shared info and isVip, so several actions do
 * nothing until the first fetch succeeds.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.item.VipInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.protocol.GetVipInfoProtocol;
import com.priravan.usercenter.sdk.protocol.JsonProtocol;

public class VipActivity extends BaseActivity{
	
	/**
	 * Message code the worker in onResume sends after a successful fetch; onHandlerMessage
	 * switches on it.
	 */
	private final int GET_INFO_SUCCESS = 0;
	
	/** 
	 * 累计充值 
	 */
	private TextView tv_current_rechange;
	/** 
	 * 充值按钮 
	 */
	private Button btn_rechange;
	/** 
	 * 充值已达标提示 
	 */
	private TextView tv_finished;
	/** 
	 * 当前信息完善度 
	 */
	private TextView tv_current_connection;
	/** 
	 * 未完善联系方式 
	 */
	private TextView tv_connection;
	/** 
	 * 已完善联系方式 
	 */
	private TextView tv_connected;
	/** 
	 * 头像 
	 */
	private ImageView iv_heard;
	
	/** 
	 * 专区福利item
	 */
	private LinearLayout ll_welfare;	
	/** 
	 * 到账账号item
	 */
	private LinearLayout ll_account;
	/** 
	 * 专属客服item
	 */
	private LinearLayout ll_service;
	/** 
	 * 专区福利vip item
	 */
	private LinearLayout ll_vip_welfare;
	/** 
	 * 到账账号vip item
	 */
	private LinearLayout ll_vip_account;
	/** 
	 * 专属客服vip item
	 */
	private LinearLayout ll_vip_service;
	
	/** 
	 * 用户名
	 */
	private TextView userName;

	
	/**
	 * Two alternative panels; refreshVip hides one and shows the other.
	 */
	private LinearLayout ll_no_vip;
	private LinearLayout ll_vip;
	
	/**
	 * Starts from the cached user info in createView and is replaced by the server value after
	 * each successful fetch; accountService gates the service page on it being positive.
	 */
	private int isVip;
	
	private ImageView mIVIsVip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public View createView(){
		// The layout and each view are resolved by resource name through getLayoutId and
		// findViewByName.
		View viewLay = View.inflate(this, getLayoutId("azuc_vip"), null);
		tv_current_rechange = (TextView) findViewByName(viewLay, "tv_current_rechange");
		btn_rechange = (Button) findViewByName(viewLay, "btn_rechange");
		tv_finished = (TextView) findViewByName(viewLay, "tv_finished");
		tv_current_connection = (TextView) findViewByName(viewLay, "tv_current_connection");
		tv_connection = (TextView) findViewByName(viewLay, "tv_connection");
		tv_connected = (TextView) findViewByName(viewLay, "tv_connected");
		iv_heard = (ImageView) findViewByName(viewLay, "iv_heard");
		iv_heard.setOnClickListener(this);
		// A cached avatar is shown at once, rounded; the handler redraws it after the fetch may
		// have downloaded a newer one.
		if(mUserInfo.getImageHeader() != null){
			iv_heard.setImageBitmap(FormDataManager.toRoundBitmap(
					mUserInfo.getImageHeader()));
		}
		
		ll_welfare = (LinearLayout) findViewByName(viewLay, "ll_welfare");
		ll_account = (LinearLayout) findViewByName(viewLay, "ll_account");
		ll_service = (LinearLayout) findViewByName(viewLay, "ll_service");
		
		ll_vip_welfare = (LinearLayout) findViewByName(viewLay, "ll_vip_welfare");
		ll_vip_account = (LinearLayout) findViewByName(viewLay, "ll_vip_account");
		ll_vip_service = (LinearLayout) findViewByName(viewLay, "ll_vip_1to1");
		ll_vip_welfare.setOnClickListener(this);
		ll_vip_account.setOnClickListener(this);
		ll_vip_service.setOnClickListener(this);
		
		userName = (TextView)findViewByName(viewLay, "vip_name");
		userName.setText(mUserInfo.getUserName());
		ll_no_vip = (LinearLayout) findViewByName(viewLay, "ll_no_vip");
		ll_vip = (LinearLayout) findViewByName(viewLay, "ll_vip");
		// The cached flag drives the first refreshVip, so the right panel shows before the server
		// answers.
		isVip = mUserInfo.getVip();
		mIVIsVip = ((ImageView) findViewByName(viewLay, "iv_vip"));
		refreshVip(isVip);
		
		// Every listener in this method is this activity, so all taps land in onClick.
		btn_rechange.setOnClickListener(this);
		tv_connection.setOnClickListener(this);
		
		ll_welfare.setOnClickListener(this);
		ll_account.setOnClickListener(this);
		ll_service.setOnClickListener(this);
		return viewLay;
	}
	
	/** 
	 * 根据是否是vip修改界面
	 */
	private void refreshVip(int vipFlag){
		// Any positive value counts as VIP: 1 shows ll_vip with the azuc_vip_tip image, while 0 or
		// a negative value shows ll_no_vip with azuc_ic_vip_enable.
		if(vipFlag > 0){
			ll_no_vip.setVisibility(View.GONE);
			ll_vip.setVisibility(View.VISIBLE);
			mIVIsVip.setImageResource(getDrawableId("azuc_vip_tip"));
		}else{
			ll_vip.setVisibility(View.GONE);
			ll_no_vip.setVisibility(View.VISIBLE);
			mIVIsVip.setImageResource(getDrawableId("azuc_ic_vip_enable"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The session token is read on the UI thread; the blocking request runs on the executor.
		final GetVipInfoProtocol protocol = new GetVipInfoProtocol(this, mCpInfo, mCenter.getSessionToken());
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int result = protocol.request();
				if (result == JsonProtocol.CODE_OK) {
					// info is written on the worker thread and read on the UI thread only after
					// the message below is handled.
					info = protocol.getData();
					Log.e("vipdbg", "info.getHeadUrl()--"+info.getHeadUrl());
					// The avatar is downloaded on the worker as well; a null bitmap leaves the
					// cached header unchanged.
					Bitmap bmp = HttpEngine.getInstance(VipActivity.this)
							.downloadImage(info.getHeadUrl());
					if(bmp != null){
						mUserInfo.setImageHeader(bmp);
					}
					// Widgets are not touched here; the handler applies info on its own thread.
					sendMessage(GET_INFO_SUCCESS);
				} else {
					// On failure no message is sent, so the screen keeps its cached values; only
					// codes that getresLogin accepts lead to the login prompt with the server's
					// description.
					if (getresLogin(result)) {
						login(protocol.getCodeDesc());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == btn_rechange.getId()){
			//进入充值界面
			startActivity(new Intent(this,
					CurrencyChargeWebViewActivity.class));
		}else if(v.getId() == tv_connection.getId()){
			//进入个人信息页面
			if(info != null){
				// The contact-details page opens only once info is loaded and reports the contact
				// info as incomplete.
				if(!info.isConnectioned()){
					startActivity(new Intent(this, UserDetailActivity.class));
				}
			}
		}else if(v.getId() == ll_welfare.getId() || v.getId() == ll_vip_welfare.getId()){
			//进入会员专属界面
			if(info != null){
				// The welfare page URL comes from the fetched info, so this tap does nothing
				// before the first successful fetch.
				Intent intent = new Intent(this, NoticeDetailActivity.class);
				intent.putExtra("content_url", info.getVipWelfareUrl());
				intent.putExtra("anzhi_title", "会员专属活动");
				startActivity(intent);
			}
		}else if(v.getId() == ll_account.getId() || v.getId() == ll_service.getId() || v.getId() == ll_vip_account.getId()
				|| v.getId() == ll_vip_service.getId()){
			//进入客服专属
			accountService();
		}else if(v.getId() == iv_heard.getId()){
			// Avatar taps open user details only after info has loaded.
			if(info != null){
				startActivity(new Intent(this, UserDetailActivity.class));
			}
		}
	}
	
	/** 
	 * 跳转到客服服务中心 
	 */
	private void accountService() {		
		// isVip is the cached flag until a fetch succeeds, then the server's flag.
		if (isVip > 0) {			
			Intent intent = new Intent(this,VipFeedbackActivity.class);
			startActivity(intent);
		} else {
			showToast("当前账号不可使用该功能", Toast.LENGTH_SHORT);
		}	
	}
	
	@Override
	public String getActionTitle() {
		return "VIP专区";
	}

	private VipInfo info;
	
	@Override
	protected String getActivityTag() {
		return "vip";
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case GET_INFO_SUCCESS:
			if(info != null){
				if(mUserInfo.getImageHeader() != null){
					iv_heard.setImageBitmap(FormDataManager.toRoundBitmap(
							mUserInfo.getImageHeader()));
				}
				// The server's VIP flag overrides the cached one and redraws both panels.
				isVip = info.getIsVip();
				
				refreshVip(isVip);				
				
				// Built as label + current + "/" + standard + "元"; for example, a current amount
				// of 300 and a standard of 500 give the label followed by "300/500元".
				tv_current_rechange.setText(getString("azuc_accumulative_recharge") + info.getCurrentAmount() + "/" + info.getStandardAmount() + "元");
				tv_current_connection.setText("完善联系方式：" + info.getConnection() + "%");
				// Exactly one of the two contact views is visible: the "done" text or the
				// clickable prompt.
				if(info.isConnectioned()){
					tv_connected.setVisibility(View.VISIBLE);
					tv_connection.setVisibility(View.GONE);
				}else{
					tv_connected.setVisibility(View.GONE);
					tv_connection.setVisibility(View.VISIBLE);
				}
				// The two amounts are compared with equals; when they match (500 and 500), the
				// finished text replaces the recharge button.
				if(info.getStandardAmount().equals(info.getCurrentAmount())){
					tv_finished.setVisibility(View.VISIBLE);
					btn_rechange.setVisibility(View.GONE);
				}else{
					btn_rechange.setVisibility(View.VISIBLE);
					tv_finished.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
