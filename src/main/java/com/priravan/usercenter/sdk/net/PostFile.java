/*
 * Sends pictures and text fields in one multipart/form-data POST and hands back the parsed JSON
 * reply. post builds the whole body in memory first, so its exact length is known before the
 * connection opens. It then streams the body, reads the reply and closes the connection. Only
 * after that is the JSON parsed. The outcome lands in the static codeSC, codeDesc and sCallback,
 * which every upload shares, so the last completed reply wins. Register a callback with
 * setCallback before post if the success signal is wanted.
 */
package com.priravan.usercenter.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.protocol.JsonProtocol;
import com.priravan.usercenter.sdk.util.LogUtils;
import com.priravan.usercenter.sdk.util.RequestAddressUtil;

/**
 * Uploads pictures (avatar, feedback images) to the user-center API as multipart/form-data.
 * The reply is an API reply: its "sc"/"st" are kept in {@link #codeSC}/{@link #codeDesc}.
 */
public class PostFile {

	private static final String TAG = "PostFile";

	/**
	 * Ten seconds, used separately for the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Multipart framing needs CRLF line ends; a bare newline would break the part headers.
	 */
	private static final String CRLF = "\r\n";

	/** "sc" of the last upload reply; callers check it for a re-login and reset it. */
	public static int codeSC;

	/** "st" of the last upload reply. */
	public static String codeDesc;

	/**
	 * Only one callback is held; setCallback replaces it, and null turns the success signal off.
	 */
	private static UploadCallback sCallback;

	public interface UploadCallback {

		/** The server accepted the upload (sc 200); called on the uploading thread. */
		void uploadSuccess();
	}

	public static void setCallback(UploadCallback callback) {
		sCallback = callback;
	}

	/**
	 * Posts the text params and the files (each as "&lt;name&gt;.jpg", image/jpeg) with the
	 * appkey header, like {@link HttpEngine}.
	 *
	 * @return the reply JSON, or null when the request fails or the HTTP status is not 200
	 */
	public static JSONObject post(Map<String, String> params, Map<String, ByteArrayOutputStream> files)
			throws Exception {
		String url = RequestAddressUtil.getREQUEST_URL_LOGIN() + "upload";
		// The boundary varies with the call time and is sent in the Content-Type header, so the
		// body and the header must use this same string.
		String boundary = "----UcenterBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Text parts go first, then the files; each part is a delimiter line, its headers, a blank
		// line, the content and a closing CRLF.
		for (Map.Entry<String, String> param : params.entrySet()) {
			write(body, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + param.getKey()
					+ "\"" + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + param.getValue()
					+ CRLF);
		}
		for (Map.Entry<String, ByteArrayOutputStream> file : files.entrySet()) {
			write(body, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getKey() + ".jpg\"" + CRLF + "Content-Type: image/jpeg" + CRLF + CRLF);
			// Image bytes are copied raw with no encoding, as multipart allows.
			file.getValue().writeTo(body);
			write(body, CRLF);
		}
		// The delimiter with a trailing "--" marks the end of the body.
		write(body, "--" + boundary + "--" + CRLF);

		String reply;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("appkey", AnzhiUserCenter.getInstance().getCPInfo().getAppKey());
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The body is fully buffered, so its size is exact; fixed-length mode sends it without
			// chunking, and exactly body.size() bytes must be written.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();
			int httpCode = conn.getResponseCode();
			LogUtils.e(TAG, "httpCode = " + httpCode + ", url = " + url);
			// On a non-200 status the method returns before parsing, so codeSC and codeDesc keep
			// the previous upload's values.
			if (httpCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte blocks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			in.close();
			reply = data.toString("UTF-8");
		} catch (IOException e) {
			LogUtils.e(TAG, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Parsing happens after disconnect because the reply is already a string; a reply that is
		// not JSON throws here and leaves both code fields unchanged.
		JSONObject json = new JSONObject(reply);
		// optInt gives 0 when "sc" is missing, so a reply without it never counts as success.
		codeSC = json.optInt(JsonProtocol.SC);
		codeDesc = json.optString(JsonProtocol.ST);
		// The callback runs on the calling thread, before the JSON is returned.
		if (codeSC == JsonProtocol.CODE_OK && sCallback != null) {
			sCallback.uploadSuccess();
		}
		return json;
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
