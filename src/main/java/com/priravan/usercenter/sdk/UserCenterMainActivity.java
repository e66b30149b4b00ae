/*
 * Builds the user center home screen: avatar and nickname, rows that each open another screen,
 * counters with red-dot markers, a safety level label and a logout button. Every onResume or
 * onNewIntent calls getData. getData shows any cached avatar at once, then refreshes the user info
 * on a background task. Success posts CODE_REFRESH_SUCCESS, and on the first success only, the
 * avatar is also downloaded and posted as CODE_REFRESH_HEAD. onHandlerMessage turns those codes
 * into view changes, so refreshUi and the avatar update happen there and not inside the task.
 */
package com.priravan.usercenter.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.GIftBagTable;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.protocol.RefreshUserInfoProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

/**
 * 个人中心主页
 */
public class UserCenterMainActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "UserCenterMainActivity";
	private View mRootView;
	private ImageView mImgHeader;//头像
	private TextView mTxtNick;//昵称
	private DataControl mDataControl;
	private LinearLayout ll_user_info,ll_certificate,ll_gift_bag,ll_message,ll_vip,ll_Currency,ll_pay_pwd,ll_expense_record,ll_account_saft,ll_change_pwd;
	private Button mBtnLogout;
	private TextView mTxtCurrency;
	/**
	 * Starts true and is cleared after the first successful refresh, whether or not the download
	 * returned an image. The avatar is therefore fetched at most once per instance, even though
	 * getData runs on every resume.
	 */
	private boolean refreshHeader = true;
	private ImageView iv_certificatePoint,iv_giftPoint,iv_msgPoint,iv_vip_tip;
	private TextView tv_SafeLevel,tv_certificateNum,tv_giftNum,tv_messageNum,tv_pay_pwd_state;
	
	private TextView mVersion;
	/**
	 * Message codes posted by the task in getData and handled in onHandlerMessage.
	 */
	public static final int CODE_REFRESH_SUCCESS = 1;
	public static final int CODE_REFRESH_HEAD = 2;//头像下载完成
	
	public static final float HEAD_ICON_SIZE = 50 * 1024;
	
	/**
	 * Read once in onCreate and added to the server's count in refreshUi.
	 */
	private int oldGiftNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDataControl = DataControl.getInstance(this);
		// Counts local gift bags for the current user's uid, so getUserInfo() must already be set
		// when this screen is created.
		oldGiftNum = GIftBagTable.getInstance(this).getGiftBagByUid(AnzhiUserCenter.getInstance().getUserInfo().getUid()).size();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getActionTitle() {
		return getString("anzhi_title_user_center");
	}

	@Override
	public View createView() {
		mRootView = View.inflate(this, getLayoutId("azuc_ucenter_main"), null);
		mImgHeader = (ImageView) findViewByName(mRootView, "user_header");
		mTxtNick = (TextView) findViewByName(mRootView, "user_nick");
		mTxtNick.setText(mUserInfo.getUserName());
		ll_user_info = (LinearLayout) findViewByName(mRootView, "ll_user_info");
		ll_user_info.setOnClickListener(this);
		mTxtCurrency = (TextView) findViewByName(mRootView, "anzhi_currency");
		ll_certificate = (LinearLayout) findViewByName(mRootView, "ll_certificate");
		ll_certificate.setOnClickListener(this);
		ll_gift_bag = (LinearLayout) findViewByName(mRootView, "ll_gift_bag");
		ll_gift_bag.setOnClickListener(this);
		ll_message = (LinearLayout) findViewByName(mRootView, "ll_message");
		ll_message.setOnClickListener(this);
		ll_vip = (LinearLayout) findViewByName(mRootView, "ll_vip");
		ll_vip.setOnClickListener(this);
		ll_Currency = (LinearLayout) findViewByName(mRootView, "ll_anzhi_recharge");
		ll_Currency.setOnClickListener(this);
		ll_pay_pwd = (LinearLayout) findViewByName(mRootView, "ll_pay_pwd");
		ll_pay_pwd.setOnClickListener(this);
		tv_pay_pwd_state = (TextView) findViewByName(mRootView, "tv_pay_pwd");
		ll_expense_record = (LinearLayout) findViewByName(mRootView, "ll_expense_record");
		ll_expense_record.setOnClickListener(this);
		ll_account_saft = (LinearLayout) findViewByName(mRootView, "ll_account_saft");
		ll_account_saft.setOnClickListener(this);
		ll_change_pwd = (LinearLayout) findViewByName(mRootView, "ll_change_pwd");
		ll_change_pwd.setOnClickListener(this);
		mBtnLogout = (Button) findViewByName(mRootView, "logout");
		StyleUtil.setStyle(mBtnLogout, UserCenterMainActivity.this);
		mBtnLogout.setOnClickListener(this);

		tv_giftNum = (TextView) findViewByName(mRootView, "gift_bag_num");
		tv_certificateNum = (TextView) findViewByName(mRootView, "gift_certificate_num");
		tv_messageNum = (TextView) findViewByName(mRootView, "massage_num");
		tv_SafeLevel = (TextView) findViewByName(mRootView, "saft_levels");
		
		iv_certificatePoint = (ImageView) findViewByName(mRootView, "point_certificate");
		iv_giftPoint = (ImageView) findViewByName(mRootView, "point_gift_bag");
		iv_msgPoint = (ImageView) findViewByName(mRootView, "point_massage");
		iv_vip_tip = (ImageView) findViewByName(mRootView, "vip_tip");	
		// A positive VIP value picks the VIP badge, and zero or less picks the other image;
		// refreshUi repeats this check after each refresh.
		if(mUserInfo.getVip()>0){
			iv_vip_tip.setImageResource(getDrawableId("azuc_vip_tip"));
		}else{
			iv_vip_tip.setImageResource(getDrawableId("azuc_ic_vip_enable"));
		}
		mVersion = (TextView)findViewByName(mRootView,"version");
		// The version text is set only here; refreshUi does not touch it.
		mVersion.setText("当前版本：V"+SysUtils.getVersion());
		return mRootView;
	}
	
	@Override
	protected boolean isService() {
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The safety label is set from the cached user info before the network refresh, then again
		// in refreshUi once fresh data arrives.
		if(mUserInfo != null) {
			setSafeLevel(mUserInfo);
		}
		getData();
	}
	
	private void getData(){
		// Any avatar already cached on the shared user info is shown right away, rounded, before
		// the refresh completes.
		Bitmap bmp = AnzhiUserCenter.getInstance().getUserInfo().getImageHeader();
		if(bmp!=null){
			mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
		}
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				RefreshUserInfoProtocol protocol = new RefreshUserInfoProtocol(UserCenterMainActivity.this, AnzhiUserCenter.getInstance().getCPInfo());
				// Only a code of 200 counts as success; any other code leaves the screen as it was
				// and the avatar flag unchanged.
				int code = protocol.request();
				if(200 == code){
		       	   sendMessage(CODE_REFRESH_SUCCESS);
					if(refreshHeader){
							// The download runs on the same background task after the success
							// message is sent, so the nickname and counters can update before the
							// avatar does.
							Bitmap bmp = HttpEngine.getInstance(UserCenterMainActivity.this).downloadImage(mUserInfo.getImage());
							if(bmp != null) {
								sendMessage(CODE_REFRESH_HEAD, bmp);
							}
						refreshHeader = false;
					}

				}
			}
		});
		}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks are matched by comparing view ids, so each row needs a distinct id in the layout;
		// the first match wins.
		if(v.getId() == ll_user_info.getId()) {
			Intent intent = new Intent(this, UserDetailActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_certificate.getId()){
			Intent intent = new Intent(this, RechargeRedPacketWebActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_gift_bag.getId()){
				Intent intent = new Intent(this, GiftBagActivity.class);
				intent.putExtra(GiftBagActivity.GIFT_BAG_TYPE, 1);
				startActivity(intent);
		}else if(v.getId() == ll_message.getId()){
			Intent intent = new Intent(this, MessageActivitty.class);
			startActivity(intent);
		}else if(v.getId() == ll_vip.getId()){
			Intent intent = new Intent(this, VipActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_Currency.getId()){
			Intent intent = new Intent(this, CurrencyChargeWebViewActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_pay_pwd.getId()){
			Intent i = new Intent();
            // Opens the setting screen when no payment password is set and the clearing screen
            // otherwise, both under request code 100.
            if(AnzhiUserCenter.getInstance().getUserInfo().getIspaypwd() == 0){//0 没设置，1已设置
              i.setClass(UserCenterMainActivity.this, PwdSettingActivity.class);
            }else{
              i.setClass(UserCenterMainActivity.this, PwdSettingClearActivity.class);
            }
            startActivityForResult(i, 100);
		}else if(v.getId() == ll_expense_record.getId()){
			Intent intent = new Intent(this, ConsumHistoryWebViewActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_account_saft.getId()) {
			Intent intent = new Intent(this, AccountSafeActivity.class);
			startActivity(intent);
		}else if(v.getId() == ll_change_pwd.getId()) {
			Intent intent = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent);
		}else if(v.getId() == mBtnLogout.getId()) {
			final View view = LayoutInflater.from(this).inflate(getLayoutId("azuc_download_dialog"), null);
			final Dialog dialog = new Dialog(this, getStyle("Theme_dialog"));
			dialog.getWindow().setContentView(view);
			// The dialog is 90% of the portrait width; on a 1080 by 1920 screen that is 972
			// pixels.
			int width = (int) (getPortScreenWidth() * 0.90); //0.9为宽度占屏幕宽度比例
			dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
			TextView titleTv = (TextView) findViewByName(view, "dialog_title");
			titleTv.setText(getString("anzhi_user_change_account_title"));
			TextView messageTv = (TextView) findViewByName(view, "tv_desc");
			messageTv.setText(getString("anzhi_user_change_account_msg"));
			findViewByName(view, "btn_cancel").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button btnOK = (Button)findViewByName(view, "btn_confirm");
			btnOK.setText(getString("anzhi_ok"));
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed first, then logoutfinishAll runs, then the user center
					// logout with this activity as context.
					dialog.dismiss();
					logoutfinishAll();
					AnzhiUserCenter.getInstance().logout(UserCenterMainActivity.this);
				}
			});
			dialog.show();
		}
	}
	/**
	 * 获取屏幕宽度（竖屏）
	 * */
	public int getPortScreenWidth( ) {
		// Takes the shorter side so the result matches portrait width in either orientation; for
		// 1920 by 1080 in landscape it returns 1080.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int minWidth = Math.min(width, height);
		return minWidth;
	}
	
	@Override
	public void onHandlerMessage(Message msg) {
		switch(msg.what) {
			case CODE_REFRESH_SUCCESS://数据加载成功
				// The refresh is skipped when mUserInfo is null, since refreshUi reads it
				// throughout.
				if(mUserInfo != null) {
					refreshUi();
				}
				break;
			case CODE_REFRESH_HEAD:
				mImgHeader.setImageBitmap(FormDataManager.toRoundBitmap((Bitmap)msg.obj));
				break;
		}
	}
	/**
	 * 更新信息
	 */
	private void refreshUi() {
		// Pay password state is read from the shared user center instance, while the rest of this
		// method reads mUserInfo.
		if(AnzhiUserCenter.getInstance().getUserInfo().getIspaypwd() != 0){//0 没设置，1已设置
			tv_pay_pwd_state.setText("已设置");
        }else{
        	tv_pay_pwd_state.setText("未设置");
        }
		if(mUserInfo.getVip()>0){
			iv_vip_tip.setImageResource(getDrawableId("azuc_vip_tip"));
		}else{
			iv_vip_tip.setImageResource(getDrawableId("azuc_ic_vip_enable"));
		}
        mTxtNick.setText(mUserInfo.getUserName());
       
        // The balance is wrapped in HTML so only the number is coloured; Html.fromHtml turns the
        // font tag into styled text.
        mTxtCurrency.setText(Html.fromHtml(String.format("余额：<font color=\"#ffcc00\">%s</font> 安智币", mUserInfo.getAzmoney())));
        tv_certificateNum.setText(mUserInfo.getCertificate()+"");
        // The message count comes from the local message database, keyed by app key and uid, not
        // from the refreshed user info.
        tv_messageNum.setText(MsgDB.getInstance(this).getMsgNum(mCpInfo.getAppKey(), mUserInfo.getUid()));
        // Server count plus the local count from onCreate; for example, 3 from the server and 2
        // stored locally shows 5.
        tv_giftNum.setText((mUserInfo.getGiftbagNum()+oldGiftNum)+"");
        
        if(MsgDB.getInstance(UserCenterMainActivity.this).isNewMsg(mCpInfo.getAppKey(), mUserInfo.getUid())){
        	iv_msgPoint.setVisibility(View.VISIBLE);
        }else{
        	iv_msgPoint.setVisibility(View.INVISIBLE);
        }
        // Red dots depend on DataControl checking the totals passed in; INVISIBLE keeps the space,
        // so the row layout does not shift.
        if(mDataControl.isCertificate(mUserInfo.getAllcertificate())){
        	iv_certificatePoint.setVisibility(View.VISIBLE);
        }else{
        	iv_certificatePoint.setVisibility(View.INVISIBLE);
        }
        if(mDataControl.isGiftBag(mUserInfo.getAllgiftbagNum())){
        	iv_giftPoint.setVisibility(View.VISIBLE);
        }else{
        	iv_giftPoint.setVisibility(View.INVISIBLE);
        }
        // Any login type other than 0 hides the change-password and account-safety rows; nothing
        // here shows them again.
        if(mUserInfo.getLoginTpye() != 0) {
        	ll_change_pwd.setVisibility(View.GONE);
			ll_account_saft.setVisibility(View.GONE);
		}
        setSafeLevel(mUserInfo);
	}
	
	/**
	 * 设置安全等级：手机和邮箱都未绑定为高风险，都已绑定为安全，否则为有风险
	 * */
	private void setSafeLevel(UserInfo info) {
		// For example, a phone number with no email falls to the last branch and shows red 有风险.
		if(TextUtils.isEmpty(info.getTel()) && TextUtils.isEmpty(info.getEmail())) {
			tv_SafeLevel.setTextColor(Color.RED);
			tv_SafeLevel.setText("高风险");
		} else if(!TextUtils.isEmpty(info.getTel()) && !TextUtils.isEmpty(info.getEmail())) {
			tv_SafeLevel.setTextColor(0xFF11a30a);
			tv_SafeLevel.setText("安全");
		} else {
			tv_SafeLevel.setTextColor(Color.RED);
			tv_SafeLevel.setText("有风险");
		}
	}

}
