/*
 * Shows a closing advert loaded from the local advert table, either as one banner (ad type 1) or
 * as four recommended apps (ad type 2), and routes each tap to a web page, an app launch, a
 * download, the forum or leaving the game. onCreate loads the advert and starts a timer that
 * clears isout after a few seconds. That flag decides what back navigation does. createView builds
 * the chosen layout and reports a show event, and onClick reports the matching open, forum or exit
 * events. Leaving the game goes through outgame, which finishes this screen and then calls the
 * registered out-game callback, if one is set.
 */
package com.priravan.usercenter.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.usercenter.market.db.TableAdvertInfo;
import com.priravan.usercenter.market.db.TableRecommendAppInfo;
import com.priravan.usercenter.market.utils.AppManager;
import com.priravan.usercenter.sdk.control.CommonTaskExecutor;
import com.priravan.usercenter.sdk.control.StatisticsAdManager;
import com.priravan.usercenter.sdk.control.UcdownloadMessage;
import com.priravan.usercenter.sdk.item.AdvertInfo;
import com.priravan.usercenter.sdk.item.RecommendAppInfo;
import com.priravan.usercenter.sdk.util.DrawableUtil;
import com.priravan.usercenter.sdk.util.StyleUtil;

import java.util.List;

public class OutGameAdActivity extends BaseActivity {
	private ImageView iv_close, iv_ad_1, iv_ad_2, iv_ad_3, iv_ad_4;
	private LinearLayout ll_ad_1, ll_ad_2, ll_ad_3, ll_ad_4;
	private Button btn_outGame, btn_to_forum;
	private TextView tv_name_1, tv_name_2, tv_name_3, tv_name_4;
	/**
	 * Stays true until delayedTime's background sleep ends, then onNaviBack stops treating back as
	 * a game exit and calls finishAll instead.
	 */
	private boolean isout = true;
	private LinearLayout ll_pop;
	private RelativeLayout rl_banner;
	/**
	 * Filled only for ad type 2, and only kept when it holds exactly four entries, so the ll_ad_1
	 * to ll_ad_4 clicks can index 0 to 3.
	 */
	private List<RecommendAppInfo> list;
	private AdvertInfo mAdvertInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because createView uses it and yields a null view when no
		// advert is stored; the null check below then closes the screen.
		mAdvertInfo = TableAdvertInfo.getInstance(this).findOne(null);
		super.onCreate(savedInstanceState);
		if (mAdvertInfo == null) {
			finish();
			return;
		}
		delayedTime();
	}

	@Override
	public View createView() {
		setActionVisibility(false);
		View v = View.inflate(this, getLayoutId("azuc_out_ad"), null);
		if (mAdvertInfo == null) {
			v = null;
		} else {
			iv_close = (ImageView) findViewByName(v, "iv_close");
			btn_outGame = (Button) findViewByName(v, "btn_out_game");
			StyleUtil.setStyleGreen(btn_outGame, this);
			btn_to_forum = (Button) findViewByName(v, "btn_to_forum");
			StyleUtil.setStyle(btn_to_forum, this);
			ll_ad_1 = (LinearLayout) findViewByName(v, "ll_ad_1");
			ll_ad_2 = (LinearLayout) findViewByName(v, "ll_ad_2");
			ll_ad_3 = (LinearLayout) findViewByName(v, "ll_ad_3");
			ll_ad_4 = (LinearLayout) findViewByName(v, "ll_ad_4");
			tv_name_1 = (TextView) findViewByName(v, "tv_ad_1");
			tv_name_2 = (TextView) findViewByName(v, "tv_ad_2");
			tv_name_3 = (TextView) findViewByName(v, "tv_ad_3");
			tv_name_4 = (TextView) findViewByName(v, "tv_ad_4");

			iv_ad_1 = (ImageView) findViewByName(v, "iv_ad_1");
			iv_ad_2 = (ImageView) findViewByName(v, "iv_ad_2");
			iv_ad_3 = (ImageView) findViewByName(v, "iv_ad_3");
			iv_ad_4 = (ImageView) findViewByName(v, "iv_ad_4");
			ll_pop = (LinearLayout) findViewByName(v, "ll_pop");
			rl_banner = (RelativeLayout) findViewByName(v, "ll_banner");
			rl_banner.setOnClickListener(this);
			iv_close.setOnClickListener(this);
			btn_outGame.setOnClickListener(this);
			btn_to_forum.setOnClickListener(this);
			ll_ad_1.setOnClickListener(this);
			ll_ad_2.setOnClickListener(this);
			ll_ad_3.setOnClickListener(this);
			ll_ad_4.setOnClickListener(this);
			// Ad type 1 hides the app grid and uses the advert's image as the banner background;
			// if no bitmap comes back, the banner keeps its layout background.
			if (mAdvertInfo.getAdType() == 1) {
				ll_pop.setVisibility(View.GONE);
				rl_banner.setVisibility(View.VISIBLE);
				Bitmap bitmap = DrawableUtil.getIconImageByAdInfo(mAdvertInfo, this);
				if (bitmap != null) {
					rl_banner.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
				StatisticsAdManager.getInstance().uploading(this, String.valueOf(mAdvertInfo.getAdId()), StatisticsAdManager.OUT_AD_1_SHOW);
			}
			if (mAdvertInfo.getAdType() == 2) {
				list = TableRecommendAppInfo.getInstance(this).getRecommendAppInfoList();
				// Any count other than four, for example three apps, finishes the screen and
				// returns no view, so the four slots are never partly filled.
				if (list == null || list.size() != 4) {
					finish();
					v = null;
				} else {
					setRecImage(iv_ad_1, list.get(0));
					setRecImage(iv_ad_2, list.get(1));
					setRecImage(iv_ad_3, list.get(2));
					setRecImage(iv_ad_4, list.get(3));
					tv_name_1.setText(list.get(0).getAppName());
					tv_name_2.setText(list.get(1).getAppName());
					tv_name_3.setText(list.get(2).getAppName());
					tv_name_4.setText(list.get(3).getAppName());
					rl_banner.setVisibility(View.GONE);
					ll_pop.setVisibility(View.VISIBLE);
					StatisticsAdManager.getInstance().uploading(this, String.valueOf(mAdvertInfo.getAdId()), StatisticsAdManager.OUT_AD_2_SHOW, list.get(0).getAppPage(),
							list.get(1).getAppPage(), list.get(2).getAppPage(), list.get(3).getAppPage());
				}
			}
		}
		return v;
	}

	/**
	 * Leaves the image view's layout default in place when no icon bitmap is available for the
	 * app.
	 */
	private void setRecImage(ImageView iv, RecommendAppInfo info) {
		Bitmap bitmap = DrawableUtil.getIconImageByRecInfo(info);
		if (bitmap != null) {
			iv.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	@Override
	public void setMainView(RelativeLayout container, View contentView) {
		android.widget.RelativeLayout.LayoutParams rl = new android.widget.RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The content is sized to itself and centered, so it shows as a dialog-like box over the
		// container.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(contentView, rl);

	}

	@Override
	public String getActionTitle() {
		return null;
	}

	@Override
	protected String getActivityTag() {
		return null;
	}

	@Override
	public void onHandlerMessage(Message msg) {

	}

	/**
	 * An installed package is launched after leaving the game; otherwise the download path is
	 * handed to UcdownloadMessage. A null info does nothing.
	 */
	public void downApp(RecommendAppInfo info) {
		if (info != null) {
			if (AppManager.getInstance(this).isInstalled(info.getAppPage())) {
				outgame();
				startActivityForBackupLauncher(info.getAppPage());
			} else {
				UcdownloadMessage.getInstance(OutGameAdActivity.this).checkAndDown(info, OutGameAdActivity.this);
			}
		}
	}

	/**
	 * Seconds before back stops meaning exit game; it is read when the background task runs, so 3
	 * gives a 3000 ms sleep.
	 */
	protected int time = 3;

	public void delayedTime() {
		CommonTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time * 1000);
					// Written from the executor thread and read on the UI thread in onNaviBack. If
					// the sleep is interrupted, the flag stays true.
					isout = false;

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getBackGroundColor() {

		return 0xffffff;
	}

	@Override
	public void onNaviBack() {
		// Within the first seconds, back finishes this screen and fires the out-game callback, but
		// only if one is registered; with none, back does nothing. Later, back closes all screens.
		if (isout) {
			if (mCenter.getmAzOutGameInter() != null) {
				finish();				
				mCenter.getmAzOutGameInter().azOutGameInter();
				
			}
		} else {
			finishAll();
		}
	}

	public void outgame() {
		// Finishes first and then calls the callback, so the callback runs after this screen has
		// been asked to close.
		finish();
		if (mCenter.getmAzOutGameInter() != null) {
			mCenter.getmAzOutGameInter().azOutGameInter();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Closing with the X does not call the out-game callback; it only closes the screens.
		if (v.getId() == iv_close.getId()) {
			finishAll();
		} else if (v.getId() == rl_banner.getId()) {
			// Open type 1 shows the URL in the in-app web view; any other type leaves the game and
			// hands the URL to an outside viewer.
			if (mAdvertInfo.getAdOpenUrlType() == 1) {
				finish();
				loadurl(mAdvertInfo.getAdOpenUrl(), mAdvertInfo.getTitle());
			} else {
				outgame();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only URLs starting with "http" are opened outside; this return also skips the
				// OPEN statistic below.
				if (!mAdvertInfo.getAdOpenUrl().startsWith("http")) {
					return;
				}
				try {
					intent.setData(Uri.parse(mAdvertInfo.getAdOpenUrl()));
					startActivity(intent);
				} catch (Exception e) {
					// If no activity can take the view intent, the URL falls back to the in-app
					// web view.
					loadurl(mAdvertInfo.getAdOpenUrl(), mAdvertInfo.getTitle());
				}
			}
			StatisticsAdManager.getInstance().uploading(this, String.valueOf(mAdvertInfo.getAdId()), StatisticsAdManager.OUT_AD_1_OPEN);
		} else if (v.getId() == ll_ad_1.getId()) {
			// These slots are only visible for ad type 2, where list holds four entries.
			downApp(list.get(0));
		} else if (v.getId() == ll_ad_2.getId()) {
			downApp(list.get(1));
		} else if (v.getId() == ll_ad_3.getId()) {
			downApp(list.get(2));
		} else if (v.getId() == ll_ad_4.getId()) {
			downApp(list.get(3));
		} else if (v.getId() == btn_to_forum.getId()) {
			Intent intent = new Intent(OutGameAdActivity.this, AnzhiGameBbsActivity.class);
			startActivity(intent);
			// The forum and exit events use "-1" as the ad id and are reported per ad type; other
			// types report nothing.
			if (mAdvertInfo.getAdType() == 1) {
				StatisticsAdManager.getInstance().uploading(this, "-1", StatisticsAdManager.OUT_AD_1_GOTO_FORUM);
			}
			if (mAdvertInfo.getAdType() == 2) {
				StatisticsAdManager.getInstance().uploading(this, "-1", StatisticsAdManager.OUT_AD_2_GOTO_FORUM);
			}
			finish();
		} else if (v.getId() == btn_outGame.getId()) {
			if (mAdvertInfo.getAdType() == 1) {
				StatisticsAdManager.getInstance().uploading(this, "-1", StatisticsAdManager.OUT_AD_1_OUT_GAME);
			}
			if (mAdvertInfo.getAdType() == 2) {
				StatisticsAdManager.getInstance().uploading(this, "-1", StatisticsAdManager.OUT_AD_2_OUT_GAME);
			}
			outgame();
		}
	}
}
