package com.priravan.usercenter.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.graphics.PixelFormat;

import com.priravan.usercenter.sdk.item.CPInfo;
import com.priravan.usercenter.sdk.control.BaseActivityControl;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.inter.TipbroadcastInter;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FloaticonMgr implements View.OnClickListener, View.OnTouchListener,
		TipbroadcastInter {
	private static final String TAG = "FloaticonMgr";
	public static FloaticonMgr gameUtil = null;
	public static final int CODE_RES_TIP_MSG = 0xA0;
	private int defaultImageId;
	private boolean isTip;
	private String packageName;
	private View contentView;
	private TextView tv_msg_tip;
	private RelativeLayout mBall;
	private ScaleAnimation animation;
	private Context context;
	// 存放控件 的布局文件
	private LinearLayout ll_person;
	private LinearLayout ll_strategy;
	private LinearLayout ll_msg;
	private LinearLayout ll_gift_bag;
	private LinearLayout ll_forum;
	private LinearLayout ll_rank;
	int first_x = 0, first_y = 0;
	private Timer mTimer;
	private boolean checkMove = false;
	private View mFloatView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private int midscreenWidth;
	private int floatwith;
	private Preferences mPreferences;
	public PopupWindow mPopupWindow;
	private AnzhiUserCenter userCenter;
	private ImageView personimage,giftimage,forumimage,msgimage;

	public void setContext(Context context) {
		this.context = context;
		userCenter = AnzhiUserCenter.getInstance();
		packageName = this.context.getPackageName();
		mPreferences = Preferences.getInstance(context);
		// Registers this manager to receive tip broadcasts.
		BaseActivityControl.getInstance().setTipbroadcastInter(this);
	}

	/**
	 * Lazily creates the shared instance. removeView clears it again.
	 */
	public static FloaticonMgr getInstance() {
		if (gameUtil == null) {
			gameUtil = new FloaticonMgr();
		}

		return gameUtil;
	}

	/**
	 * 创建悬浮窗
	 */
	public void createFloatView(Activity activity) {
		// Order matters. setContext provides mPreferences, which initWmParams reads. initWmParams
		// provides mWindowManager and wmParams, which initLayout needs for the screen width and
		// addView.
		setContext(activity);
		initWmParams(activity);
		initLayout(activity);
		createtimer();
		// For other game types the ball is still fully built, then hidden, so showFloaticon can
		// reveal it later.
		if (AnzhiUserCenter.getInstance().getCPInfo().getGameType() != 1) {
			dismissFloaticon();
		}
	}

	/**
	 * 移除悬浮窗
	 */
	public void removeView() {
		try {
			if (mWindowManager != null && mFloatView != null) {
				mWindowManager.removeView(mFloatView);
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				mPopupWindow = null;
				// Clearing the singleton makes the next getInstance build a fresh manager.
				gameUtil = null;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "" + e);
		}
	}

	private void initLayout(Activity activity) {
		// Cached once at creation. Other checks call getScreenWidth() again.
		midscreenWidth = getScreenWidth() / 2;
		mFloatView = View.inflate(activity,
				getLayoutId("azuc_float_layout"), null);
		mBall = (RelativeLayout) findViewByName(mFloatView, "anzhi_float");
		floatwith = context.getResources().getDrawable(getDrawableId("azuc_float_up_l_bg")).getIntrinsicWidth();
		if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
			floatwith = context.getResources().getDrawable(getDrawableId("azuc_float_up_l_bg_b")).getIntrinsicWidth();
		}
		isTip = false;
		ballsetBg_Normal();
		mWindowManager.addView(mFloatView, wmParams);
		mBall.setOnTouchListener(this);
		// The menu is built only once per instance.
		if (mPopupWindow == null) {
			initFloatMenu();
		}
	}

	private void initWmParams(Activity activity) {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = activity.getWindowManager();
		wmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = mPreferences.getInt("Laod_x", 0);
		wmParams.y = mPreferences.getInt("Laod_y",
				convertDIP2PX(25));
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	private void createtimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// Fires once, 3 s after the call. run() cancels the timer, so the repeat period is never
		// reached. Each call cancels the previous timer, so only the latest countdown counts.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread. The message hands the view work to the handler's
				// thread.
				sendMessage(177);
				destroytimer();
			}

		}, 3 * 1000, 3 * 1000);
	}

	private void destroytimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 初始化弹出菜单
	 */
	@SuppressLint("NewApi")
	public void initFloatMenu() {
		contentView = View.inflate(context,
				getLayoutId("azuc_float_menu"), null);
		setItemBg();
		ll_person = (LinearLayout) findViewByName(contentView, "ll_person");
		ll_strategy = (LinearLayout) findViewByName(contentView, "ll_strategy");
		ll_msg = (LinearLayout) findViewByName(contentView, "ll_msg");
		ll_gift_bag = (LinearLayout) findViewByName(contentView, "ll_gift_bag");
		ll_forum = (LinearLayout) findViewByName(contentView, "ll_forum");
		ll_rank = (LinearLayout) findViewByName(contentView, "ll_rank");
		personimage = (ImageView) findViewByName(contentView, "image_1");
		giftimage = (ImageView) findViewByName(contentView, "image_2");
		forumimage = (ImageView) findViewByName(contentView, "image_4");
		msgimage = (ImageView) findViewByName(contentView, "image_5");
		ll_rank.setOnClickListener(this);
		if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
			personimage.setBackgroundResource(getDrawableId("azuc_ic_bg_uc_b"));
			giftimage.setBackgroundResource(getDrawableId("azuc_ic_bg_gift_b"));
			forumimage.setBackgroundResource(getDrawableId("azuc_ic_bg_forum_b"));
			msgimage.setBackgroundResource(getDrawableId("azuc_ic_bg_message_b"));
			ll_strategy.setVisibility(View.GONE);
		}
		if (AnzhiUserCenter.getInstance().getCPInfo().isRank() && AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME) {
			ll_rank.setVisibility(View.VISIBLE);
		}
		tv_msg_tip = (TextView) findViewByName(contentView, "message_txt_5");
		ll_person.setOnClickListener(this);
		ll_strategy.setOnClickListener(this);
		ll_msg.setOnClickListener(this);
		ll_gift_bag.setOnClickListener(this);
		ll_forum.setOnClickListener(this);
		mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setTouchable(true);
	}

	/**
	 * 隐藏浮标
	 */
	public void dismissFloaticon() {
		ballsetBg_Normal();
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mBall != null) {
			mBall.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示浮标
	 */
	public void showFloaticon() {
		if (mBall != null) {
			mBall.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发送Handler
	 * 
	 * @param what
	 *            ,obj
	 */
	public void sendMessage(int what, int obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}

	/**
	 * 发送Handler
	 * 
	 * @param what
	 */
	public void sendMessage(int what) {
		handler.obtainMessage(what).sendToTarget();
	}

	// 贴边改变悬浮窗位置
	public void setFloatIconPostion(int iconX) {
		// A position of exactly half the width goes to 30. Only larger values move to the right
		// edge.
		if (iconX <= (getScreenWidth() / 2))
			iconX = 30;
		else if (iconX >= getScreenWidth() / 2)
			iconX = getScreenWidth();

		wmParams.x = iconX;
		mWindowManager.updateViewLayout(mBall, wmParams);
	}

	// 将dip或dp值转换为px值，保证尺寸大小不变
	public int convertDIP2PX(int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The half is added with the sign of the input, so the cast rounds away from zero. At
		// density 2.75, 25 dp gives 68.75 + 0.5, which is 69, and -25 gives -69.
		return (int) (dipValue * scale + 0.5f *(dipValue >= 0 ? 1:-1));
	}

	// 将px值转换为dip或dp值，保证尺寸大小不变
	public static int convertPX2DIP(Context context, int pixelValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pixelValue / scale + 0.5f * (pixelValue >= 0 ? 1:-1));
	}

	protected int getLayoutId(String identifyName) {
		return getResourceId("layout", identifyName);
	}

	/**
	 * Returns the child view of {@code parent} whose id is named {@code identifyName}.
	 */
	protected View findViewByName(View parent, String identifyName) {
		return parent.findViewById(getResourceId("id", identifyName));
	}

	protected int getImageResourceId(String resourceName) {
		int resourceId;
		PackageManager pm = context.getPackageManager();
		try {
			Resources resources = pm.getResourcesForApplication(packageName);
			resourceId = resources.getIdentifier(resourceName, "drawable",
					packageName);
		} catch (Exception e) {
			LogUtils.e(TAG, e + packageName);
			// Falls back to defaultImageId when the package's resources cannot be loaded.
			resourceId = this.defaultImageId;
		}
		return resourceId;
	}

	public void dismissPopupWindow() {
		// The pivot sits on the ball's side, at the left edge or the right edge, so the menu
		// collapses toward the ball.
		if (wmParams.x < getScreenWidth() / 2) {// 左侧
			animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {// 右侧
			animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		animation.setDuration(200);
		contentView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// The popup is dismissed only after the 200 ms animation ends, so isShowing stays
				// true while it plays.
				mPopupWindow.dismiss();
				ballsetBg_Normal();
			}
		});
		// Restarts the 3 s countdown that shrinks the docked ball once the menu is closed.
		createtimer();
	}

	/**
	 * Dismisses at once without animation. It does nothing if the menu was never built.
	 */
	public void dismissPopupWindow(int type) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			ballsetBg_Normal();
			createtimer();
		}
	}

	public void showPopWindow() {
		ballsetBg_big();
		setItemBg();
		// floatwith, the ball drawable's intrinsic width, is used as the horizontal offset so the
		// menu opens beside the ball.
		if (wmParams.x <= midscreenWidth) {
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(300);
			contentView.startAnimation(animation);
			mPopupWindow.showAtLocation(mBall, Gravity.LEFT
					| Gravity.CENTER_VERTICAL, floatwith, 0);
		} else {
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f,
					1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.ABSOLUTE, 0.5f);
			animation.setDuration(300);
			mPopupWindow.showAtLocation(mBall, Gravity.RIGHT
					| Gravity.CENTER_VERTICAL, floatwith, 0);
			contentView.setAnimation(animation);
			animation.startNow();
		}
	}

	public void checkNewMsg() {
		AnzhiUserCenter uc = AnzhiUserCenter.getInstance();
		MsgDB db = MsgDB.getInstance(context);
		isTip = db.isNewMsg(uc.getCPInfo().getAppKey(),
				uc.getUserInfo().getUid());
		if (isTip) {
			tv_msg_tip.setVisibility(View.VISIBLE);
		} else {
			tv_msg_tip.setVisibility(View.INVISIBLE);
		}
		ballsetBg_small();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onTouch(View v, MotionEvent event) {
		// Squared ball width, compared against squared distances so no square root is needed. A 60
		// px ball gives 3600, so a finger travel under 60 px still counts as a tap.
		int RANG = mBall.getWidth() * mBall.getWidth();
		Rect outRect = new Rect();
		mBall.getRootView().getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			checkMove = false;
			first_x = wmParams.x;
			first_y = wmParams.y;
			if (!mPopupWindow.isShowing()) {
				ballsetBg_Normal();
			}
			break;
		case MotionEvent.ACTION_UP:
			createtimer();
			// Snaps to the nearest edge. On a 1080 px screen, x = 540 goes to 0 and x = 541 goes
			// to 1080. The persisted and docked position is always 0 or full width.
			wmParams.x = wmParams.x <= (getScreenWidth() / 2) ? 0
					: getScreenWidth();
			// Passing true also writes the snapped x/y to preferences off the UI thread.
			// initWmParams reads them back on the next creation.
			updateView(true);
			int rang_x;
			// wmParams.x is already snapped here, so the side test uses the docked edge, while
			// first_x still holds the position from ACTION_DOWN.
			if (wmParams.x < getScreenWidth() / 2) {// 左侧
				rang_x = ((int) event.getRawX() - mBall.getWidth() / 2 - first_x);

			} else {// 右侧
				rang_x = ((int) event.getRawX() + mBall.getWidth() / 2 - first_x);
			}
			int rang_y = ((int) event.getRawY() - mBall.getMeasuredHeight() / 2
					- statusBarHeight - first_y);
			int rang = rang_x * rang_x + rang_y * rang_y;
			if (rang < RANG && !checkMove) {
				int location[] = new int[2];
				mBall.getLocationInWindow(location);
				int pWidth = location[0];
				int pHeight = location[1];

				if (mPopupWindow.isShowing()) {
					dismissPopupWindow();

				} else {
					showPopWindow();

				}
			} else {
				if (mPopupWindow.isShowing()) {
					if (wmParams.x <= midscreenWidth) {
						ballsetBg_big();
					}
				} else {
					ballsetBg_Normal();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPopupWindow.isShowing()) {
				// Centres the ball under the finger. Raw coordinates are screen-based, so the
				// visible frame's top offset is subtracted to match wmParams.y.
				int x = (int) event.getRawX() - mBall.getMeasuredWidth() / 2;
				int y = (int) event.getRawY() - mBall.getMeasuredHeight() / 2
						- statusBarHeight;
				int rang_xy = (x - first_x) * (x - first_x) + (y - first_y)
						* (y - first_y);
				// checkMove latches true once the finger leaves the tap radius, and only
				// ACTION_DOWN resets it, so a drag that returns near its start is still not a tap.
				if (!checkMove && rang_xy > RANG) {
					checkMove = true;
				}
				if (checkMove) {
					wmParams.x = x;
					wmParams.y = y;
					updateView(false);
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	private void updateView(boolean check) {
		mWindowManager.updateViewLayout(mBall, wmParams);
		if (check) {
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					mPreferences.putInt("Laod_x", wmParams.x);
					mPreferences.putInt("Laod_y", wmParams.y);
				}
			});
		}
	}

	public int getScreenWidth() {
		// Returns 0 until initWmParams has run.
		if (mWindowManager != null) {
			return mWindowManager.getDefaultDisplay().getWidth();
		} else {
			return 0;
		}
	}

	public void setItemBg() {
		if (contentView != null) {
			// Below 30 px, which includes the left-docked x = 0, the "right" background is chosen.
			if (wmParams.x < 30) {
				contentView
						.setBackgroundResource(getImageResourceId("anzhi_sdk_btn_back_right"));
			} else {
				contentView
						.setBackgroundResource(getImageResourceId("anzhi_sdk_btn_back_left"));
			}
		}

	}

	public void ballsetBg_big() {
		if (mBall != null) {
			if (wmParams.x <= midscreenWidth) {
				mBall.setBackgroundResource(getResourceId("drawable",
						"azuc_float_up_l_bg"));
				if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
					mBall.setBackgroundResource(getResourceId("drawable",
							"azuc_float_up_l_bg_b"));
				}
			} else {
				mBall.setBackgroundResource(getResourceId("drawable",
						"azuc_float_up_r_bg"));
				if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
					mBall.setBackgroundResource(getResourceId("drawable",
					"azuc_float_up_r_bg_b"));
				}
			}
		}
	}

	public void ballsetBg_Normal() {
		if (mBall != null) {
			if (wmParams.x <= midscreenWidth) {
				// isTip selects the tip variant. For game type 1 it is replaced by the "_b"
				// drawable.
				if (isTip) {
					mBall.setBackgroundResource(getResourceId("drawable",
							"anzhi_float_up_l_bg"));
					if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
						mBall.setBackgroundResource(getResourceId("drawable",
						"anzhi_float_up_l_bg_b"));
					}
				} else {
					mBall.setBackgroundResource(getResourceId("drawable",
							"anzhi_back_float_norma_l"));
				}
			} else {
				if (isTip) {
					mBall.setBackgroundResource(getResourceId("drawable",
							"anzhi_float_up_r_bg"));
					if(AnzhiUserCenter.getInstance().getCPInfo().getGameType() == CPInfo.STANDALONE_GAME){
						mBall.setBackgroundResource(getResourceId("drawable",
						"anzhi_float_up_r_bg_b"));
					}
				} else {
					mBall.setBackgroundResource(getResourceId("drawable",
							"anzhi_back_float_norma_r"));
				}
			}
		}

	}

	public void ballsetBg_small() {
		// The ball is never shrunk while the menu is open.
		if (mBall != null && (mPopupWindow == null || !mPopupWindow.isShowing())) {
			if (wmParams.x < getScreenWidth() / 2) {// 左侧
				if (isTip) {
					mBall.setBackgroundResource(getDrawableId("azuc_hide_left_bg_tip"));
				}else {
					mBall.setBackgroundResource(getDrawableId("azuc_hide_left_bg"));
				}
			} else {
				if (isTip) {
					mBall.setBackgroundResource(getDrawableId("azuc_hide_right_bg_tip"));
				}else {
					mBall.setBackgroundResource(getDrawableId("azuc_hide_right_bg"));
				}
			}
		}
	}

	public void option(int option) {
		// When not logged in, login is started instead of the action.
		if (AnzhiUserCenter.getInstance().isIslogin()) {
			FloatIconAction.action(option, context);
		} else {
			AnzhiUserCenter.getInstance().login(context, true);
		}

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				break;
			case 177:
				// Shrinks the ball only when the menu is closed and the ball sits exactly at 0 or
				// full screen width, which the ACTION_UP snap produces.
				if(mBall != null && mPopupWindow != null && !mPopupWindow.isShowing() && (wmParams.x == 0 || wmParams.x == getScreenWidth())){
					ballsetBg_small();
				}
				break;
			case CODE_RES_TIP_MSG:
				checkNewMsg();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == ll_person.getId()) {
			option(FloatIconAction.PERSON);
		} else if (v.getId() == ll_gift_bag.getId()) {
			option(FloatIconAction.GIFT_BAG);
		} else if (v.getId() == ll_forum.getId()) {
			option(FloatIconAction.FORUM);
		} else if (v.getId() == ll_msg.getId()) {
			option(FloatIconAction.MSG);
		} else if (v.getId() == ll_strategy.getId()) {
			option(FloatIconAction.STRATEGY);
		} else if (v.getId() == ll_rank.getId()) {
			option(FloatIconAction.RANK);
		}
	}

	protected int getDrawableId(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	protected int getResourceId(String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int GetscreenWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	public static int GetscreenHigth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	public long getTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void tipRefresh(int broadcastType) {
		// Only broadcast type 0x02 triggers a message check. It goes through the handler so the
		// check runs on the handler's thread.
		if (broadcastType == 0x02) {
			handler.sendEmptyMessage(CODE_RES_TIP_MSG);
		}
	}
}
