/*
 * Stand-in for the servers the SDK talks to, on one local HTTP server (127.0.0.1, free port):
 * the user-centre API (POST /web/api/sdk/1/<name>, Des3 with the app secret), the picture upload
 * (POST /web/api/sdk/1/upload, multipart), the market API (POST /ucsdk.php, gzip) and the image
 * host (GET /img/...). Tests and the example start it, point the SDK at it and read what it got.
 */
package stubs;

import android.content.Context;

import com.priravan.usercenter.sdk.util.Des3Util;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the stand-ins once per class loader and gives tests their state. Every request and
 * every accessor holds the class lock, so answers see one consistent state.
 */
public final class StubServers {

	private static final String API = "/web/api/sdk/1/";

	/** The fixed-at-class-load URL constants that {@link #point} must be ahead of. */
	private static final String[][] FIXED_URLS = {
			{ "com.priravan.usercenter.sdk.protocol.JsonProtocol", "REQUEST_URL", API },
			{ "com.priravan.usercenter.sdk.BaseWebViewActivity", "REQUEST_URL", "/web/" },
			{ "com.priravan.usercenter.sdk.OpenLoginforQQActivity", "REQUEST_URL", API + "open-login/" },
			{ "com.priravan.usercenter.sdk.AnzhiGameBbsActivity", "REQUEST_URL_BBS", "/web/" } };

	private static HttpServer server;

	private static StubState state;

	private static byte[] placeholder;

	/** One picture upload: the session's uid, the text parts and the file parts. */
	public static final class Upload {

		public final String uid;

		public final Map<String, String> params;

		public final Map<String, byte[]> files;

		Upload(String uid, Map<String, String> params, Map<String, byte[]> files) {
			this.uid = uid;
			this.params = Collections.unmodifiableMap(params);
			this.files = Collections.unmodifiableMap(files);
		}
	}

	private StubServers() {
	}

	/** Starts the server on 127.0.0.1 and a free port, once; returns the port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "stub-server");
					thread.setDaemon(true);
					return thread;
				}
			}));
			// The dispatcher thread takes the daemon flag of the thread that starts it, so the
			// server never keeps a finished JVM alive.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			state = new StubState(base());
		}
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:&lt;port&gt;", starting the server if needed. */
	public static synchronized String base() {
		return "http://127.0.0.1:" + start();
	}

	/** Reloads the seed state and forgets every session, code, claim and recorded request. */
	public static synchronized void reset() {
		state = new StubState(base());
	}

