/*
 * Handles the message part of a server response for the current app key and user. The "system"
 * array is compared with game message ids and versions stored in MsgDB. Ids that are new or
 * changed collect in list_id, and their content is fetched on a background task through
 * GameMsgInfoProtocol. The "personal" array is parsed and saved as user messages, and the highest
 * id is recorded per app key and for the global key "0". insertGameMsg saves full game messages
 * and records the latest update time in the same two buckets.
 */
package com.priravan.usercenter.sdk.control;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.db.MsgDB;
import com.priravan.usercenter.sdk.item.MessageInfo;
import com.priravan.usercenter.sdk.item.MsgGameIDinfo;
import com.priravan.usercenter.sdk.protocol.GameMsgInfoProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息数据处理
 * 
 */
public class MessageInfoControl {
	private static final String TAG = "MSGControl";
	private Context mContext;
	private static MessageInfoControl mControl;
	/**
	 * Names of the response fields read by initMsgInfo: user messages and game messages
	 * respectively.
	 */
	private static String MSG_USER = "personal";
	private static String MSG_GAME = "system";
	/**
	 * Ids gathered by checkNewMsg during one handleGameMsg pass; cleared at the start of each pass
	 * and handed to the content request.
	 */
	private List<String> list_id = new ArrayList<String>();

	public static MessageInfoControl getInstance(Context mContext) {
		if (mControl == null) {
			mControl = new MessageInfoControl(mContext);
		}
		return mControl;
	}

