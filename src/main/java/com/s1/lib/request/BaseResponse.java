/*
 * Plain result holder filled by BaseRequest.execute: either status, headers and an in-memory body
 * stream, or a timeout or exception flag with its cause.
 */
package com.s1.lib.request;

import org.apache.http.Header;

import java.io.InputStream;

/**
 * What one request got back. The body is held in memory, so the connection is already free.
 */
public class BaseResponse {

	public InputStream mResponseStream;
	public int mResponseCode;
	public Header[] mAllHeaders;
	public boolean isTimeout;
	public boolean isException;
	public Exception exception;
	String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
