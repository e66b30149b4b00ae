/*
 * Adds nothing of its own: every call, executeWithRetry included, goes to the market client it
 * extends.
 */
package com.priravan.sdk.middle.single.net;

import org.apache.http.params.HttpParams;

/**
 * The market's retrying client, under the name this package's HttpEngine uses.
 */
public class AdvancedHttpClient extends com.priravan.usercenter.market.net.AdvancedHttpClient {

	public AdvancedHttpClient(HttpParams params) {
		super(params);
	}
}
