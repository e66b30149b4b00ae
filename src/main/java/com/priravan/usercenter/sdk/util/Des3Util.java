/*
 * Encrypts and decrypts strings with DESede and carries the ciphertext as Base64 text. Each call
 * builds its own Cipher and derives the key again with getKey, so the class keeps no state and
 * calls do not interfere. decrypt reverses encrypt only when both are given the same key string.
 */
package com.priravan.usercenter.sdk.util;

import com.priravan.usercenter.market.utils.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) with Base64 text output. The 24-byte key is the first
 * 24 bytes of SHA-256 over the UTF-8 key string, so the same input always gives the same
 * ciphertext.
 */
public class Des3Util {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * A null data string is encrypted as "".
	 */
	public static String encrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			// PKCS5 padding rounds up to the next multiple of 8 bytes: a 5-byte input gives 8
			// cipher bytes, an 8-byte input gives 16.
			byte[] out = cipher.doFinal((data == null ? "" : data).getBytes(UTF8));
			return Base64.encodeToString(out);
		} catch (Exception e) {
			// Every failure is wrapped, including the NullPointerException from getKey when the
			// key is null.
			throw new IllegalStateException("des3 encrypt failed", e);
		}
	}

	/**
	 * Throws IllegalArgumentException when the text is not a ciphertext of this key.
	 */
	public static String decrypt(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			return new String(cipher.doFinal(Base64.decode(data)), UTF8);
		} catch (Exception e) {
			// Bad Base64, a wrong key and broken padding all end here as the same exception type.
			throw new IllegalArgumentException("des3 decrypt failed", e);
		}
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		// SHA-256 gives 32 bytes, and DESede takes the first 24 of them as its key.
		return new SecretKeySpec(Arrays.copyOf(hash, 24), ALGORITHM);
	}
}
