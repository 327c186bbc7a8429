/*
 * Switches the global SkynetConfig service addresses to another set when requests fail.
 * switchCDNByNetwork runs on a timeout, IO error or 404 while the server is reachable and no cache
 * switch is in effect. It fetches an encrypted address list from a check URL, falling back to a
 * common check URL, stores the list and its expiry in default SharedPreferences, and applies it.
 * switchCDNByCache reuses that stored list while it is unexpired. Both return true only when the
 * addresses actually changed.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.ContextUtil;
import com.s1.lib.utils.CryptUtils;

public class RequestConfig {
	
	private static final String TAG = "RequestConfig";
	
	/**
	 * True after the last switch came from the cache; while it is set, switchCDNByNetwork returns
	 * false at once. It lives only in memory.
	 */
	public static boolean isCacheSwith = false;
	
	public static boolean switchCDNByNetwork(Context context, ServerError error) {
		if(ContextUtil.isServerReachable(context)
						&& ((error == ResponseWrapper.TIMEOUT_ERROR
						|| error == ResponseWrapper.IO_ERROR||error.err_code==404)&&isCacheSwith==false)){
			//请求CheckGame接口，测试网络是否可用
			RequestExecutor.RequestBuilder builder = new RequestExecutor.RequestBuilder();
			builder.setMethod("GET");
			builder.setUrl(SkynetConfig.getCheckGameUrl(context));
			builder.setFlags(0);
			builder.setParams(null);
			builder.setTimeout(8000L);
			BaseRequest request = builder.build();
			BaseResponse response = request.makeRequest();
			ResponseWrapper wrapper = new ResponseWrapper(response);
			// On success the result is used as the raw response string; a ServerError means the
			// check endpoint was unreachable.
			Object object = wrapper.asObject(null);
			if(object instanceof ServerError){
				//CheckGame接口访问不到，再尝试通用检测接口
				builder = new RequestExecutor.RequestBuilder();
				builder.setMethod("GET");
				builder.setUrl(SkynetConfig.getCommonCheckUrl(context));
				builder.setTimeout(8000L);
				request = builder.build();
				response = request.makeRequest();
				wrapper = new ResponseWrapper(response);
				object = wrapper.asObject(null);
				if(object instanceof ServerError){
					//通用检测接口也访问不到，直接返回false
					return false;
				}
			}
			String resultString = ((String)object).trim();
			// At least 11 characters are needed, since decryttAddress takes a 2-character type and
			// an 8-character key before the cipher text.
			if(TextUtils.isEmpty(resultString)||resultString.length()<=10){
				return false;
			}
			//解密并解析地址信息
			String jsonString = decryttAddress(resultString);
			UrlAddress urls = UrlAddress.parseJson(jsonString);
			if(urls == null){
				return false;
			}
			//设置过期时间
			long exp = System.currentTimeMillis()+urls.exp*1000;
			// The list is stored still encrypted, and before the comparison below, so
			// switchCDNByCache can reuse it even when nothing changes now.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("address_exp", exp).commit();
			//保存加密的地址字符串
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("address_string", resultString).commit();
			// If all four addresses already match, nothing is switched and false tells the caller
			// a retry would hit the same servers.
			if(SkynetConfig.SKYNET_FEED_URL.equals(urls.feed)&&SkynetConfig.SKYNET_SECURE_URL.equals(urls.secure)
					&&SkynetConfig.SKYNET_PAYMENT_URL.equals(urls.payment)&&SkynetConfig.SKYNET_SNS_URL.equals(urls.sns_feed)){
				if(SkynetConfig.DEBUG_VERSION){
					Log.d(TAG, "already the latest");
				}
				return false;
			}
			
			SkynetConfig.SKYNET_FEED_URL = urls.feed;
			SkynetConfig.SKYNET_SECURE_URL = urls.secure;
			SkynetConfig.SKYNET_PAYMENT_URL = urls.payment;
			SkynetConfig.SKYNET_SNS_URL = urls.sns_feed;
			// Addresses taken from the network leave the network path enabled for later failures.
			isCacheSwith = false;
			
			if(SkynetConfig.DEBUG_VERSION){
				System.out.println("switch cdn by network");
			}
			
			//如果轮训地址下的可用地址与当前使用的地址不同，就切换为轮询地址并返回true
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean switchCDNByCache(Context context) {
		
		//没过期只从缓存中取
		long expTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("address_exp", 0);
		// The default of 0 means nothing was ever stored, so that case counts as expired and
		// returns false.
		if(System.currentTimeMillis()<expTime){
			if(SkynetConfig.DEBUG_VERSION){
				Log.d(TAG, "not expire");
			}
			String encrytedString = PreferenceManager.getDefaultSharedPreferences(context).getString("address_string", "");
			String jsonString = decryttAddress(encrytedString);
			//json解析地址信息
			UrlAddress urls = UrlAddress.parseJson(jsonString);
			if(urls == null){
				return false;
			}
			if(SkynetConfig.SKYNET_FEED_URL.equals(urls.feed)&&SkynetConfig.SKYNET_SECURE_URL.equals(urls.secure)
					&&SkynetConfig.SKYNET_PAYMENT_URL.equals(urls.payment)&&SkynetConfig.SKYNET_SNS_URL.equals(urls.sns_feed)){
				if(SkynetConfig.DEBUG_VERSION){
					Log.d(TAG, "already the latest");
				}
				return false;
			}
			SkynetConfig.SKYNET_FEED_URL = urls.feed;
			SkynetConfig.SKYNET_SECURE_URL = urls.secure;
			SkynetConfig.SKYNET_PAYMENT_URL = urls.payment;
			SkynetConfig.SKYNET_SNS_URL = urls.sns_feed;
			// From now on switchCDNByNetwork skips its check until this flag is cleared.
			isCacheSwith = true;

			//如果轮训地址下的可用地址与当前使用的地址不同，就切换为轮询地址并返回true
			if(SkynetConfig.DEBUG_VERSION){
				System.out.println("switch cdn by cache");
			}
			
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 解密地址字符串：前2位为加密类型，接着8位为密钥，其余为密文
	 * @param encrytString
	 * @return
	 */
	private static String decryttAddress(String encrytString) {
		// Layout example: "01" plus an 8-character key plus cipher text uses CryptUtils with that
		// key, "02" uses AESUtils, and any other type returns null. The substring calls sit
		// outside the try, so input shorter than 10 characters throws to the caller.
		String encryptType = encrytString.substring(0, 2);
		String encryptKey = encrytString.substring(2, 10);
		String encryptedString = encrytString.substring(10);
		String jsonString = null;
		try {	
			if(encryptType.equals("01")){
				CryptUtils cryptUtils = new CryptUtils(encryptKey);
				jsonString = cryptUtils.decrypt(encryptedString);
			}else if(encryptType.equals("02")){
				jsonString = AESUtils.decrypt(encryptKey, encryptedString);
			}
		} catch (Exception e) {
			// Decryption failures are swallowed and the method returns null.
			if(SkynetConfig.DEBUG_VERSION){
				e.printStackTrace();}
		}
		return jsonString;
	}

}
