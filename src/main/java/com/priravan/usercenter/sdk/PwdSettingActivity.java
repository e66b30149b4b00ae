/*
 * Sets the payment password after the phone number is confirmed with an SMS code. Tapping get-code
 * checks the number and watches incoming SMS to fill the code field. It then asks FormDataManager
 * for a code, and FormDataManager calls back startCountDown. That starts a once-per-second
 * countdown through onHandlerMessage, which locks the button and the phone field until it reaches
 * zero. Submit checks the code and then the two passwords, and sends them in a background task. On
 * result 200 the screen returns result code 100 with ispaypwd=1 and closes.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.control.SmsContent;
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.UpdatePaystatusProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;

/**
 * 支付密码设置界面，通过手机验证码设置支付密码
 */
public class PwdSettingActivity extends BaseActivity implements View.OnClickListener, FormDataManager.AuthCodeCountDownObserver {

	private static final String TAG = "PwdSettingActivity";

	private EditText mConfirmPwdEt;
	private EditText mPwdEt, mAuthCodeEt, mTelEt;
	private FormDataManager mFormDataManager;
	private View mRootView;
	private UserInfo mUserInfo;
	private Button mGetCodeBtn;
	private Button mSubmitBtn;
	private CPInfo mCPinfo;
	private SmsContent smsContent;
	/**
	 * Shared by both actions: get-code writes the phone number and type into it, and submit sends
	 * its valid code with the password.
	 */
	private AuthCodeInfo mCodeInfo = new AuthCodeInfo();

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_set_paypwd");
	}

	@Override
	public View createView() {
		// Registering here lets FormDataManager call startCountDown once a code request goes out;
		// onDestroy removes this registration.
		mFormDataManager = new FormDataManager(this);
		// 注册验证码计时器
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		mUserInfo = AnzhiUserCenter.getInstance().getUserInfo();
		mCPinfo = AnzhiUserCenter.getInstance().getCPInfo();
		mRootView = View.inflate(this, getLayoutId("azuc_charge_pwd_setting"), null);
		mConfirmPwdEt = (EditText) findViewByName(mRootView, "pwd_first");
		mPwdEt = (EditText) findViewByName(mRootView, "pwd_yuan");
		mSubmitBtn = (Button) findViewByName(mRootView, "submit");
		mSubmitBtn.setOnClickListener(this);
		mTelEt = (EditText) findViewByName(mRootView, "tel_et");
		// Prefills the phone field from the logged-in account when it has a number.
		if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getTel())) {
			mTelEt.setText(mUserInfo.getTel());
		}
		mGetCodeBtn = (Button) findViewByName(mRootView, "getcode_tv");
		mGetCodeBtn.setOnClickListener(this);
		mAuthCodeEt = (EditText) findViewByName(mRootView, "code_edittext");
		return mRootView;
	}

	@Override
	protected boolean isService() {
		return true;
	}

	@Override
	protected void onDestroy() {
		// Both observers are removed before destruction so neither calls back into a finished
		// screen.
		if (mFormDataManager != null) {
			mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		}
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mSubmitBtn) {
			String confirmPwd = mConfirmPwdEt.getText().toString();
			final String pwd = mPwdEt.getText().toString();
			final String telNum;
			// If the account already has a phone number, that number is sent and the typed one is
			// ignored.
			if (TextUtils.isEmpty(mUserInfo.getTel())) {
				telNum = mTelEt.getText().toString();
			} else {
				telNum = mUserInfo.getTel();
			}
			final String code = mAuthCodeEt.getText().toString();
			// The code is checked before the passwords, so a bad code leaves the password fields
			// untouched.
			if (Datacheck.checkCode(code, PwdSettingActivity.this)) {
				if (Datacheck.checkPwd(pwd, confirmPwd, PwdSettingActivity.this)) {
					new AsyncTask<Void, Void, Object[]>() {

						@Override
						protected Object[] doInBackground(Void... params) {
							// Sends pwd, the typed code, telNum (the account's phone, else the typed
							// one) and the valid code kept in mCodeInfo. Runs off the UI thread.
							UpdatePaystatusProtocol protocol = new UpdatePaystatusProtocol(PwdSettingActivity.this, mCPinfo, pwd, code,
									telNum, mCodeInfo.getValidCode(),1);
							int resultCode = protocol.request();
							return new Object[] { resultCode, protocol.getCodeDesc() };
						}

						@Override
						protected void onPostExecute(Object[] result) {
							if ((Integer) result[0] == 200) {
								showToast((String) result[1], Toast.LENGTH_SHORT);
								// Stores the typed number on the account only when it had none, so
								// later submits use the account's number.
								if (TextUtils.isEmpty(mUserInfo.getTel())) {
									mUserInfo.setTel(mTelEt.getText().toString());
								}
								Intent i = getIntent();
								i.putExtra("ispaypwd", 1);
								setResult(100, i);
								finish();
							} else {
								// Codes that getresLogin accepts send the user to login with the
								// server's message; other failures show the message, or "网络异常"
								// when it is empty.
								if (getresLogin((Integer) result[0])) {
									login((String) result[1]);
								} else {
									if (TextUtils.isEmpty((String) result[1])) {
										result[1] = "网络异常";
									}
									Toast.makeText(PwdSettingActivity.this, (String) result[1], Toast.LENGTH_SHORT).show();
								}
							}
						}
					}.execute();
				} else {
					// On a failed password check, both password fields are cleared so the user
					// types them again.
					mConfirmPwdEt.setText(null);
					mPwdEt.setText(null);
				}
			}
		} else if (v == mGetCodeBtn) {
			String telNum = mTelEt.getText().toString();
			if (Datacheck.checkTel(telNum, this)) {
				// Any earlier SMS observer is removed first, so repeated taps never leave more
				// than one watching.
				if (smsContent != null) {
					getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(this, new Handler(), mAuthCodeEt);
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
				mCodeInfo.setTel(telNum);
				// Type "4" is sent with the request to FormDataManager as the code type for this
				// screen.
				mCodeInfo.setType("4");
				mFormDataManager.getTelAuthCode(mCPinfo, mCodeInfo);
			}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		LogUtils.e(TAG, "onHandlerMessage:" + this);
		switch (msg.what) {
		case FormDataManager.GET_TEL_CODE_WAITING:
			// msg.obj holds the seconds left. A count of 0 restores the button and phone field; a
			// count above 0 locks them and shows the count.
			Integer time = (Integer) msg.obj;
			if (time == 0) { // 倒计时结束，恢复按钮
				mGetCodeBtn.setText(getString("anzhi_get_authcode_txt"));
				mGetCodeBtn.setEnabled(true);
				mTelEt.setEnabled(true);
				mGetCodeBtn.setFocusable(true);
				mTelEt.setFocusable(true);
			} else {
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setFocusable(false);
				mTelEt.setEnabled(false);
				mTelEt.setFocusable(false);
				mGetCodeBtn.setText(getString("anzhi_get_authcode_waiting_txt", time));
				// Each step posts the next count one second later. For example, a start of 3 shows
				// 3, 2 and 1, then restores the button when 0 arrives.
				final Integer temp = time - 1;
				postDelayed(new Runnable() {

					@Override
					public void run() {
						LogUtils.e(TAG, "postDelayed:" + String.valueOf(temp));
						sendMessage(FormDataManager.GET_TEL_CODE_WAITING, temp);

					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {
		// Only typing in mConfirmPwdEt changes the submit button's state.
		if (mConfirmPwdEt.getId() == FocusId) {
			changeButtonStatus(mSubmitBtn, s, 1);
		}
	}

	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

}
