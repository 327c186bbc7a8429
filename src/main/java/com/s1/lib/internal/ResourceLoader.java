/*
 * Loads the properties file once into a process-wide singleton and answers lookups by key;
 * getDefault builds the singleton on its first call from the application context.
 */
package com.s1.lib.internal;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings (channel_id, channel_from, sdk_version, game_type, ...), read once from the
 * assets file CONFIG_FILE. A missing file or key gives null.
 */
public class ResourceLoader {

	static final String CONFIG_FILE = "skynet_config.properties";

	private static ResourceLoader sDefault;
	private final Properties mConfig = new Properties();

	private ResourceLoader(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			try {
				mConfig.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// no config file: every key reads as null
		}
	}

	/**
	 * Synchronized, so two threads calling for the first time cannot both read the file; the
	 * Context passed on later calls is ignored.
	 */
	public static synchronized ResourceLoader getDefault(Context context) {
		if (sDefault == null) {
			sDefault = new ResourceLoader(context.getApplicationContext());
		}
		return sDefault;
	}

	public String getConfig(String key) {
		return mConfig.getProperty(key);
	}
}
