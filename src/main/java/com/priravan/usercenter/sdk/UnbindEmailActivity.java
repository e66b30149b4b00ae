/*
 * Screen for removing the email bound to the current user. It shows a masked copy of the stored
 * address and asks FormDataManager for an email verification code. It then sends the typed code to
 * the unbind protocol on a background task. FormDataManager reports the code timeout through
 * startCountDown, and onHandlerMessage turns that into a countdown, one tick per second, that
 * locks the code button and email field until it reaches zero. On success the local user's email
 * is cleared and the screen closes.
 */
package com.priravan.usercenter.sdk;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.UpdateBindEmailProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

public class UnbindEmailActivity extends BaseActivity implements
		View.OnClickListener, FormDataManager.AuthCodeCountDownObserver {

	private Button mBindBtn, mGetCodeBtn;
	private EditText mEmailEt, mAuthCodeEt;
	private View mRootView;
	private AuthCodeInfo mCodeInfo = new AuthCodeInfo();
	private FormDataManager mFormDataManager;
	private UserInfo mUser;
	private CPInfo mCPInfo;
	protected static final int LOADED_IMAGE = 0;

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_unbind_email");
	}

	@Override
	public View createView() {
		mFormDataManager = new FormDataManager(this);
		// This registration is paired with the unregister call in onDestroy.
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		mUser = AnzhiUserCenter.getInstance().getUserInfo();
		mCPInfo = AnzhiUserCenter.getInstance().getCPInfo();
		mRootView = View.inflate(this,
				getLayoutId("azuc_update_bind_email_clear"), null);
		mBindBtn = (Button) findViewByName(mRootView, "bind_tv");
		StyleUtil.setStyle(mBindBtn,this);
		mAuthCodeEt = (EditText) findViewByName(mRootView, "code_et");
		mGetCodeBtn = (Button) findViewByName(mRootView, "getcode_b");
		mEmailEt = (EditText) findViewByName(mRootView, "email_et");
		mBindBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		if (mUser != null) {
			mEmailEt.setText(mUser
					.getEmail()
					.substring(0, Math.min(3, mUser.getEmail().indexOf("@")))
					.concat("****")
					.concat(mUser.getEmail().substring(
							mUser.getEmail().indexOf("@"))));
		}
		StyleUtil.setStyle(mBindBtn,this);
		StyleUtil.setStyle(mGetCodeBtn,this);
		return mRootView;
	}

	@Override
	protected void onDestroy() {
		if (mFormDataManager == null)
			mFormDataManager = new FormDataManager(this);
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// 获取邮箱验证码
		if (v == mGetCodeBtn) {
			// The address checked and sent is the stored email, not the masked text shown in the
			// field.
			if (Datacheck.checkEmail(mUser.getEmail(), this)) {
				// The same mCodeInfo object is later read for its valid code when the unbind
				// request is built.
				mCodeInfo.setEmail(mUser.getEmail());
				mCodeInfo.setType("1");
				mFormDataManager.getEmailAuthCode(mCPInfo, mCodeInfo);
			}
		}
		// 解绑邮箱
		else if (v == mBindBtn) {
			final String code = mAuthCodeEt.getText().toString();
			if (Datacheck.bindEmailCheck(mUser.getEmail(), code, this)) {
				new AsyncTask<Void, Void, Object[]>() {

					@Override
					protected Object[] doInBackground(Void... params) {
						UpdateBindEmailProtocol protocol = new UpdateBindEmailProtocol(
								UnbindEmailActivity.this, mCPInfo,
								mUser.getEmail(), code, mCodeInfo
										.getValidCode(), "1");
						// The status code and its description go back in one array, so
						// onPostExecute can branch on the code on the UI thread and show the text.
						return new Object[] { protocol.request(),
								protocol.getCodeDesc() };
					}

					@Override
					protected void onPostExecute(Object[] result) {
						if ((Integer) result[0] == 200) {
							Toast.makeText(UnbindEmailActivity.this,
									(String) result[1], Toast.LENGTH_SHORT)
									.show();
							// On success the UserInfo taken from AnzhiUserCenter loses its email
							// before the screen closes.
							mUser.setEmail(null);
							finish();
						} else {
							// Codes that getresLogin accepts send the user to login with the
							// message; any other failure code is only shown as a toast.
							if (getresLogin((Integer) result[0]))
								login((String) result[1]);
							else
								Toast.makeText(UnbindEmailActivity.this,
										(String) result[1], Toast.LENGTH_SHORT)
										.show();
						}

					}

				}.execute();
			}
		}

	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case FormDataManager.GET_EMAIL_CODE_WAITING:
			final Integer time = (Integer) msg.obj;
			// Each tick shows the seconds left and queues time - 1 one second later. A 60-second
			// timeout shows 60 down to 1, and the message with 0 restores the button text and
			// turns both views back on.
			if (time == 0) {
				mGetCodeBtn.setText(getString("anzhi_get_authcode_txt"));
				mGetCodeBtn.setEnabled(true);
				mEmailEt.setEnabled(true);
				mGetCodeBtn.setFocusable(true);
				mEmailEt.setFocusable(true);
			} else {
				mGetCodeBtn.setEnabled(false);
				mEmailEt.setEnabled(false);
				mGetCodeBtn.setFocusable(false);
				mEmailEt.setFocusable(false);
				mGetCodeBtn.setText(getString(
						"anzhi_get_authcode_waiting_txt", time));
				final Integer temp = time - 1;
				postDelayed(new Runnable() {

					@Override
					public void run() {
						sendMessage(FormDataManager.GET_EMAIL_CODE_WAITING, temp);
					}
				}, 1000);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

}
