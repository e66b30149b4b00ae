/*
 * A process-wide singleton through which a game drives the user-center SDK. azinitSDK stores the
 * game activity, CPInfo and callbacks, queues a background config request and creates the floating
 * icon, and the later calls (login, pay, score upload, logout) read that stored state. Screens are
 * opened by Intent, while the game info, score and logout requests run on CommonTaskExecutor and
 * report back through callbacks posted to the UI thread. Call order matters: login needs a
 * finished init, pay needs a stored CPInfo, and score upload needs a non-empty session token.
 * azoutGame implements a two-press exit with a 3-second window, kept in the static isExit flag and
 * the tExit timer.
 */
package com.priravan.usercenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priravan.usercenter.market.db.AnzhiDB;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.DataControl;
import com.priravan.usercenter.sdk.inter.AnzhiCallback;
import com.priravan.usercenter.sdk.inter.AzOutGameInter;
import com.priravan.usercenter.sdk.inter.InitSDKCallback;
import com.priravan.usercenter.sdk.inter.KeybackCall;
import com.priravan.usercenter.sdk.inter.UploadScoreCallback;
import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.PaymentItem;
import com.priravan.usercenter.sdk.item.UserGameInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.GetAppconfigsProtocol;
import com.priravan.usercenter.sdk.protocol.LogoutProtocol;
import com.priravan.usercenter.sdk.protocol.SubmitGameInfoProtocol;
import com.priravan.usercenter.sdk.protocol.UploadResultProtocol;
import com.priravan.usercenter.sdk.util.CreateCallbackJsonStr;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.SysUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安智用户中心的导出函数接口。通过此函数可以进行SDK初始化、登录、充值等操作。<br>
 * 本类为单例，调用{@link #getInstance()}获得实例。
 */
public final class AnzhiUserCenter {
	public static final String ANZHIPAYBACK = "anzhipayback";
	public static final String NEW_MEAAAGE = "new_message";
	private static final String TAG = "AnzhiUserCenter";
	public static final String AZNHI_TAG = "anzhi";
	public static final String GAMEPAY = "gamePay";
	public static final String LOGIN = "login";

	private CPInfo mCPInfo;
	/**
	 * Static, so the instance getter and setter below read and write one flag shared by the whole
	 * class.
	 */
	public static boolean isOpendTestLog = false;
	private UserInfo mUserInfo;
	/**
	 * Defaults to portrait. setActivityOrientation stores any int without checking it against the
	 * two documented constants.
	 */
	private int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private AnzhiCallback mCallback;
	private String mServerId;
	private String mSessionToken;
	private KeybackCall keybackCall;
	private static AnzhiUserCenter sInstance;
	private InitSDKCallback initSDKCallback;
	private UploadScoreCallback mUploadScoreCallback;
	private Activity gameActivity;
	/**
	 * Set true by the first azoutGame press and cleared when the 3-second timer fires or when
	 * azinitSDK runs again.
	 */
	private static Boolean isExit = false;
	/**
	 * Set by azinitSDK once the config request is queued. login checks it before opening its
	 * screen.
	 */
	private boolean isInitfinished;
	/**
	 * Cleared by the first exit press while logged in, so the out-game ad opens at most once per
	 * init unless setIsOutGame sets it back. It must not be null, because exitBy2Click unboxes it.
	 */
	private Boolean isOutGame=true;
	/**
	 * Cleared by logout and by the second exit press. Set only through setIslogin. It gates the
	 * out-game ad.
	 */
	private boolean islogin = false;
	public static String adDir;
	/**
	 * Holds the timer for a pending first press, and is null when no exit window is open.
	 */
	private Timer tExit = null;
	private AzOutGameInter mAzOutGameInter;

	private AnzhiUserCenter() {
		// Starts as an empty UserInfo, so getUserInfo is non-null until someone calls
		// setUserInfo(null).
		mUserInfo = new UserInfo();
	}

	/**
	 * 获得AnzhiUserCenter的实例
	 * @return AnzhiUserCenter的实例
	 */
	public static synchronized AnzhiUserCenter getInstance() {
		// getInstance is synchronized, so two threads calling it first still create only one
		// instance.
		if (sInstance == null) {
			sInstance = new AnzhiUserCenter();
		}
		return sInstance;
	}

	/**
	 * <p>SDK初始化接口，并向服务器请求配置信息</p>
	 * <div>使用SDK的手机游戏需要在游戏启动的时候对SDK进行初始化。</div>
	 * @param activity  context
	 * @param mCpInfo game information
	 * @param back    callback
	 */
	public void azinitSDK(final Activity activity, CPInfo mCpInfo,final InitSDKCallback back,final AzOutGameInter azInter) {
		// A null activity or CPInfo returns before any state changes, so isInitfinished stays
		// false and login keeps showing its toast.
		if (activity == null || mCpInfo == null) {
			showlog("azinitSDK", "activity or mCpInfo is null");
			return;
		} else {
			// startmarket runs before the appkey and secret check, so it still happens when init
			// aborts because a key is missing.
			SysUtils.startmarket(activity);
			if (mCpInfo.getAppKey() == null || mCpInfo.getSecret() == null) {
				showlog("azinitSDK", "appkey or AppSecret is null");
				return;
			}
			gameActivity = activity;
			adDir = SysUtils.getDir(activity);
			// Resetting both flags drops a first press left over from an earlier session, and lets
			// the out-game ad show again.
			isExit = false;
			isOutGame=true;
			AnzhiDB.getInstance(activity);
			setmAzOutGameInter(azInter);
			setInitSDKCallback(back);
			setCPInfo(mCpInfo);
			RequestAddressUtil.initch(activity);
			// The protocol is built on the calling thread from the CPInfo that setCPInfo just
			// stored. Only request() runs on the executor.
			final GetAppconfigsProtocol appconfigsProtocol = new GetAppconfigsProtocol(
					activity,getCPInfo());
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					appconfigsProtocol.request();
				}
			});
			// The flag is set and the init callback fires right after the request is queued,
			// without waiting for it, so the callback does not mean the config has arrived.
			isInitfinished = true;
			FloaticonMgr.getInstance().createFloatView(activity);
			TextLink.getInstance().addtext(activity);
			if (back != null) {
				back.initSdkCallcack();
			}
		}
	}

	/**
	 * 登录接口。<br>
	 *
	 * @param context      当前context
	 */
	public synchronized void login(Context context, boolean isShowSelect) {
		// Before a successful azinitSDK only a toast appears. After it, LogoActivity is started
		// from the given context.
		if (isInitfinished) {
			Intent intent = new Intent(context, LogoActivity.class);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "SDK未初始化，请先调用azinitSDK", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 注销用户信息
	 *
	 * @param context 当前context
	 */
	public final synchronized void logout(Context context) {
		cleanCurrentUserInfo(context);
	}

	/**
	 * 创建安智的浮动图标
	 *
	 * @param activity
	 */
	public void createFloaticon(Activity activity) {
		FloaticonMgr.getInstance().createFloatView(activity);

	}

	/**
	 * 弹出安智的浮动图标
	 */
	public void showFloaticon() {
		FloaticonMgr.getInstance().showFloaticon();
	}

	/**
	 * 消失安智的浮动图标
	 */
	public void dismissFloaticon() {
		FloaticonMgr.getInstance().dismissFloaticon();
	}

	/**
	 * 移除安智的浮动图标
	 *
	 * @param context 当前context
	 */
	public void removeFloaticon(Context context) {
		try {
			// A failure while removing the icon is caught here, so the caller never sees it.
			FloaticonMgr.getInstance().removeView();
		} catch (Exception e) {
			Log.e("", "");
		}
	}

	/**
	 * 查看游戏用户信息。<br>
	 *
	 * @param context 当前context
	 */
	public final synchronized void viewUserInfo(Context context) {
		// The extra tells LoadingActivity which screen to show. Unlike login, this does not check
		// that init has finished.
		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra(LoadingActivity.EXTRA_SELECT_ACTIVITY, LoadingActivity.SELECT_USER_INFO);
		context.startActivity(intent);
	}

	public boolean checkisPayStartBind() {

		// Returns false unconditionally.
		return false;
	}

	/**
	 * Exit handling is skipped before azinitSDK has stored the game activity and while that
	 * activity is already finishing.
	 */
	public void azoutGame() {
		if (gameActivity != null && gameActivity.isFinishing() == false) {
			exitBy2Click(); // 调用双击退出函数
		}

	}

	/**
	 * 使用自定义充值面值。
	 *
	 * @param context      当前context
	 * @param which        充值金额序号
	 * @param money        充值的金额
	 * @param desc         此次充值的描述
	 * @param callbackInfo 回调信息，支付成功后会在AnzhiCallback中作为cpdefineinfo回调。
	 */
	public final synchronized void pay(Context context, int which, float money,
								  String desc, String callbackInfo) {
		// A null desc or a negative amount returns silently. Zero passes, which the default pay
		// overload relies on.
		if (context == null || desc == null || money < 0) {
			return;

		}
		// Game type 1 never opens payment. mCPInfo is only set by azinitSDK, so paying before a
		// successful init opens nothing either.
		if (mCPInfo == null || mCPInfo.getGameType() == CPInfo.STANDALONE_GAME) {
			return;
		}
		// The whole request travels to LoadingActivity as a single extra, so PaymentItem has to be
		// Serializable or Parcelable for putExtra to accept it.
		PaymentItem payItem = new PaymentItem();
		payItem.setWhich(which);
		payItem.setMoney(money);
		payItem.setDesc(desc);
		payItem.setCallBackInfo(callbackInfo);

		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra(LoadingActivity.EXTRA_PAYITEM, payItem);
		intent.putExtra(LoadingActivity.EXTRA_SELECT_ACTIVITY, LoadingActivity.SELECT_PAY);
		context.startActivity(intent);
	}

	/**
	 * 使用默认的方式进行充值。
	 *
	 * @param context      当前context
	 * @param callbackInfo 回调信息，支付成功后会在AnzhiCallback中作为cpdefineinfo回调。
	 */
	public final synchronized void pay(Context context, String callbackInfo) {
		// Sends index 0, amount 0 and desc "anzhi", which pass the guards of the full overload.
		pay(context, 0, 0, "anzhi", callbackInfo);
	}

	/**
	 * 查看用户反馈内容及提交反馈。<br>
	 *
	 * @param context 当前context
	 */
	public final synchronized void feedback(Context context) {
		Intent intent = new Intent(context, FeedbackWebViewActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 提交游戏角色信息。
	 *
	 * @param context      当前context
	 * @param mUserGameInfo 游戏角色信息
	 */
	public final synchronized void submitGameInfo(final Context context,
											 final UserGameInfo mUserGameInfo) {
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// mCPInfo is read when the task runs, not when submitGameInfo is called.
				SubmitGameInfoProtocol mSubmitGameInfoProtocol = new SubmitGameInfoProtocol(context,
						mCPInfo, mUserGameInfo);
				mSubmitGameInfoProtocol.request();
			}
		});
	}

	/**
	 * Uploads a score on a worker thread. context must be an Activity, because the result handling
	 * casts it to post work to the UI thread.
	 */
	public final synchronized void submitGameScore(final Context context,
											  final long score, final String desc, final int order) {
		// A null token, or the empty one left by logout, skips the upload.
		if (!TextUtils.isEmpty(mSessionToken)) {
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					UploadResultProtocol mUploadResultProtocol = new UploadResultProtocol(
							context, mCPInfo, score, desc, order);
					// Only 200, 50001 and 50002 get handling. Any other code finishes without a
					// callback or toast.
					int errorcode = mUploadResultProtocol.request();
					if (errorcode == 200) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mUploadScoreCallback != null) {
									mUploadScoreCallback
											.onUploadScoreFinished();
								}

							}
						});
						// The callback is only posted, so it can run before the cached score below
						// is updated.
						long curscore = DataControl.getInstance(context)
								.getCurUserScore();
						// Order 0 keeps the highest score, and any other order keeps the lowest.
						// Order 1 also treats a cached 0 as empty. Example with order 1: cached 0
						// and score 50 stores 50; a later 80 is ignored because it is not below
						// 50; a later 30 replaces it.
						if (order == 1 && curscore == 0) {
							DataControl.getInstance(context).setCurUserScore(
									score);
							DataControl.getInstance(context)
									.setCurUserScoreDes(desc);
						} else if (order == 0) {
							if (score > curscore) {
								DataControl.getInstance(context)
										.setCurUserScore(score);
								DataControl.getInstance(context)
										.setCurUserScoreDes(desc);
							}
						} else {
							if (score < curscore) {

								DataControl.getInstance(context)
										.setCurUserScore(score);
								DataControl.getInstance(context)
										.setCurUserScoreDes(desc);
							}
						}
					}
					// The toast says the account's violations block score upload.
					if (errorcode == 50001) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "由于您的账号存在违规行为,分数无法上传",
										Toast.LENGTH_SHORT).show();

							}
						});
					}
					if (errorcode == 50002) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The toast says ranking is not enabled for this game.
								Toast.makeText(context, "游戏未开通排序功能",
										Toast.LENGTH_SHORT).show();

							}
						});
					}
				}
			});
		}

	}

	/**
	 * 清空当前有效用户的数据
	 *
	 * @param context 当前context
	 */
	private synchronized void cleanCurrentUserInfo(final Context context) {
		// Local state is cleared first. The server logout runs on a worker thread with the token
		// read before it is cleared here.
		DataControl.getInstance(context).cancelAutoLogin();
		mUserInfo = new UserInfo();
		islogin=false;
		try {
			FloaticonMgr mgr = FloaticonMgr.getInstance();
			// The popup is dismissed only if one exists. Any exception is logged so that the rest
			// of logout still runs.
			if (mgr.mPopupWindow != null) {
				mgr.dismissPopupWindow(1);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
		final String oldToken = getSessionToken();
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				LogoutProtocol mLogoutProtocol = new LogoutProtocol(context,
						mCPInfo, oldToken);
				mLogoutProtocol.request();
			}
		});
		setSessionToken("");
		// The host hears about the logout only after the token has been cleared, using the current
		// CPInfo and the logout JSON.
		if (mCallback != null) {
			mCallback.onCallback(getInstance().getCPInfo(),
					CreateCallbackJsonStr.getLogoutCallbackData());
		}
		BaseActivity.logoutfinishAll();
	}

	// 双击退出函数
	private void exitBy2Click() {
		if (isExit == false) {
			Toast.makeText(gameActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			isExit = true; // 准备退出
			// The ad opens only for a logged-in user and only once since init, because isOutGame
			// is cleared before it starts.
			if (isOutGame && islogin) {
				setIsOutGame(false);
				Intent intent = new Intent(gameActivity, OutGameAdActivity.class);
				gameActivity.startActivity(intent);
			}
			// Timer runs its task on its own thread, so isExit is cleared off the UI thread three
			// seconds later.
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// The task cancels its own timer so that the timer's thread ends after the
					// single run.
					if (tExit != null) {
						tExit.cancel();
						tExit = null;
					}
				}
			}, 3000); // 3秒后取消退出状态

		} else {
			// Cancelling the timer keeps the window from resetting. isExit stays true here, so
			// later presses also take this branch until azinitSDK resets it.
			if (tExit != null) {
				tExit.cancel();
				tExit = null;
			}
			// Without a registered exit callback, the second press only cancels the timer and
			// leaves islogin unchanged.
			if (mAzOutGameInter != null) {
				islogin = false;
				mAzOutGameInter.azOutGameInter();
			}
		}
	}

	public CPInfo getCPInfo() {
		return mCPInfo;
	}

	public UserInfo getUserInfo() {
		// Returns the live object rather than a copy, so a caller's changes are seen by this
		// class.
		return mUserInfo;
	}

	public void setUserInfo(UserInfo user) {
		mUserInfo = user;
	}

	public AnzhiCallback getCallback() {
		return mCallback;
	}

	public String getServerId() {
		return mServerId;
	}

	public String getSessionToken() {
		// null until set, and the empty string after logout. submitGameScore treats both as logged
		// out.
		return mSessionToken;
	}

	public final void setCallback(AnzhiCallback callback) {
		mCallback = callback;
	}

	/**
	 * <p>设置此次使用SDK的游戏的CPInfo。</p>
	 *
	 * @param info CPInfo类，填入此次使用SDK来使用游戏应有的配置
	 */
	public void setCPInfo(CPInfo info) {
		// pay and the request protocols read this field, so replacing it changes what they send
		// from then on.
		mCPInfo = info;
	}

	/**
	 * <p>设置ServerId。</p>
	 *
	 * @param serverId String
	 */
	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	/**
	 * <p>设置SessionToken。</p>
	 *
	 * @param sessionToken String,session_token
	 */
	public void setSessionToken(String sessionToken) {
		mSessionToken = sessionToken;
	}

	/**
	 * @param orientation ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 或
	 *                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
	 */
	public void setActivityOrientation(
			int orientation) {
		activityOrientation = orientation;
	}

	public KeybackCall getKeybackCall() {
		return keybackCall;
	}

	public void setKeybackCall(KeybackCall keybackCall) {
		this.keybackCall = keybackCall;
	}

	public int getActivityOrientation() {
		return activityOrientation;
	}

	/**
	 * 是否打开测试日志
	 *
	 * @return
	 */
	public boolean isOpendTestLog() {
		// Reads the static field, so every caller sees the same value.
		return isOpendTestLog;
	}

	public void setOpendTestLog(boolean isOpendTestLog) {
		AnzhiUserCenter.isOpendTestLog = isOpendTestLog;
	}

	public InitSDKCallback getInitSDKCallback() {
		return initSDKCallback;
	}

	public void setInitSDKCallback(InitSDKCallback initSDKCallback) {
		this.initSDKCallback = initSDKCallback;
	}

	public AzOutGameInter getmAzOutGameInter() {
		return mAzOutGameInter;
	}

	public UploadScoreCallback getUploadScoreCallback() {
		return mUploadScoreCallback;
	}

	public void setUploadScoreCallback(
			UploadScoreCallback uploadScoreCallback) {
		this.mUploadScoreCallback = uploadScoreCallback;
	}

	public void setmAzOutGameInter(AzOutGameInter mAzOutGameInter) {
		this.mAzOutGameInter = mAzOutGameInter;
	}

	public Boolean getIsOutGame() {
		return isOutGame;
	}

	public void setIsOutGame(Boolean isOutGame) {
		this.isOutGame = isOutGame;
	}

	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	private void showlog(String method, String content) {
		// Routes method-tagged messages from azinitSDK's argument checks through
		// SysUtils.showTestLog.
		SysUtils.showTestLog(method, content);
	}

}
