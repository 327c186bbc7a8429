/*
 * Keeps process-wide server prefixes and the online game type as public static fields that any
 * code may reassign, plus two lookups that read check addresses from the ResourceLoader settings
 * on every call.
 */
package com.s1.lib.config;

import android.content.Context;

import com.s1.lib.internal.ResourceLoader;

/**
 * Server prefixes of the SDK, put before relative request paths by RequestBuilder.wrapUrl.
 * They start empty (no address is built in) and are set by the host, or switched by
 * RequestConfig.
 */
public class SkynetConfig {

	public static boolean DEBUG_VERSION = false;

	public static String SKYNET_FEED_URL = "";
	public static String SKYNET_SECURE_URL = "";
	public static String SKYNET_PAYMENT_URL = "";
	public static String SKYNET_SNS_URL = "";
	public static String SKYNET_ONLINE_FEED_URL = "";

	/**
	 * 0 means a stand-alone game; any other value is the online game type.
	 */
	public static int ONLINE_GAME_TYPE = 0;

	/**
	 * The check-game and common check addresses come from the settings (ResourceLoader keys
	 * check_game_url and common_check_url).
	 */
	public static String getCheckGameUrl(Context context) {
		// Gives null when the settings file or the key is missing, as ResourceLoader.getConfig
		// does.
		return ResourceLoader.getDefault(context).getConfig("check_game_url");
	}

	public static String getCommonCheckUrl(Context context) {
		return ResourceLoader.getDefault(context).getConfig("common_check_url");
	}

	public static boolean isOnlineGame() {
		// Any nonzero type, negative values included, counts as online.
		return ONLINE_GAME_TYPE != 0;
	}

	public static int getOnlineGameType() {
		return ONLINE_GAME_TYPE;
	}
}
