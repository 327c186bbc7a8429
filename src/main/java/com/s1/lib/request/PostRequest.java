/*
 * Sends data in a POST body. createHttpRequest builds the HttpPost on the final URL and asks
 * onSetEntity for the body. Subclasses can override onSetEntity, as UploadRequest does, or return
 * generateJsonEntity's JSON body from it.
 */
package com.s1.lib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * POST: the data goes as a url-encoded form by default; a null value is sent empty.
 */
public abstract class PostRequest extends BaseRequest {

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpUriRequest createHttpRequest() throws Exception {
		HttpPost post = new HttpPost(getFinalUrl());
		// The request is passed to onSetEntity so an override can see it, or add to it, before the
		// body is attached.
		post.setEntity(onSetEntity(post));
		return post;
	}

	protected String getDefaultEncoder() {
		return "UTF-8";
	}

	protected HttpEntity onSetEntity(HttpUriRequest req) throws UnsupportedEncodingException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		HashMap<String, ?> data = getData();
		if (data != null) {
			for (Map.Entry<String, ?> e : data.entrySet()) {
				Object v = e.getValue();
				// Every value becomes text through toString, so {n:5, s:null} is sent as n=5&s= in
				// the charset from getDefaultEncoder.
				pairs.add(new BasicNameValuePair(e.getKey(), v == null ? "" : v.toString()));
			}
		}
		return new UrlEncodedFormEntity(pairs, getDefaultEncoder());
	}

	/**
	 * The data as one JSON object (application/json). Unless needsNoEncode, each string value
	 * is URL-encoded with encoder first.
	 */
	protected HttpEntity generateJsonEntity(HashMap<String, ?> data, String encoder, boolean needsNoEncode)
			throws UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		try {
			if (data != null) {
				for (Map.Entry<String, ?> e : data.entrySet()) {
					Object v = e.getValue();
					if (!needsNoEncode && v instanceof String) {
						// Only String values are encoded; numbers, booleans and other objects go
						// into the JSON unchanged, and null becomes JSON null, not an empty string
						// as in the form body.
						v = URLEncoder.encode((String) v, encoder);
					}
					json.put(e.getKey(), v == null ? JSONObject.NULL : v);
				}
			}
		} catch (org.json.JSONException e) {
			// JSONObject.put throws for a NaN or infinite number, which comes out here as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		StringEntity entity = new StringEntity(json.toString(), encoder);
		entity.setContentType("application/json; charset=" + encoder);
		return entity;
	}
}
