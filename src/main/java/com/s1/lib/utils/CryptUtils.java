/*
 * Derives an AES-128 key once in the constructor and reuses it for encrypt and decrypt, which each
 * build a fresh Cipher on every call.
 */
package com.s1.lib.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the SDK's own stored data (RequestCache) under a caller's key: AES over a key made
 * from the SHA-256 of the key text, Base64 text out. It is this build's own scheme, so it reads
 * back only what it wrote; decrypt throws on anything else.
 */
public class CryptUtils {

	private final SecretKeySpec mKey;

	public CryptUtils(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
			// Only the first 16 of the 32 SHA-256 bytes are used, so any key text, short or long,
			// gives a 128-bit key.
			mKey = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, mKey);
			// PKCS5 padding always adds 1 to 16 bytes, so a 5-byte text becomes one 16-byte block,
			// which is 24 Base64 characters.
			return Base64.encodeToString(c.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String encoded) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, mKey);
		return new String(c.doFinal(Base64.decode(encoded, Base64.NO_WRAP)), "UTF-8");
	}
}
