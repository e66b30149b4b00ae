/*
 * Binds an email address to the signed-in account. The user requests a code for the typed address,
 * the code is sent through FormDataManager, and the bind request runs in the background.
 * FormDataManager calls startCountDown on this observer, and each countdown message schedules the
 * next one until it reaches 0, keeping the code button and email field locked. After a successful
 * bind, the cached UserInfo gets the new email and the screen closes. The header shows a safety
 * level worked out from whether a phone number and an email are set, plus the user's avatar.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.net.HttpEngine;
import com.priravan.usercenter.sdk.protocol.UpdateBindEmailProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

/**
 * 功能: 绑定邮箱界面
 */

public class BindEmailActivity extends BaseActivity implements View.OnClickListener,FormDataManager.AuthCodeCountDownObserver{
	private EditText mEmailEt,mAuthCodeEt;
	private Button mGetAuthCodeBtn,mBindBtn;
	private FormDataManager mFormDataManager;
	/**
	 * The same instance is filled with the email and type for the code request and is later read
	 * with getValidCode in the bind request.
	 */
	private AuthCodeInfo mCodeInfo = new AuthCodeInfo();
	private View mRootView;
	private CPInfo mCPinfo;
	private UserInfo mUser;
	private TextView mSafeLevelTv;
	private ImageView mHeaderIcon;
	/**
	 * Both this code and FormDataManager.GET_EMAIL_CODE_WAITING are handled in onHandlerMessage,
	 * so the two values must differ.
	 */
	protected static final int LOADED_IMAGE = 0;

	@Override
	public String getActionTitle() {
		return getString("anzhi_title_bind_email");
	}

