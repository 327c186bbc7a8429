/*
 * Template for a single HTTP call. Subclasses supply the path, flags, data and the concrete
 * HttpUriRequest. makeRequest drives execute, which sets the timeouts, lets onBeforeExecute add
 * headers, sends with the shared client, and copies status, headers and body into a BaseResponse.
 * Failures never escape: they are marked on the response, and a RetryInterface decides whether to
 * repeat.
 */
package com.s1.lib.request;

import com.s1.lib.internal.RequestExecutor;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP request sent with RequestExecutor's shared client. Relative paths get the
 * SkynetConfig prefix that matches the flags.
 */
@SuppressWarnings("deprecation")
public abstract class BaseRequest {

	/**
	 * 15 000 ms, used both for connecting and for each socket read.
	 */
	private static final long DEFAULT_TIMEOUT = 1000 * 15;

	protected abstract String getPath();

	protected abstract int getFlags();

	protected abstract HashMap<String, ?> getData();

	protected abstract String getMethod();

	/**
	 * The request to send, before onBeforeExecute adds its headers.
	 */
	protected abstract HttpUriRequest createHttpRequest() throws Exception;

	protected RetryInterface getRetryInterface() {
		return null;
	}

	/**
	 * Connect and read timeout in ms.
	 */
	protected long getTimeout() {
		return DEFAULT_TIMEOUT;
	}

	/**
	 * The full URL without query: what OAuth signs.
	 */
	protected String getFinalUrl() {
		return RequestExecutor.RequestBuilder.wrapUrl(getPath(), getFlags());
	}

	protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
	}

	/**
	 * Sends the request (again while the RetryInterface asks for it after a failure). Never
	 * throws: a timeout or any other failure is reported in the response.
	 */
	public BaseResponse makeRequest() {
		BaseResponse res = execute();
		RetryInterface retry = getRetryInterface();
		// count is the number of the retry about to be made, so the first failure asks
		// shouldRetry(1, res); a success or a null RetryInterface ends the loop, so without a
		// RetryInterface exactly one attempt is made.
		for (int count = 1; (res.isTimeout || res.isException) && retry != null
				&& retry.shouldRetry(count, res); count++) {
			res = execute();
		}
		return res;
	}

	private BaseResponse execute() {
		BaseResponse res = new BaseResponse();
		try {
			res.mUrl = getFinalUrl();
			HttpClient client = RequestExecutor.getHttpClient();
			HttpUriRequest req = createHttpRequest();
			HttpParams params = req.getParams();
			// The same value bounds connecting and each read; the long is cast to int, which holds
			// up to Integer.MAX_VALUE ms.
			HttpConnectionParams.setConnectionTimeout(params, (int) getTimeout());
			HttpConnectionParams.setSoTimeout(params, (int) getTimeout());
			onBeforeExecute(client, req);
			HttpResponse response = client.execute(req);
			res.mResponseCode = response.getStatusLine().getStatusCode();
			res.mAllHeaders = response.getAllHeaders();
			HttpEntity entity = response.getEntity();
			// The whole body is read into memory here, consuming the entity; a response with no
			// entity gets an empty stream rather than null.
			byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
			res.mResponseStream = new ByteArrayInputStream(body);
		} catch (InterruptedIOException e) {
			res.isTimeout = true;
			res.exception = e;
		} catch (Exception e) {
			res.isException = true;
			res.exception = e;
		}
		return res;
	}
}
