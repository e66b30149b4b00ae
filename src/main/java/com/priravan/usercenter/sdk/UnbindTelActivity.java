/*
 * Screen for removing the phone number bound to the current user. It shows a masked number and
 * asks FormDataManager to text a code. It also watches the SMS content provider through
 * SmsContent, which is handed the code field, while a countdown of one tick per second locks the
 * code button. Pressing unbind sends the number and the typed code to the unbind protocol on a
 * background task. Users whose getVip() is 1 must first confirm in a dialog whose confirm button
 * runs the same task. Success clears the local phone number and closes the screen.
 */
package com.priravan.usercenter.sdk;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.control.SmsContent;
import com.priravan.usercenter.sdk.item.AuthCodeInfo;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.UpdateBindTelProtocol;
import com.priravan.usercenter.sdk.util.StyleUtil;

public class UnbindTelActivity extends BaseActivity implements View.OnClickListener,FormDataManager.AuthCodeCountDownObserver
{

	private Button mBindBtn,mGetCodeBtn;
	private EditText mTelEt,mAuthCodeEt;
	private View mRootView;
	private AuthCodeInfo mCodeInfo=new AuthCodeInfo();
	private FormDataManager mFormDataManager;
	private UserInfo mUser;
	private CPInfo mCPinfo;
	
	private Dialog downDialog;
	private View downDialogView;
	private SmsContent smsContent;
	
	
	@Override
	public String getActionTitle()
	{
		return getString("anzhi_title_unbind_tel");
	}

