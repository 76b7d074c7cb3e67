/*
 * Robolectric tests that drive the timer screen through real button clicks, then send the app's
 * scheduled AlarmManager alarms by request code and run the service each broadcast starts. Time
 * moves only when the main looper is idled, so each test advances the clock explicitly to reach
 * the end alarm, the ring's auto-stop and the pre-alarm timeouts. Request code 100 is the end
 * alarm that starts RingService, and 200 and 300 are the ten- and five-minute warnings that start
 * PreAlarmService. The ring checks cover the foreground notification, looping playback on the
 * right stream, vibration, the window flags set while ringing, and how the screen resets
 * afterwards.
 */
package com.zalravan.ut_app.uttimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Moves the main-looper clock forward by ms and runs every task that falls due, which is how
     * countdowns, delays and auto-stops happen in these tests.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling for zero runs what the click posted without moving the clock.
        idle(0);
    }

    /**
     * Joins the countdown text and the button label with a space, so one assert checks both. For
     * example, after a reset this gives 01:00 followed by the start label.
     */
    private String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_countdown)).getText() + " "
                + ((Button) a.findViewById(R.id.btn_start_pause)).getText();
    }

    /** Fires the scheduled alarm with this request code and runs the service it starts. */
    private <T extends Service> ServiceController<T> fire(Class<T> type, int code) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only alarms whose PendingIntent carries the given request code are sent; the others stay
        // scheduled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code) alarm.operation.send();
        }
        idle(0);
        Intent started = shadowOf(app).getNextStartedService();
        // A null type means the broadcast is expected to start no service, as when pre-alarms are
        // turned off.
        if (type == null) {
            assertNull(started);
            return null;
        }
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The service is built from the intent the broadcast started, so it sees the same extras,
        // and then it is given one start command.
        ServiceController<T> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
        idle(0);
        return service;
    }

    /** Starts a one-minute run on the timer screen and fires its end alarm. */
    private ServiceController<RingService> ringAfterOneMinute(Activity a) throws Exception {
        // After a reset the screen shows 01:00, which confirms that btn_plus1 presets one minute.
        click(a, R.id.btn_plus1);
        click(a, R.id.btn_start_pause);
        // One full minute of idling runs the countdown to zero, so the end alarm is due.
        idle(60000);
        return fire(RingService.class, 100);
    }

    /** Chooses timer2 as the time-up sound; returns the data source the ring service plays. */
    private DataSource timer2() {
        new PrefUtil(app).saveTimerSound(R.raw.timer2);
        return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.timer2));
    }

    private void setUpRing(boolean vibrate) {
        // Vibration is switched under the timer_vibration key in the default preferences, which
        // the ring service reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("timer_vibration", vibrate).commit();
        new PrefUtil(app).saveTimerVolume(4);
        // Registers the sound as a one-hour clip with no preparation delay, so playback never ends
        // by itself and any stop must come from the service.
        ShadowMediaPlayer.addMediaInfo(timer2(), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /**
     * Covers a full ring. It checks the notification's content and tap target, looping playback on
     * the alarm stream at the saved volume of 4, and a repeating vibration. It also checks the
     * wake-up window flags while RingService runs, and that pressing the button stops the ring and
     * restores the preset minute.
     */
    @Test
    public void timeUpRingsUntilStop() throws Exception {
        setUpRing(true);
        ActivityController<Activity> screen = Launcher.launch();
        Activity a = screen.get();
        ServiceController<RingService> ring = ringAfterOneMinute(a);

        Notification n = shadowOf(ring.get()).getLastForegroundNotification();
        assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.notif_title_time_up), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notif_msg_time_up), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service's mediaPlayer field is read by reflection, to inspect the player's state
        // through its shadow.
        MediaPlayer player = ReflectionHelpers.getField(ring.get(), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // A repeat index of 0 makes the vibrator loop the whole 550 and 800 ms pattern until it is
        // cancelled.
        assertArrayEquals(new long[] {550, 800}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        assertEquals("00:00 停止", shown(a));

        // The shadow ActivityManager lists only the services set here, so RingService is
        // registered as running. Pausing and resuming the screen then lets it notice the ring and
        // set show-when-locked and turn-screen-on.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, RingService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        screen.pause().resume();
        assertTrue(shadowOf(a).getShowWhenLocked());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);

        // Pressing the button while ringing asks the system to stop RingService. Robolectric only
        // records that request, so the test destroys the service by hand before checking the
        // player and the vibrator.
        click(a, R.id.btn_start_pause);
        assertEquals(RingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ring.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrator.isVibrating());
        assertEquals("01:00 开始", shown(a));
        assertFalse(shadowOf(a).getShowWhenLocked());
    }

    /**
     * With vibration off and the music stream chosen, the ring must stop itself after exactly
     * sixty seconds. This must hold both while the screen is shown and when the screen was
     * destroyed before time-up and is launched again afterwards.
     */
    @Test
    public void autoStopResetsTheScreenShownOrOpenedLater() throws Exception {
        setUpRing(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_music_volume", true).commit();
        ActivityController<Activity> screen = Launcher.launch();
        Activity a = screen.get();
        ServiceController<RingService> ring = ringAfterOneMinute(a);
        MediaPlayer player = ReflectionHelpers.getField(ring.get(), "mediaPlayer");
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(player).getTheAudioStreamType());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // After 59 seconds the sound is still playing; the next second reaches the auto-stop
        // point.
        idle(59000);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(ring.get()).isStoppedBySelf());
        assertEquals("01:00 开始", shown(a));

        click(a, R.id.btn_start_pause);
        // The screen is fully destroyed, so the second ring happens with no timer screen alive,
        // and the fresh launch afterwards must show the reset state.
        screen.pause().stop().destroy();
        idle(60000);
        ring = fire(RingService.class, 100);
        idle(60000);
        assertTrue(shadowOf(ring.get()).isStoppedBySelf());
        assertEquals("01:00 开始", shown(Launcher.launch().get()));
    }

    @Test
    public void unreadableSoundStillAutoStops() throws Exception {
        // setDataSource throws for this sound, so the service has to get through the auto-stop
        // with a player that never loaded.
        ShadowMediaPlayer.addException(timer2(), new IOException("unreadable"));
        Activity a = Launcher.launch().get();
        ServiceController<RingService> ring = ringAfterOneMinute(a);
        MediaPlayer player = ReflectionHelpers.getField(ring.get(), "mediaPlayer");
        // With ASSERT, any call the unloaded player does not allow fails the test, so the
        // auto-stop must touch the player only in allowed ways.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        idle(60000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(ring.get()).isStoppedBySelf());
        assertEquals("01:00 开始", shown(a));
    }

    /**
     * Two preset buttons build a run long enough for both warnings. Each warning must show its own
     * icon and title, play the pre_alarm sample once, give one vibration pulse, and stop its
     * service after exactly three seconds.
     */
    @Test
    public void preAlarmsTenAndFiveMinutesBefore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("timer_vibration", true).commit();
        Activity a = Launcher.launch().get();
        click(a, R.id.btn_plus0);
        click(a, R.id.btn_plus1);
        click(a, R.id.btn_start_pause);
        // The three arrays are matched by index: code 200 goes with the ten-minute icon and title,
        // and code 300 with the five-minute ones.
        int[] codes = {200, 300};
        int[] icons = {R.drawable.ic_notif10, R.drawable.ic_notif5};
        String[] titles = {"10 minutes left", "5 minutes left"};
        for (int i = 0; i < 2; i++) {
            ServiceController<PreAlarmService> pre = fire(PreAlarmService.class, codes[i]);
            Notification n = shadowOf(pre.get()).getLastForegroundNotification();
            assertEquals(icons[i], n.getSmallIcon().getResId());
            assertEquals(titles[i], n.extras.getString(Notification.EXTRA_TITLE));
            ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(pre.get(), "soundPool"));
            // SoundPool plays only after its sample has loaded, so the load is reported by hand. A
            // loop value of 0 then means the sample plays once with no repeat.
            pool.notifyResourceLoaded(R.raw.pre_alarm, true);
            assertEquals(1, pool.getResourcePlaybacks(R.raw.pre_alarm).size());
            assertEquals(0, pool.getResourcePlaybacks(R.raw.pre_alarm).get(0).loop);
            // The warning vibrates as a single 500 ms pulse, not as a pattern.
            assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
            // The service must still be running at 2999 ms and must have stopped itself at 3000
            // ms.
            idle(2999);
            assertFalse(shadowOf(pre.get()).isStoppedBySelf());
            idle(1);
            assertTrue(shadowOf(pre.get()).isStoppedBySelf());
        }

        // An intent with request code 400, delivered straight to the receiver, must start no
        // service.
        new AlarmBroadcastReceiver().onReceive(app, new Intent().putExtra("requestCode", 400));
        assertNull(shadowOf(app).getNextStartedService());
        // Once pre_alarm is off, sending the same two warning alarms again must start nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pre_alarm", false).commit();
        fire(null, 200);
        fire(null, 300);
    }
}
