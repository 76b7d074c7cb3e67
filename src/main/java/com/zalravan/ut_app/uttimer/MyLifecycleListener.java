/*
 * Tracks whether any of the app's activities is visible by keeping one static counter that
 * onActivityStarted raises and onActivityStopped lowers. Every instance and every static caller
 * shares that counter, and the other callbacks leave it unchanged. isApplicationInForeground
 * reports true while the count is above zero, for example after one activity has started and none
 * has stopped.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so services can tell whether the app is in the foreground.
 */
public class MyLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private static int startedCount = 0;

    public static boolean isApplicationInForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
