/*
 * Holds the timer's current state code, which starts at STOP, and persists every code it is given
 * through PrefUtil.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.content.Intent;

public class TimerState {
    public static final int ZERO = 0;
    public static final int STOP = 1;
    public static final int PAUSE = 2;
    public static final int RUNNING = 3;
    private int code = STOP;
    private final Context context;
    private final PrefUtil prefUtil;

    TimerState(Context context) {
        this.context = context;
        prefUtil = new PrefUtil(context);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        // Only a real change saves the code and sends the TIMER_STATE_CHANGED broadcast, so
        // setting the same code again sends nothing.
        if (this.code != code) {
            prefUtil.saveTimerStateCode(code);
            context.sendBroadcast(new Intent("TIMER_STATE_CHANGED"));
        }
        this.code = code;
    }

    /**
     * Persists the code without a broadcast, even when it differs from the current one.
     */
    public void setInitialCode(int code) {
        prefUtil.saveTimerStateCode(code);
        this.code = code;
    }

    public boolean codeEquals(int code) {
        return this.code == code;
    }
}
