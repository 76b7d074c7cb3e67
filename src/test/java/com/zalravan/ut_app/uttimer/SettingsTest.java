/*
 * Robolectric tests of the settings screen and of what it changes elsewhere. They cover theme,
 * accent color, keep-screen-on and button role reaching the timer screen, the other-apps link, the
 * sound and volume picker, the picker's refusal while a timer runs or rings, and when the rate
 * dialog appears. Screens are opened from the timer toolbar's menu, and the next started intent is
 * built into a live activity, because Robolectric records activity starts without running them.
 * Going back finishes and destroys settings, then restarts the timer screen, which is where
 * changed preferences show up.
 */
package com.zalravan.ut_app.uttimer;

import static android.media.AudioManager.STREAM_ALARM;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.media.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsReachTheTimerScreen() throws Exception {
        // The alarm stream's minimum is raised to 1, which sets the minimums the sliders are
        // expected to use.
        AudioManager audio = alarmFloorOne();
        var main = Launcher.launch();
        var settings = openSettings(main);
        var screen = settings.get();
        Toolbar bar = screen.findViewById(R.id.tool_bar);
        assertEquals("Settings", bar.getTitle().toString());
        assertNotNull(bar.getNavigationIcon());
        SeekBarPreference touch = pref(screen, "touch_volume");
        // The touch volume slider runs from 1 up to the alarm stream's maximum.
        assertEquals(1, touch.getMin());
        assertEquals(audio.getStreamMaxVolume(STREAM_ALARM), touch.getMax());

        // Keep-screen-on starts out on, and switching it off clears the flag on the settings
        // window at once.
        assertTrue(keepsScreenOn(screen));
        pref(screen, "keep_screen_on").performClick();
        assertFalse(keepsScreenOn(screen));
        // After each appearance change, the settings screen and its fragment are fetched again
        // from the controller rather than reused.
        pref(screen, "dark_theme").performClick();
        idle(0);
        assertEquals(color(R.color.window_dark), bg(fragment(settings.get()).getView()));
        // Value 4 picks the blue accent, which recolors the settings toolbar and later the timer
        // toolbar.
        choose(pref(settings.get(), "accent_color"), "4");
        idle(0);
        assertEquals(color(R.color.blue), bg(settings.get().findViewById(R.id.tool_bar)));
        // Button role 2 makes btn_plus2 on the timer screen read +5.
        choose(pref(settings.get(), "button_role"), "2");
        back(settings, main);

        Activity timer = main.get();
        assertEquals(color(R.color.blue), bg(timer.findViewById(R.id.tool_bar)));
        assertEquals(color(R.color.window_dark), bg(timer.getWindow().getDecorView()));
        assertFalse(keepsScreenOn(timer));
        assertEquals("+5", text(timer, R.id.btn_plus2));

        // The timer's SoundPool is kept here so the test can show that toggling the music volume
        // builds a new pool on return, on the same activity instance.
        Object pool = getField(getField(timer, "soundUtil"), "soundPool");
        settings = openSettings(main);
        pref(settings.get(), "use_music_volume").performClick();
        back(settings, main);
        assertSame(timer, main.get());
        assertNotSame(pool, getField(getField(timer, "soundUtil"), "soundPool"));
    }

    @Test
    public void otherAppsOpensTheStoreElseTheWebPage() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws, so only links
        // registered here can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingsActivity screen = openSettings(Launcher.launch()).get();
        // At first only the web link resolves and is opened; once the store link also resolves,
        // the store link is opened instead.
        for (String uri : new String[] {"https://play.google.com/store/apps/developer?id=Sample+Developer",
                "market://search?q=pub:Sample+Developer"}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = app.activityInfo.name = uri;
            shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app);
            pref(screen, "other_apps").performClick();
            assertEquals(uri, shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void soundScreenPreviewsAndSavesSoundAndVolume() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every sound is given a length of 100 ms and each new player is recorded, so the test can
        // check that the preview ends after one idled second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AudioManager audio = alarmFloorOne();
        var settings = openSettings(Launcher.launch()).get();
        var screen = openSound(settings).get();
        ListView list = screen.findViewById(R.id.listView);
        // The picker lists fifteen sounds, with Timer 1 first and checked by default.
        assertEquals(15, list.getCount());
        assertEquals("Timer 1", list.getItemAtPosition(0));
        assertEquals(0, list.getCheckedItemPosition());

        // Tapping row 3 previews rotary_phone in the first player created.
        shadowOf(list).performItemClick(3);
        idle(0);
        var preview = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(screen, Uri.parse("android.resource://"
                + screen.getPackageName() + "/" + R.raw.rotary_phone)), preview.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        idle(1);
        assertEquals(ShadowMediaPlayer.State.END, preview.getState());

        SeekBar volume = screen.findViewById(R.id.seek_bar);
        // The slider is offset by one from the stream: its maximum is the stream maximum minus 1,
        // and a progress of 3 sets the stream volume to 4, which is then shown and saved as 4.
        assertEquals(audio.getStreamMaxVolume(STREAM_ALARM) - 1, volume.getMax());
        volume.setProgress(3);
        idle(0);
        // Moving the slider plays the chosen sound again, in a new player.
        assertEquals(preview.getDataSource(), shadowOf(players.get(1)).getDataSource());
        assertEquals(4, audio.getStreamVolume(STREAM_ALARM));
        assertEquals("4", text(screen, R.id.tv_volume));
        assertEquals(4, new PrefUtil(screen).getTimerVolume());
        // Reopening the picker shows row 3 checked, so the choice was saved.
        ListView again = openSound(settings).get().findViewById(R.id.listView);
        assertEquals(3, again.getCheckedItemPosition());
    }

    @Test
    public void soundScreenRefusedWhileTimerRunsOrRings() throws Exception {
        var main = Launcher.launch();
        // btn_plus3 presets a run short enough to finish within the two seconds idled later.
        main.get().findViewById(R.id.btn_plus3).performClick();
        main.get().findViewById(R.id.btn_start_pause).performClick();
        var settings = openSettings(main);
        // While the timer runs, the sound picker finishes itself at once and shows the warning
        // toast.
        assertRefused(settings.get());
        back(settings, main);
        idle(2);
        assertEquals("停止", text(main.get(), R.id.btn_start_pause));
        // After time is up, RingService is reported as running, and that must also make the picker
        // refuse.
        var ring = new ActivityManager.RunningServiceInfo();
        ring.service = new ComponentName(main.get(), RingService.class);
        shadowOf(main.get().getSystemService(ActivityManager.class)).setServices(List.of(ring));
        assertRefused(openSettings(main).get());
    }

    @Test
    public void rateDialogAtTwentiethUse() throws Exception {
        // Starting from a stored count of 19, the first finished timer shows no dialog and the
        // second one does.
        AppCompatActivity main = timerAtUse(19);
        stopFinishedTimer(main);
        assertNull(rateDialog(main));
        stopFinishedTimer(main);
        AlertDialog dialog = rateDialog(main);
        // A touch outside the dialog must not dismiss it.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle(0);
        assertTrue(dialog.isShowing());
        // The neutral button only closes the dialog; once the count is set to 30 it appears again,
        // and the positive button then opens the store page. After that, a count of 40 brings no
        // dialog.
        tap(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertNull(rateDialog(main));

        uses(30);
        stopFinishedTimer(main);
        tap(rateDialog(main), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=com.zalravan.ut_app.uttimer",
                shadowOf(main).getNextStartedActivity().getDataString());
        uses(40);
        stopFinishedTimer(main);
        assertNull(rateDialog(main));
    }

    @Test
    public void rateDialogNeitherAtTenthUseNorAfterNoThanks() throws Exception {
        AppCompatActivity main = timerAtUse(10);
        stopFinishedTimer(main);
        assertNull(rateDialog(main));
        uses(20);
        stopFinishedTimer(main);
        tap(rateDialog(main), AlertDialog.BUTTON_NEGATIVE);
        uses(30);
        stopFinishedTimer(main);
        assertNull(rateDialog(main));
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AudioManager alarmFloorOne() { // as on devices: the alarm stream cannot go silent
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        shadowOf(audio).setStreamMinVolume(1);
        return audio;
    }

    /**
     * Checks that the last recorded start targets the expected class, then builds that intent into
     * a fully set-up activity.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<SettingsActivity> openSettings(ActivityController<Activity> main) {
        ((Toolbar) main.get().findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        // The timer screen is paused and stopped as it would be when covered by settings, so back
        // can restart it.
        main.pause().stop();
        return next(main.get(), SettingsActivity.class);
    }

    private static void back(ActivityController<SettingsActivity> settings, ActivityController<Activity> main) {
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        // Restarting and resuming the timer screen runs its return path, which the later asserts
        // rely on to apply changed preferences.
        main.restart().resume();
        idle(0);
    }

    private static ActivityController<SoundSelectActivity> openSound(SettingsActivity settings) {
        pref(settings, "sound_volume").performClick();
        return next(settings, SoundSelectActivity.class);
    }

    private static void assertRefused(SettingsActivity settings) {
        assertTrue(openSound(settings).get().isFinishing());
        assertEquals(settings.getString(R.string.toast_warning_cannot_do), ShadowToast.getTextOfLatestToast());
    }

    private static SettingsFragment fragment(Activity settings) {
        return (SettingsFragment) ((AppCompatActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    private static <T extends Preference> T pref(Activity settings, String key) {
        return fragment(settings).findPreference(key);
    }

    /**
     * Stores the value only if the change listener accepts it, as happens when a user picks a list
     * entry.
     */
    private static void choose(ListPreference list, String value) {
        if (list.callChangeListener(value)) list.setValue(value);
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static int bg(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void uses(int count) {
        // Writes the usage count directly into the data preferences file, so a test can start at
        // any count.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putInt("usageCountAfter106", count).commit();
    }

    private static AppCompatActivity timerAtUse(int count) throws Exception {
        uses(count);
        Activity main = Launcher.launch().get();
        main.findViewById(R.id.btn_plus3).performClick();
        return (AppCompatActivity) main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Starts the run, waits two seconds for it to end, checks for the stop label, and then presses
     * stop; each call counts as one finished use.
     */
    private static void stopFinishedTimer(Activity main) {
        main.findViewById(R.id.btn_start_pause).performClick();
        idle(2);
        assertEquals("停止", text(main, R.id.btn_start_pause));
        main.findViewById(R.id.btn_start_pause).performClick();
        idle(0);
    }

    private static AlertDialog rateDialog(AppCompatActivity main) {
        // The rate dialog belongs to a DialogFragment tagged rateAppDialog, so this returns null
        // when it is not showing.
        var dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rateAppDialog");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }
}
