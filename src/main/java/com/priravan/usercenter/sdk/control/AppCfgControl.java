/*
 * Applies the client configuration sent by the server and selects the first unread notice.
 * initSDKcfg parses each config entry and dispatches it by its "function" value. Each handler
 * copies fields from the entry's extendJson into Preferences, or sets the poll period in
 * DataControl. The notice list is then scanned against the notice ids and versions already read
 * for the current app key. The first unread notice is fetched in the background, and a successful
 * fetch sets the global show-notice flag. getTextlinkInfo applies the same unread test to pick the
 * current text link.
 */
package com.priravan.usercenter.sdk.control;

import android.app.Activity;
import android.content.Context;

import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.TextLink;
import com.priravan.usercenter.sdk.db.Preferences;
import com.priravan.usercenter.sdk.db.UserNoticeTable;
import com.priravan.usercenter.sdk.item.NoticeContentInfo;
import com.priravan.usercenter.sdk.item.NoticeIdInfo;
import com.priravan.usercenter.sdk.protocol.NoticeContentProtocol;
import com.priravan.usercenter.sdk.util.ConstantUtil;
import com.priravan.usercenter.sdk.util.CreateCallbackJsonStr;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端配置信息管理类
 */
public class AppCfgControl {
	public static final String TAG = "cfgInfo";
	// 我的支付监控
	public static final String CFG_TAG_PAY_MY_MONITOR_URL = "my_pay_monitor_url";
	// 他人支付监控
	public static final String CFG_TAG_PAY_OTHER_MONITOR_URL = "other_pay_monitor_url";
	// 绑定，悬浮窗口管理
	public static final String CFG_TAG_BIND_POPUP = "bind_popup";

	
	/**
	 * 消息主题
	 */
	public static final String CFG_TAG_NOTICE = "notice";
	/*
	 * 功能拓展字段
	 */
	public static final String CFG_TAG_EXTENDJSON = "extendJson";

	public static final String CFG_TAG_FUNCTION = "function";

	// ####################弹出登录提示框控制信息######################
	// 登录弹屏提示框
	public static final String CFG_TAG_WARN_POPUP = "warn_popup";
	// 启动登录周期
	public static final String CFG_LOGIN_WARN_START = "loginActive";
	// 登录提示最大次数
	public static final String CFG_LOGIN_WARN_LIMIT = "oneDayLimit";
	// 绑定与支付弹层----是否开启
	public static final String CFG_BIND_PAYACTIVE = "payActive";
	/**
	 * Shares the key "loginActive" with CFG_LOGIN_WARN_START and is read from the bind_popup
	 * entry's extendJson.
	 */
	public static final String CFG_BIND_LOGINACTICEY = "loginActive";
	/**
	 * Shares the key "oneDayLimit" with CFG_LOGIN_WARN_LIMIT and is read from the bind_popup
	 * entry's extendJson.
	 */
	public static final String CFG_BIND_ONEDAYLIMIT = "oneDayLimit";
	public static final String CFG_BIND_INTERVALDAY = "intervalDay";

	private String cfgInfo = null;
	// 公告消息通知
	private String notice = null;
	private Activity context;
	private Preferences mPreferences = null;
	/**
	 * Holds the read-notice list most recently loaded by checkNotice; it is replaced on every
	 * call.
	 */
	private List<NoticeIdInfo> list;

	public AppCfgControl(String cfgJsonstr, String notice, Activity context) {
		this.cfgInfo = cfgJsonstr;
		this.notice = notice;
		this.context = context;
		mPreferences = Preferences.getInstance(context);
	}