	public MessageInfoControl(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 消息接口:数据初始化游戏信息,判断是否需要更新 game
	 * 
	 * @param response
	 */
	public void initMsgInfo(JSONObject response) {
		try {
			// Game messages are handled before user messages. Any exception escaping either
			// handler, for example from a null response, is swallowed, and a throw in the game
			// part skips the user part.
			handleGameMsg(response.optString(MSG_GAME));
			handleUserMsg(response.optString(MSG_USER));
		} catch (Exception e) {
		}
	}

	/**
	 * 游戏消息 取出本地数据与消息中对比
	 * 
	 * @param msg
	 */
	private void handleGameMsg(String msg) {
		// optString returns "" for a missing field, so an absent array skips all work here.
		if (!TextUtils.isEmpty(msg)) {
			String appkey = AnzhiUserCenter.getInstance().getCPInfo().getAppKey();
			String uid = AnzhiUserCenter.getInstance().getUserInfo().getUid();
			List<MsgGameIDinfo> listinfo = MsgDB.getInstance(mContext).getGameMSgId(appkey, uid);
			list_id.clear();
			try {
				JSONArray json = new JSONArray(msg);
				for (int i = 0; i < json.length(); i++) {
					checkNewMsg(json.get(i).toString(), listinfo);
				}
				getGameMsgContentinfo();
			} catch (Exception e) {
				LogUtils.e(TAG, "-------handleGameMsg----------" + e);
			}
		}
	}

	/**
	 * 判断比较msg_id 得到msg_id
	 * 
	 * @param msg
	 * @return
	 */
	private boolean checkNewMsg(String msg, List<MsgGameIDinfo> listinfo) {
		// An id is queued when no stored entry has both the same releaseId and the same ver. With
		// stored (A,1), incoming (A,2) is queued but (A,1) is not. A null message or null stored
		// list queues nothing.
		boolean flag = false;
		if (msg != null && listinfo != null) {
			try {
				JSONObject jobj = new JSONObject(msg);
				String msgid = jobj.optString("releaseId");
				String ver = jobj.optString("ver");
				for (MsgGameIDinfo info : listinfo) {
					if (info.getMsgId().equals(msgid)
							&& info.getMsgVersion().equals(ver)) {
						flag = false;
						break;
					} else {
						flag = true;
					}
				}
				if (flag) {
					list_id.add(msgid);
				}
				// The loop never runs on an empty stored list, so this branch queues every
				// incoming id when nothing is stored yet.
				if (listinfo.size() == 0) {
					list_id.add(msgid);
					flag = true;
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "--------checkNewMsg--------" + e);
			}
		}
		return flag;
	}

	/**
	 * 获取游戏信息具体内容
	 */
	private void getGameMsgContentinfo() {
		// The request runs on CommonTaskExecutor, so initMsgInfo returns before the content
		// arrives; nothing is sent when no id was queued.
		if (list_id.size() > 0) {
			final GameMsgInfoProtocol protocol = new GameMsgInfoProtocol(
					mContext, AnzhiUserCenter.getInstance().getCPInfo(),
					list_id);
			CommonTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					protocol.request();
				}
			});
		}
	}

	/**
	 * 保存用户消息到数据库并记录最大id
	 * 
	 * @param msg
	 */
	private void handleUserMsg(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			String appkey = AnzhiUserCenter.getInstance().getCPInfo().getAppKey();
			String uid = AnzhiUserCenter.getInstance().getUserInfo().getUid();
			try {
				JSONArray jArray = new JSONArray(msg);
				List<MessageInfo> list = new ArrayList<MessageInfo>();
				// A missing stored maximum counts as 0 for both the app bucket and the global "0"
				// bucket.
				long maxid = MsgDB.getInstance(mContext).getMaxId(uid, appkey) == null ? 0L
						: MsgDB.getInstance(mContext).getMaxId(uid, appkey);
				long zmaxid = MsgDB.getInstance(mContext).getMaxId(uid, "0") == null ? 0L
						: MsgDB.getInstance(mContext).getMaxId(uid, "0");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json = new JSONObject(jArray.get(i).toString());
					MessageInfo info = new MessageInfo();
					info.setId(json.optLong("id"));
					info.setTitle(json.optString("title"));
					info.setDetail(json.optString("detail"));
					info.setDetail_url(json.optString("detailUtrl"));
					info.setBegin_time(json.optString("beginTime"));
					info.setFrom_id(json.optString("from_id"));
					info.setTo_id(json.optString("to_id"));
					info.setAppkeys(json.optString("appkey"));
					info.setSummary(json.optString("summary"));
					info.setUpd_time(json.optLong("updTime"));
					// Messages whose appkey is "0" raise the global maximum and all others raise
					// the app maximum. With a stored app max of 10 and ids 8 and 12, the app max
					// becomes 12.
					if (info.getAppkeys().equals("0")) {
						if (json.optLong("id") > zmaxid) {
							zmaxid = json.optLong("id");
						}
					} else {
						if (json.optLong("id") > maxid) {
							maxid = json.optLong("id");
						}
					}
					list.add(info);
				}
				// Messages are saved first, then both maxima are written; a JSON error midway
				// skips all three writes.
				MsgDB.getInstance(mContext).saveUserInfo(list);
				MsgDB.getInstance(mContext).insertMaxID(uid, appkey, maxid);
				MsgDB.getInstance(mContext).insertMaxID(uid, "0", zmaxid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存游戏消息公告
	 * 
	 * @param gameMsgJson
	 */
	public void insertGameMsg(String gameMsgJson) {
		if (gameMsgJson != null) {
			String appkey = AnzhiUserCenter.getInstance().getCPInfo().getAppKey();
			String uid = AnzhiUserCenter.getInstance().getUserInfo().getUid();
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			try {
				JSONArray jarray = new JSONArray(gameMsgJson);
				MsgDB msgs = MsgDB.getInstance(mContext);
				// Same bucketing as handleUserMsg but keyed on updTime, with a missing stored time
				// counted as 0.
				long maxtime = msgs.getmaxTime(uid, appkey) == null ? 0l : msgs
						.getmaxTime(uid, appkey);
				long zmaxtime = msgs.getmaxTime(uid, "0") == null ? 0l : msgs
						.getmaxTime(uid, "0");
				int jLength = jarray.length();
				for (int i = 0; i < jLength; i++) {
					MessageInfo info = new MessageInfo();
					JSONObject json = new JSONObject(jarray.get(i).toString());
					info.setAppkeys(json.optString("appkey"));
					info.setUpd_time(json.optLong("updTime"));
					info.setTitleColor(json.optString("titleStyle"));
					info.setReleaseId(json.optString("releaseId"));
					info.setTitle(json.optString("title"));
					info.setSummary(json.optString("summary"));
					info.setDetail(json.optString("detail"));
					info.setDetail_url(json.optString("detailUtrl"));
					info.setBegin_time(json.optString("beginTime"));
					info.setIstop(json.optInt("isTop"));
					info.setEnd_time(json.optString("endTime"));
					info.setVar(json.optInt("ver"));
					info.setDel_flg(json.optInt("delFlg"));
					if (info.getAppkeys().equals("0")) {
						if (json.optLong("updTime") > zmaxtime) {
							zmaxtime = json.optLong("updTime");
						}
					} else {
						if (json.optLong("updTime") > maxtime) {
							maxtime = json.optLong("updTime");
						}
					}
					list.add(info);
				}
				// Max times are written only when the whole array parses; after a failure the
				// messages parsed so far are still saved below.
				msgs.insertmaxtime(uid, appkey, maxtime);
				msgs.insertmaxtime(uid, "0", zmaxtime);
			} catch (Exception e) {
				LogUtils.e(TAG, e);
			}
			if (list != null) {
				MsgDB.getInstance(mContext).saveGameMsgInfo(list);
			}
		}
	}

	private List<MessageInfo> orderList(List<MessageInfo> transitList) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		for (MessageInfo info : transitList) {
			// Builds the order unread pinned, read pinned, unread unpinned, then read unpinned. An
			// entry whose read or top flag is neither 0 nor 1 is left out of the result.
			if (info.getIs_read() == 0 && info.getIstop() == 1) {
				list.add(info);
			}
		}
		for (MessageInfo info : transitList) {
			if (info.getIs_read() == 1 && info.getIstop() == 1) {
				list.add(info);
			}
		}
		for (MessageInfo info : transitList) {
			if (info.getIs_read() == 0 && info.getIstop() == 0) {
				list.add(info);
			}
		}
		for (MessageInfo info : transitList) {
			if (info.getIs_read() == 1 && info.getIstop() == 0) {
				list.add(info);
			}
		}
		return list;
	}
}
