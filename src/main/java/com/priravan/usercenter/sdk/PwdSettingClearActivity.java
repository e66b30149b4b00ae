/*
 * Lets a signed-in user clear the payment password after confirming a phone number with an SMS
 * code. The get-code button validates the number, starts an SMS content observer that is given the
 * code field, and requests a code of type "5" through FormDataManager. startCountDown, the
 * observer callback registered in createView, then drives a once-per-second countdown in
 * onHandlerMessage that locks the button and the phone field. Submit validates the code and sends
 * UpdatePaystatusProtocol on an AsyncTask, and finishes with result 100 on success.
 */
package com.priravan.usercenter.sdk;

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

public class PwdSettingClearActivity extends BaseActivity implements
		View.OnClickListener, FormDataManager.AuthCodeCountDownObserver {

	private static final String TAG = "PwdSettingClearActivity";
	private EditText mTelEt;
	private EditText mAuthCodeEt;
	private Button mGetCodeBtn;
	private Button mSubmitBtn;
	private FormDataManager mFormDataManager;
	private View mRootView;
	private AuthCodeInfo mCodeInfo = new AuthCodeInfo();
	private UserInfo mUserInfo;
	private CPInfo mCPinfo;
	/**
	 * Held so that the previous SMS observer can be unregistered before a new tap registers
	 * another one, and again in onDestroy.
	 */
	private SmsContent smsContent;

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_clear_paypwd");

	}

	@Override
	public View createView() {
		mFormDataManager = new FormDataManager(this);
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		mUserInfo = AnzhiUserCenter.getInstance().getUserInfo();
		mCPinfo = AnzhiUserCenter.getInstance().getCPInfo();

		mRootView = View.inflate(this, getLayoutId("azuc_charge_pwd_setting_clear"), null);
		mTelEt = (EditText) findViewByName(mRootView, "nameid_tel");
		// A known phone number is prefilled and made unfocusable, and submit then uses the stored
		// number instead of the field.
		if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getTel())) {
			LogUtils.e(TAG, "clear pwd tel:" + mUserInfo.getTel());
			mTelEt.setText(mUserInfo.getTel());
			mTelEt.setFocusable(false);
		}

		mGetCodeBtn = (Button) findViewByName(mRootView, "getcode_tv");
		mAuthCodeEt = (EditText) findViewByName(mRootView, "code_edittext");
		mSubmitBtn = (Button) findViewByName(mRootView, "submit");
		mSubmitBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		return mRootView;
	}

	/**
	 * Removes the countdown observer, and the SMS observer if one was registered, before the base
	 * teardown.
	 */
	protected void onDestroy() {
		if (mFormDataManager == null) {
			mFormDataManager = new FormDataManager(this);
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		if (smsContent!= null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onDestroy();
	}

	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case FormDataManager.GET_TEL_CODE_WAITING:
			// msg.obj carries the seconds left. For a start of 60 the button shows the waiting
			// text with 60 and a message carrying 59 is posted 1000 ms later, and so on down to 0.
			// At 0 the button text is restored and both controls are enabled and focusable again,
			// including a phone field that createView locked.
			final Integer time = (Integer) msg.obj;
			if (time.intValue() == 0) {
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
				mGetCodeBtn.setText(getString(
						"anzhi_get_authcode_waiting_txt", time));

				final Integer temp = time.intValue() - 1;

				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						PwdSettingClearActivity.this.sendMessage(FormDataManager.GET_TEL_CODE_WAITING, temp);
					}
				}, 1000);
			}

			break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mGetCodeBtn) {
			String telNum = mTelEt.getText().toString();
			if (Datacheck.checkTel(telNum, this)) {
				if (smsContent != null) {
					getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(this, new Handler(), mAuthCodeEt);
				final Uri smsUri = Uri.parse("content://sms/");
				getContentResolver().registerContentObserver(smsUri, true,
						smsContent);
				mCodeInfo.setTel(telNum);
				mCodeInfo.setType("5");// 发送验证码的类型
				// The phone number and the type are set on mCodeInfo first, and its valid code is
				// later sent with the submit request.
				mFormDataManager.getTelAuthCode(mCPinfo, mCodeInfo);
			}
		} else if (v == mSubmitBtn) {
			final String formTel;
			if (TextUtils.isEmpty(mUserInfo.getTel())) {
				formTel = mTelEt.getText().toString();
			} else {
				formTel = mUserInfo.getTel();
			}
			final String code = mAuthCodeEt.getText().toString();
			if (Datacheck.checkCode(code, this)) {// 验证码检验
				new AsyncTask<Void, Void, Object[]>() {
					@Override
					protected Object[] doInBackground(Void... params) {
						UpdatePaystatusProtocol protocol = new UpdatePaystatusProtocol(
								PwdSettingClearActivity.this, mCPinfo, "",
								code, formTel,
								mCodeInfo.getValidCode(), 0);
						int resultCode = protocol.request();
						Object[] result = new Object[2];
						result[0] = resultCode;
						result[1] = protocol.getCodeDesc();
						return result;
					}

					@Override
					protected void onPostExecute(Object[] result) {

						// 200 means success: the server message is shown, ispaypwd = 0 is put on
						// the launching intent, and that intent is returned with result code 100
						// before the activity finishes.
						if ((Integer) result[0] == 200) {
							Toast.makeText(PwdSettingClearActivity.this,
									(String)result[1], Toast.LENGTH_SHORT).show();
							Intent intent = getIntent();
							intent.putExtra("ispaypwd", 0);
							setResult(100, intent);
							finish();
							return;
						}

						// Codes that getresLogin accepts pass the server message to login. Any
						// other code shows that message, or a fixed fallback when the message is
						// empty.
						if (getresLogin((Integer) result[0])) {
							login((String) result[1]);
						} else {
							if(TextUtils.isEmpty((String)result[1])){
								result[1]="网络异常";
							}
							Toast.makeText(PwdSettingClearActivity.this,
									(String)result[1], Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Posts its arguments as a handler message, and onHandlerMessage runs the countdown only when
	 * what equals GET_TEL_CODE_WAITING.
	 */
	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

	@Override
	protected boolean isService() {
		return true;
	}

}
