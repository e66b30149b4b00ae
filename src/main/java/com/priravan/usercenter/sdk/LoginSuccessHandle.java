/*
 * Runs the steps after a login for a BaseActivity and reports the result to the game's callback.
 * successLogin first runs loginInit. loginInit counts the success, marks the centre logged in,
 * starts polling, fetches ads in the background, copies the external account database into app
 * storage, resets the error count, opens the notice or bind screen, checks messages, saves the
 * account and shows the floating icon. callbackGame then builds the login JSON and passes it to
 * AnzhiCallback. The UserInfo reference is taken from AnzhiUserCenter in the constructor and read
 * in both steps.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.market.db.TableAdvertInfo;
import com.priravan.usercenter.market.protocol.GetAdInfoProtocol;
import com.priravan.usercenter.sdk.control.AutoPollingControl;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.inter.AnzhiCallback;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.sdk.util.ConstantUtil;
import com.priravan.usercenter.sdk.util.CreateCallbackJsonStr;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LoginSuccessHandle {
	
	private BaseActivity mContext;
	private Preferences mPreferences;
    private AnzhiUserCenter mCenter;
	private UserInfo mUserInfo;
	private String uid;
    
	public LoginSuccessHandle(BaseActivity context) {
		mContext = context;
		mCenter = AnzhiUserCenter.getInstance();
		mUserInfo = mCenter.getUserInfo();
		mPreferences = Preferences.getInstance(context);
	}
	
	public void successLogin(JsonProtocol request){
		successLogin(request.getCode(), request.getCodeDesc() );
	}
	
	/**
	 * loginInit runs first, so the logged-in flag and the saved account are in place before the
	 * game hears the result.
	 */
	public void successLogin(int code,String codedes){

		loginInit();
		callbackGame(code,codedes);		

	}
	
	private void loginInit(){
		setLoginSuccessTimes();
		mCenter.setIslogin(true);
		uid = mUserInfo.getUid();
		AutoPollingControl.getIntance(mContext).startAll();
		getAdInfo();
		backupAccount();
		DataControl.getInstance(mContext).resetLoginErrorCount();
		startOtherActvity();
		BaseActivityControl.getInstance().checkNewMsg(2);
		//保存用户信息至数据库
		saveAccountToDB();
		FloaticonMgr.getInstance().showFloaticon();
		
		
	}
	
	private void setLoginSuccessTimes(){

		// Read, increment and write back through DataControl; for example, a stored 3 becomes 4.
		int num = DataControl.getInstance(mContext).getLoginSuccessCount();
		num++;
		DataControl.getInstance(mContext).setLoginSuccessCount(num);
		
	}
	
	private void callbackGame(int code, String codedes) {
		
		String codeDesc;
		// An empty description falls back to a default chosen by code: the first string for 200
		// and the second for any other code. A non-empty description is passed through unchanged.
		if (TextUtils.isEmpty(codedes)) {
			if (code == 200) {
				codeDesc = "\u767b\u5f55\u6210\u529f";
			} else {
				codeDesc = "\u767b\u5f55\u5931\u8d25";
			}
		} else {
			codeDesc = codedes;
		}
		
		String loginName = mUserInfo.getLoginName();
		String nickName = mUserInfo.getNickname();
		String sid = mCenter.getSessionToken();
		uid = mUserInfo.getUid();
		
		String jsonStr = CreateCallbackJsonStr.getLoginCallbackData(code, codeDesc, loginName, nickName, sid, uid);
		AnzhiCallback callback = mCenter.getCallback();
		// With no callback registered the game is not notified, but the login state is still
		// saved.
		if (callback != null) {
			callback.onCallback(mCenter.getCPInfo(), jsonStr);
		}
		DataControl.getInstance(mContext).saveLoginState(true);
	}
	
	
	public void startOtherActvity() {
		// The notice flag is cleared before NoticeActivtiy starts, so it shows once and later
		// logins go to the bind window instead.
		if (NoticeContentInfo.ISSHOWNOTICE) {
			NoticeContentInfo.ISSHOWNOTICE = false;
			Intent intent = new Intent(mContext,NoticeActivtiy.class);
			mContext.startActivity(intent);
		}else {
			mContext.startBindWindow(mContext, 0);
		}
		//防沉迷登录提醒开启时弹出提示框
		if(mCenter.getCPInfo().getGameType() == CPInfo.STANDALONE_GAME && RequestAddressUtil.checkisLoginWarnStart(mContext) ){

			Intent intent = new Intent(mContext,GameReminderActivity.class);
			mContext.startActivity(intent);
			
			int flagtime = mPreferences.getInt(ConstantUtil.SP_WARN_LOGIN_LIMIT, 1);
			
			mPreferences.putInt(ConstantUtil.SP_WARN_LOGIN_LIMIT,--flagtime);
		}
		
	}


	private void saveAccountToDB(){
		//保存用户名到市场接入缓存
		TableAccount.getInstance(mContext).insertUserInfo(mContext, mUserInfo);
		//保存array,和当前登录的账号，token到sp缓存
	    UserTable.getInstance(mContext).insertUser(mUserInfo);
	    // The current uid and session token are stored after the user record.
	    UserTable.getInstance(mContext).setUid(mUserInfo.getUid());
	    UserTable.getInstance(mContext).setSesseionToken(mCenter.getSessionToken());
	}

	private void getAdInfo() {
		// Cached ads are cleared at once on the calling thread; the new request then runs on
		// CommonTaskExecutor, and its return code is ignored.
		TableAdvertInfo.getInstance(mContext).removeAll();
		final GetAdInfoProtocol getAdInfoProtocol = new GetAdInfoProtocol(mContext);
		Runnable run = new Runnable() {
			@Override
			public void run() {
				getAdInfoProtocol.request();				
			}
		}; 
		CommonTaskExecutor.execute(run);
	}
    
	private void backupAccount(){
		backupOldAccount();
	}
	
	private void backupNewAccount()
	{
		String dbPath = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/usercenter";
		}

        if(TextUtils.isEmpty(dbPath)||!dbPath.equals(mPreferences.getString("CachePath", null))){
        	return;
        }
		UserTable db = UserTable.getInstance(mContext);
		if(db.getAllUserInfo().size() > 0){
			String insidePath = mContext.getFilesDir().getAbsolutePath() + "/anzhi_usercenter";
			File insidefile = new File(insidePath);
			if(!insidefile.exists()){
				insidefile.mkdir();
			}
			File insidedb = new File(insidePath, "new_ucenter");
			File filedb = new File(dbPath, "new_ucenter");

			if(filedb != null && filedb.exists() && insidedb != null){

				//clear insidedb
				insidedb.delete();

				try {
					InputStream in = new FileInputStream(filedb);
					FileOutputStream fos = new FileOutputStream(insidedb);
					byte[] temp = new byte[32];
					int len = 0;
					while ((len = in.read(temp)) != -1) {
						fos.write(temp, 0, len);
					}
					fos.close();
				} catch (Exception e) {
					LogUtils.e("", "");
				}
			}
		}
	}

	private void backupOldAccount()
	{
		String dbPath = null;

		// dbPath stays null when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/usercenter";
		}

        // The copy happens only when the external usercenter directory equals the CachePath
        // preference; a null or different preference skips the backup.
        if(TextUtils.isEmpty(dbPath)||!dbPath.equals(mPreferences.getString("CachePath", null))){
        	return;
        }
		UserTable db = UserTable.getInstance(mContext);
		// Nothing is copied unless UserTable already holds at least one user.
		if(db.getAllUserInfo().size() > 0){
			String insidePath = mContext.getFilesDir().getAbsolutePath() + "/anzhi_usercenter";
			File insidefile = new File(insidePath);
			if(!insidefile.exists()){
				insidefile.mkdir();
			}
			File insidedb = new File(insidePath, "ucenter");
			File filedb = new File(dbPath, "ucenter");

			// When the external ucenter file exists, the internal copy is deleted and then rebuilt
			// by streaming the external file into files/anzhi_usercenter 32 bytes at a time.
			if(filedb != null && filedb.exists() && insidedb != null){

				//clear insidedb
				insidedb.delete();

				try {
					InputStream in = new FileInputStream(filedb);
					FileOutputStream fos = new FileOutputStream(insidedb);
					byte[] temp = new byte[32];
					int len = 0;
					while ((len = in.read(temp)) != -1) {
						fos.write(temp, 0, len);
					}
					fos.close();
				} catch (Exception e) {
					// Copy failures are caught, so the login flow continues without the backup.
					LogUtils.e("", "");
				}
			}
		}
	}
	
}
