/*
 * Supplies empty ActivityInterface defaults, so an activity plugin overrides only what it
 * supports: isExistActivity reports false, getActivityInfo returns null, and the view, login,
 * registration, score and list calls do nothing, so these defaults never call a caller's
 * PluginResultHandler back.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class ActivityAbstract extends Plugin implements ActivityInterface {

	@Override
	public boolean isExistActivity() {
		return false;
	}

	@Override
	public void showRegistInfoView(Activity activity, PluginResultHandler handler) {

	}

	@Override
	public void showRankView(Activity activity, PluginResultHandler handler) {
	}

	@Override
	public String getActivityInfo() {
		return null;
	}

	@Override
	public void onUserLogin() {

	}

	@Override
	public void register(String name, String phone, PluginResultHandler phandler) {

	}

	@Override
	public void reportActivityScore(float activityScore, String userActivityId, boolean silent) {

	}

	@Override
	public void getActivityList(int activityType, PluginResultHandler phandler) {

	}

	@Override
	public void getActivityRewards(String userActivityId, PluginResultHandler phandler) {

	}
}
