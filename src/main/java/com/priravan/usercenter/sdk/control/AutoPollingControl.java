/*
 * Runs the periodic background work for a single shared instance. startAll reads the poll period
 * from DataControl and replaces any running timers. One timer immediately, and then every period,
 * requests the text-link and merged-message lists and updates stored messages. A second timer
 * every 10 seconds tries to start a service in another app's package. cancleAll stops both timers.
 */
package com.priravan.usercenter.sdk.control;

import android.content.Intent;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.BaseActivity;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.protocol.MessageMergeListProtocol;
import com.priravan.usercenter.sdk.protocol.TextLinkListProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPollingControl {
	private Timer mTimer;
	private Timer marketTimer;// 市场唤起
	private AnzhiUserCenter mCenter;
	private BaseActivity activity;
	private static AutoPollingControl control;
	private static final String TAG = "autoPoll";
	private long time;

	public AutoPollingControl(BaseActivity context) {
		activity = context;
		mCenter = AnzhiUserCenter.getInstance();
	}

	/**
	 * The first caller's activity is kept for the life of the process; later calls ignore their
	 * argument.
	 */
	public static AutoPollingControl getIntance(BaseActivity context) {
		if (control == null) {
			control = new AutoPollingControl(context);
		}
		return control;
	}

	public static AutoPollingControl getIntance() {
		// Returns null until the activity-taking overload has been called once.
		return control;
	}

	/**
	 * 轮询控制
	 */
	public void startAll() {
		time = DataControl.getInstance(activity).getpolltime();
		final TextLinkListProtocol txt_protocol = new TextLinkListProtocol(activity, mCenter.getCPInfo());// 文字链
		final MessageMergeListProtocol msg_protocol = new MessageMergeListProtocol(activity, mCenter.getCPInfo());// 信息合併
		createTimer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				txt_protocol.request();
				msg_protocol.request();
				MsgDB.getInstance(activity).upMessage();
			}
			// 打开活动时延时时间为0，轮询时间为传入时间
		}, 0, time);
		marketTimer.schedule(new TimerTask() {
			// 打开活动时延时时间为0，轮询时间为10s
			@Override
			public void run() {
				try {
					activity.startService(new Intent().setClassName("cn.goapk.market", "com.priravan.market.app.HandleService"));
				} catch (Throwable e) {
					// The failure is caught and only logged, so the timer keeps firing every
					// 10,000 ms.
					LogUtils.e(TAG, "-------failed--------");
				}
			}
		}, 0, 1000 * 10);
	}

	/**
	 * timer定时器的创建
	 */
	private void createTimer() {
		// Cancelling first means calling startAll again never leaves two sets of timers running.
		cancleAll();
		mTimer = new Timer();
		marketTimer = new Timer();
	}

	/**
	 * 取消定时器
	 */
	public void cancleAll() {
		if (mTimer != null) {
			mTimer.cancel();
			// Nulling the field lets later cancel calls skip the timer, and lets createTimer
			// replace it.
			mTimer = null;
		}
		if (marketTimer != null) {
			marketTimer.cancel();
			marketTimer = null;
		}
	}

}
