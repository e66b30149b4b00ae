/*
 * Provides a common base for the SDK's screens. onCreate pulls user and CP info from the shared
 * user center, registers the activity in a static list and fixes the orientation. It then wraps
 * the subclass's createView() inside an inflated action bar layout whose "container" view holds
 * it. Subclasses supply the view, title and message handling, and worker threads reach the UI
 * through mHandler via post, sendMessage and the thread-checked showToast. Views and resources are
 * looked up by name at runtime, the static list lets finishAll and logoutfinishAll close every
 * live screen, and doAsync runs the protocol set by setProtocol off the UI thread.
 */
package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.item.UserInfo;
import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.sdk.util.StyleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BaseActivity";
	/**
	 * Static registry of every BaseActivity from its onCreate until its onDestroy or until a
	 * finish-all sweep clears it; it is shared by all screens in the process.
	 */
	private static List<BaseActivity> sListActivitys = new ArrayList<BaseActivity>();
	protected AnzhiUserCenter mCenter;
	protected UserInfo mUserInfo;
	protected CPInfo mCpInfo;
	protected Dialog mProgress;
	protected View barView;
	public TextView mTxtViewTitle;
	public LinearLayout mIbPayClose;
	private LinearLayout mServiceBtn;
	private RelativeLayout mActionBar;
	private LinearLayout mBtnBack;
	/**
	 * Thread id recorded in onCreate and onNewIntent; showToast compares the current thread
	 * against it to decide whether it can show the toast directly.
	 */
	private int mThreadId;
	/**
	 * mActionBar is only set once getMyActionBar has run from onCreate, so calling this earlier
	 * throws a NullPointerException.
	 */
	public void setActionVisibility(boolean visibility){
		mActionBar.setVisibility(visibility?View.VISIBLE:View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCenter = AnzhiUserCenter.getInstance();
		mUserInfo=mCenter.getUserInfo();
		mCpInfo = mCenter.getCPInfo();
		sListActivitys.add(this);
		// requestWindowFeature has to run before setContentView below, or the window rejects the
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Subclasses that return false from isOrientation follow the sensor instead of the
		// orientation configured on the user center.
		if(isOrientation())
			setRequestedOrientation(AnzhiUserCenter.getInstance().getActivityOrientation());
		else 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mThreadId = android.os.Process.myTid();
		// The action bar layout becomes the whole content view, and subclass content goes into its
		// "container" child, so createView may return null to keep only the bar.
		View v =getMyActionBar();
		v.setBackgroundColor(this.getBackGroundColor());
		setContentView(v);
		View contentView = createView();
		if (contentView != null){
			RelativeLayout container=(RelativeLayout)findViewByName(v,"container");
			setMainView(container,contentView);		
		}
			
	}
	public void setMainView(RelativeLayout container,View contentView){
		container.addView(contentView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	/**
	 * Reports to the host's key-back callback only when one is registered; a null or empty tag is
	 * sent as "other", while finishAll passes getActivityTag(), which defaults to "others".
	 */
	protected void backCall(String st) {
		if (mCenter.getKeybackCall() != null){
			String s = TextUtils.isEmpty(st)?"other":st;
			    mCenter.getKeybackCall().KeybackCall(s);
		}
	}

	protected boolean isOrientation() {
		return true;
	}

	public View getMyActionBar() {

		barView = View.inflate(this, getLayoutId("azuc_actionbar"), null);
		mActionBar=(RelativeLayout)findViewByName(barView,"actionbar");
		mTxtViewTitle = (TextView) findViewByName(barView,"txt_title");
		mIbPayClose = (LinearLayout) findViewByName(barView,"ib_pay_close");
		mBtnBack = (LinearLayout) findViewByName(barView,"btn_back");
		mServiceBtn=(LinearLayout)findViewByName(barView,"ib_service");
		// Hidden first and shown only when the subclass overrides isService to return true.
		mServiceBtn.setVisibility(View.GONE);
		if (isService()) {
			mServiceBtn.setVisibility(View.VISIBLE);
		}
		StyleUtil.setStyleView(mActionBar,this);
		StyleUtil.setStyleNaviView(mIbPayClose,this);
		StyleUtil.setStyleNaviView(mServiceBtn,this);
		StyleUtil.setStyleNaviView(mBtnBack,this);
		// An empty or null title leaves whatever text the layout defines.
		String title = getActionTitle();
		if (!TextUtils.isEmpty(title))
			mTxtViewTitle.setText(title);
		mServiceBtn.setOnClickListener(this);
		mIbPayClose.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		return barView;
	}

	protected boolean isService() {
		return false;
	}

	public void onNaviBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The close button ends every registered SDK screen, back runs onNaviBack, and the service
		// button opens feedback with fromTag set to 1.
		if (v.getId() == mIbPayClose.getId())
			finishAll();
		else if (v.getId() == mBtnBack.getId()) {
			onNaviBack();
		} else if (v.getId() == mServiceBtn.getId()) {
			FeedbackWebViewActivity.fromTag = 1;
			mCenter.feedback(this);
		}
	}

	public void loadurl(String url, String title) {
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		intent.putExtra("content_url", url);
		intent.putExtra("anzhi_title", title);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onNaviBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public void startBindWindow(Context mContext, int tag) {
		// Re-reads the user info from the center because it may have changed since onCreate. The
		// account safety screen opens only for a user with no phone, no email and login type 0.
		// Tag 1 forces it, while any other tag also needs checkisLoginStartBind to agree.
		mUserInfo = AnzhiUserCenter.getInstance().getUserInfo();
		if (TextUtils.isEmpty(mUserInfo.getTel()) && TextUtils.isEmpty(mUserInfo.getEmail())
				&& mUserInfo.getLoginTpye() == 0) {
			if (tag == 1 || RequestAddressUtil.checkisLoginStartBind(mContext)) {
				Intent intent = new Intent(mContext, AccountSafeWindowActivity.class);
				intent.putExtra("fromTag", tag);
				mContext.startActivity(intent);
			}
		}
	}

	public boolean getresLogin(int code) {

		// Inclusive range: 51000 and 51100 give true, 51101 gives false.
		return code >= 51000 && code <= 51100;
	}

	public boolean getresMarketLogin(int code) {

		return code == 403;
	}

	public void login(String toast) {
		// An empty toast falls back to a default expired-login message before the login screen
		// opens with relogin set to 1.
		if (TextUtils.isEmpty(toast))
			showToast("登录信息已失效，请重新登录", Toast.LENGTH_SHORT);
		else
			showToast(toast, Toast.LENGTH_SHORT);
		Intent intent = new Intent(this, NewLoginActivity.class);
		intent.putExtra("relogin", 1);
		startActivity(intent);
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; every
	 * message is passed on to the subclass's onHandlerMessage.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onHandlerMessage(msg);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the id when the activity is reused, so showToast's check keeps pointing at the
		// thread that delivered the intent.
		mThreadId = android.os.Process.myTid();
	}

	public abstract View createView();

	public abstract String getActionTitle();

	public abstract void onHandlerMessage(Message msg);

	public void post(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * Adds a page that a request thread fetched to a list that an adapter shows. It runs on the UI
	 * thread, ahead of any message sent after this call, so the list grows just before the adapter
	 * is notified.
	 */
	public <T> void addOnUiThread(final List<T> list, final Collection<? extends T> page) {
		post(new Runnable() {
			@Override
			public void run() {
				list.addAll(page);
			}
		});
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	public void showToast(final int resId, final int duration) {
		// On the recorded thread the toast shows at once; from any other thread it is queued
		// through mHandler.
		if (android.os.Process.myTid() == mThreadId) {
			Toast.makeText(this, resId, duration).show();
		} else {
			post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(BaseActivity.this, resId, duration).show();
				}
			});
		}
	}

	public void showToast(final String toast, final int duration) {
		if (android.os.Process.myTid() == mThreadId) {
			Toast.makeText(this, toast, duration).show();
		} else {
			post(new Runnable() {

				@Override
				public void run() {
					LogUtils.e(TAG, "toast" + toast);
					Toast.makeText(BaseActivity.this, toast, duration).show();
				}
			});
		}
	}

	public boolean startActivityForBackupLauncher(String packageName) {
		// Tries the package's launch intent first. If starting it throws and the intent was not
		// null, it queries the package's MAIN/LAUNCHER activities and starts the first match in a
		// new task. Returns true only when one of these starts succeeds; with a null launch intent
		// no fallback is tried.
		boolean bRet = false;
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
			try {
				startActivity(intent);
				bRet = true;
			} catch (Exception e) {
				LogUtils.e("xugh", "Start Activity failed !");
				if (null != intent) {
					Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
					launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launcherIntent.setPackage(packageName);
					List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(launcherIntent, 0);
					if (resolveInfos.size() > 0) {
						ResolveInfo ri = resolveInfos.get(0);
						if (null != ri) {
							ComponentName comp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
							launcherIntent.setComponent(comp);
							launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launcherIntent);
							bRet = true;
							LogUtils.w("xugh", "Start Activity for backup launcher!");
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("xugh", e);
		}
		return bRet;
	}

	/**
	 * Each call closes the dialog still showing and creates a new one; mProgress keeps only the
	 * latest, which dismissProgress closes.
	 */
	private void showProgressDialog(int theme) {
		try {
			dismissProgress();
			mProgress = new Dialog(this, theme);
			View v = View.inflate(this, getLayoutId("azuc_progress_loading"), null);
			mProgress.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mProgress.show();
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	}

	public void showProgressDialogFullScreen() {
		showProgressDialog(getThemeId("Transparent"));
	}

	public void showProgressDialogNoFullScreen() {
		showProgressDialog(getThemeId("Transparent_no_fullscreen"));
	}

	public void dismissProgress() {
		try {
			// The isShowing guard skips dialogs that are already closed, and any exception is
			// logged and swallowed rather than thrown.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e);
		}
	}

	public void sendMessage(int what, Object obj) {
		mHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	public void sendMessage(int what, int arg1, int arg2) {
		mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	public void finishAll() {
		// Iterates over a snapshot so that removals made by onDestroy cannot disturb the loop. It
		// then notifies the key-back callback once with this screen's tag and empties the
		// registry.
		List<BaseActivity> list = new ArrayList<BaseActivity>(sListActivitys);
		for (int i = 0; i < list.size(); i++) {
			Activity item = list.get(i);

			if (item != null) {
				item.finish();
			}
		}
		backCall(getActivityTag());
		sListActivitys.clear();
	}

	public static void logoutfinishAll() {
		// Same sweep as finishAll, but static and without the key-back callback, so it can run
		// without an activity instance.
		List<BaseActivity> list = new ArrayList<BaseActivity>(sListActivitys);
		for (int i = 0; i < list.size(); i++) {
			Activity item = list.get(i);

			if (item != null) {
				item.finish();
			}
		}
		sListActivitys.clear();
	}

	protected String getActivityTag() {
		return "others";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sListActivitys.remove(this);
	}

	protected int getStringId(String name) {
		return getResourceId("string", name);
	}

	public String getString(String name) {
		return getResources().getString(getStringId(name));
	}

	protected String getString(String name, Object... formatArgs) {
		return getResources().getString(getStringId(name), formatArgs);
	}

	protected int getDimenId(String name) {
		return getResourceId("dimen", name);
	}

	protected int getColorId(String name) {
		return getResourceId("color", name);
	}

	public int getDrawableId(String name) {
		return getResourceId("drawable", name);
	}

	protected int getThemeId(String name) {
		return getResourceId("style", name);
	}

	public int getLayoutId(String name) {
		return getResourceId("layout", name);
	}

	public int getStyle(String name) {
		return getResourceId("style", name);
	}

	public View findViewByName(View v, String name) {

		return v.findViewById(this.getResourceId("id", name));
	}

	protected int getResourceId(String defType, String name) {

		// Looks the name up in this package's resources and returns 0 when no resource of that
		// type and name exists.
		return getResources().getIdentifier(name, defType, this.getPackageName());
	}

	public int getBackGroundColor() {
		return Color.WHITE;
	}

	@SuppressLint("NewApi")
	public <T> void doAsync(final BaseActivity activity) {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				activity.showProgressDialogNoFullScreen();
			}

			protected Void doInBackground(Void... params) {
				try {
					protocol.request();
				} catch (Exception e) {
					LogUtils.e(TAG, e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				activity.dismissProgress();
				activity.onPostExecute(protocol.getCode(), protocol.getCodeDesc(), protocol.getData());
			}
		}.execute();

	}

	/**
	 * Empty default; subclasses override it to handle the result that doAsync delivers.
	 */
	protected void onPostExecute(int code, String codeDesc, Object data) {
	}

	private JsonProtocol<Object> protocol;

	protected JsonProtocol<Object> getProtocol() {
		return protocol;
	}

	protected void setProtocol(JsonProtocol<Object> protocol) {
		this.protocol = protocol;
	}

	public void closeInput() {
		// Hides the soft keyboard using the decor view's window token, so it works whichever field
		// currently has focus.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	// 输入长度达到 limitLength 时启用按钮
	protected void changeButtonStatus(Button bt, CharSequence s, int limitLength) {
		// With limitLength 6, five characters disable the button and six enable it.
		if (s.length()>=limitLength) {
			bt.setEnabled(true);
			LogUtils.e(TAG, "按钮可用");
		} else {
			bt.setEnabled(false);
		}
	}

	/***
	 * 输入框内容改变时候的回调
	 * 
	 * @param FocusId
	 *          当前焦点控件id
	 * @param s
	 *          当前输入内容
	 */
	protected void changeButtonStatusByInput(int FocusId, CharSequence s) {

	}

	/**
	 * Shared watcher: each text change forwards the focused view's id and the new text to
	 * changeButtonStatusByInput; when no view has focus nothing happens.
	 */
	protected TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			View view = getCurrentFocus();
			if (view != null) {
				changeButtonStatusByInput(view.getId(),s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
