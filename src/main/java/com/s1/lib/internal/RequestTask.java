/*
 * Carries one queued request from httpRequest. run turns its method, URL, params and headers into
 * a RequestBuilder, executes the built request on the pool thread and parses the response into
 * responseType through ResponseWrapper.
 */
package com.s1.lib.internal;

import com.s1.lib.internal.RequestExecutor.RequestBuilder;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.LogUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Runs on a pool thread and hands the parsed object to cb on the main thread: a ServerError to
 * onFail, anything else to onSuccess.
 */
class RequestTask implements Runnable {

		private final String method;
		private final String url;
		private final HashMap params;
		private final HashMap headers;
		private final Type responseType;
		private final RequestCallback cb;
		
		RequestTask(final String method, final String url,
				final HashMap params,  final HashMap headers, 
				final Type responseType,
				final RequestCallback cb){
			this.method = method;
			this.url =  url;
			this.params = params;
			this.headers = headers;
			this.responseType = responseType;
			this.cb = cb;
		}
		
		@Override
		public void run() {
			
			
			RequestBuilder builder = new RequestBuilder();

			builder.setMethod(method);
			
			// This check is case-sensitive, unlike build: a lower-case "get" takes the else
			// branch, which calls params.toString, so params must not be null there.
			if ("GET".equals(method)) {
				LogUtil.i("Http_request", "-----Http_request get:" + url);
			} else {
				// Turns the map text into a query-like log string: {a=1, b=2} becomes ?a=1&b=2.
				LogUtil.i("Http_request", "-----Http_request post:" + url + params.toString().replaceAll("\\{", "?").replaceAll("\\,", "&").replaceAll("\\}", "").replaceAll(" ", ""));
			}
			builder.setUrl(url);
			builder.setParams(params);
			if (headers != null) {
				Set<Map.Entry<String, String>> set = headers.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					builder.setHeader(entry.getKey(), entry.getValue());
				}
			}
			final BaseRequest request = builder.build();

			// makeRequest returns the response on this pool thread; an exception from build or
			// makeRequest ends run without calling cb.
			BaseResponse response = request.makeRequest();
			ResponseWrapper wrapper = new ResponseWrapper(response);
			final Object object = wrapper.asObject(responseType);
			RequestExecutor.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// cb is used without a null check, so callers must pass one.
					if (object instanceof ServerError) cb.onFail((ServerError) object); else cb.onSuccess(object);
				}
			});
			
			
			
		}
		
	}
