/*
 * Persists small pieces of user data in one private SharedPreferences file, using typed int,
 * boolean and string getters and setters that each open the file by name. The logged-in user's
 * detail bean is stored there as Gson JSON under USER_INFO. cacheUserBean writes it, either from a
 * given bean or from the UserBean singleton, and assignUserBean reads it back into that singleton,
 * so a cache call must come before a restore for anything to load. Every save uses commit, which
 * writes synchronously on the calling thread.
 */
package com.lanvano.health.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.entity.UserDetailBean;
import com.google.gson.Gson;

/**
 * 用户临时数据的SharedPreferences读写工具
 */

public class UserTempData {
	/**
	 * Name of the single preferences file shared by every read, write and clear below.
	 */
	private static final String FILE_NAME = "user_temp_data";
	public static final String USER_INFO = "user_info";

	public static void cacheUserBean(Context context, UserDetailBean bean) {
		if (null == bean || null == context) {
			return;
		}
		saveSpDataString(context, USER_INFO, new Gson().toJson(bean));
	}
	public static void cacheUserBean(Context context) {
		if (null == context) {
			return;
		}
		saveSpDataString(context, USER_INFO, new Gson().toJson(UserBean.getInstance().getUserDetailBean()));
	}

	/**
	 * Does nothing when no JSON is stored, leaving the singleton as it was; otherwise Gson
	 * rebuilds the bean and it is handed to init.
	 */
	public static void assignUserBean(Context context) {
		UserBean bean = UserBean.getInstance();
		String json = readSpDataString(context, USER_INFO, "");
		if (!TextUtils.isEmpty(json)) {
			UserDetailBean detailBean = new Gson().fromJson(json, UserDetailBean.class);
			bean.init(detailBean);
		}
	}

	public static int readSpDataInt(Context context, String strKey,
                                    int defaultInt) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return spf.getInt(strKey, defaultInt);
	}

	public static void saveSpDataInt(Context context, String strKey,
                                     int intValue) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spfEditor = spf.edit();
		spfEditor.putInt(strKey, intValue);
		spfEditor.commit();
	}

	public static boolean readSpDataBoolean(Context context, String strKey,
                                            boolean defaultInt) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return spf.getBoolean(strKey, defaultInt);
	}

	public static void saveSpDataBoolean(Context context, String strKey,
			boolean intValue) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spfEditor = spf.edit();
		spfEditor.putBoolean(strKey, intValue);
		spfEditor.commit();
	}

	public static String readSpDataString(Context context, String strKey,
                                          String defaultStr) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return spf.getString(strKey, defaultStr);
	}

	public static void saveSpDataString(Context context, String strKey,
										String strValue) {
		SharedPreferences spf = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spfEditor = spf.edit();
		spfEditor.putString(strKey, strValue);
		spfEditor.commit();
	}
	
	/**
	 * Removes every key in the file, including the cached user JSON, not just one value.
	 */
	public static void clearValue(Context mContext) {
		SharedPreferences spf = mContext.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		spf.edit().clear().commit();
	}

}
