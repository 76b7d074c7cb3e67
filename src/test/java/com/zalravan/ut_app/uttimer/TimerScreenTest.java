/*
 * Drives MainActivity under Robolectric by clicking its views and running the main looper. It then
 * checks the countdown text, button labels and visibilities, toasts, the alarm clocks the timer
 * schedules, sound playbacks and the alarm-stream volume. Every test first calls launch(), which
 * stores the activity for the helpers. tap clicks views in order and flushes the looper before it
 * reads txt_countdown. idle advances the looper clock so that a running countdown ticks.
 * Preferences and saved timers are written before launch, except where a test checks a change made
 * while the screen is open.
 */
package com.zalravan.ut_app.uttimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalravan.ut_app.uttimer.alarms.Alarm;
import com.zalravan.ut_app.uttimer.alarms.AlarmStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow's scheduled list shows which alarm clocks the timer has set, and an empty list
     * shows it cancelled them.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set only by launch(), so no helper may run before launch() in a test.
     */
    private Activity a;

    private ActivityController<Activity> launch() throws Exception {
        ActivityController<Activity> c = Launcher.launch();
        a = c.get();
        return c;
    }

    /**
     * Flushing once after all the clicks runs whatever they posted, so the text returned reflects
     * the whole sequence. Calling tap() with no ids only flushes and reads the countdown.
     */
    private String tap(int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return ((TextView) a.findViewById(R.id.txt_countdown)).getText().toString();
    }

    private String label(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Moves the paused main looper's clock forward, running every tick due in that span.
     */
    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void setTimeRole0() throws Exception {
        launch();
        // Default role: btn_plus1 adds one minute and btn_plus2 adds ten seconds, so 1 + 1 minutes
        // and 10 seconds give 02:10.
        assertEquals("02:10", tap(R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus2));
        assertEquals("01:10", tap(R.id.btn_minus1));
        // Taking ten minutes from 01:10 shows 00:00, so subtraction stops at zero.
        assertEquals("00:00", tap(R.id.btn_minus0));
        for (int i = 0; i < 60; i++) tap(R.id.btn_plus0);
        assertNull(ShadowToast.getLatestToast());
        // Sixty +10-minute taps reach the 600:00 cap with no toast. The next +1 tap leaves the
        // time at 600:00 and shows the max-time warning.
        assertEquals("600:00", tap(R.id.btn_plus3));
        assertEquals(a.getString(R.string.toast_warning_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setTimeRole2() throws Exception {
        // The role is committed before launch so that the labels read right after launch already
        // follow it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("button_role", "2").commit();
        launch();
        int[] ids = {R.id.btn_plus0, R.id.btn_plus1, R.id.btn_plus2, R.id.btn_plus3,
                R.id.btn_minus0, R.id.btn_minus1, R.id.btn_minus2, R.id.btn_minus3};
        String[] labels = {"+1", "+10", "+5", "+1", "-1", "-10", "-5", "-1"};
        for (int i = 0; i < 8; i++) assertEquals(labels[i], label(ids[i]));
        // Under role 2, btn_plus0 adds a minute and the others add seconds: 60 + 10 + 5 + 1 = 76
        // s, shown as 01:16. The minus taps then remove 1 s, 5 s, 10 s and finally one minute.
        assertEquals("01:16", tap(R.id.btn_plus0, R.id.btn_plus1, R.id.btn_plus2, R.id.btn_plus3));
        assertEquals("01:15", tap(R.id.btn_minus3));
        assertEquals("01:10", tap(R.id.btn_minus2));
        assertEquals("01:00", tap(R.id.btn_minus1));
        assertEquals("00:00", tap(R.id.btn_minus0));
    }

    @Test
    public void startPauseResumeReset() throws Exception {
        launch();
        // Starting at zero changes nothing: no alarm is set and the button keeps its start label.
        assertEquals("00:00", tap(R.id.btn_start_pause)); // nothing to run
        assertEquals("开始", label(R.id.btn_start_pause));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        long before = System.currentTimeMillis();
        // 02:10 is 130 s, so the alarm must fire 130 to 131 s after before; the extra second
        // covers the time taken by the taps.
        tap(R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus2, R.id.btn_start_pause);
        assertEquals("暂停", label(R.id.btn_start_pause));
        // While the timer runs, reset keeps its space but is hidden, the step buttons leave the
        // layout, the strip is hidden and the ad view shows.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_reset).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_plus1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.my_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        long end = set.get(0).getAlarmClockInfo().getTriggerTime() - before;
        assertTrue(end >= 130000 && end < 131000);
        // The alarm's PendingIntent targets AlarmBroadcastReceiver, so that receiver is woken when
        // time runs out.
        assertEquals(AlarmBroadcastReceiver.class.getName(),
                shadowOf(set.get(0).operation).getSavedIntent().getComponent().getClassName());
        // Two looper seconds tick 02:10 down to 02:08.
        idle(2);
        assertEquals("02:08", tap());

        // Pausing cancels the alarm and leaves an animation on the countdown. Two more seconds
        // then change nothing, and +1 minute gives 03:08.
        tap(R.id.btn_start_pause);
        assertEquals("开始", label(R.id.btn_start_pause));
        assertNotNull(a.findViewById(R.id.txt_countdown).getAnimation());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        idle(2);
        assertEquals("03:08", tap(R.id.btn_plus1));

        assertEquals("03:08", tap(R.id.btn_start_pause));
        assertEquals(1, alarms.getScheduledAlarms().size());
        idle(3);
        // Three running seconds bring the countdown to 03:05. The first reset returns to 03:08,
        // the time last started from, and a second reset clears to 00:00.
        assertEquals("03:05", tap(R.id.btn_start_pause));
        assertEquals("03:08", tap(R.id.btn_reset));
        assertEquals("00:00", tap(R.id.btn_reset));
    }

    @Test // app classes instrumented so their System.currentTimeMillis follows the host clock
    @Config(instrumentedPackages = "com.zalravan.ut_app.uttimer")
    public void survivesRestart() throws Exception {
        ActivityController<Activity> c = launch();
        tap(R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus2, R.id.btn_start_pause);
        // After 30 s stopped, resuming shows 01:40 (130 − 30 s), so time that passes while the
        // screen is stopped still counts.
        c.pause().stop();
        idle(30);
        c.start().resume();
        assertEquals("01:40", tap());
        idle(1);
        assertEquals("01:39", tap());
        assertEquals("暂停", label(R.id.btn_start_pause));

        c.pause().stop();
        // 200 s is more than the 99 s left, so the countdown ends at 00:00 and the button shows
        // its stopped label.
        idle(200);
        c.start().resume();
        assertEquals("00:00", tap());
        assertEquals("停止", label(R.id.btn_start_pause));
    }

    @Test
    public void preAlarmsOnlyForLongRuns() throws Exception {
        launch();
        // +10 minutes and five +1-minute taps give 15:00. That run gets three alarms: the end and
        // two earlier ones.
        tap(R.id.btn_plus0, R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus1,
                R.id.btn_plus1, R.id.btn_start_pause);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(3, set.size());
        long[] t = new long[3];
        for (int i = 0; i < 3; i++) t[i] = set.get(i).getAlarmClockInfo().getTriggerTime();
        java.util.Arrays.sort(t);
        // Adding 500 ms before dividing rounds each gap to the nearest second.
        assertEquals(600, (t[2] - t[0] + 500) / 1000); // 10 and 5 minutes before the end
        assertEquals(300, (t[2] - t[1] + 500) / 1000);
        // Pause, then reset twice to reach 00:00, then start a five-minute run, which gets only
        // its end alarm.
        tap(R.id.btn_start_pause, R.id.btn_reset, R.id.btn_reset, R.id.btn_plus1, R.id.btn_plus1,
                R.id.btn_plus1, R.id.btn_plus1, R.id.btn_plus1, R.id.btn_start_pause);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void quickTimerTapStartsIt() throws Exception {
        // A saved 90 s timer becomes the strip's first card. Tapping that card's cardView sets
        // 01:30 and starts the countdown at once.
        new AlarmStorage(app).addEditTimer(new Alarm("tea", 90, 0), false);
        launch();
        RecyclerView strip = a.findViewById(R.id.my_recycler_view);
        strip.getChildAt(0).findViewById(R.id.cardView).performClick();
        assertEquals("01:30", tap());
        assertEquals("暂停", label(R.id.btn_start_pause));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test // a wrap_content parent gives AT_MOST specs; the ratio still sets the other side
    public void ratioViewsKeepTheirRatioUnderAWrapContentParent() throws Exception {
        launch();
        int atMost = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        View buttons = a.findViewById(R.id.set_buttons);
        // Width exactly 500 and height at most 1000: 0.3 × 500 gives 150, which is within the
        // limit.
        buttons.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), atMost);
        assertEquals(150, buttons.getMeasuredHeight()); // heightRatio 0.3 of the small-screen layout
        View card = ((RecyclerView) a.findViewById(R.id.my_recycler_view)).getChildAt(0); // the add card
        // Height exactly 100 and width at most 1000: 1.2 × 100 gives 120.
        card.measure(atMost, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(120, card.getMeasuredWidth()); // widthRatio 1.2
    }

    @Test
    public void touchSoundAndVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream starts at 6. Launch lowers it to 2, and stopping the screen restores 6.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        ActivityController<Activity> c = launch();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // Reads the private fields soundUtil and then soundPool by name, so renaming either field
        // breaks this test.
        SoundPool pool = getField(getField(a, "soundUtil"), "soundPool"); // the screen's own pool
        // Four taps give four touch-sound playbacks, so the start, pause and reset buttons each
        // play the sound.
        tap(R.id.btn_plus1, R.id.btn_start_pause, R.id.btn_start_pause, R.id.btn_reset);
        assertEquals(4, shadowOf(pool).getResourcePlaybacks(R.raw.touch_sound).size());
        shadowOf(pool).clearPlayed();
        // Turning touch_sound off while the screen is open silences the next taps without a
        // relaunch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("touch_sound", false).commit();
        tap(R.id.btn_plus1, R.id.btn_reset);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.touch_sound));

        c.pause().stop();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // With use_music_volume on, resuming leaves the volume at 6, and stopping keeps a value of
        // 4 set while the screen was open.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_music_volume", true).commit();
        c.start().resume();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        c.pause().stop();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
