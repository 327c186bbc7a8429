/*
 * Holds endpoint URLs and an exp value read from the result object of a JSON reply; parseJson
 * builds instances.
 */
package com.s1.lib.internal;

import android.text.TextUtils;

import com.s1.lib.config.SkynetConfig;

import org.json.JSONObject;

public class UrlAddress {
	public String feed;
	public String secure;
	public String payment;
	public int exp;
	public String sns_feed;
	
	/**
	 * Returns null for unparsable JSON, a missing result or field, any empty URL, exp of zero or
	 * less, or a URL not starting with "http". For example, exp 0 gives null even when all URLs
	 * are valid.
	 */
	public static UrlAddress parseJson(String json) {
		UrlAddress address = null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject jobj = obj.getJSONObject("result");
			address = new UrlAddress();
			address.feed = jobj.getString("feed");
			address.secure = jobj.getString("secure");
			address.payment = jobj.getString("payment");
			address.sns_feed = jobj.getString("sns_feed");
			address.exp = jobj.getInt("exp");
			if (!(TextUtils.isEmpty(address.feed) || TextUtils.isEmpty(address.secure)
			        || TextUtils.isEmpty(address.payment) || TextUtils.isEmpty(address.sns_feed) || address.exp <= 0)) {
				if (!address.feed.startsWith("http") || !address.secure.startsWith("http")
				        || !address.payment.startsWith("http") || !address.sns_feed.startsWith("http")) {
					return null;
				}
			} else {
				address = null;
			}
		} catch (Exception e) {
			if (SkynetConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
			address = null;
		}
		return address;
	}
}
