/*
 * Builds the parts of an OAuth 1.0 request: a timestamp and nonce, the HMAC-SHA1 signature over a
 * normalized base string, and the Authorization header text. All text passes through
 * percentEncode.
 */
package com.s1.lib.request;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 HMAC-SHA1 signing (RFC 5849).
 */
public class OAuthUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Seconds since the epoch.
	 */
	public static String generateTimestamp() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	public static String generateNonce() {
		// Math.abs leaves Long.MIN_VALUE unchanged, so the text is non-negative for every value
		// except that one.
		return Long.toString(Math.abs(RANDOM.nextLong()));
	}

	/**
	 * Base64 HMAC-SHA1 of METHOD&url&params (sorted, percent-encoded) under the key
	 * consumerSecret&tokenSecret; a null secret counts as "".
	 */
	public static String sign(String method, String url, Map<String, String> params,
			String consumerSecret, String tokenSecret) throws Exception {
		StringBuilder norm = new StringBuilder();
		// encodeAll returns a TreeMap, so pairs come out sorted by encoded name; e.g. {b:"x y",
		// a:"1"} normalizes to a=1&b=x%20y.
		for (Map.Entry<String, String> e : encodeAll(params).entrySet()) {
			if (norm.length() > 0) {
				norm.append('&');
			}
			norm.append(e.getKey()).append('=').append(e.getValue());
		}
		// The URL and the joined parameters are encoded once more, so a %20 inside the parameters
		// becomes %2520 in the base string.
		String base = method.toUpperCase() + "&" + percentEncode(url) + "&" + percentEncode(norm.toString());
		String key = percentEncode(consumerSecret) + "&" + percentEncode(tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * kvs holds name, value, name, value...; gives: OAuth name="value", ...
	 */
	public static String prepareOAuthHeader(String[] kvs) {
		StringBuilder sb = new StringBuilder("OAuth ");
		// The test i + 1 < length stops before an unpaired trailing name, so an array of odd
		// length drops its last element.
		for (int i = 0; i + 1 < kvs.length; i += 2) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(percentEncode(kvs[i])).append("=\"").append(percentEncode(kvs[i + 1])).append('"');
		}
		return sb.toString();
	}

	private static Map<String, String> encodeAll(Map<String, String> params) {
		Map<String, String> out = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.put(percentEncode(e.getKey()), percentEncode(e.getValue()));
		}
		return out;
	}

	static String percentEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder uses form encoding, so these replacements turn '+' into %20, '*' into %2A
			// and %7E back into '~'; e.g. "a b*~" becomes a%20b%2A~.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
