/*
 * Turns Base64 text into a string: the market decoder produces the bytes, they are read in the
 * named charset, and an IllegalArgumentException becomes null.
 */
package com.priravan.usercenter.sdk.util;

import java.nio.charset.Charset;

/**
 * Base64 text helpers; the byte-level work is done by the market Base64.
 */
public class Base64 {

	/**
	 * Decodes Base64 text and reads the bytes in the given charset. Characters outside the
	 * alphabet are skipped; returns null when the rest cannot be decoded or the charset is unknown.
	 */
	public static String decode(String base64, String charsetName) {
		try {
			return new String(com.priravan.usercenter.market.utils.Base64.decode(base64),
					Charset.forName(charsetName));
		} catch (IllegalArgumentException e) {
			LogUtils.e("Base64", e);
			return null;
		}
	}
}
