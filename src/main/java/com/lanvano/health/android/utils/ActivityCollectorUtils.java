/*
 * init registers lifecycle callbacks that add an activity when it is created and remove it when it
 * is destroyed, so the shared static list holds the live activities in creation order. Call it
 * once, from the Application, before any activity starts. Activities created earlier are missing,
 * and a second call registers another set of callbacks that adds each activity twice.
 */
package com.lanvano.health.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * Keeps the app's live activities, oldest first, through the application's lifecycle callbacks.
 */
public class ActivityCollectorUtils {

    private static final LinkedList<Activity> sActivities = new LinkedList<>();

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static LinkedList<Activity> getActivityList() {
        // Returns the live list, not a copy: callers see later changes, and anything they remove
        // is gone for the callbacks too.
        return sActivities;
    }
}
