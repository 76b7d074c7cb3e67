/*
 * Schedules the end of the timer as a broadcast to AlarmBroadcastReceiver, with pre-alarms ten and
 * five minutes before it when enough time is left, and cancels all three together. Each alarm has
 * its own request code, so the three PendingIntents stay distinct and cancelAlarm can rebuild each
 * one to cancel it. Also reports whether RingService is running.
 */
package com.zalravan.ut_app.uttimer.alarms;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalravan.ut_app.uttimer.AlarmBroadcastReceiver;
import com.zalravan.ut_app.uttimer.MainActivity;
import com.zalravan.ut_app.uttimer.RingService;

import java.util.Calendar;

public class AlarmUtil {

    public static final int REQUEST_CODE_TIMER = 100;
    public static final int REQUEST_CODE_PRE_ALARM_TEN = 200;
    public static final int REQUEST_CODE_PRE_ALARM_FIVE = 300;
    private Context context;
    private AlarmManager mAlarmManager;

    public AlarmUtil(Context context) {
        this.context = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The end time is now plus millisLeft, and the pre-alarms are computed from the same remaining
     * time.
     */
    public void scheduleAlarm(long millisLeft) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, (int) millisLeft);
        setAlarmManager(c, getPendingIntent());
        schedulePreAlarm(millisLeft);
    }

    public void schedulePreAlarm(long millisLeft) {
        // The ten-minute pre-alarm needs at least ten minutes and one second left. For 900000 ms
        // it fires after 300000 ms and the five-minute one after 600000 ms; for 400000 ms only the
        // five-minute one is set.
        if (millisLeft >= 601000) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MILLISECOND, (int) millisLeft - 600000);
            setAlarmManager(c, getPendingIntent10());
        }
        if (millisLeft >= 301000) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MILLISECOND, (int) millisLeft - 300000);
            setAlarmManager(c, getPendingIntent5());
        }
    }

    public void cancelAlarm() {
        mAlarmManager.cancel(getPendingIntent());
        mAlarmManager.cancel(getPendingIntent10());
        mAlarmManager.cancel(getPendingIntent5());
    }

    public boolean isRingServiceWorking() {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares class names only.
            if (RingService.class.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    private void setAlarmManager(Calendar c, PendingIntent pendingIntent) {
        if (mAlarmManager != null) {
            // On Android 5 and up the alarm is set as an alarm clock, with MainActivity as the
            // intent shown for it; Android 4.4 uses an exact wakeup alarm, and older versions a
            // plain wakeup alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(c.getTimeInMillis(), getShowIntent()), pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
            else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
            }
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // Unlike the two pre-alarm intents, this one carries no requestCode extra, so the extra is
        // absent when the final alarm fires.
        return PendingIntent.getBroadcast(context, REQUEST_CODE_TIMER, intent, 0);
    }

    private PendingIntent getPendingIntent10(){
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // The extra repeats the request code, so the broadcast itself says which pre-alarm fired.
        intent.putExtra("requestCode", REQUEST_CODE_PRE_ALARM_TEN);

        return PendingIntent.getBroadcast(context, REQUEST_CODE_PRE_ALARM_TEN, intent, 0);
    }

    private PendingIntent getPendingIntent5(){
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.putExtra("requestCode", REQUEST_CODE_PRE_ALARM_FIVE);

        return PendingIntent.getBroadcast(context, REQUEST_CODE_PRE_ALARM_FIVE, intent, 0);
    }

    private PendingIntent getShowIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
