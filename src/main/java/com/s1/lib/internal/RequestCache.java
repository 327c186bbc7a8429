/*
 * Caches response strings in BasicConfig storage, encrypted with CryptUtils under a fixed key,
 * each with its own lifetime. saveContent joins the content, the lifetime in milliseconds and the
 * save time, using KEY as the separator. getContent decrypts and splits that record. It returns
 * the content only if the lifetime has not yet passed and the content parses as a JSON object;
 * otherwise it returns an empty string.
 */
package com.s1.lib.internal;

import android.text.TextUtils;

import com.s1.lib.utils.BasicConfig;
import com.s1.lib.utils.CryptUtils;
import com.s1.lib.utils.LogUtil;

import org.json.JSONObject;

public class RequestCache {
	private static final String TAG = "RequestCache";
	private static RequestCache instance = null;
	private static byte[] sync = {};
	private final String KEY = "_T_em_pCa_che_";
	private CryptUtils mCrypt;
	public static RequestCache getInstance(){
		if(instance == null){
			synchronized (sync) {
				if(instance == null){
					instance = new RequestCache();
				}
			}
		}
		return instance;
	}
	
	private RequestCache(){
		mCrypt = new CryptUtils(KEY);
	}
	
	public void saveContent(String identify, String content, long time){
		// The caller passes the lifetime in seconds; it is stored in milliseconds.
		time = time*1000;
		// Example: content "{}" with time 60 stores "{}", KEY, "60000", KEY and the current
		// millis. Content that itself contains KEY splits into more than three parts and is never
		// returned.
		String st = content + KEY + time + KEY + System.currentTimeMillis();
		st = mCrypt.encrypt(st);
		BasicConfig.putString(identify, st);
	}

	public String getContent(String identify){
		String res = "";
		try{
			String _st = BasicConfig.getString(identify);
			if(!TextUtils.isEmpty(_st)){
				_st = mCrypt.decrypt(_st);
				LogUtil.i(TAG, "key:" + identify + "\ncontent:" + _st);
				String[] temp = _st.split(KEY);
				if(temp.length == 3){
					long cachetime = Long.parseLong(temp[1]);
					long time = Long.parseLong(temp[2]);
					long now = System.currentTimeMillis();
					long c = now - time;
					LogUtil.d(TAG, "last_cache_time: "+time+" now_time: "+now+" time_interval: "+c+" cache_time: "+cachetime);
					// Example: saved at 1000 with lifetime 60000 and read at 50000, c is 49000,
					// which is a hit. abs() means a save time in the future, after a clock change,
					// is also judged by its distance.
					if(Math.abs(c) < cachetime){
						res = temp[0];
					}
				}
				// throws if the cached content is not valid JSON
				new JSONObject(res);
				
			}
		}catch(Exception ex){
			// Expired, malformed and non-JSON entries all end here: the empty result fails the
			// JSON check too, so callers always get an empty string and never null.
			ex.printStackTrace();
			res = "";
		}
		return res;
	}
}
