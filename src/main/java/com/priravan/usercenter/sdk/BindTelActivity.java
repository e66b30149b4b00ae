/*
 * Lets the signed-in user bind a new phone number. createView builds the form and shows a safety
 * level based on which of tel and email the current UserInfo holds, then loads the avatar on a
 * worker thread and hands it back through sendMessage. Tapping the code button validates the
 * number, registers an SmsContent observer on the SMS provider that writes into the code field,
 * and asks FormDataManager for a code. The countdown then arrives through startCountDown and is
 * ticked by onHandlerMessage. Tapping bind validates both fields, runs UpdateBindTelProtocol off
 * the main thread, and on result 200 stores the number on the shared UserInfo and closes.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.control.SmsContent;
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.protocol.UpdateBindTelProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

/**
 * 更改绑定信息
 * 
 */
public class BindTelActivity extends BaseActivity implements View.OnClickListener,
		FormDataManager.AuthCodeCountDownObserver {
	/**
	 * The what code of the avatar message posted from the download thread in createView;
	 * onHandlerMessage rounds the bitmap and shows it.
	 */
	protected static final int LOADED_IMAGE = 0x0000;

	/**
	 * Shared by both buttons: the code request fills tel and type here, and the bind request reads
	 * getValidCode from this same object.
	 */
	private AuthCodeInfo mCodeInfo = new AuthCodeInfo();
	private View mRootView;
	private Button mBindBtn;
	private UserInfo mUser;
	private TextView mSafeLevelTv;
	private ImageView mHeaderIcon;
	private CPInfo mCPinfo;
	private Button mGetAuthCodeBtn;
	private EditText mTelEt;
	private EditText mAuthCodeEt;
	private FormDataManager mFormDataManager;
	/**
	 * The current SMS observer; it is replaced on each code request and unregistered in onDestroy,
	 * so none stays registered after the screen is gone.
	 */
	private SmsContent smsContent;

	@Override
	public View createView() {

		mFormDataManager = new FormDataManager(this);
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		mUser = AnzhiUserCenter.getInstance().getUserInfo();
		mCPinfo = AnzhiUserCenter.getInstance().getCPInfo();

		mRootView = View.inflate(this,
				getLayoutId("azuc_update_bind_tel"), null);

		mBindBtn = (Button) findViewByName(mRootView, "bind_tv");
		mSafeLevelTv = (TextView) findViewByName(mRootView, "safe_level_tim");
		mTelEt = (EditText) findViewByName(mRootView, "tel_et");
		mAuthCodeEt = (EditText) findViewByName(mRootView, "code_et");
		mGetAuthCodeBtn = (Button) findViewByName(mRootView, "getcode_b");
		mHeaderIcon = (ImageView) findViewByName(mRootView, "head_textview");

		Bitmap bmp = AnzhiUserCenter.getInstance().getUserInfo()
				.getImageHeader();
		if (bmp != null) {
			mHeaderIcon.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
		}
		StyleUtil.setStyle(mGetAuthCodeBtn, this);
		StyleUtil.setStyle(mBindBtn, this);
		mBindBtn.setOnClickListener(this);
		mGetAuthCodeBtn.setOnClickListener(this);
		// Neither tel nor email gives level1 in red, and both give level3 in green. Exactly one
		// gives level2 in red; for example, tel set and email empty falls to the else branch.
		if (mUser != null) {
			if (TextUtils.isEmpty(mUser.getTel())
					&& TextUtils.isEmpty(mUser.getEmail())) {
				mSafeLevelTv.setTextColor(Color.RED);
				mSafeLevelTv.setText(getString("anzhi_bind_safe_level1"));
			} else if (!TextUtils.isEmpty(mUser.getTel())
					&& !TextUtils.isEmpty(mUser.getEmail())) {
				mSafeLevelTv.setTextColor(Color.GREEN);
				mSafeLevelTv.setText(getString("anzhi_bind_safe_level3"));
			} else {
				mSafeLevelTv.setTextColor(Color.RED);
				mSafeLevelTv.setText(getString("anzhi_bind_safe_level2"));
			}
			// The download runs on CommonTaskExecutor, off the main thread, and the bitmap goes
			// back through sendMessage, so the ImageView is only touched in onHandlerMessage. A
			// null download leaves the header set in createView in place.
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					Bitmap bmp = HttpEngine.getInstance(BindTelActivity.this)
							.downloadImage(mUser.getImage());
					if (bmp != null) {
						sendMessage(LOADED_IMAGE, bmp);
					}
				}
			});

		}
		return mRootView;
	}

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_bind_tel");
	}

	@Override
	protected void onDestroy() {
		// Creates a manager when createView never ran, so the unregister call has an instance to
		// work on.
		if (mFormDataManager == null) {
			mFormDataManager = new FormDataManager(this);
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}

		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mGetAuthCodeBtn) {
			// 获取短信验证码
			final String telNum = mTelEt.getText().toString();
			if (Datacheck.checkTel(telNum, this)) {
				/**
				 * 开始读取短信
				 */
				if (smsContent != null) {
					getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(this, new Handler(), this.mAuthCodeEt);
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
				
				mCodeInfo.setTel(telNum);
				// 获取绑定手机的引导码 2
				mCodeInfo.setType("2");
				mFormDataManager.getTelAuthCode(mCPinfo, mCodeInfo);
			}
		}

		if (v == mBindBtn) {
			final String code = mAuthCodeEt.getText().toString();
			final String tel = mTelEt.getText().toString();
			closeInput();
			if (Datacheck.bindTelCheck(tel, code, this)) {
				new AsyncTask<Void, Void, Object[]>() {

					@Override
					protected Object[] doInBackground(Void... params) {
						UpdateBindTelProtocol protocol = new UpdateBindTelProtocol(
								BindTelActivity.this, mCPinfo, tel, code,
								mCodeInfo.getValidCode(), "0");
						int resultCode = protocol.request();
						return new Object[] { resultCode, protocol.getCodeDesc() };
					}

					@Override
					protected void onPostExecute(Object[] result) {
						// 200 means the number was bound: the shared UserInfo gets the new tel and
						// the screen closes. Other codes go to login when getresLogin accepts
						// them; otherwise the server description is shown as a toast.
						if ((Integer) result[0] == 200) {
							showToast((String) result[1], Toast.LENGTH_SHORT);
							mUser.setTel(tel);
							finish();

						} else {
							if (getresLogin((Integer) result[0])) {
								login((String) result[1]);
							} else {

								showToast((String) result[1], Toast.LENGTH_SHORT);
							}
						}
					}
				}.execute();
			}
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case LOADED_IMAGE:
			mHeaderIcon.setImageBitmap(FormDataManager
					.toRoundBitmap((Bitmap) msg.obj));
			break;
		case FormDataManager.GET_TEL_CODE_WAITING:
			// 验证码倒计时，每秒递减一次
			final Integer time = (Integer) msg.obj;
			// The count arrives once from startCountDown and then re-posts itself. With 60, the
			// button is disabled showing 60 and 59 is posted a second later, and so on down to 0,
			// when the button and phone field are enabled again. A timeout of N therefore keeps
			// them locked for about N seconds.
			if (time == 0) {
				mGetAuthCodeBtn
						.setText(getString("anzhi_get_authcode_txt"));
				mGetAuthCodeBtn.setEnabled(true);
				mTelEt.setEnabled(true);
				mGetAuthCodeBtn.setFocusable(true);
				mTelEt.setFocusable(true);
			} else {
				mGetAuthCodeBtn.setEnabled(false);
				mGetAuthCodeBtn.setFocusable(false);
				mTelEt.setEnabled(false);
				mTelEt.setFocusable(false);
				mGetAuthCodeBtn.setText(getString(
						"anzhi_get_authcode_waiting_txt", time));
				final Integer temp = time - 1;
				postDelayed(new Runnable() {

					@Override
					public void run() {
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
	public void startCountDown(int what, int codeTimeOut) {
		sendMessage(what, codeTimeOut);
	}

	@Override
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {
		// Only edits to the code field toggle the bind button; edits to the phone field are
		// ignored here.
		if (mAuthCodeEt.getId() == FocusId) {
			changeButtonStatus(mBindBtn, s, 1);
		}
	}

}
