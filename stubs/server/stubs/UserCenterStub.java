/*
 * Stand-in for the user-centre API (POST /web/api/sdk/1/<name>): sign-in, sessions, profile,
 * bindings with auth codes, pay password, gifts claimed, scores, notices, messages, VIP data,
 * one-tap SMS registration and the statistics calls, all computed from StubState.
 */
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers one decrypted user-centre call. Field names and codes are those the SDK's
 * sdk/protocol classes and their callers read.
 */
final class UserCenterStub {

	/** Session unknown or ended (callers relogin on 51000-51100). */
	static final int SESSION_INVALID = 51001;

	static final int BAD_PARAM = 40003;

	/** The reply: {@code sc}, {@code st} and the object that goes Des3-encrypted into "msg". */
	static final class Reply {

		final int sc;

		final String st;

		final JSONObject msg;

		Reply(int sc, String st, JSONObject msg) {
			this.sc = sc;
			this.st = st;
			this.msg = msg;
		}
	}

	private static final String[] LOGIN_FIELDS = { "loginName", "usertoken", "telphone", "headurl", "email",
			"anzhicurrency", "nickname", "uid", "accountType", "lastlogintime", "iplocation" };

	private static final String[] PROFILE_FIELDS = { "nickname", "sex", "address", "birthday", "star", "qq" };

	private final StubState s;

	UserCenterStub(StubState state) {
		s = state;
	}

	private static Reply ok(String st, JSONObject msg) {
		return new Reply(200, st, msg == null ? new JSONObject() : msg);
	}

	private static Reply fail(int sc, String st) {
		return new Reply(sc, st, new JSONObject());
	}

	private static JSONObject pick(JSONObject from, String... names) throws JSONException {
		JSONObject to = new JSONObject();
		for (String name : names) {
			to.put(name, from.opt(name));
		}
		return to;
	}

	/** Answers the call {@code name}; {@code body} is the decrypted request body. */
	Reply call(String name, JSONObject body) throws JSONException {
		JSONObject msg = body.optJSONObject("msg");
		if (msg == null) {
			msg = new JSONObject();
		}
		JSONObject device = body.optJSONObject("device");
		if (device == null) {
			device = new JSONObject();
		}
		if ("initinfo".equals(name)) {
			JSONObject reply = new JSONObject();
			reply.put("configs", s.app.optJSONArray("configs"));
			reply.put("notices", ids(s.list("notices"), "noticeId"));
			return ok("成功", reply);
		} else if ("login".equals(name)) {
			return login(msg.optString("loginName"), msg.optString("password"));
		} else if ("OnceReg".equals(name)) {
			return onceReg(device.optString("imsi"));
		} else if ("ual".equals(name)) {
			s.ual.add(body);
			return ok("成功", null);
		} else if ("uploadgameinfo".equals(name)) {
			s.gameInfos.add(body);
			return ok("成功", null);
		} else if ("textlinks".equals(name)) {
			return ok("成功", new JSONObject().put("data", ids(s.list("textlinks"), "noticeId")));
		} else if ("ncontent".equals(name)) {
			return noticeContent(msg.optString("appkeyIds"));
		}
		JSONObject user = s.accountBySession(msg.optString("sessiontoken", null));
		if (user == null) {
			return fail(SESSION_INVALID, "登录信息已失效，请重新登录");
		}
		if ("validatelogin".equals(name)) {
			return ok("验证成功", pick(user, LOGIN_FIELDS).put("sessiontoken", msg.getString("sessiontoken")));
		} else if ("logout".equals(name)) {
			s.sessions.remove(msg.getString("sessiontoken"));
			return ok("已退出登录", null);
		} else if ("refreshuserinfo".equals(name)) {
			return refreshUserInfo(user);
		} else if ("queryuserinfo".equals(name)) {
			return ok("成功", pick(user, "loginName", "headurl", "nickname", "sex", "birthday", "address", "email",
					"star", "qq", "telphone", "vip"));
		} else if ("updateuserinfo".equals(name)) {
			return updateUserInfo(user, msg.optInt("type", -1), msg.optString("param"));
		} else if ("queryvipinfo".equals(name)) {
			JSONObject reply = new JSONObject(user.getJSONObject("vipinfo").toString());
			return ok("成功", reply.put("headurl", user.opt("headurl")).put("vip", user.opt("vip"))
					.put("nickname", user.opt("nickname")));
		} else if ("getcode".equals(name)) {
			return getCode(user, msg.optString("telphone"), msg.optString("type"));
		} else if ("getemailcode".equals(name)) {
			return getEmailCode(user, msg.optString("email"), msg.optString("type"), msg.getString("sessiontoken"));
		} else if ("updatebindtel".equals(name) || "updatebindemail".equals(name)) {
			String field = "updatebindtel".equals(name) ? "telphone" : "email";
			return updateBinding(user, field, msg.optString(field), msg.optString("code"), msg.optString("validcode"),
					msg.optString("type"));
		} else if ("updatepaystatus".equals(name)) {
			return updatePayStatus(user, msg);
		} else if ("alterpwd".equals(name)) {
			return alterPwd(user, msg.optString("param"), msg.optString("newpwd"));
		} else if ("querypackages".equals(name)) {
			return queryPackages(user, msg.optInt("currentPage"));
		} else if ("packagedetail".equals(name)) {
			return packageDetail(user, msg.optLong("giftid"));
		} else if ("pubScore".equals(name)) {
			return pubScore(user, msg);
		} else if ("appScoreSort".equals(name)) {
			return scoreSort(user, msg.optInt("currentPage", 1), msg.optInt("row", 20), msg.optString("tag"));
		} else if ("umsgather".equals(name)) {
			return messages(user, msg);
		} else if ("gcontent".equals(name)) {
			return gameMessages(msg.optString("appkeyIds"));
		}
		return fail(40400, "未知接口：" + name);
	}

