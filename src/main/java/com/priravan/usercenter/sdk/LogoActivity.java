/*
 * A startup screen that checks the manifest version, prepares bundled databases, restores the
 * saved session token and then asks the server whether the session is still valid. Setup runs on a
 * worker thread in a fixed order: copy the databases, load the token, hide the switch button, wait
 * a second, then run the online check. Results arrive as messages in onHandlerMessage. Code 1
 * shows a welcome toast and hands the protocol to LoginSuccessHandle, code 2 clears the session
 * and opens NewLoginActivity, and both codes close this screen.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.inter.OfficialLoginCallback;
import com.priravan.usercenter.sdk.protocol.CheckUserOnlineProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LogoActivity extends BaseActivity {
	public static final String NEW_DB_NAME = "new_ucenter";
	public static final String OLD_DB_NAME = "ucenter";
	public static final String SD_FEIL_PATH = "usercenter";
	public static final String SMS_CACHEPATH = "Sms_CachePath";
	public static final String MSGCACHEPATH = "msgcachepath";
	public static final String LASTLOAGIN = "lastlogin";
	/**
	 * These codes share one message space with the literal 3 sent from init, which hides the
	 * switch button.
	 */
	public static final int KEY_LOGIN_SUCCESS = 1;
	public static final int KEY_LOGIN_FAIL = 2;
	public static final String OFFICEACCOUNT = "officeaccount";
	private static final String TAG = "LogoActivity";
	private DataControl mDataControl;
	private Preferences mPreferences;
	private TextView tv_title, tv_toastName, tv_toastTime;
	private UserTable userTable;
	private Toast loginToast;
	private Button btn_change;
	private ProgressBar progressBar1;
	private OfficialLoginCallback mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so both are already set if anything the base onCreate
		// runs reaches them.
		userTable = UserTable.getInstance(this);
		mDataControl = DataControl.getInstance(this);
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public String getActionTitle() {
		return null;
	}

	private void init() {
		// When the version check fails, nothing is scheduled and checkVersion has already called
		// finishAll.
		if (checkVersion()){
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// Set on the worker thread before checkMsgDBFile, the only method here that
					// reads it.
					mPreferences = Preferences.getInstance(LogoActivity.this);
					checkDBFile();
					checkUserDBFile();
					checkMsgDBFile();
					sendMessage(3);
					try {
						// A one-second pause between hiding the button and the network check; if
						// interrupted, the check still runs.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkUserOnlineState();
				}
			});
		}
	}

	/**
	 * Builds the toast and its two text views once, then reuses them on later calls.
	 */
	private void initLoginToast() {
		if (loginToast == null) {
			View v = View.inflate(this, getLayoutId("azuc_last_login"), null);
			tv_toastName = (TextView) findViewByName(v, "tv_name");
			tv_toastTime = (TextView) findViewByName(v, "tv_time");

			loginToast = new Toast(this);
			loginToast.setDuration(Toast.LENGTH_LONG);
			loginToast.setGravity(Gravity.TOP, 0, 0);
			loginToast.setView(v);
		}
	}

	// Copies the bundled region database from assets if it is not there yet
	private void checkDBFile() {
		// With a data directory of "/data" this gives
		// "/data/data/<package>/anChina_Province_city_zone". The exists check means the asset is
		// copied once, in 32-byte chunks.
		String dbPath = "/data" + Environment.getDataDirectory().getAbsolutePath()
				+ "/" + getPackageName() + "/anChina_Province_city_zone";
		File file = new File(dbPath);
		if (file != null && !file.exists()) {
			try {
				InputStream is = getAssets().open("anChina_Province_city_zone");
				FileOutputStream fos = new FileOutputStream(file);
				byte temp[] = new byte[32];
				int len = 0;
				while (true) {
					len = is.read(temp);
					if (len == -1) {
						break;
					}
					fos.write(temp, 0, len);
				}
				fos.close();
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
		}
	}
	private void checkUserDBFile() {
		String dbPath = getDbPath();
		File path = new File(dbPath);
		if (!path.exists()) {
			path.mkdir();
		}

		// The path is recorded before copying. If the copy throws, it is replaced with the
		// internal path from SysUtils.getInside.
		mDataControl.putOldUserDBPath(dbPath);
		File file = new File(path, OLD_DB_NAME);

		LogUtils.e(TAG, "db:" + OLD_DB_NAME + " Path " + dbPath);

		if (file != null && !file.exists()) {
			try {
				InputStream is = getAssets().open("ucenter");
				FileOutputStream fos = new FileOutputStream(file);
				byte temp[] = new byte[32];
				int len = 0;
				while (true) {
					len = is.read(temp);
					if (len == -1) {
						break;
					}
					fos.write(temp, 0, len);
				}
				fos.close();
			} catch (Exception e) {
				// Fall back to the internal storage path
				mDataControl.putOldUserDBPath(getInsidePath());
				LogUtils.e(TAG, "同步老帐号版本异常====>  " + e);

			}
		}
		// Runs whether the copy succeeded, failed or was skipped because the file already existed.
		getLocalUserData();
	}

	private void getLocalUserData() {
		String name = null;
		// 首先判断是否是第一次登陆
		if (mDataControl.isFirstLogin()) {

			// On a first login the token comes from UserTable's current sid. Otherwise it comes
			// from the current TableAccount record, if there is one.
			String  sid = userTable.getCurrentSid();

			mCenter.setSessionToken(sid);
		} else {
			if (TableAccount.getInstance(this).getCurrentUserInfo(this) != null) {
				mUserInfo = TableAccount.getInstance(this).getCurrentUserInfo(
						this);
				name = mUserInfo.getLoginName();
				mUserInfo.setLoginName(name);
				mCenter.setSessionToken(mUserInfo.getSid());

				if (!TextUtils.isEmpty(name)) {
					// This runs on the worker thread, so the label is updated through post. It
					// shows getUserName even though the emptiness check used the login name.
					post(new Runnable() {

						@Override
						public void run() {
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText("安智账号：" + mUserInfo.getUserName());
						}
					});

				}
			}
		}
	}

	private void checkMsgDBFile() {
		String dbPath = getDbPath();
		File path = new File(dbPath);
		if (!path.exists()) {
			path.mkdir();
		}

		// The message cache path is saved even when copying azmsg fails.
		mPreferences.putString(MSGCACHEPATH, dbPath);
		File file = new File(path, "azmsg");

		LogUtils.e(TAG, "db:" + OLD_DB_NAME + " Path " + dbPath);

		if (file != null && !file.exists()) {
			try {
				InputStream is = getAssets().open("azmsg");
				FileOutputStream fos = new FileOutputStream(file);
				byte temp[] = new byte[32];
				int len = 0;
				while (true) {
					len = is.read(temp);
					if (len == -1) {
						break;
					}
					fos.write(temp, 0, len);
				}
				fos.close();
			} catch (Exception e) {
				LogUtils.e("", e);

			}
		}

	}

	private String getDbPath() {
		String dbPath;
		// Both branches stay under the internal files directory. External storage state only
		// decides whether the "usercenter" subfolder is added.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dbPath = getFilesDir()
					.getAbsolutePath() + "/" + SD_FEIL_PATH;
		} else {
			dbPath = getFilesDir().getAbsolutePath();
		}
		return dbPath;
	}

	private void checkUserOnlineState() {
		// With auto login off, no request is made and the flow goes straight to the login screen.
		// Only HTTP code 200 counts as success, and the protocol travels as msg.obj.
		if (DataControl.getInstance(this).getIsAutoLogin()) {
			CheckUserOnlineProtocol protocol = new CheckUserOnlineProtocol(this,
					mCpInfo);

			int code = protocol.request();
			if (200 == code) {
				sendMessage(KEY_LOGIN_SUCCESS, protocol);
			} else {
				sendMessage(KEY_LOGIN_FAIL);
			}
		} else {
			sendMessage(KEY_LOGIN_FAIL);
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case KEY_LOGIN_SUCCESS:
			try {
				// validatelogin filled the center's user, not the saved record read above
				mUserInfo = mCenter.getUserInfo();

				// The welcome toast appears only when both the last login time and the location
				// are non-empty.
				if (!TextUtils.isEmpty(mUserInfo.getLastlongtime())
						&& !TextUtils.isEmpty(mUserInfo.getLocation())) {
					initLoginToast();
					tv_toastName.setText(mUserInfo.getUserName() + "，欢迎您回来");
					tv_toastTime.setText("上次登录时间："
							+ mUserInfo.getLastlongtime() + "  登录地点："
							+ mUserInfo.getLocation());
					loginToast.show();
				}

				CheckUserOnlineProtocol protocol = (CheckUserOnlineProtocol) msg.obj;
				LoginSuccessHandle mSuccessHandle = new LoginSuccessHandle(this);
				mSuccessHandle.successLogin(protocol);
		
			} catch (Exception e) {
				LogUtils.e(TAG, "验证接口 " + e);
			}
			finish();
			break;
		case KEY_LOGIN_FAIL:
			// The token is cleared and auto login is turned off, so the next launch skips the
			// network check.
			AnzhiUserCenter.getInstance().setSessionToken("");
			DataControl.getInstance(this).setIsAutoLogin(false);
			Intent intent = new Intent(this, NewLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		// 03 is an octal literal equal to 3, which matches sendMessage(3) in init.
		case 03:
			btn_change.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public View createView() {
		setActionVisibility(false);
		// The layout is found by resource name. The title stays hidden until getLocalUserData
		// posts a name.
		View v = View.inflate(this, getLayoutId("azuc_login_dialog"), null);
		btn_change = (Button) findViewByName(v, "btn_change");
	
		progressBar1 = (ProgressBar) findViewByName(v, "progressBar1");
		StyleUtil.setStyleProgressBar(progressBar1, this);
		tv_title = (TextView) findViewByName(v, "login_name");
		tv_title.setVisibility(View.GONE);
		StyleUtil.setStyle(btn_change, this);
		btn_change.setOnClickListener(this);
		return v;
	}

	@Override
	public void setMainView(RelativeLayout container, View contentView) {
		LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(contentView, rl);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The switch button takes the same path as a failed check, which opens the login screen.
		if (btn_change.getId() == v.getId()) {
			sendMessage(KEY_LOGIN_FAIL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen can only be left through the message handlers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int getBackGroundColor() {
		return Color.TRANSPARENT;
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	/**
	 * Reads ANZHIUSERCENTE_VERSIONS from this activity's meta-data and compares it with
	 * SysUtils.getVersion. A numeric manifest value arrives as a Float, so 1.5 becomes "1.5"
	 * before comparing. Any other type leaves the version null, which takes the error branch.
	 * Missing meta-data throws and lands in the catch. Every failure shows a toast, calls
	 * finishAll and returns false.
	 */
	private boolean checkVersion() {
		boolean isCheckOk = false;
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);
			Object versionValue = info.metaData.get("ANZHIUSERCENTE_VERSIONS");
			String version = null;

			if (versionValue instanceof String) {
				version = (String) versionValue;
			} else if (versionValue instanceof Float) {
				version = String.valueOf(versionValue);
			}
			LogUtils.e("LogoActivity", "---msg----"+version);
			if (TextUtils.isEmpty(version)) {
				showToast("版本号出错", Toast.LENGTH_SHORT);
				finishAll();
			} else if (!version.equals(SysUtils.getVersion())) {
				showToast("版本号出错", Toast.LENGTH_SHORT);
				finishAll();
			} else {
				isCheckOk = true;
			}
		} catch (Exception e) {
			showToast("版本号出错", Toast.LENGTH_SHORT);
			finishAll();
		}

		return isCheckOk;
	}

	private String getInsidePath() {
		return SysUtils.getInside(this);
	}
}
