/*
 * Encrypts a string or byte array with the PKCS#8 key in priKey, loaded as an RSA private key. The
 * input is cut into blocks of CHUNK bytes, each block is encrypted with PKCS#1 padding, and the
 * concatenated ciphertext is returned as Base64. The public rsaEncrypt overloads are the entry
 * points, while the private helpers handle UTF-8 encoding, chunking and Base64 conversion.
 */
package com.priravan.usercenter.market.utils;

import com.priravan.usercenter.sdk.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACryption {
	private static final int CHUNK = 117;
	private static final int CHUNK2 = 245;
	private static String priKey = "YOUR_PRIVATE_KEY";

	/**
	 * Returns null without encrypting if UTF-8 is reported as unsupported.
	 */
	private static String rsaEncryptInner(String str, String key, int block) {
		try {
			return rsaEncryptInner(str.getBytes("UTF-8"), key, block);
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	/**
	 * The key string is Base64-decoded into a fresh PKCS#8 spec on each call. Any failure is
	 * logged, and whatever ciphertext was collected so far, possibly none, is handed to
	 * base64_encode.
	 */
	private static String rsaEncryptInner(byte[] bytes, String key, int block) {
		byte[] ret = null;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
					base64_decode(key));
			cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePrivate(pkcs8KeySpec));
			int inputLen = bytes.length;
			int offset = 0;
			byte[] cache;
			byte[] output = null;
			// encrypt block by block and concatenate the results
			while (inputLen > offset) {
				if (inputLen - offset > block) {
					cache = cipher.doFinal(bytes, offset, block);
					offset += block;
				} else {
					cache = cipher.doFinal(bytes, offset, inputLen - offset);
					offset = inputLen;
				}
				if (null == ret) {
					ret = cache;
				} else {
					output = new byte[ret.length + cache.length];
					System.arraycopy(ret, 0, output, 0, ret.length);
					System.arraycopy(cache, 0, output, ret.length, cache.length);
					ret = output;
				}
			}
		} catch (Exception e) {
			LogUtils.e("market",e);
		}
		return base64_encode(ret);
	}

	
	public static String rsaEncrypt(String str){
		return rsaEncryptInner(str,priKey,CHUNK);
	}
	public static String rsaEncrypt(byte[] bytes){
		return rsaEncryptInner(bytes,priKey,CHUNK);
	}

	private static String base64_encode(byte[] bytes) {
		return Base64.encodeToString(bytes);
	}

	private static byte[] base64_decode(String str) {
		return Base64.decode(str);
	}
}
