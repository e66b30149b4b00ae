package com.priravan.usercenter.sdk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** A WebView that runs no page and keeps what postUrl sent (Robolectric's own keeps loadUrl only). */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

	public String postedUrl;

	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}

	public static PostingWebView of(WebView view) {
		return (PostingWebView) Shadow.extract(view);
	}
}
