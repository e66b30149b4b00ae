/*
 * Stand-in for the market API (POST /ucsdk.php, gzip JSON dispatched on KEY): gift lists, gift
 * details and claims, the one-tap registration SMS number, the exit ad and the strategy list,
 * all computed from StubState. It reads the app from APPKEY and the user from SID; ED is ignored.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Answers one decoded market request. */
final class MarketStub {

	/** The project's string resources that the gift screens compare the state text with. */
	private static final String STRINGS = "src/main/res/values/strings.xml";

	static final String OBTAIN = text("azuc_gift_obtain", "领取");

	static final String OBTAINED = text("azuc_gift_obtained", "已领取");

	static final String FINISH = text("azuc_gift_finish", "已领完");

	private final StubState s;

	MarketStub(StubState state) {
		s = state;
	}

	/** The value of string resource {@code name}, or {@code fallback} while the file lacks it. */
	private static String text(String name, String fallback) {
		try {
			Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>")
					.matcher(StubState.read(STRINGS));
			if (m.find()) {
				return m.group(1).trim();
			}
		} catch (IllegalStateException e) {
			// no resource file: the default words
		}
		return fallback;
	}

	private static JSONObject reply(int code, String msg) throws JSONException {
		return new JSONObject().put("CODE", code).put("MSG", msg);
	}

