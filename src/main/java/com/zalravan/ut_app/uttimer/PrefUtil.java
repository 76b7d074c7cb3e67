/*
 * Reads and writes the timer app's stored values through two SharedPreferences stores: a private
 * "data" file for runtime state the code saves itself (timer times, state code, volumes, sound,
 * rating flags, usage count), and the default preferences that the settings screen edits. Each
 * save method writes its keys through one editor and commits with apply, so the new value is
 * visible in memory at once while the disk write happens later. The constructor snapshots four
 * settings, and the isChange* methods compare each live setting with its snapshot and then refresh
 * it. A change is therefore reported once per instance, and the caller must keep the same PrefUtil
 * between checks.
 */
package com.zalravan.ut_app.uttimer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// PreferenceとSharedPreferenceを共通で管理するクラス
public class PrefUtil {
    /**
     * Kept for helpers built on demand: SoundUtil in getTimerVolume and ColorStyle in the theme
     * check.
     */
    private Context context;
    private SharedPreferences data;
    private SharedPreferences settingPrefs;
    /**
     * This field and the three below are snapshots used only by the isChange* methods; the public
     * getters read the live preferences instead.
     */
    private boolean isUseMusicVolume;
    private boolean isKeepScreenOn;
    private int currentTheme;
    private String currentButtonRole;
    /**
     * Sentinels meaning nothing is stored: -1 serves as a read default and is written by
     * initNotUsedPref.
     */
    public final static float TEXT_SIZE_NOT_SET = -1;
    public final static int LAYOUT_NOT_SET = -1;
    public final static int VOLUME_NOT_SET = -1;

    public PrefUtil(Context context) {
        this.context = context;
        // Prefから状態情報を取得
        data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Preferenceから状態情報を取得
        settingPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The snapshots taken here are the baseline for the first isChange* call.
        isUseMusicVolume = settingPrefs.getBoolean("use_music_volume", false);
        isKeepScreenOn = settingPrefs.getBoolean("keep_screen_on", true);
        currentTheme = new ColorStyle(context).returnStyle();
        currentButtonRole = settingPrefs.getString("button_role", "0");
    }

    /**
     * All three times go into one editor, so a single apply stores them together.
     */
    public void saveTime(long mStartTimeInMillis, long mTimeLeftInMillis, long mEndTime) {
        SharedPreferences.Editor editor = data.edit();
        editor.putLong("mStartTimeInMillis", mStartTimeInMillis);
        editor.putLong("mTimeLeftInMillis", mTimeLeftInMillis);
        editor.putLong("mEndTime", mEndTime);
        editor.apply();
    }