	/**
	 * 初始化SDK配置信息
	 */
	public void initSDKcfg() {
		// Notices are handled only inside this branch, so a null config string also skips the
		// notice list.
		if (cfgInfo != null) {
			List<String> cfglist = CreateCallbackJsonStr.getJsonToList(cfgInfo);
			for (int i = 0; i < cfglist.size(); i++) {
				String cfginfo = cfglist.get(i);
				try {
					JSONObject json = new JSONObject(cfginfo);
					// A bad entry is logged and skipped; the remaining entries are still applied.
					collocateCfg(json.optString(CFG_TAG_FUNCTION), json);
				} catch (JSONException e) {
					LogUtils.e(TAG, e);
					e.printStackTrace();
				}
			}
			List<String> noticeInfos = CreateCallbackJsonStr.getJsonToList(notice);
			if (noticeInfos != null) {
				for (int i = 0; i < noticeInfos.size(); i++) {
					String noticeInfo = noticeInfos.get(i);
					try {
						JSONObject json = new JSONObject(noticeInfo);
						String notice_id = json.getString("noticeId");
						String notice_version = json.getString("ver");
						// Only the first unread notice is requested, and the loop stops there.
						if (checkNotice(notice_id, notice_version)) {
							requestNoticeContent(notice_id, notice_version);
							break;
						}
					} catch (Exception e) {
						LogUtils.e(TAG, e);
					}
				}
			}
		}
	}

