/*
 * Adapts a RequestBuilder to UploadRequestImpl; build picks this class for POST only when
 * setUpload gave a non-null MIME type and a non-empty file name. Other values come from the
 * builder, or from SkynetCache for token state and the user agent.
 */
package com.s1.lib.internal;

import com.s1.lib.internal.RequestExecutor.RequestBuilder;
import com.s1.lib.internal.RequestExecutor.UploadRequestImpl;
import com.s1.lib.request.RetryInterface;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

class RequestBuilderUploadRequest extends UploadRequestImpl {
	final RequestBuilder builder;

	RequestBuilderUploadRequest(final RequestBuilder builder) {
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
	protected HashMap<String, ?> getData() {
		if (builder.mParams == null) {
			// Creates and stores an empty map in the builder when none was set, so signing always
			// gets a map.
			builder.mParams = new HashMap<String, Object>();
		}
		return builder.mParams;
	}

	@Override
	protected String getMIMEType() {
		return builder.mContentType;
	}

	@Override
	protected String getUploadFileName() {
		return builder.mFileName;
	}
	
	@Override
	protected String getUploadKey() {
		// A null upload key falls back to the superclass key.
		return builder.mUploadKey != null ? builder.mUploadKey : super.getUploadKey();
	}

	@Override
	protected void onBeforeExecute(HttpClient client, HttpUriRequest req) {
		super.onBeforeExecute(client, req);
		// Applied after super's OAuth and User-Agent headers, so a builder header overwrites one
		// of the same name.
		if (builder.mHeaders.size() > 0) {
			Set<String> keys = builder.mHeaders.keySet();
			for (String key : keys) {
				req.setHeader(key, builder.mHeaders.get(key));
			}
		}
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
}
