/*
 * Offers a static decrypt shaped like a key-and-cipher-text decoder, but every call throws
 * UnsupportedOperationException, whatever its arguments.
 */
package com.s1.lib.internal;

/**
 * Its only caller is RequestConfig.decryttAddress, which decodes the server address list the
 * SDK keeps hidden ("02" entries). That decoding is left out of this build on purpose: decrypt
 * always throws, decryttAddress then yields null and the address switch is skipped.
 */
public class AESUtils {

	public static String decrypt(String key, String cipherText) throws Exception {
		throw new UnsupportedOperationException("hidden address decoding is not provided");
	}
}