	/**
	 * Points the SDK at the stand-ins: DEV and every CFG_* base of RequestAddressUtil, and the
	 * market HttpEngine's URL. Call it before the SDK's first use (before azinitSDK); it fails when
	 * a URL constant was already fixed by an earlier class load.
	 */
	public static synchronized void point(Context context) {
		String base = base();
		RequestAddressUtil.DEV = true;
		RequestAddressUtil.CFG_LOGIN = base;
		RequestAddressUtil.CFG_PAY = base;
		RequestAddressUtil.CFG_WEB_LOGIN = base + "/";
		RequestAddressUtil.CFG_NOTICE = base + "/open/html";
		RequestAddressUtil.CFG_UPLOAD = base;
		RequestAddressUtil.CFG_SERVIC = base;
		RequestAddressUtil.CFG_ALIPAY = base + "/web/";
		com.priravan.usercenter.market.net.HttpEngine.getInstance(context).setUrl(base);
		for (String[] fixed : FIXED_URLS) {
			String url;
			try {
				Field field = Class.forName(fixed[0], true, StubServers.class.getClassLoader())
						.getDeclaredField(fixed[1]);
				field.setAccessible(true);
				url = (String) field.get(null);
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + fixed[0] + "." + fixed[1], e);
			}
			if (!url.equals(base + fixed[2])) {
				throw new IllegalStateException(fixed[0] + "." + fixed[1] + " was fixed to " + url
						+ " before StubServers.point(): call point() before the SDK's first use");
			}
		}
	}

	public static synchronized String appKey() {
		return state().app.optString("appkey");
	}

	public static synchronized String secret() {
		return state().app.optString("secret");
	}

	/** Names of the user-centre calls, market KEYs and "upload", in the order they came. */
	public static synchronized List<String> calls() {
		return new ArrayList<String>(state().calls);
	}

	/** Bodies ({msg, device, ext}) of the "ual" statistics calls. */
	public static synchronized List<JSONObject> ualRequests() {
		return new ArrayList<JSONObject>(state().ual);
	}

	/** Bodies ({uploadGameBean, device, ext}) of the "uploadgameinfo" calls. */
	public static synchronized List<JSONObject> gameInfoUploads() {
		return new ArrayList<JSONObject>(state().gameInfos);
	}

	public static synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(state().uploads);
	}

	/** Moves the end (seconds) of ad {@code id}: the market serves an ad only until its end. */
	public static synchronized void setAdEnd(long id, long endSeconds) {
		JSONArray ads = state().list("ads");
		for (int i = 0; i < ads.length(); i++) {
			if (ads.optJSONObject(i).optLong("id") == id) {
				try {
					ads.optJSONObject(i).put("end", endSeconds);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Edits game message {@code releaseId} as its publisher does: version {@code ver}, updated now. */
	public static synchronized void updateGameMessage(String releaseId, int ver) {
		JSONArray messages = state().list("gameMessages");
		for (int i = 0; i < messages.length(); i++) {
			if (messages.optJSONObject(i).optString("releaseId").equals(releaseId)) {
				try {
					messages.optJSONObject(i).put("ver", ver).put("updTime", System.currentTimeMillis());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Adds {@code count} gifts like gift {@code likeId} (same game and texts, fresh ids, names
	 * "&lt;name&gt; n" and keys "&lt;key&gt;-n"), after the seeded ones.
	 */
	public static synchronized void addGifts(long likeId, int count) {
		StubState s = state();
		try {
			JSONArray gifts = s.list("gifts");
			JSONObject like = s.gift(likeId);
			long id = 0;
			for (int i = 0; i < gifts.length(); i++) {
				id = Math.max(id, gifts.getJSONObject(i).getLong("id"));
			}
			for (int n = 1; n <= count; n++) {
				JSONObject gift = new JSONObject(like.toString());
				JSONArray keys = new JSONArray();
				for (int k = 0; k < like.getJSONArray("keys").length(); k++) {
					keys.put(like.getJSONArray("keys").getString(k) + "-" + n);
				}
				gifts.put(gift.put("id", id + n).put("name", like.getString("name") + " " + n).put("keys", keys));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Account {@code uid} claims gift {@code id} as GET_GIFT does; returns the reply. */
	public static synchronized JSONObject claimGift(String uid, long id) {
		StubState s = state();
		try {
			return new MarketStub(s).getGift(s.gift(id), uid);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes the market answer the next {@code busy} claims of gift {@code id} with IS_SUCESSFUL 2
	 * (ask again after {@code intervalMs}, at most {@code count} times).
	 */
	public static synchronized void holdClaims(long id, int busy, long intervalMs, int count) {
		try {
			state().gift(id).put("busy", busy).put("retryInterval", intervalMs).put("retryCount", count);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes the market send half of each reply to {@code key} and then stall for 12 s, past the
	 * client's read timeout.
	 */
	public static synchronized void stallMarket(String key) {
		state().stalled.add(key);
	}

	/** The decrypted body ({msg, device, ext}) of the last user-centre call of this name, or null. */
	public static synchronized JSONObject lastRequest(String name) {
		return state().lastBodies.get(name);
	}

	/** The last six-digit code sent to this phone number or e-mail address, or null. */
	public static synchronized String authCode(String phoneOrEmail) {
		return state().lastCode.get(phoneOrEmail);
	}

	/** A copy of the account with this login name, bound phone or bound e-mail, or null. */
	public static synchronized JSONObject account(String name) {
		JSONObject user = state().accountByName(name);
		try {
			return user == null ? null : new JSONObject(user.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a field of the account with this login name, bound phone or bound e-mail, as the
	 * server's own data would change; false when there is no such account.
	 */
	public static synchronized boolean setAccount(String name, String field, Object value) {
		JSONObject user = state().accountByName(name);
		try {
			return user != null && user.put(field, value) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hands over the registration SMS the device sent (as Robolectric recorded it) from phone
	 * number {@code fromPhone}. The text names the GET_SEND_NUMBER request, and so the IMSI it
	 * carried; the next OnceReg from that IMSI registers {@code fromPhone} (or signs in the
	 * account bound to it). Returns false when no pending registration matches.
	 */
	public static synchronized boolean deliverSms(String destination, String text, String fromPhone) {
		StubState s = state();
		JSONObject sms = s.data.optJSONObject("sms");
		if (sms == null || !sms.optString("number").equals(destination) || text == null) {
			return false;
		}
		for (JSONObject reg : s.smsRegs) {
			if (!reg.has("phone") && text.trim().equals(sms.optString("prefix") + " " + reg.optString("token"))) {
				try {
					reg.put("phone", fromPhone);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * What the register page's server does when a player registers there: a new account with
	 * this login name and password and a session for it. Returns the {uid, account, sid} that the
	 * page then hands to the SDK (AnzhiActivitys.registerSuccess).
	 */
	public static synchronized JSONObject webRegister(String loginName, String password) {
		StubState s = state();
		try {
			if (s.accountByName(loginName) != null) {
				throw new IllegalArgumentException("login name taken: " + loginName);
			}
			JSONObject user = s.createAccount(loginName, password, "", 0);
			return new JSONObject().put("uid", user.getString("uid")).put("account", loginName)
					.put("sid", s.openSession(user));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * What the open-login page hands to the SDK (Android.authlogin) once the player has signed in
	 * at {@code site} ("qq" or "weibo") as {@code openId}: sc 200 and, Des3 with the app secret,
	 * {sessiontoken, loginName, nickname, uid, type}. The account "openId@site" (accountType 1 for
	 * qq, 2 for weibo) is made on its first sign-in.
	 */
	public static synchronized String openLogin(String site, String openId, String nickname) {
		StubState s = state();
		try {
			JSONObject user = s.accountByName(openId + "@" + site);
			if (user == null) {
				user = s.createAccount(openId + "@" + site, StubState.token(8), "", "qq".equals(site) ? 1 : 2);
				user.put("nickname", nickname);
			}
			JSONObject msg = new JSONObject().put("sessiontoken", s.openSession(user))
					.put("loginName", user.getString("loginName")).put("nickname", user.optString("nickname"))
					.put("uid", user.getString("uid")).put("type", user.getInt("accountType"));
			return new JSONObject().put("sc", 200).put("st", "登录成功")
					.put("msg", Des3Util.encrypt(msg.toString(), s.app.optString("secret"))).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static StubState state() {
		start();
		return state;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = read(exchange.getRequestBody());
			boolean post = "POST".equals(exchange.getRequestMethod());
			if (post && path.equals(API + "upload")) {
				send(exchange, "application/json; charset=UTF-8", upload(exchange, body).getBytes("UTF-8"));
			} else if (post && path.startsWith(API) && path.indexOf('/', API.length()) < 0) {
				String appkey = exchange.getRequestHeaders().getFirst("appkey");
				String reply = api(path.substring(API.length()), appkey, new String(body, "UTF-8"));
				send(exchange, "application/json; charset=UTF-8", reply.getBytes("UTF-8"));
			} else if (post && path.equals("/ucsdk.php")) {
				String request = new String(gunzip(body), "UTF-8");
				String reply = market(request);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				gzip.write(reply.getBytes("UTF-8"));
				gzip.close();
				boolean stall;
				synchronized (StubServers.class) {
					stall = state().stalled.contains(new JSONObject(request).optString("KEY"));
				}
				if (stall) {
					exchange.sendResponseHeaders(200, out.size());
					exchange.getResponseBody().write(out.toByteArray(), 0, out.size() / 2);
					exchange.getResponseBody().flush();
					Thread.sleep(12 * 1000);
					return;
				}
				send(exchange, "application/octet-stream", out.toByteArray());
			} else if (path.startsWith("/img/")) {
				byte[] image;
				synchronized (StubServers.class) {
					image = state().images.get(path);
				}
				send(exchange, "image/png", image != null ? image : placeholder());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] gunzip(byte[] data) throws IOException {
		return read(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	/** A user-centre call: decrypt with the app's secret, answer {sc, st, msg=Des3(JSON)}. */
	private static synchronized String api(String name, String appkey, String body) throws Exception {
		StubState s = state();
		s.calls.add(name);
		String secret = s.app.optString("secret");
		if (appkey == null || !appkey.equals(s.app.optString("appkey"))) {
			return new JSONObject().put("sc", 40001).put("st", "appkey无效").toString();
		}
		JSONObject request = decrypt(body, secret);
		if (request == null) {
			return new JSONObject().put("sc", 40002).put("st", "请求数据无法解密").toString();
		}
		JSONObject requestBody = request.optJSONObject("body");
		s.lastBodies.put(name, requestBody);
		UserCenterStub.Reply reply = new UserCenterStub(s).call(name,
				requestBody == null ? new JSONObject() : requestBody);
		JSONObject out = new JSONObject().put("sc", reply.sc).put("st", reply.st);
		if (reply.msg != null) {
			out.put("msg", Des3Util.encrypt(reply.msg.toString(), secret));
		}
		return out.toString();
	}

	private static JSONObject decrypt(String text, String secret) {
		try {
			String plain = Des3Util.decrypt(text.trim(), secret);
			return plain == null || plain.length() == 0 ? null : new JSONObject(plain);
		} catch (Exception e) {
			return null;
		}
	}

	private static synchronized String market(String request) throws Exception {
		StubState s = state();
		JSONObject json = new JSONObject(request);
		s.calls.add(json.optString("KEY"));
		return new MarketStub(s).handle(json).toString();
	}

	/**
	 * The multipart picture upload: reqJson (Des3 of {head, body:{msg:{sessiontoken,...}}}) must
	 * name a live session (else 51001). An avatar (phototype 0) becomes the account's headurl.
	 */
	private static synchronized String upload(HttpExchange exchange, byte[] body) throws Exception {
		StubState s = state();
		s.calls.add("upload");
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
				.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (boundary.find()) {
			parts(body, boundary.group(1), params, files);
		}
		JSONObject request = params.containsKey("reqJson") ? decrypt(params.get("reqJson"), s.app.optString("secret"))
				: null;
		if (request == null) {
			return new JSONObject().put("sc", 40002).put("st", "请求数据无法解密").toString();
		}
		JSONObject msg = request.optJSONObject("body") == null ? null
				: request.getJSONObject("body").optJSONObject("msg");
		JSONObject user = s.accountBySession(msg == null ? null : msg.optString("sessiontoken", null));
		if (user == null) {
			return new JSONObject().put("sc", UserCenterStub.SESSION_INVALID).put("st", "登录信息已失效，请重新登录")
					.toString();
		}
		s.uploads.add(new Upload(user.getString("uid"), params, files));
		if ("0".equals(params.get("phototype")) && files.containsKey("header")) {
			String path = "/img/upload_" + s.uploads.size() + ".png";
			s.images.put(path, files.get("header"));
			user.put("headurl", s.base + path);
		}
		return new JSONObject().put("sc", 200).put("st", "上传成功").toString();
	}

	/** Splits a multipart/form-data body into text parts and file parts (those with a filename). */
	private static void parts(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files)
			throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] headEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int head = indexOf(body, headEnd, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, start, head - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, head + headEnd.length, next - 2);
			Matcher m = name.matcher(headers);
			if (m.find()) {
				if (headers.contains("filename=")) {
					files.put(m.group(1), content);
				} else {
					params.put(m.group(1), new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** An 8x8 grey PNG, made once. */
	private static synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
			for (int y = 0; y < 8; y++) {
				deflater.write(0);
				for (int x = 0; x < 8 * 3; x++) {
					deflater.write(0x99);
				}
			}
			deflater.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			placeholder = png.toByteArray();
		}
		return placeholder;
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
