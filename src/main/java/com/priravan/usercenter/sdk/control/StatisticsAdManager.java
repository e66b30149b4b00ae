/*
 * Reports ad and page-node statistics. Callers pass one of the three-string constants below, and
 * the public methods unpack it into a StatisticsProtocal built with the user center's CP info. The
 * request is then sent on CommonTaskExecutor, so the caller's thread never waits on it. Ad events
 * are marked with from-flag 1 and node events with from-flag 2.
 */
package com.priravan.usercenter.sdk.control;

import android.content.Context;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.protocol.StatisticsProtocal;

public class StatisticsAdManager {

	private static StatisticsAdManager mInstance;
	/**
	 * Each array is {type, id_type, action}. Events for one slot differ only in the last element,
	 * for example 1 for show and 2 for open.
	 */
	public static final String[] TLINK_SHOW = { "tlink", "1", "1" };
	public static final String[] TLINK_OPEN = { "tlink", "1", "2" };
	public static final String[] NOTICE_SHOW = { "notice", "1", "1" };
	public static final String[] NOTICE_OPEN = { "notice", "1", "2" };
	public static final String[] OUT_AD_1_SHOW = { "out_ad_1", "1", "1" };
	public static final String[] OUT_AD_1_OPEN = { "out_ad_1", "1", "2" };
	public static final String[] OUT_AD_2_SHOW = { "out_ad_2", "1", "1" };
	public static final String[] OUT_AD_2_OPEN = { "out_ad_2", "1", "2" };
	public static final String[] OUT_AD_2_DOWN = { "out_ad_2", "1", "3" };
	public static final String[] OUT_AD_1_OUT_GAME = { "out_ad_1", "1", "4" };
	public static final String[] OUT_AD_1_GOTO_FORUM = { "out_ad_1", "1", "5" };
	public static final String[] OUT_AD_2_OUT_GAME = { "out_ad_2", "1", "4" };
	public static final String[] OUT_AD_2_GOTO_FORUM = { "out_ad_2", "1", "5" };
	public static final String[] REGISTER_TEL_ACTION = { "1", "1", "6" };
	
	public static final String[] MESSAGE_READ = { "message", "2", "2" };

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the class holds
	 * no other state.
	 */
	public static StatisticsAdManager getInstance() {
		if (mInstance == null) {
			mInstance = new StatisticsAdManager();
		}

		return mInstance;
	}

	/**
	 * 广告统计上传
	 * 
	 * @param context
	 * @param aid
	 *            广告id
	 * @param stat
	 *            {type, id_type, action}
	 * @param params
	 */
	public void uploading(final Context context, final String aid,
			final String[] stat, final String... params) {
		// Needs at least three elements in stat. With the extra params this resolves to the
		// private varargs overload, so the event is sent as an ad event.
		uploading(context, aid, stat[0], stat[1], stat[2], params);
	}

	public void uploadNode(final Context context, final String[] stat) {

		// Four plain strings match the non-varargs overload exactly, so stat[0..2] go out as page,
		// node and action with from-flag 2.
		uploading(context, stat[0], stat[1], stat[2]);
	}

	private void uploading(final Context context, final String aid,
			final String type, final String id_type, final String action,
			final String... params) {

		// The protocol is built on the caller's thread; only request() runs inside the executor
		// task.
		final StatisticsProtocal protocol = new StatisticsProtocal(context,
				AnzhiUserCenter.getInstance().getCPInfo(), aid, type, id_type,
				action, params);
		protocol.setFromFlag(1);
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				protocol.request();
			}
		});

	}

	/** 节点打点 */
	private void uploading(final Context context, final String page,
			final String node, final String action) {

		final StatisticsProtocal protocol = new StatisticsProtocal(context,
				AnzhiUserCenter.getInstance().getCPInfo(), page, node, action);
		protocol.setFromFlag(2);
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				protocol.request();
			}
		});
	}
}
