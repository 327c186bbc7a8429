/*
 * Hashes a seed into a 32-character lower-case hex id, with each of the 16 MD5 bytes becoming two
 * digits.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * The device id the SDK reports as "udid": the MD5 hex of ANDROID_ID, or of the stored random
 * UUID when the device has no ANDROID_ID.
 */
public class UDIDUtil {

	public static String getUdid(Context context) {
		String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(seed)) {
			seed = ContextUtil.getUUID(context);
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// b & 0xff maps the signed byte into 0..255 before formatting, e.g. -1 gives ff
				// and 5 gives 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the raw seed is returned unhashed.
			return seed;
		}
	}
}
