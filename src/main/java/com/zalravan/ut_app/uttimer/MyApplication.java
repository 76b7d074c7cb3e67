/*
 * Keeps state shared by the app's screens: one TimerState created at startup and one toast that is
 * replaced rather than stacked. Startup also registers a lifecycle listener and clears preferences
 * that are not used.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.multidex.MultiDex;

public class MyApplication extends Application {
    //    共有するパラメータ
    private Toast cancelableToast;
    private TimerState mTimerState;


    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(new MyLifecycleListener());
        super.onCreate();

        PrefUtil prefUtil = new PrefUtil(this);

        //サポートしていない/使用しない設定データをクリア
        prefUtil.initNotUsedPref();

        // Created once per process, so every activity calling getTimerState shares this instance.
        mTimerState = new TimerState(this);


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public TimerState getTimerState() {
        return mTimerState;
    }

    public void showCancelableToast(String message, int duration) {
        // Cancelling the previous toast first means repeated calls, such as reaching the 10-hour
        // limit several times, show only the latest message.
        if(cancelableToast != null) cancelableToast.cancel();
        cancelableToast = Toast.makeText(this, message, duration);
        cancelableToast.show();
    }

}
