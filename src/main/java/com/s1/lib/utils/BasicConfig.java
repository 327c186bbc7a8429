/*
 * Wraps one private SharedPreferences file held in a static field; init sets it, and any getter or
 * setter called before init hits the null field and throws.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store (a SharedPreferences file); init must run before the getters.
 */
public class BasicConfig {

	private static final String PREFS_NAME = "skynet_basic_config";
	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the key was never stored.
	 */
	public static String getString(String key) {
		return sPrefs.getString(key, null);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored.
		sPrefs.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		return sPrefs.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		sPrefs.edit().putBoolean(key, value).commit();
	}
}
