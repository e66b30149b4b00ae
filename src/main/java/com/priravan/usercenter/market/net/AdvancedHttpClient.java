/*
 * Extends DefaultHttpClient with one method, executeWithRetry. When the first attempt fails with
 * an I/O error, it sends the same request again; other exceptions pass straight through.
 */
package com.priravan.usercenter.market.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * DefaultHttpClient that tries a request again after an I/O failure.
 */
public class AdvancedHttpClient extends DefaultHttpClient {
	private static final int MAX_TRIES = 2;

	public AdvancedHttpClient(HttpParams params) {
		super(params);
	}

	/**
	 * Executes the request, up to MAX_TRIES times while it fails with an IOException; the last
	 * failure is thrown.
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request) throws IOException {
		IOException last = null;
		// With MAX_TRIES set to 2, a request is sent at most twice. last is never null at the
		// throw, because every failed round sets it before the loop can end.
		for (int i = 0; i < MAX_TRIES; i++) {
			try {
				return execute(request);
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}
}
