/*
 * Launches whichever activity the package manager names as the app's launch target, so tests go
 * through the manifest entry rather than naming a class. It sets the activity up fully, gives it
 * window focus, and drains the main looper so that the recreation this triggers has finished
 * before the controller is returned.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app as the launcher would, from the manifest's launcher intent. */
public final class Launcher {
    private Launcher() {
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // The first window focus measures the screen, picks the layout and recreates the screen.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
