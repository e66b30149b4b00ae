/*
 * Stand-in for the servers' storage: the in-memory state that the user-centre, market and upload
 * stand-ins share (app, accounts, sessions, auth codes, gifts and claims, scores, SMS
 * registrations) and what the SDK sent, seeded from stubs/data.json.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of one run of the stand-ins. Callers hold the lock of {@link StubServers} while they use
 * it.
 */
final class StubState {

	/** The seed file, relative to the working directory (the project root under Maven). */
	static final String DATA_FILE = System.getProperty("stubs.data", "stubs/data.json");

	private static final SecureRandom RANDOM = new SecureRandom();

	final String base;

	final JSONObject data;

	final JSONObject app;

	final JSONArray accounts;

	/** Session token to uid; logout removes the token. */
	final Map<String, String> sessions = new HashMap<String, String>();

	/** validcode to {uid, target, code}, issued by getcode/getemailcode. */
	final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();

	/** Last six-digit code sent to a phone number or e-mail address. */
	final Map<String, String> lastCode = new HashMap<String, String>();

	/** Claimed gifts: {uid, giftid, key, time}. */
	final List<JSONObject> claims = new ArrayList<JSONObject>();

	/** Best score per uid: {score, descript, rule}. */
	final Map<String, JSONObject> scores = new HashMap<String, JSONObject>();

	/** Seed players of the ranking ("rankers": [loginName, nickname, score]), who have no account, by uid. */
	final Map<String, JSONObject> rankers = new HashMap<String, JSONObject>();

	/** One-tap registrations: {token, imsi[, phone]}, from GET_SEND_NUMBER and the SMS. */
	final List<JSONObject> smsRegs = new ArrayList<JSONObject>();

	/** Images stored by uploads, by path. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();

	final List<String> calls = new ArrayList<String>();

	/** Market KEYs whose replies stall halfway (StubServers.stallMarket). */
	final List<String> stalled = new ArrayList<String>();

	/** Decrypted body of the last user-centre call, by call name. */
	final Map<String, JSONObject> lastBodies = new HashMap<String, JSONObject>();

	final List<JSONObject> ual = new ArrayList<JSONObject>();

	final List<JSONObject> gameInfos = new ArrayList<JSONObject>();

	final List<StubServers.Upload> uploads = new ArrayList<StubServers.Upload>();

	private int nextUid;

	StubState(String base) {
		this.base = base;
		try {
			data = new JSONObject(read(DATA_FILE).replace("${base}", base));
			app = data.getJSONObject("app");
			accounts = data.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject user = accounts.getJSONObject(i);
				user.put("usertoken", token(24));
				nextUid = Math.max(nextUid, Integer.parseInt(user.getString("uid")) + 1);
			}
			JSONArray seed = list("rankers");
			for (int i = 0; i < seed.length(); i++) {
				JSONArray r = seed.getJSONArray(i);
				String uid = "r" + (i + 1);
				rankers.put(uid, new JSONObject().put("loginName", r.getString(0)).put("nickname", r.getString(1)));
				scores.put(uid, new JSONObject().put("score", r.getLong(2)).put("descript", r.getLong(2) + "分").put("rule", 0));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed file " + DATA_FILE, e);
		}
	}

	/** The UTF-8 text of a file, relative to the working directory. */
	static String read(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return new String(StubServers.read(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + path + " (run from the project root)", e);
		}
	}

	/** Random lower-case hex text of the given length. */
	static String token(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return sb.toString();
	}

	static String digits(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	JSONArray list(String name) {
		JSONArray array = data.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}

	/** The account whose login name, bound phone or bound e-mail is {@code name}. */
	JSONObject accountByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject user = accounts.optJSONObject(i);
			if (name.equals(user.optString("loginName")) || name.equals(user.optString("telphone"))
					|| name.equals(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	JSONObject accountByUid(String uid) {
		for (int i = 0; i < accounts.length(); i++) {
			if (accounts.optJSONObject(i).optString("uid").equals(uid)) {
				return accounts.optJSONObject(i);
			}
		}
		return null;
	}

	/** The account of a live session, or null. */
	JSONObject accountBySession(String token) {
		String uid = token == null ? null : sessions.get(token);
		return uid == null ? null : accountByUid(uid);
	}

	/** Another account than {@code user} that has {@code value} bound as {@code field}. */
	boolean boundElsewhere(JSONObject user, String field, String value) {
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject other = accounts.optJSONObject(i);
			if (other != user && value.equals(other.optString(field))) {
				return true;
			}
		}
		return false;
	}

	String openSession(JSONObject user) {
		String token = token(32);
		sessions.put(token, user.optString("uid"));
		return token;
	}

	/** A new account for a phone number (one-tap registration), with a random password. */
	JSONObject createPhoneAccount(String phone) throws JSONException {
		return createAccount(phone, token(8), phone, 0);
	}

	/** A new account like the last seed one, with nothing bought, claimed or set. */
	JSONObject createAccount(String loginName, String password, String phone, int accountType) throws JSONException {
		JSONObject user = new JSONObject(accounts.getJSONObject(accounts.length() - 1).toString());
		String uid = String.valueOf(nextUid++);
		user.put("uid", uid).put("loginName", loginName).put("password", password).put("nickname", "")
				.put("accountType", accountType)
				.put("telphone", phone).put("email", "").put("headurl", base + "/img/head_" + uid + ".png")
				.put("anzhicurrency", 0).put("vip", 0).put("lastlogintime", "").put("iplocation", "")
				.put("usertoken", token(24));
		accounts.put(user);
		return user;
	}

	JSONObject gift(long id) {
		JSONArray gifts = list("gifts");
		for (int i = 0; i < gifts.length(); i++) {
			if (gifts.optJSONObject(i).optLong("id") == id) {
				return gifts.optJSONObject(i);
			}
		}
		return null;
	}

	/** The claim of {@code uid} on gift {@code id}, or null. */
	JSONObject claim(String uid, long id) {
		for (JSONObject claim : claims) {
			if (claim.optString("uid").equals(uid) && claim.optLong("giftid") == id) {
				return claim;
			}
		}
		return null;
	}

	/** Claims of {@code uid}, newest first. */
	List<JSONObject> claimsOf(String uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject claim : claims) {
			if (claim.optString("uid").equals(uid)) {
				list.add(0, claim);
			}
		}
		return list;
	}
}