	@Override
	public View createView()
	{
		mFormDataManager=new FormDataManager(this);
		mFormDataManager.registerAuthCodeCountDownObserver(this);
		mUser=AnzhiUserCenter.getInstance().getUserInfo();
		mCPinfo=AnzhiUserCenter.getInstance().getCPInfo();
		mRootView=View.inflate(this, getLayoutId("azuc_update_bind_tel_clear"), null);
		mBindBtn=(Button) findViewByName(mRootView, "bind_tv");
		StyleUtil.setStyle(mBindBtn,this);
		mTelEt=(EditText) findViewByName(mRootView,"tel_et");
		mAuthCodeEt=(EditText) findViewByName(mRootView,"code_et");
		mGetCodeBtn=(Button) findViewByName(mRootView, "getcode_b");
		
		// Keeps the first three and last three digits around five stars, so "13812345678" shows as
		// "138*****678".
		mTelEt.setText(mUser.getTel().substring(0, 3).concat("*****").concat(mUser.getTel().substring(mUser.getTel().length()-3)));
		
		StyleUtil.setStyle(mGetCodeBtn,this);
		StyleUtil.setStyle(mBindBtn,this);
		mGetCodeBtn.setOnClickListener(this);
		mBindBtn.setOnClickListener(this);
		
		return mRootView;
	}
	@Override
	protected void onDestroy() {
		if (mFormDataManager == null)
			mFormDataManager = new FormDataManager(this);
		mFormDataManager.unregisterAuthCodeCountDownObserver(this);
		// The SMS observer added on a code request is removed here, so the content resolver no
		// longer holds it after the activity is gone.
		if(smsContent !=null){
			this.getContentResolver().unregisterContentObserver(smsContent);
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		//获取手机验证码
		if(v==mGetCodeBtn)
		{
			String telNum = mUser.getTel();
			if(Datacheck.checkTel(telNum, UnbindTelActivity.this))
			{	
				// Only one observer is kept: the previous one is unregistered before a new one
				// takes its place, so repeated requests don't pile up observers.
				if (smsContent != null) {
					getContentResolver().unregisterContentObserver(smsContent);
				}
				smsContent = new SmsContent(this,new Handler(),mAuthCodeEt);	
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContent);
				mCodeInfo.setTel(telNum);
				mCodeInfo.setType("3");
				// The same mCodeInfo object is later read for its valid code in unBindTelTask.
				mFormDataManager.getTelAuthCode(mCPinfo, mCodeInfo);
			}
		}
		//解绑手机
		else if(v==mBindBtn)
		{
			// A VIP account has to confirm in the dialog first; every other account starts the
			// unbind request at once.
			if(mUser.getVip()==1){
				showDownloadDialog();
			}else{
				unBindTelTask();
			}
		}
		
	}
	private void unBindTelTask(){
		final String code=mAuthCodeEt.getText().toString();
		final String tel =mUser.getTel();
		// If this check fails, the method returns without sending a request.
		if(Datacheck.bindTelCheck(tel, code, UnbindTelActivity.this))
		{
			new AsyncTask<Void, Void, Object[]>()
			{

				@Override
				protected Object[] doInBackground(Void... params)
				{
					UpdateBindTelProtocol protocol=new UpdateBindTelProtocol(UnbindTelActivity.this, 
							mCPinfo, tel, code, mCodeInfo.getValidCode(), "1");
					// The status code and its description go back in one array, so onPostExecute
					// can branch on the code on the UI thread.
					return new Object[] {protocol.request(),protocol.getCodeDesc()};
				}
				@Override
				protected void onPostExecute(Object[] result)
				{
					if((Integer)result[0]==200)
					{
						mUser.setTel(null);
						showToast((String)result[1], Toast.LENGTH_SHORT);
						finish();
					}
					else
					{
						// Codes that getresLogin accepts send the user to login with the message;
						// any other failure code is only shown as a toast.
						if(getresLogin((Integer)result[0]))
							login((String)result[1]);
						else
							showToast((String)result[1], Toast.LENGTH_SHORT);
					}

				}
			}.execute();
		}
	}
	@Override
	public void onHandlerMessage(Message msg)
	{
		switch (msg.what)
		{
		case FormDataManager.GET_TEL_CODE_WAITING:
			final Integer time=(Integer) msg.obj;
			// Each tick shows the seconds left and queues time - 1 one second later; the message
			// with 0 restores the button text and turns the button and phone field back on.
			if(time==0)
			{
				mGetCodeBtn.setText(getString("anzhi_get_authcode_txt"));
				mGetCodeBtn.setEnabled(true);
				mTelEt.setEnabled(true);
				mGetCodeBtn.setFocusable(true);
				mTelEt.setFocusable(true);
			}
			else
			{
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setFocusable(false);
				mTelEt.setEnabled(false);
				mTelEt.setFocusable(false);
				mGetCodeBtn.setText(getString("anzhi_get_authcode_waiting_txt", time));
				final Integer temp=time-1;
				postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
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
	public void startCountDown(int what, int codeTimeOut)
	{
		// FormDataManager calls this after a code request, and the first message starts the loop
		// in onHandlerMessage.
		sendMessage(what, codeTimeOut);
	}
	public void showDownloadDialog() {
		// The dialog and its view are built on the first press and reused after that.
		if(downDialogView==null)
			initDownDialogView();
		if(downDialog==null)
			downDialog = new Dialog(this,getStyle("Theme_dialog"));
		downDialog.getWindow().setBackgroundDrawableResource(getDrawableId("nothing"));

		// The view is attached only once. A view that already has a parent cannot be added again
		// without throwing IllegalStateException, so later shows skip this step.
		if(downDialogView.getParent()==null)
		downDialog.setContentView(downDialogView,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		downDialog.show();
	}
	
	//d对话框的中view元素初始化

	/**
	 * 初始化对话框的view
	 */
	private void initDownDialogView() {
		downDialogView = View.inflate(this,
				getLayoutId("azuc_download_dialog"), null);
		((TextView)findViewByName(downDialogView, "dialog_title")).setText(getString("dialog_title"));
		((TextView)findViewByName(downDialogView, "tv_desc")).setText(getString("azuc_unbind_tel_message"));
		Button cancelBtn = (Button) findViewByName(downDialogView, "btn_cancel");
		Button sureBtn = (Button) findViewByName(downDialogView, "btn_confirm");
		sureBtn.setText(getString("confirm"));
		cancelBtn.setBackgroundResource(getDrawableId("anzhi_button_bg_gray"));
		findViewByName(downDialogView, "btn_cancel").setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						downDialog.dismiss();
					}
				});
		findViewByName(downDialogView, "btn_confirm").setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes after the task is started, even when the input check
						// inside unBindTelTask fails and no request goes out.
						unBindTelTask();
						downDialog.dismiss();
					}
				});
	}

}
