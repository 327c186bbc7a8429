/*
 * Finishes activities from the list kept by ActivityCollectorUtils, skipping any that are already
 * finishing. finishAll closes every one, and forwardToHome spares MainActivity instances.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;

import com.lanvano.health.android.activity.CompleteMaterialActivity;
import com.lanvano.health.android.activity.MainActivity;

import java.util.List;

/**
 * activity搜集管理
 */
public class ActivityCollector {
	
	
	public static void finishAll() {
		List<Activity> list = ActivityCollectorUtils.getActivityList();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void forwardToHome() {
		Activity act = getActivity();
		// getActivity reads the last entry of the list; when that entry is a
		// CompleteMaterialActivity, forwardToHome returns without finishing anything.
		if (act != null && act instanceof CompleteMaterialActivity)
			return;
		List<Activity> list = ActivityCollectorUtils.getActivityList();
		for (Activity activity : list) {
			if (activity instanceof MainActivity)
				continue;
			if (!activity.isFinishing()) 
				activity.finish();
		}
	}


	public static Activity getActivity() {
		return ActivityCollectorUtils.getActivityList().getLast();
	}
	
	

}
