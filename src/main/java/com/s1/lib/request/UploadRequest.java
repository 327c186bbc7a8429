/*
 * Replaces the form body with a multipart/form-data body built fully in memory: a fresh random
 * boundary for each request, one text part per data entry, then the file's bytes as a single part,
 * closed by the final boundary.
 */
package com.s1.lib.request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * POST as multipart/form-data: each data entry as a text part, then the file at
 * getUploadFileName() as the part getUploadKey(), typed getMIMEType().
 */
public abstract class UploadRequest extends PostRequest {

	protected abstract String getMIMEType();

	/**
	 * Path of the file to send.
	 */
	protected abstract String getUploadFileName();

	protected String getUploadKey() {
		return "f";
	}

	@Override
	protected HttpEntity onSetEntity(HttpUriRequest req) throws UnsupportedEncodingException {
		// A new UUID on each call makes it very unlikely that the boundary also occurs inside the
		// file's bytes; the same string goes into every delimiter and into the Content-Type.
		String boundary = UUID.randomUUID().toString();
		String charset = getDefaultEncoder();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			HashMap<String, ?> data = getData();
			if (data != null) {
				for (Map.Entry<String, ?> e : data.entrySet()) {
					Object v = e.getValue();
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n"
							+ (v == null ? "" : v.toString()) + "\r\n").getBytes(charset));
				}
			}
			File file = new File(getUploadFileName());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + getUploadKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + getMIMEType()
					+ "\r\n\r\n").getBytes(charset));
			// Only the file's own name, not its folder, is sent as filename; a missing file makes
			// FileInputStream throw an IOException, which is rethrown below as
			// IllegalStateException.
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// The closing delimiter starts with CRLF because no CRLF follows the file's bytes, and
			// the two trailing dashes mark the end of the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
