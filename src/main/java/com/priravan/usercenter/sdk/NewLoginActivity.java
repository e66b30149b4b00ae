/*
 * Runs an account login screen: password login, one-tap SMS registration, links to the other
 * sign-in and registration screens, and a drop-down of saved accounts. Saved accounts are read
 * into userInfos at the start of onCreate, and createView, onResume and the adapter all use that
 * same list. Click handlers start network work on CommonTaskExecutor threads and report back
 * through integer codes given to sendMessage. onHandlerMessage checks those codes and switches
 * between the login form (rl_login) and the progress panel (ll_login_dialog). A password login
 * waits three seconds on a Timer, so the cancel button can stop it before the request is sent.
 */
package com.priravan.usercenter.sdk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.market.db.TableAccount;
import com.priravan.usercenter.market.protocol.GetRegisterSMSProtocol;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.control.Datacheck;
import com.priravan.usercenter.sdk.control.StatisticsAdManager;
import com.priravan.usercenter.sdk.control.StatisticsControl;
import com.priravan.usercenter.sdk.db.UserTable;
import com.priravan.usercenter.sdk.item.MsgRegisterInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.LoginProtocol;
import com.priravan.usercenter.sdk.protocol.UcenterOnceRegisterProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.StyleUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class NewLoginActivity extends BaseActivity {

	/**
	 * Used as the log tag, and returned by getActivityTag unless the starting intent carries
	 * relogin = 1.
	 */
	private static final String TAG = "login";

	/** 登录失败返回 */
	private final int CODE_LOGIN_FAIL = 1;
	/** 登录成功返回 */
	private final int CODE_LOGIN_SUCCESS = 2;

	/**
	 * CODE_SMSREG_SUCCESS carries the UcenterOnceRegisterProtocol in msg.obj, CODE_START_LOGIN
	 * carries the user name, and CODE_START_SMS_REG carries nothing.
	 */
	private final int CODE_SMSREG_SUCCESS = 3;
	private final int CODE_START_LOGIN = 4;
	private final int CODE_START_SMS_REG = 5;
	private StatisticsControl mStatisticsControl;
	/**
	 * 输入用户名框
	 */
	public EditText mEditUser;
	/**
	 * 输入密码框
	 */
	public EditText mEditPwd;
	/** 点击登录按钮 */
	private Button btn_login;
	/** 手机号一键注册 */
	private Button btn_telRegister;
	/** 用户名注册 */
	private Button btn_NameRegister;
	/** 忘记密码 */
	private TextView tv_forgetPwd;
	/** qq快速登录 */
	private ImageView iv_OpenQQ;
	/** weibo快速登录 */
	private ImageView iv_OpenWeibo;

	public LinearLayout ll_accont;
	private ImageView iv_arrows;
	private UserInfoAdapter adapter;

	private LinearLayout ll_login_dialog;
	private TextView loginName;
	private ProgressBar progressBar1;
	private Button btn_login_cancle;
	private RelativeLayout rl_login;
	private Timer loginTimer;

	private TextView mTvLoginTitle;

	private ListView mAccountLv;
	private View line_account;

	private Toast loginToast;
	private TextView tv_toastName;
	private TextView tv_toastTime;

	private TextView tv_title;
	private TextView tv_content;

	private List<UserInfo> localUserInfos;
	private MsgRegisterInfo mRegisterInfo;
	private SmsStateReceiver receiver;
	private Intent smsCallBackIntent;
	public static final String PREFS_NAME = "login_info";
	private List<UserInfo> userInfos;
	
	/**
	 * While true, each pass of the SMS polling loop sends the registration request again; when
	 * false, the loop keeps the last regcode.
	 */
	protected boolean ismsgRegister = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The same list object is handed to UserInfoAdapter, so a deletion in the drop-down also
		// changes what onItemClick and onResume read here.
		userInfos = TableAccount.getInstance(this).getallUserinfo();

		super.onCreate(savedInstanceState);
		mStatisticsControl = StatisticsControl.getInstance();
		mStatisticsControl.uploading(this, 301);

	}

	/** 创建登录页 */
	@Override
	public View createView() {

		setActionVisibility(false);

		View rootView = View.inflate(this, getLayoutId("azuc_login"), null);

		rl_login = (RelativeLayout) findViewByName(rootView, "rl_login");
		ll_login_dialog = (LinearLayout) findViewByName(rootView,
				"ll_login_dialog");
		ll_login_dialog.setVisibility(View.GONE);
		loginName = (TextView) findViewByName(rootView, "login_name");

		ll_accont = (LinearLayout) findViewByName(rootView, "azuc_ll_login");

		mEditUser = (EditText) findViewByName(rootView, "et_account");
		mEditUser.setFocusable(true);
		mEditUser.setFocusableInTouchMode(true);
		// Focusing the account field collapses the history list and resets the arrow to point
		// down.
		mEditUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAccountLv.setVisibility(View.GONE);
					iv_arrows.setImageResource(getDrawableId("azuc_arrow_down"));
				}
			}
		});
		tv_title = (TextView) findViewByName(rootView, "load_title");
		tv_content = (TextView) findViewByName(rootView, "load_content");
		mTvLoginTitle = (TextView) findViewByName(rootView, "tv_title");
		mTvLoginTitle.setOnClickListener(this);
		mEditPwd = (EditText) findViewByName(rootView, "et_pwd");
		btn_login = (Button) findViewByName(rootView, "login_btn");
		btn_telRegister = (Button) findViewByName(rootView, "tel_register");
		btn_NameRegister = (Button) findViewByName(rootView, "name_register");
		StyleUtil.setStyle(btn_login, this);
		StyleUtil.setStyleGreen(btn_telRegister, this);
		btn_NameRegister.setOnClickListener(this);
		tv_forgetPwd = (TextView) findViewByName(rootView, "login_forget_pwd");
		iv_OpenQQ = (ImageView) findViewByName(rootView, "iv_qq_login");
		iv_OpenWeibo = (ImageView) findViewByName(rootView, "iv_weibo_login");
		iv_arrows = (ImageView) findViewByName(rootView, "iv_account");
		line_account = findViewByName(rootView, "line_account");

		mAccountLv = (ListView) findViewByName(rootView, "list");
		// The arrow and divider are shown only when two or more accounts are saved; a single
		// account is already filled in by onResume.
		if (userInfos == null || userInfos.size() < 2) {
			line_account.setVisibility(View.GONE);
			iv_arrows.setVisibility(View.GONE);
		}

		progressBar1 = (ProgressBar) findViewByName(rootView, "progressBar1");
		StyleUtil.setStyleProgressBar(progressBar1, this);
		btn_login_cancle = (Button) findViewByName(rootView, "btn_change");
		StyleUtil.setStyle(btn_login_cancle, this);
		btn_login_cancle.setOnClickListener(this);
		adapter = new UserInfoAdapter(userInfos);
		mAccountLv.setAdapter(adapter);
		mAccountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the adapter because both index the same shared list.
				mEditUser.setText(userInfos.get(position).getLoginName());

				String userToken = userInfos.get(position).getUserToken();
				if (!TextUtils.isEmpty(userToken)) {
					// The password box gets 8 characters of the stored token, not a typed
					// password, and the login click sends that text as pwd.
					String randomPwd = getRandomPwd(userToken);

					mEditPwd.setText(randomPwd);
				}

				mAccountLv.setVisibility(View.GONE);
				iv_arrows.setImageResource(getDrawableId("azuc_arrow_down"));
			}

		});

		iv_arrows.setOnClickListener(this);
		iv_OpenQQ.setOnClickListener(this);
		iv_OpenWeibo.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_telRegister.setOnClickListener(this);
		tv_forgetPwd.setOnClickListener(this);
		return rootView;
	}

	/** 从令牌中随机截取8位作为密码框占位内容 */
	private String getRandomPwd(String userToken) {
		Random random = new Random();

		// The token must be at least 8 characters long, because nextInt needs a positive bound.
		// For a 20-character token, nextInt(13) gives a start of 0 to 12, and the largest start,
		// 12, ends the substring exactly at index 20.
		int startIndex = random.nextInt(userToken.length() - 7);

		String pwd = userToken.substring(startIndex, startIndex + 8);
		return pwd;
	}

	@Override
	public void onNaviBack() {
		// Back leaves the screen when the form is showing; when the progress panel is showing, it
		// returns to the form instead.
		if (rl_login.getVisibility() == View.VISIBLE) {
			finishAll();
		} else {
			rl_login.setVisibility(View.VISIBLE);
			ll_login_dialog.setVisibility(View.GONE);
		}
	}

	@Override
	public void setMainView(RelativeLayout container, View contentView) {
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The content spans the full width and is centered in the container.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(contentView, rl);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The newest saved account is written into the fields on every resume, which replaces
		// anything the user had typed.
		if (userInfos != null && userInfos.size() > 0) {
			UserInfo user = userInfos.get(0);
			mEditUser.setText(user.getLoginName());

			String userToken = user.getUserToken();

			LogUtils.e(TAG, "userToken present--" + !TextUtils.isEmpty(userToken));

			if (!TextUtils.isEmpty(userToken)) {
				String randomPwd = getRandomPwd(userToken);

				mEditPwd.setText(randomPwd);
			}
		}

		if (userInfos == null || userInfos.size() < 2) {
			line_account.setVisibility(View.GONE);
			iv_arrows.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化Toast
	 */
	public void initLoginToast() {
		// The view is built once and reused, so tv_toastName and tv_toastTime are non-null only
		// after the first call.
		if (loginToast == null) {
			View v = View.inflate(this, getLayoutId("azuc_last_login"), null);
			tv_toastName = (TextView) findViewByName(v, "tv_name");
			tv_toastTime = (TextView) findViewByName(v, "tv_time");
			loginToast = new Toast(this);
			loginToast.setDuration(Toast.LENGTH_LONG); // 设置toast显示时常
			loginToast.setGravity(Gravity.TOP, 0, 0); // 设置toast显示的位置
			loginToast.setView(v);
		}

	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	protected String getActivityTag() {

		int relogin = getIntent().getIntExtra("relogin", 0);
		if (relogin == 1) {
			return "new_login";
		} else {
			return TAG;
		}
	}

	@Override
	public void onHandlerMessage(Message msg) {

		if (msg.what == CODE_LOGIN_FAIL) {
			ll_login_dialog.setVisibility(View.GONE);
			rl_login.setVisibility(View.VISIBLE);
		} else if (msg.what == CODE_LOGIN_SUCCESS) {
			// For this code, msg.obj must be the LoginProtocol that returned 200 in login.
			LoginProtocol protocol = (LoginProtocol) msg.obj;
			LoginSuccessHandle handle = new LoginSuccessHandle(this);
			handle.successLogin(protocol);

			initLoginToast(); // 初始化弹出的Toast

			// The welcome toast appears only when both the last login time and the location are
			// non-empty after successLogin has run.
			if (!TextUtils.isEmpty(mUserInfo.getLastlongtime())
					&& !TextUtils.isEmpty(mUserInfo.getLocation())) {
				tv_toastName.setText(mUserInfo.getUserName() + "，欢迎您回来");
				tv_toastTime.setText("上次登录时间：" + mUserInfo.getLastlongtime()
						+ "  登录地点：" + mUserInfo.getLocation());
				loginToast.show();

			}

		} else if (msg.what == CODE_SMSREG_SUCCESS) {
			UcenterOnceRegisterProtocol protocol = (UcenterOnceRegisterProtocol) msg.obj;
			LoginSuccessHandle handle = new LoginSuccessHandle(this);
			handle.successLogin(protocol);
		} else if (msg.what == CODE_START_LOGIN) {
			// The progress panel shows the account name and a cancel button. The SMS variant below
			// hides both and shows a carrier-fee notice instead.
			rl_login.setVisibility(View.GONE);
			ll_login_dialog.setVisibility(View.VISIBLE);
			String userName = (String) msg.obj;
			loginName.setText("安智账号：" + userName);
			tv_title.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.GONE);
			loginName.setVisibility(View.VISIBLE);
			tv_title.setText("登录中，请稍候");
			btn_login_cancle.setVisibility(View.VISIBLE);
		} else if (msg.what == CODE_START_SMS_REG) {
			rl_login.setVisibility(View.GONE);
			ll_login_dialog.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			tv_content.setVisibility(View.VISIBLE);
			loginName.setVisibility(View.GONE);
			tv_title.setText("注册中，请稍候");
			tv_content.setText("通过短信验证，费用由运营商收取");
			btn_login_cancle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == btn_login.getId()) {
			hideHistoryList();

			mStatisticsControl.uploading(this, 302);

			// 1.检查敏合法性
			closeInput();
			final String userName = mEditUser.getText().toString().trim();
			final String pwd = mEditPwd.getText().toString().trim();

			// The button is disabled to block repeated taps. The cancel button or a failed login
			// enables it again.
			if (Datacheck.logincheck(userName, pwd, this)) {
				btn_login.setClickable(false);
				loginTimer = new Timer();
				sendMessage(CODE_START_LOGIN, userName);
				// The task runs once, 3000 ms after the tap, and cancels its own timer when it
				// ends, so the very long period never fires a second time.
				loginTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						login(userName, pwd);
						loginTimer.cancel();
						// Clearing the field makes a later canclelogin call do nothing.
						loginTimer = null;
					}
				}, 3000, 1000000000);

			}
		} else if (v.getId() == btn_telRegister.getId()) {
			hideHistoryList();

			closeInput();

			StatisticsAdManager.getInstance().uploadNode(this, StatisticsAdManager.REGISTER_TEL_ACTION);

			smsRegister();
		} else if (v.getId() == tv_forgetPwd.getId()) {
			hideHistoryList();

			Intent intent = new Intent(this, ForgetPwdwebActivity.class);
			startActivity(intent);

		} else if (v.getId() == iv_OpenQQ.getId()) {
			hideHistoryList();

			Intent intent = new Intent(this, OpenLoginforQQActivity.class);
			startActivity(intent);

		} else if (v.getId() == iv_OpenWeibo.getId()) {
			hideHistoryList();

			Intent intent = new Intent(this, OpenLoginforWeiboActivity.class);
			startActivity(intent);

		} else if (v.getId() == iv_arrows.getId()) {
			// Focus moves to the container, so the account field's focus listener does not hide
			// the list right after it is toggled.
			mEditUser.clearFocus();
			rl_login.setFocusable(true);
			rl_login.setFocusableInTouchMode(true); // 使布局容器获取焦点，使得其它控件都失去焦点
			changeHistoryList();
		} else if (btn_NameRegister.getId() == v.getId()) {
			hideHistoryList();

			Intent intent = new Intent(this, WebRegisterActivity.class);
			startActivity(intent);
		} else if (btn_login_cancle.getId() == v.getId()) {
			// This restores the form and stops the pending timer. A request that has already
			// started keeps running.
			btn_login.setClickable(true);
			ll_login_dialog.setVisibility(View.GONE);
			rl_login.setVisibility(View.VISIBLE);
			canclelogin();
		} else if (mTvLoginTitle.getId() == v.getId()) {
			hideHistoryList();
		}

	}

	public void canclelogin() {
		if (loginTimer != null) {
			loginTimer.cancel();
			loginTimer = null;
		}
	}

	/**
	 * 短信注册,成功为200
	 * */
	private void smsRegister() {
		// A readSimCard result of 1 stops registration with a SIM error toast, and no request is
		// sent.
		if (SysUtils.readSimCard(NewLoginActivity.this) == 1) {
			showToast("注册失败，请检查手机sim卡", Toast.LENGTH_SHORT);
		} else {
			sendMessage(CODE_START_SMS_REG);
			final GetRegisterSMSProtocol protocol = new GetRegisterSMSProtocol(
					this);
			final UcenterOnceRegisterProtocol registerProtocol = new UcenterOnceRegisterProtocol(
					this, mCpInfo);
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// A 200 response supplies the SMS destination, the message body, a retry count
					// and an interval in seconds.
					if (protocol.request() == 200) {
						int regcode = 0;
						int times = 0;
						int interval = 0;
						mRegisterInfo = (MsgRegisterInfo) protocol.getData();
						String number = mRegisterInfo.getMsg_address();
						String content = mRegisterInfo.getMsg_content();
						times = mRegisterInfo.getTimes();
						interval = mRegisterInfo.getInterval();

						Log.e("devuser", "number:" + number + "---content:"
								+ content);
						// With an empty number or content, no SMS is sent and CODE_LOGIN_FAIL
						// closes the registering dialog from CODE_START_SMS_REG.
						if (!TextUtils.isEmpty(number)
								&& !TextUtils.isEmpty(content)) {
							// The receiver is registered before the SMS is sent, so the
							// send-status broadcast from the PendingIntent reaches it. It
							// unregisters itself after the first result.
							receiver = new SmsStateReceiver();
							IntentFilter intentFilter = new IntentFilter();
							intentFilter.addAction(SmsStateReceiver.SMSBROADCASTCALLBACK);
							registerReceiver(receiver, intentFilter);
							smsCallBackIntent = new Intent(SmsStateReceiver.SMSBROADCASTCALLBACK);
							PendingIntent sendIntent = PendingIntent
									.getBroadcast(NewLoginActivity.this, 0,
											smsCallBackIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);
							SmsManager.getDefault().sendTextMessage(number,
									null, content, sendIntent, null);
							LogUtils.e("msgReg", "send + " + number
									+ " content = " + content);
							LogUtils.e("msgReg", "times : " + times);
							// 获取遍数
							 while (times > 0) {
								 long sleepMillis = interval * 1000;
								 try {
								 Thread.sleep(sleepMillis);
								 } catch (InterruptedException e) {
									 LogUtils.e("login", e);
								 }
								 if(ismsgRegister){
									 regcode = registerProtocol.request();
									 LogUtils.e("msgReg", "regcode : " + regcode);
								 }
								 if (regcode == 200
								 || regcode == 208
								 || regcode == 205
								 || regcode == 210
								 || regcode == 211)
									 break;
								 times--;
								
							 }

							// Only 200 counts as success. Any other stopping code, or running out
							// of tries, closes the panel and opens the web registration screen.
							if (regcode == 200) {
								sendMessage(CODE_SMSREG_SUCCESS, registerProtocol);
								finish();
							} else {
								sendMessage(CODE_LOGIN_FAIL);
								Intent intent = new Intent(NewLoginActivity.this,
										WebRegisterActivity.class);
								startActivity(intent);
							}

						} else {
							sendMessage(CODE_LOGIN_FAIL);
						}

					} else {
						// If the request for SMS details fails, the flow falls back to web
						// registration, the same as a failed poll.
						sendMessage(CODE_LOGIN_FAIL);
						Intent intent = new Intent(NewLoginActivity.this,
								WebRegisterActivity.class);
						startActivity(intent);
					}

				}
			});
		}
	}

	/**
	 * Toggles the history list and flips the arrow image to match its state.
	 */
	private void changeHistoryList() {
		if (mAccountLv.getVisibility() == View.VISIBLE) {

			mAccountLv.setVisibility(View.GONE);
			iv_arrows.setImageResource(getDrawableId("azuc_arrow_down"));
		} else {
			mAccountLv.setVisibility(View.VISIBLE);
			iv_arrows.setImageResource(getDrawableId("azuc_arrow_up"));
		}
	}

	/**
	 * Unlike changeHistoryList, this only ever closes the list and leaves a closed list unchanged.
	 */
	private void hideHistoryList() {
		if (mAccountLv.getVisibility() == View.VISIBLE) {
			mAccountLv.setVisibility(View.GONE);
			iv_arrows.setImageResource(getDrawableId("azuc_arrow_down"));
		}
	}

	/**
	 * The request runs off the UI thread. On 200, it sends CODE_LOGIN_SUCCESS and then calls
	 * logoutfinishAll. On any other code, it returns to the form, records the failure, and shows
	 * the server's description or a generic message.
	 */
	private void login(final String name, final String pwd) {
		final LoginProtocol protocol = new LoginProtocol(this, mCpInfo, name,
				pwd, mCenter.getServerId());

		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (protocol.request() == 200) {
					sendMessage(CODE_LOGIN_SUCCESS, protocol);

					logoutfinishAll();
				} else {
					sendMessage(CODE_LOGIN_FAIL);
					// When recordLoginFailure returns true, the login-failure dialog screen is
					// opened as well.
					Boolean showFailDialog = DataControl
							.getInstance(NewLoginActivity.this)
							.recordLoginFailure();
					if (showFailDialog) {
						Intent intent = new Intent(NewLoginActivity.this,
								LoginFailDailogActivity.class);
						startActivity(intent);
					}
					btn_login.setClickable(true);
					String codeDesc = protocol.getCodeDesc();
					if (TextUtils.isEmpty(codeDesc)) {
						showToast("登录失败", Toast.LENGTH_SHORT);
					} else {
						showToast(codeDesc, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	@Override
	public int getBackGroundColor() {
		return 0xffffff;
	}

	class SmsStateReceiver extends BroadcastReceiver {
		public static final String SMSBROADCASTCALLBACK = "smsbroadcastcallback";
		@Override
		public void onReceive(Context context, Intent intent) {
			// This is the result code of the SMS send. Anything other than RESULT_OK shows a retry
			// toast, but the polling loop keeps running either way.
			int resultCode = getResultCode();
			if (resultCode != Activity.RESULT_OK) {
				showToast("手机号一键注册失败，请重新尝试", Toast.LENGTH_SHORT);
			}
			unregisterReceiver(this);
		}

	}

	/**
	 * Holds a reference to the activity's userInfos, so removals here and the activity's reads
	 * work on one list.
	 */
	private final class UserInfoAdapter extends BaseAdapter {

		private List<UserInfo> userInfos;

		public UserInfoAdapter(List<UserInfo> userInfos) {
			this.userInfos = userInfos;
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder is stored as the view tag; reused rows get
			// their holder back from that tag.
			if (convertView == null) {
				convertView = View.inflate(NewLoginActivity.this,
						getLayoutId("azuc_account_history_item"), null);
				holder = new ViewHolder();
				holder.mAccountNumber = (TextView) findViewByName(convertView,
						"tv_user_account");
				holder.mIBDel = (ImageView) findViewByName(convertView,
						"ib_account_delete");
				convertView.setTag(holder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					holder = (ViewHolder) convertView.getTag();
				}
			}

			holder.mAccountNumber.setText(userInfos.get(position).getUserName());
			// The delete listener is set again on every bind, so it always uses the row's current
			// position.
			holder.mIBDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String uid = userInfos.get(position).getUid();
					// The uid is read before the entry is removed from the shared list. The list
					// is refreshed at once, and both database tables are cleaned up in the
					// background.
					final String loginName = userInfos.remove(position)
							.getLoginName();
					adapter.notifyDataSetChanged();
					CommonTaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							UserTable.getInstance(NewLoginActivity.this)
									.removeUser(loginName, uid);
							TableAccount.getInstance(NewLoginActivity.this)
									.delUserInfo(loginName);
						}
					});
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			TextView mAccountNumber;
			ImageView mIBDel;
		}

	}
}
