/*
 * Checks that Des3Util round-trips JSON with Chinese text and gives the same ciphertext for the
 * same input and key but a different one for another key. It also checks that a null plaintext is
 * accepted and that decrypting under the wrong key throws.
 */
package com.priravan.usercenter.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Des3Util carries every request and the saved accounts; the server decrypts with the same key. */
@RunWith(RobolectricTestRunner.class)
public class Des3UtilTest {

	@Test
	public void roundTripsAndIsDeterministic() {
		String json = "{\"msg\":\"登录成功\",\"uid\":\"10001\"}";
		String c = Des3Util.encrypt(json, "secret-a");
		assertEquals(json, Des3Util.decrypt(c, "secret-a"));
		// UserTable finds accounts by comparing ciphertexts
		assertEquals(c, Des3Util.encrypt(json, "secret-a"));
		assertNotEquals(c, Des3Util.encrypt(json, "secret-b"));
		assertNotNull(Des3Util.encrypt(null, "secret-a"));
	}

	@Test(expected = RuntimeException.class)
	public void wrongKeyFails() {
		Des3Util.decrypt(Des3Util.encrypt("{}", "secret-a"), "secret-b");
	}
}
