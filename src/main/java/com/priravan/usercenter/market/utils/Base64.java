/*
 * Wraps android.util.Base64: encoding uses NO_WRAP so the output never has line breaks, and
 * decoding uses the DEFAULT flags.
 */
package com.priravan.usercenter.market.utils;

/**
 * Base64 without line breaks, over android.util.Base64.
 */
public class Base64 {

	/**
	 * Returns null for null input.
	 */
	public static String encodeToString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	/**
	 * Skips characters outside the alphabet; throws IllegalArgumentException when the rest is not
	 * valid Base64.
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