	@Override
	public View createView() {
		mFormDataManager = new FormDataManager(this);
		// Registration makes FormDataManager call startCountDown. It is undone in onDestroy.
		mFormDataManager.registerAuthCodeCountDownObserver(this);
        mUser = AnzhiUserCenter.getInstance().getUserInfo();
        mCPinfo = AnzhiUserCenter.getInstance().getCPInfo();
		mRootView = View.inflate(this, getLayoutId("azuc_update_bind_email"), null);
		mBindBtn = (Button) findViewByName(mRootView, "bind_tv");
		mSafeLevelTv = (TextView) findViewByName(mRootView, "safe_level_tim");
		mAuthCodeEt = (EditText) findViewByName(mRootView, "code_et");
		mHeaderIcon = (ImageView) findViewByName(mRootView, "head_textview");
		// The cached avatar is shown at once and replaced once the download below finishes.
		Bitmap bmp = AnzhiUserCenter.getInstance().getUserInfo().getImageHeader();
        if(bmp != null){
            mHeaderIcon.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
        }
		mGetAuthCodeBtn = (Button) findViewByName(mRootView, "getcode_b");
		mEmailEt = (EditText) findViewByName(mRootView, "email_et");
		mBindBtn.setOnClickListener(this);
		mGetAuthCodeBtn.setOnClickListener(this);
		StyleUtil.setStyle(mGetAuthCodeBtn, this);
		StyleUtil.setStyle(mBindBtn, this);
		if(mUser!=null){
	        // The safety level is level1 in red when neither a phone number nor an email is set,
	        // level3 in green when both are set, and level2 in red when exactly one is set.
	        if(TextUtils.isEmpty(mUser.getTel())&&TextUtils.isEmpty(mUser.getEmail())){
	        	mSafeLevelTv.setTextColor(Color.RED);
	        	mSafeLevelTv.setText(getString("anzhi_bind_safe_level1"));
	        }else if((!TextUtils.isEmpty(mUser.getTel()))&&(!TextUtils.isEmpty(mUser.getEmail()))){
	        	mSafeLevelTv.setTextColor(Color.GREEN);
	        	mSafeLevelTv.setText(getString("anzhi_bind_safe_level3"));
	        }else{
	        	mSafeLevelTv.setTextColor(Color.RED);
	        	mSafeLevelTv.setText(getString("anzhi_bind_safe_level2"));
	        }
	        // The avatar is downloaded on a background executor and passed back as a LOADED_IMAGE
	        // message, so the ImageView is updated in onHandlerMessage. A null bitmap is simply
	        // skipped.
	        CommonTaskExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	                Bitmap bmp = HttpEngine.getInstance(BindEmailActivity.this).downloadImage(mUser.getImage());
	                if(bmp != null){
	                    sendMessage(LOADED_IMAGE, bmp);
	                }
	            }
	        });
        }
        return mRootView;
	}

	@Override
	protected void onDestroy() {
		// If createView never ran, a manager is created here so the unregister call still has an
		// object to work on.
		if(mFormDataManager  == null ){
			mFormDataManager = new FormDataManager(this);
		}
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		super.onDestroy();
	}
	@Override
	public void onHandlerMessage(Message msg) {
	    switch (msg.what) {
	        case LOADED_IMAGE:
	            Bitmap bmp = (Bitmap) msg.obj;
	            mHeaderIcon.setImageBitmap(FormDataManager.toRoundBitmap(bmp));
	            break;
			case FormDataManager.GET_EMAIL_CODE_WAITING://验证码倒计时
				Integer time = (Integer) msg.obj;
				// Each message with n above 0 locks the button and email field, shows n and posts
				// n − 1 one second later. Starting at 60, the labels read 60, 59, … 1, and after
				// about 60 seconds the 0 message unlocks both.
				if (time != 0) {
					mGetAuthCodeBtn.setEnabled(false);
					mGetAuthCodeBtn.setFocusable(false);
					mEmailEt.setEnabled(false);
					mEmailEt.setFocusable(false);
					mGetAuthCodeBtn.setText(getString("anzhi_get_authcode_waiting_txt", time));
					final Integer temp = time - 1;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							sendMessage(FormDataManager.GET_EMAIL_CODE_WAITING, temp);
						}
					}, 1000);
				} else {
					mGetAuthCodeBtn.setText(getString("anzhi_get_authcode_txt"));
					mGetAuthCodeBtn.setEnabled(true);
					mEmailEt.setEnabled(true);
					mGetAuthCodeBtn.setFocusable(true);
					mEmailEt.setFocusable(true);
				}
				break;
		}
	}

	@SuppressLint("NewApi")
    @Override
	public void onClick(View v) {
		super.onClick(v);
		if(v == mGetAuthCodeBtn){
			String email = mEmailEt.getText().toString();
	        // The email must pass checkEmail before a code is requested. Type "0" is sent with it.
	        if(Datacheck.checkEmail(email, this)){
	        	mCodeInfo.setEmail(email);
	        	mCodeInfo.setType("0");
	        	mFormDataManager.getEmailAuthCode(mCPinfo, mCodeInfo);
	        }
		}else if(v == mBindBtn){//绑定邮箱
			final String mail=mEmailEt.getText().toString();
			final String code=mAuthCodeEt.getText().toString();
			if(Datacheck.bindEmailCheck(mail,code, this)){
				new AsyncTask<Void, Void, Object[]>() {
					@Override
					protected Object[] doInBackground(Void... params) {
						// The request runs off the main thread, and the result code and
						// description come back together in one array.
						int resultCode = -1;
						UpdateBindEmailProtocol protocol = new UpdateBindEmailProtocol(
								BindEmailActivity.this,
								mCPinfo, mail, code,mCodeInfo.getValidCode(),"0");
						resultCode = protocol.request();
						return new Object[]{resultCode,protocol.getCodeDesc()};
					}

					@Override
					protected void onPostExecute(Object[] result) {
						// 200 means success. A code accepted by getresLogin leads to login with
						// the description. Any other code only shows the description.
						if((Integer)result[0] == 200){
							showToast((String)result[1], Toast.LENGTH_SHORT);
							// The cached user now carries the new email, so later reads of
							// UserInfo see it.
							mUser.setEmail(mail);
							finish();
						}else if(getresLogin((Integer)result[0])){
							login((String)result[1]);
						} else{
							showToast((String)result[1], Toast.LENGTH_SHORT);
						}
					}

				}.execute();
			}
		}
	}
	
	@Override
	public void startCountDown(int what,int codeTimeOut){
		// The countdown start is turned into a message, so the whole countdown runs in
		// onHandlerMessage.
		sendMessage(what,codeTimeOut);
	}
	
	@Override
	protected void changeButtonStatusByInput(int FocusId,CharSequence s) {	
		// Only input in the code field changes the bind button's state.
		if(mAuthCodeEt.getId() == FocusId){
			changeButtonStatus(mBindBtn, s, 1);//根据验证码输入改变绑定按钮状态
		}
	}
}
