/*
 * Shows the current user's bound phone and email in masked form and lets the user bind or unbind
 * each one. createView inflates the layout and keeps the user object taken from the user center.
 * onResume fills both rows every time the screen returns, choosing a bind or unbind label, and
 * disables the unbind button when that value equals the login name. onClick repeats the same
 * checks to open the bind screen or the unbind screen, or to show a toast that the login account
 * cannot be unbound.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {
	private EditText mTelEt;
	private EditText mEmailEt;
	private Button mBindTelBtn;
	private Button mBindEmailBtn;
	private UserInfo mUser;
	public static int GETFLOATNUMER ;
	private static final String TAG = "AccountSafeActivity";
	@Override
	public String getActionTitle() {
		return getString("anzhi_title_safe");
	}

	private View mRootView;
	@Override
	public View createView() {
		// The user object is read once here. onResume rereads its tel and email each time, so it
		// shows whatever that same object holds when the screen comes back.
		mUser = AnzhiUserCenter.getInstance().getUserInfo();
		mRootView = View.inflate(this, getLayoutId("azuc_account_safe"), null);
		mTelEt = (EditText) findViewByName(mRootView, "tel_et");
		mEmailEt = (EditText) findViewByName(mRootView, "emailet_et");
		mBindTelBtn = (Button) findViewByName(mRootView, "bindtel_button");
		mBindTelBtn.setOnClickListener(this);
		mBindEmailBtn = (Button) findViewByName(mRootView, "bind_email_button");
		mBindEmailBtn.setOnClickListener(this);
		StyleUtil.setStyle(mBindTelBtn,this);
		StyleUtil.setStyle(mBindEmailBtn,this);
		return mRootView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUser != null) {
			
			//手机
			LogUtils.e(TAG, "user:"+mUser.getTel()+","+mUser.getEmail());
			// No phone bound: the field is cleared and the button shows the bind label on a green
			// background, restyled after the background change.
			if (TextUtils.isEmpty(mUser.getTel())) {
				mTelEt.setText(null);
				mBindTelBtn.setText(getString("anzhi_bind_txt_new"));
				mBindTelBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_green_nopading"));
				StyleUtil.setStyle(mBindTelBtn,this);
			} else {
				
				// Keeps the first three and last three characters with five stars between,
				// whatever the real length, e.g. 13812345678 becomes 138*****678.
				mTelEt.setText(mUser.getTel().substring(0, 3).concat("*****").concat(mUser.getTel().substring(mUser.getTel().length()-3)));
				mBindTelBtn.setText(getString("anzhi_unbind_txt_new"));
				// A phone that is also the login name cannot be unbound, so the button is greyed
				// and disabled. Otherwise it is explicitly re-enabled, because an earlier resume
				// may have disabled it.
				if(isLoginAccount(mUser.getTel())){
					mBindTelBtn.setBackgroundResource(getDrawableId("anzhi_button_disable_nopad"));
					mBindTelBtn.setEnabled(false);
					LogUtils.e(TAG, "mBindTelBtn setEnabled");
				}else {
					mBindTelBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_orange_nopading"));
					StyleUtil.setStyle(mBindTelBtn,this);
					mBindTelBtn.setEnabled(true);
				}
			}
			//邮箱
			if (TextUtils.isEmpty(mUser.getEmail())) {
				mEmailEt.setText(null);
				mBindEmailBtn.setText(getString("anzhi_bind_txt_new"));
				mBindEmailBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_green_nopading"));
				StyleUtil.setStyle(mBindEmailBtn,this);
			} else {
				String head=maskEmailName(mUser.getEmail().substring(0, mUser.getEmail().indexOf("@")));
				mEmailEt.setText(head.concat(mUser.getEmail().substring(mUser.getEmail().indexOf("@"))));
				mBindEmailBtn.setText(getString("anzhi_unbind_txt_new"));
				if(isLoginAccount(mUser.getEmail())){
					mBindEmailBtn.setBackgroundResource(getDrawableId("anzhi_button_disable_nopad"));
					mBindEmailBtn.setEnabled(false);
				}else {
					mBindEmailBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_orange_nopading"));
					StyleUtil.setStyle(mBindEmailBtn,this);
					mBindEmailBtn.setEnabled(true);
				}
			}
		}
	}
	// Masks the middle characters of the local part of an email address
	private String maskEmailName(String head){
		// Lengths 1 to 6 use fixed patterns: a stays a, ab becomes a*, abc becomes a*c, abcd
		// becomes a**d, abcde becomes a***e, and abcdef becomes ab***f. An empty string matches
		// none of the branches and yields null.
		if (head.length()==1){
		}
		else if (head.length()==2) {
			head=head.substring(0, 1).concat("*");
		}else if (head.length()==3) {
			head=head.substring(0, 1).concat("*").concat(head.substring(2));
		}else if (head.length()==4) {
			head=head.substring(0, 1).concat("**").concat(head.substring(3));
		}else if (head.length()==5) {
			head=head.substring(0, 1).concat("***").concat(head.substring(4));
		}else if (head.length()==6) {
			head=head.substring(0, 2).concat("***").concat(head.substring(5));
		}else if (head.length()>=7) {
			// From seven characters on, five stars replace the middle. Even lengths keep
			// (length-4)/2 leading and (length-6)/2 trailing characters, so 8 gives ab*****h. Odd
			// lengths keep (length-5)/2 at each end, so 7 gives a*****g and 9 gives ab*****hi.
			int length=head.length();
			if (length%2==0) {
				head=head.substring(0, (length-4)/2).concat("*****").concat(head.substring(length-(length-6)/2));
			}else if (length%2==1) {
				head=head.substring(0, (length-5)/2).concat("*****").concat(head.substring(length-(length-5)/2));
			}
		}else {
			head=null;
		}
		return head;
	}
	
	/**
	 * Compares with the login name of the user center's current user info, fetched anew on every
	 * call rather than taken from mUser. The comparison is exact and case-sensitive.
	 */
	private boolean isLoginAccount(String string){
		LogUtils.e(TAG, "isLoginAccount:"+(AnzhiUserCenter.getInstance().getUserInfo().getLoginName()));
		return string.equals(AnzhiUserCenter.getInstance().getUserInfo().getLoginName());
	}
	@Override
	public void onHandlerMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Same decision as onResume: an empty value opens the bind screen, a value different from
		// the login name opens the unbind screen, and the login value only gets a toast. Nothing
		// happens when mUser is null.
		if (v == mBindTelBtn) {
			if (mUser != null) {
				if (TextUtils.isEmpty(mUser.getTel())) {
					Intent intent = new Intent(AccountSafeActivity.this, BindTelActivity.class);
					startActivity(intent);
				} else {
				if(!isLoginAccount(mUser.getTel())){
					Intent intent = new Intent(AccountSafeActivity.this, UnbindTelActivity.class);
					startActivity(intent);
				}else{
					showToast(getString("anzhi_cannot_unbind_msg"),Toast.LENGTH_SHORT);
				}}
			}
		} else if (v == mBindEmailBtn) {
			if (mUser != null) {
				if (TextUtils.isEmpty(mUser.getEmail())) {
					Intent intent = new Intent(AccountSafeActivity.this, BindEmailActivity.class);
					startActivity(intent);
				} else {
				if(!isLoginAccount(mUser.getEmail())){
					Intent intent = new Intent(AccountSafeActivity.this, UnbindEmailActivity.class);
					startActivity(intent);
				}else {
					showToast(getString("anzhi_cannot_unbind_msg"),Toast.LENGTH_SHORT);
				}
					
				}
			}
		} 
	}

}