    public void saveTimerStateCode(int mTimerStateCode) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("mTimerStateCode", mTimerStateCode);
        editor.apply();
    }

    public void saveAutoCanceled(boolean isAutoCanceled) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("isAutoCanceled", isAutoCanceled);
        editor.apply();
    }

    public void saveCurrentAlarmVolume(int currentAlarmVolume) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("currentAlarmVolume", currentAlarmVolume);
        editor.apply();
    }

    public void saveTimerVolume(int timerVolume) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("timerVolume", timerVolume);
        editor.apply();
    }

    public void saveTimerSound(int timerSound) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("timerSound", timerSound);
        editor.apply();
    }

    public void saveContentView(int contentView) {
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("contentView", contentView);
        editor.apply();
    }

    public void saveRemindMeLater(boolean isRemindMeLater) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("isRemindMeLater", isRemindMeLater);
        editor.apply();
    }

    public void saveAlreadyTapRateNow(boolean isAlreadyTapRateNow) {
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("isAlreadyTapRateNow", isAlreadyTapRateNow);
        editor.apply();
    }

    // 渡された回数に1を足して保存する
    public void addUsageCountAfter106(int usageCountAfter106) {
        SharedPreferences.Editor editor = data.edit();
        // The pre-increment stores the passed value plus one, so passing 5 stores 6. The caller
        // supplies the current count; getUsageCountAfter106 reads 1 when nothing is stored.
        editor.putInt("usageCountAfter106", ++usageCountAfter106);
        editor.apply();
    }

    public int getContentView() {
        return data.getInt("contentView", LAYOUT_NOT_SET);
    }

    public int getInitContentView() {
        // Only an exact match with activity_mainx returns it; any other stored id, including
        // LAYOUT_NOT_SET, falls through to the small layout.
        if (data.getInt("contentView", LAYOUT_NOT_SET) == R.layout.activity_mainx) {
            return R.layout.activity_mainx;
        } else {
            return R.layout.activity_main_for_smallx;
        }
    }

    public int getCurrentAlarmVolume() {
        return data.getInt("currentAlarmVolume", VOLUME_NOT_SET);
    }

    public int getOriginalAlarmVolume() {
        // Read and clear: the stored volume is returned once and the key is reset to
        // VOLUME_NOT_SET. A second call returns -1 until saveCurrentAlarmVolume runs again.
        int currentAlarmVolume = data.getInt("currentAlarmVolume", VOLUME_NOT_SET);
        //使用後はSharedPreferencesのvolumeを未設定に戻す
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("currentAlarmVolume", VOLUME_NOT_SET);
        editor.apply();
        return currentAlarmVolume;
    }

    public int getTimerVolume() {
        SoundUtil soundUtil = new SoundUtil(context);
        // With no timer volume saved, the default is SoundUtil's minimum volume, from a new
        // SoundUtil built on each call.
        return data.getInt("timerVolume", soundUtil.getMinVolume());
    }

    public int getTimerSound() {
        return data.getInt("timerSound", R.raw.timer1);
    }

    public long getStartTimeInMillis() {
        return data.getLong("mStartTimeInMillis", 0L);
    }

    public long getTimeLeftInMillis() {
        return data.getLong("mTimeLeftInMillis", 0L);
    }

    public long getEndTime() {
        return data.getLong("mEndTime", 0L);
    }

    public int getTimerStateCode() {
        // With nothing saved, the state code reads as STOP.
        return data.getInt("mTimerStateCode", TimerState.STOP);
    }

    public int getAutoStopLength() {
        // Stored as a string of seconds and converted to milliseconds, so "60" gives 60000.
        // Integer.parseInt throws NumberFormatException if the string is not a whole number.
        return Integer.parseInt(settingPrefs.getString("auto_stop", "60")) * 1000;
    }

    public int getTouchVolume() {
        return settingPrefs.getInt("touch_volume", 2);
    }

    public int getButtonRole() {
        // List settings are stored as strings, so the value is parsed to an int; the default "0"
        // gives 0.
        return Integer.parseInt(settingPrefs.getString("button_role", "0"));
    }

    public int getUsageCountAfter106() {
        return data.getInt("usageCountAfter106", 1);
    }

    public int getAccentColor() {
        return Integer.parseInt(settingPrefs.getString("accent_color", "0"));
    }

    public boolean isRemindMeLater() {
        return data.getBoolean("isRemindMeLater", true);
    }

    public boolean isAlreadyTapRateNow() {
        return data.getBoolean("isAlreadyTapRateNow", false);
    }

    public boolean isAutoCanceled() {
        return data.getBoolean("isAutoCanceled", false);
    }

    public boolean isTimerVibration() {
        return settingPrefs.getBoolean("timer_vibration", false);
    }

    public boolean isUseMusicVolume() {
        // Reads the live setting, unlike the snapshot field of the same name that
        // isChangeUseMusicVolumePref uses.
        return settingPrefs.getBoolean("use_music_volume", false);
    }

    public boolean isKeepScreenOn() {
        return settingPrefs.getBoolean("keep_screen_on", true);
    }

    public boolean isRingTouchSound() {
        return settingPrefs.getBoolean("touch_sound", true);
    }

    public boolean isRingPreAlarm() {
        return settingPrefs.getBoolean("pre_alarm", true);
    }

    public boolean isDarkTheme() {
        return settingPrefs.getBoolean("dark_theme", false);
    }

    //SharedPreferencesのuse_music_volumeが変更状態にあるかどうかを判定するメソッド
    public boolean isChangeUseMusicVolumePref() {
        // Compares first and then refreshes the snapshot. If the setting flipped since the last
        // check, the first call returns true and an immediate second call returns false.
        boolean result = isUseMusicVolume != settingPrefs.getBoolean("use_music_volume", false);
        isUseMusicVolume = settingPrefs.getBoolean("use_music_volume", false);
        return result;
    }

    //現在のテーマが変更状態にあるかどうかを判定するメソッド
    public boolean isChangeCurrentThemePref() {
        // The comparison follows whatever ColorStyle.returnStyle yields; a new ColorStyle is built
        // for the compare and again for the snapshot.
        boolean result = currentTheme != new ColorStyle(context).returnStyle();
        currentTheme = new ColorStyle(context).returnStyle();
        return result;
    }

    //SharedPreferencesのkeep_screen_onが変更状態にあるかどうかを判定するメソッド
    public boolean isChangeKeepScreenOnPref() {
        boolean result = isKeepScreenOn != settingPrefs.getBoolean("keep_screen_on", true);
        isKeepScreenOn = settingPrefs.getBoolean("keep_screen_on", true);
        return result;
    }

    //SharedPreferencesのbutton_roleが変更状態にあるかどうかを判定するメソッド
    public boolean isChangeButtonRolePref() {
        // Compared with equals because the role is stored as a string. The default "0" keeps the
        // snapshot non-null when the key is absent.
        boolean result = !currentButtonRole.equals(settingPrefs.getString("button_role", "0"));
        currentButtonRole = settingPrefs.getString("button_role", "0");
        return result;
    }

    public void initNotUsedPref() {
        // The flag reads true until this block writes false, so the reset of the keys below runs
        // once per data store.
        if (data.getBoolean("isFirstLaunchAfter120", true)) {
            SharedPreferences.Editor editor = data.edit();
            //アップデート後の初回起動時というフラグをfalseにする。
            editor.putBoolean("isFirstLaunchAfter120", false);
            //アップデート後はcontentViewは使わない。
            editor.putInt("contentView", LAYOUT_NOT_SET);
            //アップデート後はbuttonTextSizeの変数は使わない。
            editor.putFloat("setButtonTextSize", TEXT_SIZE_NOT_SET);
            editor.putFloat("startPauseButtonTextSize", TEXT_SIZE_NOT_SET);
            editor.apply();
        }
    }
}
