/*
 * Stream and locale helpers; getInputStreamAsString reads through copyStream, which closes the
 * stream for the caller.
 */
package com.s1.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utils {

	/**
	 * Reads the whole stream and closes it. A null stream or a read failure gives "".
	 */
	public static String getInputStreamAsString(InputStream is, String charset) {
		if (is == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(is, out);
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also yields "".
			return new String(out.toByteArray(), charset);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Copies in to out, then closes both.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			// The nested finally closes out even when closing in throws.
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/**
	 * "zh_CN", "en_US"...
	 */
	public static String getLanguage() {
		Locale l = Locale.getDefault();
		// A locale with no country gives a trailing underscore, e.g. en_.
		return l.getLanguage() + "_" + l.getCountry();
	}
}
