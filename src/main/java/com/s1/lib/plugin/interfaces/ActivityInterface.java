/*
 * Contract for an activity plugin: checking whether an activity exists, showing the registration
 * and ranking screens, registering a player, reporting scores, and fetching activity lists and
 * rewards; calls that take time answer through a PluginResultHandler.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

public interface ActivityInterface extends PluginInterface {

	boolean isExistActivity();

	void showRegistInfoView(Activity activity, PluginResultHandler handler);

	void showRankView(Activity activity, PluginResultHandler handler);

	String getActivityInfo();

	void onUserLogin();

	void register(String name, String phone, PluginResultHandler phandler);

	void reportActivityScore(float activityScore, String userActivityId, boolean silent);

	void getActivityList(int activityType, PluginResultHandler phandler);

	void getActivityRewards(String userActivityId, PluginResultHandler phandler);
}
