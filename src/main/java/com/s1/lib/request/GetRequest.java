/*
 * Builds the GET by appending each data entry to the final URL as key=value.
 */
package com.s1.lib.request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GET: the data goes in the query string, UTF-8 URL-encoded; a null value is sent empty.
 */
public abstract class GetRequest extends BaseRequest {

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected HttpUriRequest createHttpRequest() throws Exception {
		StringBuilder url = new StringBuilder(getFinalUrl());
		HashMap<String, ?> data = getData();
		if (data != null && !data.isEmpty()) {
			// The first pair joins with '?' unless the URL already has a query, and every later
			// pair with '&'; e.g. x?a=1 plus {b:2} gives x?a=1&b=2, while x plus {b:2, c:3} gives
			// x?b=2&c=3 in the map's iteration order.
			char sep = url.indexOf("?") < 0 ? '?' : '&';
			for (Map.Entry<String, ?> e : data.entrySet()) {
				Object v = e.getValue();
				url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
				sep = '&';
			}
		}
		return new HttpGet(url.toString());
	}
}
