/*
 * Adapts a RequestBuilder to the GetRequestImpl hooks: URL, flags, retry policy, params and
 * timeout are read from the builder on each call. Token readiness and the user agent come from
 * SkynetCache.
 */
package com.s1.lib.internal;

import com.s1.lib.internal.RequestExecutor.GetRequestImpl;
import com.s1.lib.internal.RequestExecutor.RequestBuilder;
import com.s1.lib.request.RetryInterface;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

class RequestBuilderGetRequest extends GetRequestImpl {
	final RequestBuilder builder;

	RequestBuilderGetRequest(final RequestBuilder builder) {
		super();
		this.builder = builder;
	}
	
	@Override
	protected RetryInterface getRetryInterface() {
		return builder.mRetryInterface;
	}

	@Override
	protected String getPath() {
		return builder.mUrl;
	}

	@Override
	protected boolean isAccessTokenReady() {
		return SkynetCache.get().isTokenReady();
	}

	@Override
	protected String getUserAgent() {
		return SkynetCache.get().getUserAgent();
	}

	@Override
	protected int getFlags() {
		return builder.mFlags;
	}

	@Override
	protected HashMap<String, ?> getData() {
		// A missing params map is replaced by an empty one stored back in the builder, so OAuth
		// signing and later calls share one non-null map.
		if (builder.mParams == null) {
			builder.mParams = new HashMap<String, Object>();
		}
		return builder.mParams;
	}

	@Override
	protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
		super.onBeforeExecute(client, req);
		// Runs after super has added the OAuth and User-Agent headers; setHeader overwrites a
		// header of the same name, so a builder header wins.
		if (builder.mHeaders.size() > 0) {
			Set<String> keys = builder.mHeaders.keySet();
			for (String key : keys) {
				req.setHeader(key, builder.mHeaders.get(key));
			}
		}
	}
	
	@Override
	protected long getTimeout() {
		// setTimeout sets mTimeoutSet, so even an explicit 0 replaces the default.
		return builder.mTimeoutSet ? builder.mTimeout : super.getTimeout();
	}
}
