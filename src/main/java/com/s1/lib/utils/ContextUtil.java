/*
 * Reads device and app facts from Android services: network state from the active NetworkInfo, a
 * persistent random id, the version name, the IMEI, the screen size, cpu0's maximum frequency and
 * the app label. Lookups that can fail return an empty string instead of throwing.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * Device and app facts the SDK puts in its User-Agent.
 */
public class ContextUtil {

	private static final String PREFS_NAME = "skynet_device";
	private static final String KEY_UUID = "uuid";

	/**
	 * True when a network is connected, so a server could be reached.
	 */
	public static boolean isServerReachable(Context context) {
		// Connected only means a network link is up; the server itself is never contacted.
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * A random UUID made on first use and kept in the app's preferences.
	 */
	public static synchronized String getUUID(Context context) {
		// Synchronized so two first calls cannot each store a different UUID; the id then lasts
		// until the app's data is cleared.
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "wifi", "mobile"... or "none" without a connected network.
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getTypeName().toLowerCase();
	}

	/**
	 * The IMEI, or "" when the phone state permission or the id is not available.
	 */
	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id != null ? id : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "widthxheight" in pixels.
	 */
	public static String getResolutionAsString(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height follow the current orientation, e.g. 1080x1920 in portrait but
		// 1920x1080 in landscape.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * The maximum frequency of cpu0 in kHz, or "" when it cannot be read.
	 */
	public static String getCpuFre() {
		try {
			BufferedReader r = new BufferedReader(
					new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			try {
				// The file holds a single number, so the first line, trimmed, is the whole value,
				// e.g. 1800000 for 1.8 GHz.
				String line = r.readLine();
				return line != null ? line.trim() : "";
			} finally {
				r.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLabel(Context context) {
		// loadLabel falls back to the package name when no label is set.
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label != null ? label.toString() : "";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network, so both callers report not
		// connected.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
