/*
 * Extends Robolectric's WebView shadow so tests can read what a page was POSTed with and can call
 * the page's JavaScript bridge. of() reaches the shadow behind a real WebView, and js(),
 * getPostedUrl() and getPostedText() all go through it.
 */
package com.priravan.usercenter.sdk;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;

/**
 * Robolectric's WebView, which also keeps what a page was POSTed with (its own WebView runs no
 * page); the post becomes the first history entry, as a loaded page does.
 */
@Implements(WebView.class)
public class PostedWebView extends ShadowWebView {

	/**
	 * Both stay null until postUrl runs, so before any post getPostedUrl returns null and
	 * getPostedText throws.
	 */
	private String postedUrl;

	private byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
		// Recording the URL in history lets code that reads the WebView's URL or history see the
		// posted page, as after a real load.
		pushEntryToHistory(url);
	}

	static PostedWebView of(WebView webView) {
		return (PostedWebView) Shadow.extract(webView);
	}

	/** Calls the page's "Android" bridge as the page's script does: a @JavascriptInterface method by name. */
	static void js(WebView webView, String method, Object... args) throws Exception {
		// Only the first public method matching the name, the argument count and
		// @JavascriptInterface is invoked, so two overloads with the same count are not told
		// apart.
		Object bridge = of(webView).getJavascriptInterface("Android");
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length
					&& m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
				return;
			}
		}
		throw new AssertionError("the bridge has no " + method + " of " + args.length + " arguments");
	}

	String getPostedUrl() {
		return postedUrl;
	}

	String getPostedText() throws Exception {
		return new String(postedData, "UTF-8");
	}
}