	/**
	 * 检查公告是否未读
	 * 
	 * @param notice_id
	 * @param notice_version
	 * @return
	 */
	private boolean checkNotice(String notice_id, String notice_version) {
		String appkey = AnzhiUserCenter.getInstance().getCPInfo().getAppKey();
		list = UserNoticeTable.getInstance(context).getReadNoticeIdByAppkey(appkey);
		// An empty or missing read list means every notice counts as unread.
		if (list == null || list.size() == 0) {
			return true;
		} else {
			for (int i = 0; i < list.size(); i++) {
				// A notice counts as read only when both its id and its version match a stored
				// entry, so a new version of a read notice shows again.
				if (list.get(i).getNoticeID().equals(notice_id) && list.get(i).getNoticeVersion().equals(notice_version)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 后台请求公告内容，成功后标记显示公告
	 * 
	 * @param id
	 * @param version
	 */
	private void requestNoticeContent(String id, String version) {
		final NoticeContentProtocol protocol = new NoticeContentProtocol(context, AnzhiUserCenter.getInstance().getCPInfo(), id, 0);
		CommonTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The flag is only ever set to true here; a failed request leaves it unchanged.
				if (protocol.request() == JsonProtocol.CODE_OK) {
					NoticeContentInfo.ISSHOWNOTICE = true;
				}

			}
		});
	}

	/**
	 * 配置服务器下发参数
	 * 
	 * @param function
	 * @param json
	 */
	private void collocateCfg(String function, JSONObject json) {
		if (function == null || json == null)
			return;
		if (CFG_TAG_PAY_OTHER_MONITOR_URL.equals(function)) {
			otherpayUrlcfg(json);
		} else if (CFG_TAG_BIND_POPUP.equals(function)) {
			bindPopupwindowcfg(json);
		} else if (CFG_TAG_NOTICE.equals(function)) {
			try {
				// The "timing" value becomes the period that AutoPollingControl.startAll later
				// reads through getpolltime. A missing value is logged, and the previous period is
				// kept.
				long timing = json.getLong("timing");
				DataControl.getInstance(context).setpolltime(timing);
			} catch (JSONException e) {
				LogUtils.e(TAG, "" + e);
				e.printStackTrace();
			}
		} else if (CFG_TAG_PAY_MY_MONITOR_URL.equals(function)) {
			mypayUrlcfg(json);
		} else if (CFG_TAG_WARN_POPUP.equals(function)) {
			warnPopupwindowcfg(json);
		}
	}

	private void warnPopupwindowcfg(JSONObject json) {
		LogUtils.e(TAG, "登录提示框显示"+json);
		try {
			JSONObject cfgjson = new JSONObject(json.getString(CFG_TAG_EXTENDJSON));
			int start = cfgjson.optInt(CFG_LOGIN_WARN_START);
			int count = cfgjson.optInt(CFG_LOGIN_WARN_LIMIT);
			long lastTime = mPreferences.getLong(ConstantUtil.SP_WARN_LOGIN_LASTTIME, 0);
			long curTime = System.currentTimeMillis();
			// The values are stored only when more than 86,400,000 ms (24 hours) have passed since
			// the last store. The last time defaults to 0, so the first call always stores.
			// Missing fields are stored as 0 because optInt is used.
			if ((curTime - lastTime) > 24 * 60 * 60 * 1000) {
				mPreferences.putInt(ConstantUtil.SP_WARN_LOGIN_START, start);
				mPreferences.putInt(ConstantUtil.SP_WARN_LOGIN_LIMIT, count);
				mPreferences.putLong(ConstantUtil.SP_WARN_LOGIN_LASTTIME, curTime);
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
			e.printStackTrace();
		}
	}

	/**
	 * 提取我的支付监控
	 * 
	 * @param json
	 */
	private void mypayUrlcfg(JSONObject json) {
		if (json != null) {
			try {
				JSONObject datajson = new JSONObject(json.optString(CFG_TAG_EXTENDJSON));
				// The "url" field must itself parse as a JSON array. On any failure the stored
				// value is left as it was.
				JSONArray array = new JSONArray(datajson.optString("url"));
				mPreferences.putString(CFG_TAG_PAY_MY_MONITOR_URL, array.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提取他人支付监控
	 * 
	 * @param json
	 */

	private void otherpayUrlcfg(JSONObject json) {
		if (json != null) {
			try {
				JSONObject datajson = new JSONObject(json.optString(CFG_TAG_EXTENDJSON));
				JSONArray array = new JSONArray(datajson.optString("url"));
				mPreferences.putString(CFG_TAG_PAY_OTHER_MONITOR_URL, array.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 首页绑定窗口提醒
	 * 
	 * @param json
	 */
	private void bindPopupwindowcfg(JSONObject json) {
		LogUtils.e(TAG, "绑定悬浮窗口测试值"+json);
		boolean isLogin;
		boolean isPay;
		try {
			JSONObject cfgjson = new JSONObject(json.getString(CFG_TAG_EXTENDJSON));
			// getInt throws when any of the four fields is missing. Because all writes come after
			// all reads, a bad entry stores nothing.
			int intervalDays = cfgjson.getInt(CFG_BIND_INTERVALDAY);
			int dailyLimit = cfgjson.getInt(CFG_BIND_ONEDAYLIMIT);
			int loginSwitch = cfgjson.getInt(CFG_BIND_LOGINACTICEY);
			// Only the value 1 turns a switch on; any other number turns it off.
			if (1 == loginSwitch) {
				isLogin = true;
			} else {
				isLogin = false;
			}

			int paySwitch = cfgjson.getInt(CFG_BIND_PAYACTIVE);

			if (1 == paySwitch) {
				isPay = true;
			} else {
				isPay = false;
			}

			mPreferences.putInt(ConstantUtil.SP_BIND_MAX_DAYS, intervalDays);
			mPreferences.putInt(ConstantUtil.SP_BIND_MAX_TIMES, dailyLimit);
			mPreferences.putBoolean(ConstantUtil.SP_BIND_IS_PAY, isPay);
			mPreferences.putBoolean(ConstantUtil.SP_BIND_IS_LOGING, isLogin);
		} catch (JSONException e) {
			LogUtils.e(TAG, e);
			e.printStackTrace();
		}
	}

	/**
	 * 保存文字链内容信息
	 * 
	 * @param array
	 * @param context
	 */
	public void getTextlinkInfo(JSONArray array, Context context) {
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = new JSONObject(array.getString(i));
				String id = json.optString("noticeId");
				String ver = json.optString("ver");
				// The first unread text link becomes current, and its content is requested; later
				// links are ignored.
				if (checkNotice(id, ver)) {
					TextLink.getInstance().getTextContent(id);
					// 默认显示第一个文字链内容
					TextLink textLink = TextLink.getInstance();
					textLink.setTextID(id);
					textLink.setTextVersion(ver);
					break;
				}
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "------检查文字链-----" + e);
			e.printStackTrace();
		}
	}
}