	JSONObject handle(JSONObject req) throws JSONException {
		if (!s.app.optString("appkey").equals(req.optString("APPKEY"))) {
			return reply(401, "应用不存在");
		}
		String sid = req.optString("SID");
		JSONObject user = s.accountBySession(sid);
		if (sid.length() > 0 && user == null) {
			return reply(403, "登录信息已失效，请重新登录");
		}
		String uid = user == null ? "" : user.getString("uid");
		String key = req.optString("KEY");
		String pkg = req.optString("PACKAGE_NAME");
		int start = req.optInt("LIST_INDEX_START");
		int size = req.optInt("LIST_INDEX_SIZE");
		if ("UC_GIFT_LIST".equals(key) || "UC_OTHER_GIFT_LIST".equals(key)) {
			boolean own = "UC_GIFT_LIST".equals(key);
			JSONArray items = new JSONArray();
			JSONArray gifts = s.list("gifts");
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject gift = gifts.getJSONObject(i);
				if (own == gift.optString("package").equals(pkg)) {
					items.put(giftItem(gift, uid));
				}
			}
			JSONArray page = page(items, start, size);
			if (page == null) {
				return reply(204, "没有更多礼包了");
			}
			return reply(200, "成功").put("SOFTNAME", appName(pkg)).put("DATA", page).put("count", page.length());
		} else if ("GIFT_DETAIL_COMPLETE".equals(key)) {
			return giftDetail(s.gift(req.optLong("GIFT_ID")), uid);
		} else if ("GET_GIFT".equals(key)) {
			return user == null ? reply(403, "请先登录") : getGift(s.gift(req.optLong("GIFT_ID")), uid);
		} else if ("GET_SEND_NUMBER".equals(key)) {
			JSONObject sms = s.data.getJSONObject("sms");
			String token = StubState.token(8).toUpperCase();
			s.smsRegs.add(new JSONObject().put("token", token).put("imsi", req.optString("IMSI")));
			return reply(200, "成功").put("DEST_ADDRESS", sms.getString("number"))
					.put("CONTENT", sms.optString("prefix") + " " + token).put("INTERVAL", sms.optInt("interval"))
					.put("SEND_TIMES", sms.optInt("times"));
		} else if ("UCSDK_AD".equals(key)) {
			return ads();
		} else if ("SOFT_ARNF_LIST".equals(key)) {
			JSONArray items = new JSONArray();
			JSONArray strategies = s.list("strategies");
			for (int i = 0; i < strategies.length(); i++) {
				JSONObject strategy = strategies.getJSONObject(i);
				if (strategy.optString("package").equals(pkg)) {
					items.put(new JSONArray().put(strategy.opt("id")).put(strategy.opt("title")).put(strategy.opt("url"))
							.put(strategy.opt("content")).put(strategy.opt("browseCount")).put(strategy.opt("time")));
				}
			}
			JSONArray page = page(items, start, size);
			return page == null || page.length() == 0 ? reply(204, "没有更多攻略了") : reply(200, "成功").put("DATA", page);
		}
		return reply(400, "未知请求：" + key);
	}

	/** Items [start, start+size), or null (204) when start is past the end of a non-first page. */
	private static JSONArray page(JSONArray items, int start, int size) throws JSONException {
		if (start > 0 && start >= items.length()) {
			return null;
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(start, 0); i < items.length() && (size <= 0 || page.length() < size); i++) {
			page.put(items.get(i));
		}
		return page;
	}

	private String appName(String pkg) {
		JSONArray gifts = s.list("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			if (gifts.optJSONObject(i).optString("package").equals(pkg)) {
				return gifts.optJSONObject(i).optString("appName");
			}
		}
		return pkg.equals(s.app.optString("package")) ? s.app.optString("name") : "";
	}

	/** The state text for this user: claimed, none left, or free to claim. */
	private String state(JSONObject gift, String uid) {
		if (s.claim(uid, gift.optLong("id")) != null) {
			return OBTAINED;
		}
		return gift.optJSONArray("keys").length() == 0 ? FINISH : OBTAIN;
	}

	private String userKey(JSONObject gift, String uid) {
		JSONObject claim = s.claim(uid, gift.optLong("id"));
		return claim == null ? "" : claim.optString("key");
	}

	/** The 20-element list entry the gift list parses by position. */
	private JSONArray giftItem(JSONObject g, String uid) throws JSONException {
		return new JSONArray().put(g.getLong("id")).put(g.opt("icon")).put(g.opt("name")).put(g.opt("package"))
				.put(g.opt("start")).put(g.opt("end")).put(state(g, uid)).put(g.getJSONArray("keys").length())
				.put("").put("").put(g.getInt("total")).put(g.optLong("appSize")).put(g.optLong("appVersionCode"))
				.put("").put(g.opt("start")).put(g.optLong("appId")).put(g.opt("downUrl")).put(g.opt("appName"))
				.put(g.opt("appVersionName")).put(userKey(g, uid));
	}

	/** GIFT_DETAIL_COMPLETE: the flat DATA array by position and the same game's other gifts. */
	private JSONObject giftDetail(JSONObject g, String uid) throws JSONException {
		if (g == null) {
			return reply(2004, "礼包不存在");
		}
		JSONArray data = new JSONArray().put(g.getLong("id")).put(g.opt("icon")).put(g.opt("name"))
				.put(g.opt("package")).put(g.opt("start")).put(g.opt("end")).put(state(g, uid))
				.put(g.getJSONArray("keys").length()).put("").put("").put(g.getInt("total")).put(g.opt("detail"))
				.put(g.opt("validTime")).put(g.opt("useMethod")).put(g.opt("useRange")).put(g.opt("appName"))
				.put(g.optLong("appSize")).put(g.optLong("appVersionCode")).put(g.opt("appVersionName")).put("")
				.put(g.optLong("appId")).put(g.opt("downUrl")).put("").put(userKey(g, uid));
		JSONArray others = new JSONArray();
		JSONArray gifts = s.list("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject o = gifts.getJSONObject(i);
			if (o != g && o.optString("package").equals(g.optString("package"))) {
				others.put(new JSONArray().put(o.getLong("id")).put(o.opt("name")));
			}
		}
		return reply(200, "成功").put("DATA", data).put("OTHER_GIFTS_TOTAL_NUM", others.length())
				.put("OTHER_GIFTS", others);
	}

	/**
	 * GET_GIFT: takes one key from the stock; IS_SUCESSFUL 0 with MESSAGE when none is left, 2
	 * (ask again) while the gift is held busy.
	 */
	JSONObject getGift(JSONObject g, String uid) throws JSONException {
		if (g == null) {
			return reply(200, "成功").put("IS_SUCESSFUL", 0).put("STATE", FINISH).put("MESSAGE", "礼包不存在");
		}
		JSONObject claim = s.claim(uid, g.getLong("id"));
		if (claim == null && g.optInt("busy") > 0) {
			g.put("busy", g.getInt("busy") - 1);
			return reply(200, "成功").put("IS_SUCESSFUL", 2).put("STATE", OBTAIN)
					.put("REQUEST_INTERVAL", g.optLong("retryInterval")).put("REQUEST_COUNT", g.optInt("retryCount"));
		}
		if (claim == null) {
			JSONArray keys = g.getJSONArray("keys");
			if (keys.length() == 0) {
				return reply(200, "成功").put("IS_SUCESSFUL", 0).put("STATE", FINISH).put("MESSAGE", "礼包已领完");
			}
			List<Object> rest = new ArrayList<Object>();
			for (int i = 1; i < keys.length(); i++) {
				rest.add(keys.get(i));
			}
			claim = new JSONObject().put("uid", uid).put("giftid", g.getLong("id")).put("key", keys.getString(0))
					.put("time", System.currentTimeMillis());
			g.put("keys", new JSONArray(rest));
			s.claims.add(claim);
		}
		return reply(200, "成功").put("IS_SUCESSFUL", 1).put("STATE", OBTAINED).put("GAME_KEY", claim.get("key"))
				.put("OBTAIN_TIME", claim.get("time")).put("GAME_PKG", g.opt("package"));
	}

	/** UCSDK_AD: the ads running now (the SDK stores the first), 204 when there is none. */
	private JSONObject ads() throws JSONException {
		long now = System.currentTimeMillis() / 1000L;
		JSONArray data = new JSONArray();
		JSONArray ads = s.list("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (ad.optLong("start") <= now && now <= ad.optLong("end")) {
				Object payload = ad.optInt("type") == 1 ? new JSONArray().put(ad.opt("picture"))
						.put(ad.optInt("openUrlType")).put(ad.opt("openUrl")) : ad.getJSONArray("apps");
				data.put(new JSONArray().put(ad.getInt("type")).put(ad.getLong("id")).put(payload)
						.put(ad.getLong("start")).put(ad.getLong("end")).put(ad.opt("title")));
			}
		}
		return data.length() == 0 ? reply(204, "暂无广告") : reply(200, "成功").put("DATA", data);
	}
}