	private static JSONArray ids(JSONArray items, String idName) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			array.put(pick(items.getJSONObject(i), idName, "ver"));
		}
		return array;
	}

	/**
	 * Signs in by login name, bound phone or bound e-mail, with the password or an 8-character
	 * piece of the account's usertoken (what the login form sends for a remembered account).
	 */
	private Reply login(String name, String password) throws JSONException {
		JSONObject user = s.accountByName(name);
		if (user == null) {
			return fail(40100, "账号不存在");
		}
		boolean tokenPiece = password.length() == 8 && user.getString("usertoken").contains(password);
		if (!password.equals(user.getString("password")) && !tokenPiece) {
			return fail(40101, "密码错误，请重新输入");
		}
		JSONObject reply = pick(user, LOGIN_FIELDS).put("sessiontoken", s.openSession(user));
		user.put("lastlogintime", StubState.now()).put("iplocation", "本机");
		return ok("登录成功", reply);
	}

	/** Polled after the registration SMS: 201 until it arrived, 208 when this device sent none. */
	private Reply onceReg(String imsi) throws JSONException {
		JSONObject reg = null;
		for (JSONObject r : s.smsRegs) {
			if (r.optString("imsi").equals(imsi)) {
				reg = r;
			}
		}
		if (reg == null) {
			return fail(208, "未找到本机的注册请求");
		}
		if (!reg.has("phone")) {
			return fail(201, "正在等待注册短信");
		}
		s.smsRegs.remove(reg);
		String phone = reg.getString("phone");
		JSONObject user = s.accountByName(phone);
		if (user == null) {
			user = s.createPhoneAccount(phone);
		}
		JSONObject reply = pick(user, LOGIN_FIELDS).put("sessiontoken", s.openSession(user));
		return ok("注册成功", reply);
	}

	private Reply noticeContent(String id) throws JSONException {
		for (String list : new String[] { "notices", "textlinks" }) {
			JSONArray items = s.list(list);
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("noticeId").equals(id)) {
					return ok("成功", new JSONObject().put("data", new JSONArray().put(items.getJSONObject(i))));
				}
			}
		}
		return fail(40401, "公告不存在");
	}

	private Reply refreshUserInfo(JSONObject user) throws JSONException {
		JSONObject reply = pick(user, "loginName", "nickname", "email", "headurl", "points", "honor", "level",
				"telphone", "vip", "coupons", "ispaypwd", "allcoupons");
		int mine = 0;
		List<JSONObject> claims = s.claimsOf(user.getString("uid"));
		for (JSONObject claim : claims) {
			JSONObject gift = s.gift(claim.getLong("giftid"));
			if (gift != null && gift.optString("package").equals(s.app.optString("package"))) {
				mine++;
			}
		}
		reply.put("azmoney", user.optInt("anzhicurrency")).put("packages", mine).put("allpackages", claims.size())
				.put("type", user.optInt("accountType"));
		return ok("成功", reply);
	}

	/** Type indexes PROFILE_FIELDS; only the QQ (5) may be emptied, as the SDK lets a VIP confirm. */
	private Reply updateUserInfo(JSONObject user, int type, String param) throws JSONException {
		if (type < 0 || type >= PROFILE_FIELDS.length || (param.trim().length() == 0 && type != 5)
				|| (type == 1 && !param.matches("[12]")) || (type == 3 && !param.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
				|| (type == 0 && param.length() > 16)) {
			return fail(BAD_PARAM, type == 0 ? "昵称修改失败" : "个人资料修改失败");
		}
		user.put(PROFILE_FIELDS[type], type == 1 ? (Object) Integer.valueOf(param) : param);
		return ok(type == 0 ? "昵称修改成功" : "个人资料修改成功", null);
	}

	/** Issues a six-digit code for {@code target} and answers the opaque validcode for it. */
	private String issue(JSONObject user, String target) throws JSONException {
		String code = StubState.digits(6);
		String validcode = StubState.token(16);
		s.codes.put(validcode, new JSONObject().put("uid", user.getString("uid")).put("target", target)
				.put("code", code));
		s.lastCode.put(target, code);
		return validcode;
	}

	/** Checks and uses up a code issued to this account for {@code target}. */
	private boolean checkCode(JSONObject user, String target, String code, String validcode) {
		JSONObject issued = s.codes.get(validcode);
		if (issued == null || !issued.optString("uid").equals(user.optString("uid"))
				|| !issued.optString("target").equals(target) || !issued.optString("code").equals(code)) {
			return false;
		}
		s.codes.remove(validcode);
		return true;
	}

	/** Types: 2 bind, 3 unbind, 4 set pay password, 5 clear pay password. */
	private Reply getCode(JSONObject user, String tel, String type) throws JSONException {
		String bound = user.optString("telphone");
		if (!tel.matches("1\\d{10}")) {
			return fail(40010, "手机号码格式不正确");
		}
		if ("2".equals(type)) {
			if (bound.length() > 0) {
				return fail(40011, "账号已绑定手机");
			}
			if (s.boundElsewhere(user, "telphone", tel)) {
				return fail(40012, "该手机号已被其他账号绑定");
			}
		} else if ("3".equals(type) || "4".equals(type) || "5".equals(type)) {
			if (("3".equals(type) || bound.length() > 0) && !tel.equals(bound)) {
				return fail(40013, "手机号与绑定手机不一致");
			}
		} else {
			return fail(BAD_PARAM, "参数错误");
		}
		return ok("验证码已发送", new JSONObject().put("validcode", issue(user, tel)).put("vip", user.optInt("vip")));
	}

	/** Types: 0 bind, 1 unbind. */
	private Reply getEmailCode(JSONObject user, String email, String type, String session) throws JSONException {
		String bound = user.optString("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return fail(40014, "邮箱格式不正确");
		}
		if ("0".equals(type)) {
			if (bound.length() > 0) {
				return fail(40015, "账号已绑定邮箱");
			}
			if (s.boundElsewhere(user, "email", email)) {
				return fail(40016, "该邮箱已被其他账号绑定");
			}
		} else if (!"1".equals(type) || !email.equals(bound)) {
			return fail(40017, "邮箱与绑定邮箱不一致");
		}
		return ok("验证码已发送至邮箱", new JSONObject().put("validcode", issue(user, email)).put("sessiontoken", session));
	}

	/** updatebindtel / updatebindemail: type 0 binds {@code value}, 1 unbinds it. */
	private Reply updateBinding(JSONObject user, String field, String value, String code, String validcode,
			String type) throws JSONException {
		String what = "telphone".equals(field) ? "手机" : "邮箱";
		if ("1".equals(type) && !value.equals(user.optString(field))) {
			return fail(40013, what + "与绑定" + what + "不一致");
		}
		if ("0".equals(type) && (user.optString(field).length() > 0 || s.boundElsewhere(user, field, value))) {
			return fail(40012, what + "已被绑定");
		}
		if (!"0".equals(type) && !"1".equals(type)) {
			return fail(BAD_PARAM, "参数错误");
		}
		if (!checkCode(user, value, code, validcode)) {
			return fail(40020, "验证码错误");
		}
		user.put(field, "0".equals(type) ? value : "");
		return ok(what + ("0".equals(type) ? "绑定成功" : "解绑成功"), null);
	}

	/** Sets (ispaypwd 1) or clears (0) the pay password after an SMS code. */
	private Reply updatePayStatus(JSONObject user, JSONObject msg) throws JSONException {
		String tel = msg.optString("telphone");
		int set = msg.optInt("ispaypwd");
		String pwd = msg.optString("paypwd");
		if (set == 1 && (pwd.length() < 6 || pwd.length() > 16)) {
			return fail(BAD_PARAM, "支付密码须为6-16位");
		}
		if (!checkCode(user, tel, msg.optString("code"), msg.optString("validcode"))) {
			return fail(40020, "验证码错误");
		}
		if (set == 1 && user.optString("telphone").length() == 0 && !s.boundElsewhere(user, "telphone", tel)) {
			user.put("telphone", tel);
		}
		user.put("paypwd", set == 1 ? pwd : "").put("ispaypwd", set == 1 ? 1 : 0);
		return ok(set == 1 ? "支付密码设置成功" : "支付密码已取消", null);
	}

	private Reply alterPwd(JSONObject user, String oldPwd, String newPwd) throws JSONException {
		if (!oldPwd.equals(user.getString("password"))) {
			return fail(40030, "原密码错误");
		}
		if (newPwd.length() < 6 || newPwd.length() > 16) {
			return fail(40031, "新密码须为6-16位");
		}
		user.put("password", newPwd).put("usertoken", StubState.token(24));
		return ok("密码修改成功，请重新登录", null);
	}

	/**
	 * The account's claimed gifts, 20 a page from index {@code start}; 2003 past the end; no data
	 * array when the account has none.
	 */
	private Reply queryPackages(JSONObject user, int start) throws JSONException {
		List<JSONObject> claims = s.claimsOf(user.getString("uid"));
		if (start > 0 && start >= claims.size()) {
			return fail(2003, "没有更多礼包了");
		}
		JSONArray data = new JSONArray();
		for (int i = Math.max(start, 0); i < claims.size() && data.length() < 20; i++) {
			JSONObject claim = claims.get(i);
			JSONObject gift = s.gift(claim.getLong("giftid"));
			data.put(new JSONObject().put("giftid", gift.getLong("id")).put("giftname", gift.optString("name"))
					.put("validtime", gift.optString("validTime")).put("activationkey", claim.getString("key"))
					.put("giftIcon", gift.optString("icon")).put("gettime", claim.getLong("time"))
					.put("fromserverid", gift.optString("serverId")));
		}
		JSONObject page = new JSONObject().put("giftcount", data.length());
		return ok("成功", data.length() == 0 ? page : page.put("data", data));
	}

	private Reply packageDetail(JSONObject user, long giftId) throws JSONException {
		JSONObject gift = s.gift(giftId);
		if (gift == null || s.claim(user.getString("uid"), giftId) == null) {
			return fail(2004, "礼包不存在或已失效");
		}
		return ok("成功", new JSONObject().put("endtime", gift.optString("end")).put("detail", gift.optString("detail"))
				.put("validtime", gift.optString("validTime")).put("usemethod", gift.optString("useMethod"))
				.put("userange", gift.optString("useRange")));
	}

	/** Keeps the best score: the highest for rule 0, the lowest for rule 1. */
	private Reply pubScore(JSONObject user, JSONObject msg) throws JSONException {
		if (!s.app.optBoolean("rank")) {
			return fail(50002, "游戏未开通排序功能");
		}
		if (user.optBoolean("banned")) {
			return fail(50001, "由于您的账号存在违规行为,分数无法上传");
		}
		long score = msg.optLong("score");
		int rule = msg.optInt("rule");
		JSONObject best = s.scores.get(user.getString("uid"));
		if (best == null || (rule == 1 ? score < best.getLong("score") : score > best.getLong("score"))) {
			s.scores.put(user.getString("uid"), new JSONObject().put("score", score)
					.put("descript", msg.optString("descript")).put("rule", rule));
		}
		return ok("分数上传成功", null);
	}

	/** Page {@code page} (from 1) of the ranking; meState 1 = ranked, 2 = no score yet. */
	private Reply scoreSort(JSONObject user, int page, int row, String tag) throws JSONException {
		List<String> uids = new ArrayList<String>(s.scores.keySet());
		Collections.sort(uids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				JSONObject x = s.scores.get(a);
				JSONObject y = s.scores.get(b);
				int order = Long.compare(y.optLong("score"), x.optLong("score"));
				return x.optInt("rule") == 1 ? -order : order;
			}
		});
		JSONArray list = new JSONArray();
		for (int i = Math.max(page - 1, 0) * row; i < uids.size() && list.length() < row; i++) {
			list.put(rankItem(uids.get(i), i + 1));
		}
		String uid = user.getString("uid");
		boolean ranked = uids.contains(uid);
		JSONObject me = ranked ? rankItem(uid, uids.indexOf(uid) + 1)
				: pick(user, "nickname").put("account", user.opt("loginName"));
		return ok("成功", new JSONObject().put("tag", tag).put("meState", ranked ? 1 : 2).put("me", me)
				.put("snotice", s.app.optString("rankNotice")).put("list", list));
	}

	private JSONObject rankItem(String uid, int rank) throws JSONException {
		JSONObject user = s.rankers.containsKey(uid) ? s.rankers.get(uid) : s.accountByUid(uid);
		JSONObject score = s.scores.get(uid);
		return new JSONObject().put("account", user.opt("loginName")).put("nickname", user.opt("nickname"))
				.put("score", score.getLong("score")).put("curranking", rank).put("des", score.opt("descript"))
				.put("lwcurranking", 0);
	}

	/**
	 * umsgather: for each app key of "appkeys" ("&lt;appkey&gt;,0"), the game messages newer than the
	 * matching "lastUpdateTime" and this user's messages with an id above the matching "lastMsg".
	 */
	private Reply messages(JSONObject user, JSONObject msg) throws JSONException {
		String[] keys = msg.optString("appkeys").split(",");
		String[] times = msg.optString("lastUpdateTime").split(",");
		String[] lastIds = msg.optString("lastMsg").split(",");
		JSONArray system = new JSONArray();
		JSONArray personal = new JSONArray();
		JSONArray games = s.list("gameMessages");
		JSONArray mine = s.list("personalMessages");
		for (int k = 0; k < keys.length; k++) {
			long time = k < times.length ? parse(times[k]) : 0;
			long lastId = k < lastIds.length ? parse(lastIds[k]) : 0;
			for (int i = 0; i < games.length(); i++) {
				JSONObject m = games.getJSONObject(i);
				if (m.optString("appkey").equals(keys[k]) && m.optLong("updTime") > time) {
					system.put(pick(m, "releaseId", "ver"));
				}
			}
			for (int i = 0; i < mine.length(); i++) {
				JSONObject m = mine.getJSONObject(i);
				if (m.optString("appkey").equals(keys[k]) && m.optString("to_id").equals(user.getString("uid"))
						&& m.optLong("id") > lastId) {
					personal.put(m);
				}
			}
		}
		return ok("成功", new JSONObject().put("system", system).put("personal", personal));
	}

	private static long parse(String number) {
		try {
			return Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** gcontent: the game messages whose releaseIds are listed in "appkeyIds". */
	private Reply gameMessages(String ids) throws JSONException {
		List<String> wanted = Arrays.asList(ids.split(","));
		JSONArray data = new JSONArray();
		JSONArray games = s.list("gameMessages");
		for (int i = 0; i < games.length(); i++) {
			if (wanted.contains(games.getJSONObject(i).optString("releaseId"))) {
				data.put(games.getJSONObject(i));
			}
		}
		return ok("成功", new JSONObject().put("data", data));
	}
}
