/*
 * Runs a centered window with a transparent background and two pages, one binding a phone number
 * and one binding an email address, each with an auth code. The tab titles and a MarketViewPager
 * share mCurrentTab: clicking a title selects the page, swiping sets the tab, and switchTabHost
 * recolors both tabs from that field. A get-code click validates the input, fills the shared
 * AuthCodeInfo and asks FormDataManager for a code. As the registered countdown observer, this
 * activity then runs a once-per-second message loop that locks the field and button until zero. A
 * bind click validates the input and sends the update protocol off the main thread with the code
 * info's valid code. On result 200 it stores the value on the user info and closes.
 */
package com.priravan.usercenter.sdk;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.control.SmsContent;
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.protocol.UpdateBindEmailProtocol;
import com.priravan.usercenter.sdk.protocol.UpdateBindTelProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.widget.MarketViewPager;
import com.priravan.usercenter.sdk.widget.ViewPageAdapter;
import com.priravan.usercenter.sdk.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AccountSafeWindowActivity extends BaseActivity implements View.OnClickListener,FormDataManager.AuthCodeCountDownObserver,ViewPager.OnPageChangeListener{
	
	/**
	 * The tab constants double as pager indexes, because the phone page is added to the pager
	 * first and the mail page second.
	 */
	private static final int TAG_TEL_BIND = 0 ;
	private static final int TAG_MAIL_BIND = 1 ;
	private int mCurrentTab = TAG_TEL_BIND;
	/**
	 * Values of the fromTag extra that choose which explanatory text both pages show.
	 */
	private static final int TAG_FROM_START = 0;
	private static final int TAG_FROM_CONSUME = 1;
	
	private TextView mTxtTitle_tel;
	private TextView mTxtTitle_mail;
	
	private View mDividerLeft;
	private View mDividerRight;
	
	private LinearLayout ll_tel;
	private LinearLayout ll_mail;

	private AuthCodeInfo mCodeInfo;
	private FormDataManager mFormDataManager;
	private SmsContent smsContent;
	private EditText ed_tel;
	private EditText ed_tel_code;
	private EditText ed_mail;
	private EditText ed_mail_code;
	private Button btn_tel_bind;
	private Button btn_tel_getcoed;
	private Button btn_mail_bind;
	private Button btn_mail_getcode;
	private View v_tab;
	private View tel_main;
	private View mail_main;
	
	private TextView tv_tel_content;
	private TextView tv_mail_content;
	private int mFromTag = 0;
	
	private MarketViewPager mPager;
	private ViewPageAdapter mAdapter;
	
	private RelativeLayout rl_content;
	
	private ImageView iv_close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code info and form manager are created, and the observer registered, before the base
		// onCreate runs.
		mCodeInfo = new AuthCodeInfo();
		mFormDataManager = new FormDataManager(this);
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View createView() {
		setActionVisibility(false);
		v_tab = View.inflate(this, getLayoutId("azuc_account_saft_window"), null);
		mTxtTitle_tel = (TextView) findViewByName(v_tab, "bind_tel");
		mTxtTitle_mail = (TextView) findViewByName(v_tab, "bind_email");
		mDividerLeft = findViewByName(v_tab, "divider_left");
		mDividerRight =findViewByName(v_tab, "divider_right");
		iv_close = (ImageView) findViewByName(v_tab, "anzhi_close");
		iv_close.setOnClickListener(this);
		rl_content = (RelativeLayout) findViewByName(v_tab, "rl_content");
		mTxtTitle_tel.setOnClickListener(this);
		mTxtTitle_mail.setOnClickListener(this);
		initTelView();
		initMailView();
		
		// The order of this list sets page positions: index 0 is the phone page and index 1 the
		// email page. This matches TAG_TEL_BIND, TAG_MAIL_BIND and the position check in
		// onPageSelected.
		final List<View> list = new ArrayList<View>();
		list.add(ll_tel);
		list.add(ll_mail);
		mPager = new MarketViewPager(this);
		mPager.setOnPageChangeListener(this);
		mAdapter= new ViewPageAdapter(list);
		mPager.setAdapter(mAdapter);
		rl_content.addView(mPager);
		
		// Colors the tabs for the initial mCurrentTab, which starts on the phone tab.
		switchTabHost();
		initBindPresent();
		return v_tab;
	}
	
	private void initTelView(){
		// Only the ll_tel child of this inflated layout goes into the pager; the fields and
		// buttons are looked up within tel_main.
		tel_main = View.inflate(this, getLayoutId("azuc_account_saft_window_tel"), null);	
		ll_tel = (LinearLayout) findViewByName(tel_main, "ll_tel");
		tv_tel_content = (TextView) findViewByName(tel_main, "tel_content");
		ed_tel = (EditText) findViewByName(tel_main, "anzhi_tel");
		ed_tel_code = (EditText) findViewByName(tel_main, "anzhi_code");
		btn_tel_getcoed = (Button) findViewByName(tel_main, "anzhi_tel_getcode");
		btn_tel_bind = (Button) findViewByName(tel_main, "anzhi_now_bind");
		StyleUtil.setStyle(btn_tel_bind,this);
		StyleUtil.setStyleGreen(btn_tel_getcoed, this);
		btn_tel_getcoed.setOnClickListener(this);
		btn_tel_bind.setOnClickListener(this);
	}
	

	@Override
	public void setMainView(RelativeLayout layoutMain, View rootView) {
		// Full width, wrapped height and centered in the parent, so the window sits in the middle
		// of the screen over the transparent background.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutMain.addView(rootView,lp);
		
	}

	private void initMailView(){
		mail_main = View.inflate(this, getLayoutId("azuc_account_saft_window_mail"), null);
		ll_mail = (LinearLayout) findViewByName(mail_main, "ll_mail");
		tv_mail_content = (TextView) findViewByName(mail_main, "bind_present");
		ed_mail = (EditText) findViewByName(mail_main, "anzhi_tel_mail");
		ed_mail_code = (EditText) findViewByName(mail_main, "anzhi_code");
		btn_mail_getcode = (Button) findViewByName(mail_main, "btn_mail_getcode");
		btn_mail_bind = (Button) findViewByName(mail_main, "anzhi_mail_bind");
		StyleUtil.setStyle(btn_mail_bind,this);
		StyleUtil.setStyleGreen(btn_mail_getcode, this);
		btn_mail_getcode.setOnClickListener(this);
		btn_mail_bind.setOnClickListener(this);
	}
	
	private void initBindPresent(){
		// A missing fromTag defaults to TAG_FROM_START. Any value other than the two known tags
		// leaves both texts as laid out.
		mFromTag = getIntent().getExtras().getInt("fromTag", TAG_FROM_START);
		switch (mFromTag) {
		case TAG_FROM_START:
			tv_tel_content.setText(getString("anzhi_bind_tel_present_1"));
			tv_mail_content.setText(getString("anzhi_bind_mail_present_1"));
			break;
		case TAG_FROM_CONSUME:
			tv_tel_content.setText(getString("anzhi_bind_tel_present_2"));
			tv_mail_content.setText(getString("anzhi_bind_mail_present_2"));
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		if(mCurrentTab != TAG_TEL_BIND){
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are matched by id, so each clickable view handled here needs an id distinct from
		// the others.
		if (v.getId() == btn_tel_bind.getId()) {
			final String code = ed_tel_code.getText().toString();
			final String tel = ed_tel.getText().toString();
			if (Datacheck.bindTelCheck(tel, code, this)) {
				new AsyncTask<Void, Void, Object[]>() {

					@Override
					protected Object[] doInBackground(Void... params) {
						// Runs on a background thread. The phone and code are sent together with
						// the valid code stored on mCodeInfo by the earlier get-code request.
						UpdateBindTelProtocol protocol = new UpdateBindTelProtocol(AccountSafeWindowActivity.this, mCpInfo, tel, code,
								mCodeInfo.getValidCode(), "0");
						int resultCode = protocol.request();
						return new Object[] { resultCode, protocol.getCodeDesc() };
					}

					@Override
					protected void onPostExecute(Object object[]) {
						// 200 counts as success: the phone is stored on the inherited user info
						// and the window closes. Any other code only shows the description from
						// getCodeDesc.
						if ((Integer) object[0] == 200) {

							showToast((String) object[1], Toast.LENGTH_SHORT);
							mUserInfo.setTel(tel);
							showToast((String) object[1], Toast.LENGTH_SHORT);
							finish();

						} else {
							showToast((String) object[1], Toast.LENGTH_SHORT);
						}
					}
				}.execute();
			}
		} else if (v.getId() == btn_mail_bind.getId()) {
			final String mail = ed_mail.getText().toString();
			final String mailCode = ed_mail_code.getText().toString();
			if (Datacheck.bindEmailCheck(mail, mailCode, this)) {
				
				// Same flow as the phone bind, using the email protocol and storing the email on
				// success.
				new AsyncTask<Void, Void, Object[]>() {

					@Override
					protected Object[] doInBackground(Void... params) {
						UpdateBindEmailProtocol protocol = new UpdateBindEmailProtocol(AccountSafeWindowActivity.this, mCpInfo, mail, mailCode,
								mCodeInfo.getValidCode(), "0");
						int resultCode = protocol.request();
						return new Object[] { resultCode, protocol.getCodeDesc() };
					}

					@Override
					protected void onPostExecute(Object object[]) {
						if ((Integer) object[0] == 200) {

							Toast.makeText(AccountSafeWindowActivity.this, (String) object[1], Toast.LENGTH_SHORT).show();
							mUserInfo.setEmail(mail);
							Toast.makeText(AccountSafeWindowActivity.this, (String) object[1], Toast.LENGTH_SHORT).show();
							finish();

						} else {
							Toast.makeText(AccountSafeWindowActivity.this, (String) object[1], Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			} 	
		} else if (v.getId() == mTxtTitle_tel.getId()) {
			// A title click sets the tab, recolors both tabs, then moves the pager to the matching
			// index.
			mCurrentTab = TAG_TEL_BIND;
			switchTabHost();
			mPager.selectPage(TAG_TEL_BIND, true);
		} else if(v.getId() == mTxtTitle_mail.getId()){
			mCurrentTab = TAG_MAIL_BIND;
			switchTabHost();
			mPager.selectPage(TAG_MAIL_BIND, true);
			
		} else if (v.getId() == btn_tel_getcoed.getId()) {
			String telNum = ed_tel.getText().toString();
			if(Datacheck.checkTel(telNum,this)){
				// Watch incoming SMS to fill in the received auth code
				if (smsContent != null) {
					getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(this, new Handler(),ed_tel_code);
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
			
				// The phone and type are stored on the shared code info before the request; its
				// valid code is later read by the bind protocol.
				mCodeInfo.setTel(telNum);
				mCodeInfo.setType("2");
				mFormDataManager.getTelAuthCode(mCpInfo, mCodeInfo);
			}
		} else if (v.getId() == btn_mail_getcode.getId()) {
			String mail = ed_mail.getText().toString();
			if(Datacheck.checkEmail(mail,this)){
				// The email request reuses the same code info object and overwrites its type.
				mCodeInfo.setEmail(mail);
				mCodeInfo.setType("0");
				mFormDataManager.getEmailAuthCode(mCpInfo, mCodeInfo);
			}
		} else if (v.getId() == iv_close.getId()) {
			finishAll();
		}
	}

	public void switchTabHost() {
		// The active tab's title and divider turn orange rgb(238,138,5), or 0xff00c0a8 for a
		// standalone game; the other title turns dark and its divider grey. The phone tab owns the
		// left divider and the email tab the right one.
		if(mCurrentTab == TAG_TEL_BIND){
			mTxtTitle_tel.setTextColor(Color.rgb(238, 138, 5));
			
			mDividerLeft.setBackgroundColor(Color.rgb(238, 138, 5));
			
			mTxtTitle_mail.setTextColor(0xff2b2b2b);
			mDividerRight.setBackgroundColor(0xffb4b4b4);
			if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
				
				mTxtTitle_tel.setTextColor(0xff00c0a8);
				mDividerLeft.setBackgroundColor(0xff00c0a8);
			}
					
		}else{
			mTxtTitle_tel.setTextColor(0xff2b2b2b);
			mDividerRight.setBackgroundColor(Color.rgb(238, 138, 5));
			
			mTxtTitle_mail.setTextColor(Color.rgb(238, 138, 5));
			mDividerLeft.setBackgroundColor(0xffb4b4b4);
			if (mCpInfo.getGameType() == CPInfo.STANDALONE_GAME) {
				mTxtTitle_mail.setTextColor(0xff00c0a8);
				mDividerRight.setBackgroundColor(0xff00c0a8);
			}
		}
	}
	
	@Override
	public String getActionTitle() {
		return null;
	}
	@Override
	protected void onDestroy() {
		// A new manager is made only if none exists, so the unregister call has an object to run
		// on. The SMS observer is also removed so it stops receiving changes once the window is
		// gone.
		if(mFormDataManager == null) {
			mFormDataManager = new FormDataManager(this);
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
			
		}
		super.onDestroy();
	}
	@Override
	protected String getActivityTag() {
		return null;
	}
	@Override
	public void onHandlerMessage(Message msg) {
		// msg.obj holds the seconds left. For example, a start of 60 disables the button and field
		// and shows the waiting text with 60, then posts 59 one second later, and so on. At 0 the
		// normal label returns and the button and field are re-enabled.
		int time ;
		switch (msg.what) {
		case FormDataManager.GET_TEL_CODE_WAITING:
			final Integer telNextTime;
			time = (Integer) msg.obj;
			if (time == 0) {
				btn_tel_getcoed.setText(getString("anzhi_get_authcode_txt"));
				btn_tel_getcoed.setEnabled(true);
				ed_tel.setEnabled(true);
				ed_tel.setFocusable(true);
				ed_tel.setFocusableInTouchMode(true);
			} else {
				btn_tel_getcoed.setEnabled(false);
				btn_tel_getcoed.setFocusable(false);
				ed_tel.setEnabled(false);
				ed_tel.setFocusable(false);

				btn_tel_getcoed.setText(getString("anzhi_get_authcode_waiting_txt", time));
				// Held in a final local so the delayed Runnable can send it one second later.
				telNextTime = time - 1;
				
				postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(FormDataManager.GET_TEL_CODE_WAITING, telNextTime);
					}
				}, 1000);
			}
			break;
		// Same countdown for the email page. Unlike the phone branch, it also restores the
		// button's focusability at 0.
		case FormDataManager.GET_EMAIL_CODE_WAITING:
			final Integer mailNextTime;
			time = (Integer) msg.obj;
			if (time == 0) {
				btn_mail_getcode.setText(getString("anzhi_get_authcode_txt"));
				btn_mail_getcode.setEnabled(true);
				ed_mail.setEnabled(true);
				btn_mail_getcode.setFocusable(true);
				ed_mail.setFocusable(true);
				ed_mail.setFocusableInTouchMode(true);
			} else {
				btn_mail_getcode.setEnabled(false);
				btn_mail_getcode.setFocusable(false);
				ed_mail.setEnabled(false);
				ed_mail.setFocusable(false);

				btn_mail_getcode.setText(getString("anzhi_get_authcode_waiting_txt", time));
				mailNextTime = time - 1;
				
				postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMessage(FormDataManager.GET_EMAIL_CODE_WAITING, mailNextTime);
					}
				}, 1000);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public int getBackGroundColor() {
		return Color.TRANSPARENT;
	}
	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

	@Override
	public void onPageDocked(int position, boolean isDocked) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps mCurrentTab in step with swipes: position 0 is the phone tab and any other
		// position is the email tab.
		if (position == 0) {
			mCurrentTab = TAG_TEL_BIND;
		} else {
			mCurrentTab = TAG_MAIL_BIND;
		}
		switchTabHost();
	}
}
